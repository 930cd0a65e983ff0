/*
 * JUnit tests that build the analyzer window in the working directory and drive it with mouse
 * events sent straight to its content panel. A jar of the built images is written once for the
 * class. Before each test, the stats, CPU and scene files it reads are rewritten. Each test then
 * checks one part of the window: its placement, the encrypted summary beside the rendered file,
 * how input lines are parsed, price formatting, the hover cross-hair, the refresh and web-link
 * areas, and dragging. The shared main field holds the window under test and is disposed after
 * every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the analyzer in target/, as "java -jar Massive.jar" does, with the files it reads beside it.
 */
public class MainTest {

  /**
   * Null in tests that only call static methods, so close must check it before disposing.
   */
  private Main main;

  // The images are cached by URL, so every window reads the same jar, made from the built images.
  @BeforeClass
  public static void writeMassiveJar() throws Exception {
    // Loaded before any window shows: the toolkit thread that makes the first MouseEvent for a
    // window waits on this class while a test thread that loads it waits on the toolkit's lock.
    Class.forName("java.awt.event.MouseEvent");
    // Each top-level .jpg under classes/ becomes a jar entry named by its file name alone, with no
    // folder prefix.
    ZipOutputStream jar = new ZipOutputStream(new FileOutputStream("Massive.jar"));
    for (File image : new File("classes").listFiles((dir, name) -> name.endsWith(".jpg"))) {
      jar.putNextEntry(new ZipEntry(image.getName()));
      jar.write(Files.readAllBytes(image.toPath()));
    }
    jar.close();
  }

  // The jar plugin would take a newer Massive.jar for the one it builds.
  @AfterClass
  public static void deleteMassiveJar() {
    new File("Massive.jar").delete();
  }

  @Before
  public void writeStats() throws IOException {
    // Holds a header line, the Filename of the rendered file, an accuracy, three numbered frame
    // lines and a total; the summary test expects the total and accuracy back from it.
    write("stats.massive", "Massive Render\nFilename=scene.max\nAccuracy:90\n1:10\n2:40\n3:20\nTotal:5400\n");
    write("cpuinfo.txt", "CPU\nFrequency: 2400 MHz\n");
    // Created empty so that the file named by Filename exists beside the stats.
    write("scene.max", "");
    // Removed so that any scene.massive a test finds was written during that test.
    new File("scene.massive").delete();
  }

  @After
  public void close() {
    if (main != null) {
      main.dispose();
    }
  }

  @Test
  public void windowIsUndecoratedCentredWithItsIconFromMassiveJar() {
    main = new Main();

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    assertTrue(main.isUndecorated());
    assertEquals(new Dimension(700, 350), main.getSize());
    // The window is centred by half the leftover space, e.g. a 1920x1080 screen puts it at (610,
    // 365).
    assertEquals(new Point((screen.width - 700) / 2, (screen.height - 350) / 2), main.getLocation());
    assertEquals(32, new ImageIcon(main.getIconImage()).getIconWidth());
  }

  @Test
  public void summaryBesideTheRenderedFileDecryptsToItsFourLines() throws IOException {
    main = new Main();

    byte[] summary = Files.readAllBytes(new File("scene.massive").toPath());
    // A fresh encrypter with the same key decrypts the whole file in one call.
    String[] lines = new String(new PC1Encrypter("Massive").decrypt(summary)).split("\n");
    assertEquals(4, lines.length);
    assertEquals("Massive Render", lines[0]);
    // Total:5400 comes back printed as a double.
    assertEquals("Estimated delay: 5400.0", lines[1]);
    assertEquals("Accuracy: 90", lines[2]);
    assertTrue(lines[3].startsWith("Last modified date: "));

    // A name with no extension gets ".massive" added.
    write("stats.massive", "Massive Render\nFilename=scene\n1:10\nTotal:5400\n");
    new File("scene.massive").delete();
    // The point (620, 320) is over the refresh button; it must be hovered before the press counts,
    // and the extensionless name scene still gives scene.massive.
    mouse(MouseEvent.MOUSE_MOVED, 620, 320);
    mouse(MouseEvent.MOUSE_PRESSED, 620, 320);
    assertTrue(new File("scene.massive").exists());
  }

  @Test
  public void anEmptyFileOrAnotherFirstLineLoadsNothing() throws IOException {
    write("stats.massive", "");
    // The window built from the empty file is disposed at once, so only the second one stays open
    // for close.
    new Main().dispose();
    write("stats.massive", "Other Render\nFilename=scene.max\n1:10\nTotal:5400\n");
    main = new Main();

    assertFalse(new File("scene.massive").exists());
  }

  @Test
  public void frequencyLineSetsTheGhz() throws Exception {
    main = new Main();

    java.lang.reflect.Field ghz = Main.class.getDeclaredField("Ghz");
    ghz.setAccessible(true);
    // 2400 MHz read from cpuinfo.txt is divided down to 2.4.
    assertEquals(2.4, ghz.getDouble(main), 1e-9);
  }

  @Test
  public void priceTruncatesToCentsAndGroupsDigits() {
    // The cents of 12.051 come back as the two digits "05".
    assertEquals("05", Main.twoDecimals(12.051));
    assertEquals("$19.20", Main.toCurrency(19.2));
    assertEquals("$1,005.50", Main.toCurrency(1005.5));
    // Groups beyond the thousands use an apostrophe and the thousands use a comma, so 1234567.891
    // gives $1'234,567.89; a negative sign goes before the dollar sign.
    assertEquals("$1'234,567.89", Main.toCurrency(1234567.891));
    assertEquals("-$2'000,003.00", Main.toCurrency(-2000003));
  }

  @Test
  public void hoverOverTheGraphShowsTheFrameAndARedCrossHair() throws Exception {
    main = new Main();
    mouse(MouseEvent.MOUSE_MOVED, 436, 150);

    java.lang.reflect.Field frame = Main.class.getDeclaredField("currentFrame");
    frame.setAccessible(true);
    // Hovering at x = 436 selects frame 2 of the three frame lines.
    assertEquals(2, frame.getInt(main));
    BufferedImage picture = new BufferedImage(700, 350, BufferedImage.TYPE_INT_RGB);
    main.getContentPane().paint(picture.getGraphics());
    // Red at (436, 60) lies on the vertical line and red at (650, 150) on the horizontal line, so
    // both lines pass through the cursor and reach far from it.
    assertEquals(Color.RED.getRGB(), picture.getRGB(436, 60));
    assertEquals(Color.RED.getRGB(), picture.getRGB(650, 150));
  }

  @Test
  public void refreshButtonWritesTheSummaryAgain() {
    main = new Main();
    new File("scene.massive").delete();

    // A press on the graph right after the button is no press on the button.
    mouse(MouseEvent.MOUSE_MOVED, 620, 320);
    // Moving onto the graph ends the button hover, so the following press writes nothing.
    mouse(MouseEvent.MOUSE_MOVED, 436, 150);
    mouse(MouseEvent.MOUSE_PRESSED, 436, 150);
    assertFalse(new File("scene.massive").exists());

    mouse(MouseEvent.MOUSE_MOVED, 620, 320);
    mouse(MouseEvent.MOUSE_PRESSED, 620, 320);

    assertTrue(new File("scene.massive").exists());
  }

  @Test
  public void webLinkWithNoBrowserShowsAnError() throws Exception {
    for (String browser : new String[] { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" }) {
      // The test is skipped if any listed browser is found on the path, so the launch is sure to
      // fail.
      Assume.assumeFalse(Runtime.getRuntime().exec(new String[] { "which", browser }).waitFor() == 0);
    }
    main = new Main();
    mouse(MouseEvent.MOUSE_MOVED, 50, 328);
    // Queued on the event thread because the error dialog is modal and blocks whoever makes the
    // press until it is answered.
    SwingUtilities.invokeLater(() -> mouse(MouseEvent.MOUSE_PRESSED, 50, 328));

    JOptionPane message = null;
    // Polls every 100 ms for up to about ten seconds until a showing dialog appears.
    for (int tries = 0; message == null && tries < 100; tries++, Thread.sleep(100)) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          message = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
        }
      }
    }
    assertTrue(message.getMessage().toString().startsWith("Error attempting to launch web browser"));
    // Setting the value closes the dialog, which lets the queued press return.
    message.setValue(JOptionPane.OK_OPTION);
  }

  @Test
  public void dragMovesTheWindow() {
    main = new Main();
    Point start = main.getLocation();

    mouse(MouseEvent.MOUSE_PRESSED, 300, 200);
    mouse(MouseEvent.MOUSE_DRAGGED, 310, 205);

    // A drag of (10, 5) from the press point moves the window by the same amount.
    assertEquals(new Point(start.x + 10, start.y + 5), main.getLocation());
  }

  private void mouse(int id, int x, int y) {
    JPanel panel = (JPanel) main.getContentPane();
    // Dispatched synchronously on the calling thread with no modifiers and a click count of one,
    // so no real mouse is needed.
    panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false));
  }

  private static void write(String name, String text) throws IOException {
    Files.write(new File(name).toPath(), text.getBytes());
  }
}
