/*
 * Shows an undecorated, draggable window that reads per-frame render timings from a stats file,
 * plots them as a line graph, and prints the estimated total time, a cost figure and a projected
 * time at a fixed clock rate. The constructor loads the images, then calls loadData and then
 * getGhz, and only then shows the frame. After a successful read, loadData also writes an
 * encrypted summary file beside the input file named in the stats. The mouse listeners set hover
 * flags and the frame under the pointer. PicturePanel.paint reads those flags and the loaded
 * vectors on each repaint.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Main extends JFrame {

  /**
   * Stats file read from the working directory at startup and on each refresh.
   */
  private final static String FILE_NAME = "stats.massive";
  /**
   * Passed to PC1Encrypter for the summary file; its length is odd, so the constructor drops its
   * last character.
   */
  private final static String ENCRYPTION_KEY = "Massive";

  private final static int WIDTH = 700;
  private final static int HEIGHT = 350;

  /**
   * Graph box corners in panel pixels: (FIRST_X, FIRST_Y) is the bottom-left origin and (LAST_X,
   * LAST_Y) the top-right, so larger delays map to smaller y.
   */
  private final static int FIRST_X = 192;
  private final static int FIRST_Y = 297;
  private final static int LAST_X = 680;
  private final static int LAST_Y = 54;

  private final static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
  private final static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  private final static Cursor TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);

  /**
   * PRICE_GHZ multiplies the hour-GHz figure to give the currency amount; MASSIVE_GHZ is the clock
   * rate that the projected time is scaled to.
   */
  private final static double PRICE_GHZ = 4;
  private final static double MASSIVE_GHZ = 120;

  private Image BACKGROUND = null;
  private Image MASSIVE_ICON = null;
  private Image REFRESH1, REFRESH2, REFRESH3;
  private Image CLOSE;

  /**
   * Both vectors are filled together by loadData and indexed by the graph hover code; each load
   * replaces them with new vectors instead of clearing them.
   */
  private Vector<Double> delayVector = new Vector<Double>();
  private Vector<Integer> frameVector = new Vector<Integer>();
  /**
   * estimatedDelay comes from the Total line, greatestDelay is the largest per-frame delay and
   * scales the graph height, and Ghz is set by getGhz.
   */
  private double estimatedDelay = 0;
  private double greatestDelay = 0;
  private int accuracy = 0;
  private double Ghz = 0;

  private JPanel mainPanel = null;

  /**
   * Hover and press flags are written by the mouse listeners and read by PicturePanel.paint to
   * pick colors, cursors and button images.
   */
  private boolean mousePressed = false;
  private Point pointClicked = null;

  private boolean onRefresh = false;
  private boolean refreshPushed = false;

  private boolean onClose = false;

  private boolean onURL = false;

  private boolean inGraph = false;
  private Point currentPoint = null;
  private int currentFrame = 0;
  private double currentDelay = 0;

  public Main() {
    super();

    this.setTitle("M a s s i v e   R e n d e r");
    this.setSize(WIDTH, HEIGHT);
    this.setResizable(false);
    this.setUndecorated(true);
    this.setDefaultCloseOperation(EXIT_ON_CLOSE);

    // Listeners and the layout are set on the content pane before the picture panel is added to
    // it.
    mainPanel = (JPanel) this.getContentPane();
    centerWindow();
    initMouseListener();
    mainPanel.setLayout(new BorderLayout());

    try {
      // Images are read from a jar of this name in the working directory through jar: URLs.
      // Toolkit.getImage returns without loading the image, so the catch sees only URL
      // construction errors.
      String jar = new File("Massive.jar").toURI().toString();
      URL url = new URL("jar:" + jar + "!/Background.jpg");
      BACKGROUND = Toolkit.getDefaultToolkit().getImage(url);
      url = new URL("jar:" + jar + "!/Massive.jpg");
      MASSIVE_ICON = Toolkit.getDefaultToolkit().getImage(url);
      url = new URL("jar:" + jar + "!/Refresh1.jpg");
      REFRESH1 = Toolkit.getDefaultToolkit().getImage(url);
      url = new URL("jar:" + jar + "!/Refresh2.jpg");
      REFRESH2 = Toolkit.getDefaultToolkit().getImage(url);
      url = new URL("jar:" + jar + "!/Refresh3.jpg");
      REFRESH3 = Toolkit.getDefaultToolkit().getImage(url);
      url = new URL("jar:" + jar + "!/Close.jpg");
      CLOSE = Toolkit.getDefaultToolkit().getImage(url);
    } catch (Exception e) {
      System.out.println(e);
    }
    this.setIconImage(MASSIVE_ICON);

    PicturePanel picturePanel = new PicturePanel();
    mainPanel.add(picturePanel);
    // Data and the clock rate are read before setVisible, so the first paint already has values.
    loadData();
    getGhz();

    setVisible(true);
  }

  private void centerWindow() {
    Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width = (int) scrnSize.getWidth();
    int height = (int) scrnSize.getHeight();

    // Centers the window by halving the free space on each axis, e.g. a 1920x1080 screen gives the
    // origin (610, 365).
    setBounds((width - WIDTH) / 2, (height - HEIGHT) / 2, WIDTH, HEIGHT);
  }

  private void initMouseListener() {
    mainPanel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        mousePressed = true;
        pointClicked = e.getPoint();

        // Close acts on press, not release, using the hover flags left by the last mouseMoved.
        if (onClose) {
          System.exit(0);
        }
        if (onRefresh) {
          refreshPushed = true;
          // A reload that passes the header check also rewrites the summary file, because loadData
          // ends by calling createMassiveFile.
          loadData();
        } else if (onURL) {
          openURL();
        }

        repaint();
      }

      public void mouseReleased(MouseEvent e) {
        // Release clears the pushed state, so paint falls back to the hover or idle refresh image.
        refreshPushed = false;
        mousePressed = false;

        repaint();
      }

    });

    mainPanel.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        currentPoint = p;

        // Matches the area where CLOSE is drawn at (670, 4).
        onClose = (p.x >= 670) && (p.x <= 691) && (p.y >= 4) && (p.y <= 24);
        // Cleared first, so a pointer that jumps from one area straight to another keeps no flag.
        onRefresh = false;
        inGraph = false;
        onURL = false;

        // With no data the method returns here before repaint, so the old picture stays.
        if ((p.x >= FIRST_X) && (p.x <= LAST_X) && (p.y >= LAST_Y) && (p.y <= FIRST_Y)) {
          if (delayVector.isEmpty()) {
            return;
          }

          // Scales x across the 489-pixel span, so x from 192 to 680 maps into 0..size-1. For
          // example, 100 samples and x = 436 give 244*100/489 = 49.9, which is index 49. The same
          // index into frameVector gives the frame number that is shown.
          int index = (int) ((p.x - FIRST_X) * delayVector.size() / 489.0);
          currentFrame = frameVector.get(index);
          currentDelay = delayVector.get(index);
          inGraph = true;
        } else if ((p.x >= 600) && (p.x <= 670) && (p.y >= 313) && (p.y <= 373)) {
          onRefresh = true;
        } else if ((p.x >= 8) && (p.x <= 140) && (p.y >= 320) && (p.y <= 337)) {
          onURL = true;
        }

        repaint();
      }

      public void mouseDragged(MouseEvent e) {
        if (!mousePressed) {
          return;
        }

        Point p = e.getPoint();
        // Adds the pointer's offset from the press point to the window position; the panel moves
        // with the window, so the grabbed spot stays under the pointer.
        setLocation(getLocation().x + (p.x - pointClicked.x), getLocation().y + (p.y - pointClicked.y));
      }

    });
  }

  /**
   * Returns only the tenths digit, truncated, e.g. 3.76 gives 37 % 10 = 7, so "7".
   */
  private String oneDecimal(double d) {
    long longDelay = (long) (d * 10);
    int toAdd = (int) (longDelay % 10l);

    if (toAdd == 0) {
      return "0";
    }

    return "" + toAdd;
  }

  private String intOneDecimal(double d) {
    // Whole part plus truncated tenths, e.g. 2.58 gives "2.5".
    return (int) d + "." + oneDecimal(d);
  }

  /**
   * Picks the largest unit that keeps the value under its limit. For example, 5400 s is 90
   * minutes, which is not under 60, so it becomes "1.5 hours". Anything from 24 hours up is shown
   * in days.
   */
  private String getDelay(double delay) {
    if (delay < 60) {
      return intOneDecimal(delay) + " seconds";
    }

    delay /= 60;

    if (delay < 60) {
      return intOneDecimal(delay) + " minutes";
    }

    delay /= 60;

    if (delay < 24) {
      return intOneDecimal(delay) + " hours";
    }

    delay /= 24;
    return intOneDecimal(delay) + " days";
  }

  private void loadData() {
    File txtFile = new File(FILE_NAME);

    // With no stats file, the previous data stays and no summary is written.
    if (!txtFile.exists()) {
      return;
    }

    String filename = "";

    try (BufferedReader br = new BufferedReader(new FileReader(FILE_NAME))) {
      String text = br.readLine();

      // A file whose first line is not the expected header is ignored entirely, and nothing is
      // written.
      if (!"Massive Render".equals(text)) {
        return;
      }

      // The vectors and the maximum are reset only after the header passes, so a reload replaces
      // the old samples instead of appending to them.
      delayVector = new Vector<Double>();
      frameVector = new Vector<Integer>();
      greatestDelay = 0;

      do {
        text = br.readLine();

        if (text == null) {
          break;
        }

        if (text.length() < 1) {
          continue;
        }

        if (text.startsWith("Filename")) {
          // The -1 limit keeps an empty value, so "Filename=" still has a data[1]; with no
          // Filename line the name stays empty.
          String[] data = text.split("=", -1);
          filename = data[1];
          continue;
        }

        // The remaining lines are "key:value". A key that is not a number gives frame 0, and a
        // missing or unparsable value gives delay 0.
        String[] splitResult = text.split(":");
        if (splitResult[0].equals("Accuracy")) {
          try {
            accuracy = Integer.parseInt(splitResult[1]);
          } catch (Exception e) {
            System.out.println(e);
          }
          continue;
        }

        int frameNumber = 0;
        try {
          frameNumber = Integer.parseInt(splitResult[0]);
        } catch (Exception e) {
        }
        // Every remaining line, including Total, adds a frame number, while only non-Total lines
        // add a delay.
        frameVector.add(frameNumber);

        double delay = 0;
        try {
          delay = Double.parseDouble(splitResult[1]);
        } catch (Exception e) {
        }

        // The Total line supplies the overall estimate and is kept out of the graph and out of
        // greatestDelay.
        if (splitResult[0].equals("Total")) {
          estimatedDelay = delay;
        } else {
          if (delay > greatestDelay) {
            greatestDelay = delay;
          }

          delayVector.add(delay);
        }
      } while (text != null);
    } catch (IOException e) {
    }

    // Reached after a full read or an I/O error, with the last Filename value seen, which may be
    // empty.
    createMassiveFile(filename);
  }

  /**
   * The output name swaps the last extension for ".massive", e.g. scene.txt becomes scene.massive;
   * a name with no extension, such as scene, gets ".massive" added.
   */
  private void createMassiveFile(String filename) {
    File inputFile = new File(filename);
    // File.lastModified returns 0 for a missing file, so the date then shows the epoch.
    Date filedate = new Date(inputFile.lastModified());

    int dot = filename.lastIndexOf(".");
    // The separator check stops a dot in a directory name from counting, e.g. with / as separator,
    // out.v2/scene becomes out.v2/scene.massive.
    if (dot <= filename.lastIndexOf(File.separatorChar)) {
      dot = filename.length();
    }
    String outputFilename = filename.substring(0, dot) + ".massive";

    // Plain lines of the summary; the date line has no trailing newline.
    byte[] mode = "Massive Render\n".getBytes();
    byte[] delay = ("Estimated delay: " + estimatedDelay + "\n").getBytes();
    byte[] accuracyArray = ("Accuracy: " + accuracy + "\n").getBytes();
    byte[] date = ("Last modified date: " + filedate.toString()).getBytes();

    try {
      // One encrypter handles all four chunks in order without a reset, so its state carries
      // across them and they form one continuous stream. Reading them back needs one decrypter fed
      // in the same order.
      PC1Encrypter pc1 = new PC1Encrypter(ENCRYPTION_KEY);

      mode = pc1.encrypt(mode);
      delay = pc1.encrypt(delay);
      accuracyArray = pc1.encrypt(accuracyArray);
      date = pc1.encrypt(date);
    } catch (Exception e) {
      System.out.println(e);
    }

    try {
      FileOutputStream outs = new FileOutputStream(outputFilename);
      outs.write(mode);
      outs.write(delay);
      outs.write(accuracyArray);
      outs.write(date);
      outs.close();
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Reads cpuinfo.txt from the working directory and skips its first line. A line starting with
   * Frequency yields its next-to-last space-separated token, taken as MHz, e.g. "Frequency : 2400
   * MHz" gives 2.4. A later Frequency line overwrites an earlier one, and a missing file leaves
   * Ghz at 0.
   */
  private void getGhz() {
    try {
      BufferedReader br = new BufferedReader(new FileReader("cpuinfo.txt"));

      br.readLine();

      do {
        String text = br.readLine();

        if (text == null) {
          break;
        }

        if (text.length() < 1) {
          continue;
        }

        if (text.startsWith("Frequency")) {
          String[] frequencyTokens = text.split(" ");
          String str = frequencyTokens[frequencyTokens.length - 2];

          double f = 0;
          try {
            f = Double.parseDouble(str);
          } catch (Exception e) {
          }
          Ghz = f / 1000;
        }
      } while (true);

      br.close();
    } catch (IOException e) {
    }
  }

  private class PicturePanel extends JPanel {
    public void paint(Graphics g) {
      g.drawImage(BACKGROUND, 0, 0, this);
      g.drawImage(CLOSE, 670, 4, this);
      g.setColor(Color.WHITE);
      g.setFont(new Font("Courier", Font.PLAIN, 11));

      g.drawString(getDelay(estimatedDelay), 8, 110);
      // Hours of work times GHz. For example, 9000 s at 2 GHz gives 5.0, shown as "5.0", and
      // priced at 5.0 * 4 = "$20.00". The projected time is 3600 * 5.0 / 120 = 150 s, shown as
      // "2.5 minutes".
      double hertzs = (estimatedDelay / 3600) * Ghz;
      g.drawString(intOneDecimal(hertzs) + " H / Ghz", 8, 143);
      g.drawString(toCurrency(hertzs * PRICE_GHZ) + " Mexican Pesos", 8, 175);
      g.drawString(getDelay(3600 * (hertzs / MASSIVE_GHZ)), 8, 255);

      g.setFont(new Font("Arial", Font.PLAIN, 11));
      if (onURL) {
        g.setColor(Color.YELLOW);
      }
      g.drawString("www.sample-host.example", 12, 330);
      g.setColor(Color.WHITE);
      if (inGraph) {
        g.drawString("Frame: " + currentFrame + ". Seconds: " + currentDelay, 190, 334);
      }

      // The cursor is chosen on each paint from the hover flags; the graph branch below overrides
      // it.
      if (onRefresh || onURL) {
        setCursor(HAND_CURSOR);
      } else {
        setCursor(DEFAULT_CURSOR);
      }

      // The pushed image wins over the hover image, which wins over the idle image.
      if (refreshPushed) {
        g.drawImage(REFRESH3, 600, 313, this);
      } else if (onRefresh) {
        g.drawImage(REFRESH2, 600, 313, this);
      } else {
        g.drawImage(REFRESH1, 600, 313, this);
      }

      // Without samples, the graph line and the crosshair are skipped.
      if (delayVector.isEmpty()) {
        return;
      }

      g.setColor(Color.BLUE);

      double x = FIRST_X;
      // Delay 0 maps to FIRST_Y and greatestDelay maps to LAST_Y, e.g. half the maximum gives 297
      // - 0.5 * 243 = 175.5.
      double y = FIRST_Y - ((delayVector.get(0)) * (FIRST_Y - LAST_Y) / greatestDelay);

      for (int i = 1; i < delayVector.size(); i++) {
        // Points are spaced evenly, so the last one lands 489 px right of FIRST_X; with a single
        // sample the loop does not run and no line is drawn.
        double x2 = x + (489.0 / (delayVector.size() - 1));
        double y2 = FIRST_Y - ((delayVector.get(i)) * (FIRST_Y - LAST_Y) / greatestDelay);

        g.drawLine((int) x, (int) y, (int) x2, (int) y2);
        x = x2;
        y = y2;
      }

      if (inGraph) {
        setCursor(TEXT_CURSOR);
        g.setColor(Color.RED);
        // Red crosshair through the pointer, spanning the full box.
        g.drawLine(currentPoint.x, FIRST_Y, currentPoint.x, LAST_Y);
        g.drawLine(FIRST_X, currentPoint.y, LAST_X, currentPoint.y);
      }
    }

    class PanelMouseAdapter extends MouseAdapter {
      final JPanel picturePanel;

      PanelMouseAdapter(JPanel panel) {
        picturePanel = panel;
      }

      public void mouseMoved(MouseEvent e) {
        System.out.println("si");
      }
    }
  }

  /**
   * Truncated hundredths as two digits, e.g. 2.0625 gives 206 % 100 = 6, padded to "06".
   */
  public static String twoDecimals(double d) {
    String f = "";

    long longNumber = (long) (d * 100);
    int toAdd = (int) (longNumber % 100l);
    if (toAdd == 0) {
      return "00";
    }

    if (toAdd < 10) {
      f += "0";
    }

    f += "" + toAdd;
    return f;
  }

  /**
   * Groups the whole part with a comma for thousands and an apostrophe for millions. The sign is
   * kept apart and the absolute value is formatted, e.g. 1005.25 gives "$1,005.25" and 1234567.5
   * gives "$1'234,567.50".
   */
  public static String toCurrency(double d) {
    String signo = "";

    if (d < 0) {
      signo = "-";
    }

    d = Math.abs(d);
    int entero = (int) d;

    if (d < 1000) {
      return signo + "$" + (entero) + "." + (twoDecimals(d));
    }

    int sistema1 = entero % 1000;

    if (d < 1000000) {
      int sistema2 = entero / 1000;
      String cerosIzq1 = "";

      // Zero-pads the lowest group to three digits, so 5 becomes "005".
      if (sistema1 < 100) {
        cerosIzq1 = "0";
      }
      if (sistema1 < 10) {
        cerosIzq1 += "0";
      }

      return signo + "$" + sistema2 + "," + cerosIzq1 + sistema1 + "." + twoDecimals(d);
    } else {
      int sistema3 = entero / 1000000;
      // The thousands group is taken from the whole part, then reduced to its last three digits.
      int sistema2 = entero / 1000;
      sistema2 %= 1000;
      String cerosIzq1 = "";

      if (sistema1 < 100) {
        cerosIzq1 = "0";
      }
      if (sistema1 < 10) {
        cerosIzq1 += "0";
      }

      String cerosIzq2 = "";

      if (sistema2 < 100) {
        cerosIzq2 = "0";
      }
      if (sistema2 < 10) {
        cerosIzq2 += "0";
      }

      return (signo + "$" + sistema3 + "'" + cerosIzq2 + sistema2 + "," + cerosIzq1 + sistema1 + "." + twoDecimals(d));
    }
  }

  /**
   * Opens the fixed link in one of three ways by platform: a reflective call on Mac OS, rundll32
   * on Windows, or otherwise the first listed browser that the which command finds. Any failure
   * ends in a message dialog.
   */
  public static void openURL() {
    String url = "www.sample-host.example";

    String osName = System.getProperty("os.name");
    try {
      if (osName.startsWith("Mac OS")) {
        Class fileMgr = Class.forName("com.apple.eio.FileManager");
        Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
        openURL.invoke(null, new Object[] { url });
      } else if (osName.startsWith("Windows"))
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
      else { // assume Unix or Linux
        String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
        String browser = null;
        // Stops at the first browser for which the which command exits with 0, so the list order
        // sets the priority.
        for (int count = 0; count < browsers.length && browser == null; count++)
          if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
            browser = browsers[count];
        if (browser == null)
          throw new Exception("Could not find web browser");
        else
          Runtime.getRuntime().exec(new String[] { browser, url });
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(
          null,
          "Error attempting to launch web browser:" + "\n" + e.getLocalizedMessage());
    }
  }

  /**
   * The constructor builds and shows the window; the program ends through EXIT_ON_CLOSE or the
   * close button.
   */
  public static void main(String[] args) {
    new Main();
  }

}
