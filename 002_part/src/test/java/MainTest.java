import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the installer in target/, as "java -jar Massive-Installer.jar" does, on a
 * Massive-Installer.jar that the test writes there.
 */
public class MainTest
{
	/**
	 * Each entry's bytes are its own name; notes.txt and ../escape.jar are expected to be written
	 * nowhere, the latter checking that no path leaves the install folder.
	 */
	private static final String[] ENTRIES = { "Massive.jar", "Massive.mse", "notes.txt", "../escape.jar" };

	private final File max = new File("3dsmax");
	private Main main;

	@Before
	public void writeInstallerJar() throws IOException
	{
		new File(max, "Scripts/Startup").mkdirs();
		// What an earlier test installed must not count for this one.
		new File(max, "Scripts/Startup/Massive.mse").delete();
		// With / separators this path is relative to the working directory.
		new File("c:/Massive/Massive.jar").delete();
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream("Massive-Installer.jar"));
		for (String name : ENTRIES)
		{
			jar.putNextEntry(new ZipEntry(name));
			jar.write(name.getBytes());
		}
		jar.close();
	}

	@After
	public void close()
	{
		if (main != null) main.dispose();
		// Deleted so that the next setup writes a fresh jar.
		new File("Massive-Installer.jar").delete();
	}

	@Test
	public void windowIsRedWithThreeLabelsAndTheGoButton()
	{
		main = new Main();

		assertEquals(new Dimension(350, 200), main.getSize());
		assertEquals(new Color(180, 30, 30), main.getContentPane().getBackground());
		Component[] components = main.getContentPane().getComponents();
		// Three labels come first and the Go button is the fourth child.
		assertEquals(4, components.length);
		for (int i = 0; i < 3; i++) assertTrue(components[i] instanceof JLabel);
		assertEquals("G o . . . ", ((JButton) components[3]).getText());
	}

	@Test
	public void goRefusesAFolderWithout3dsmaxExeInstallsIntoOneWithItAndTellsAFailure() throws Exception
	{
		main = new Main();
		new File(max, "3dsmax.exe").delete();
		assertEquals("Selected directory is not 3ds-max root directory", go());

		new File(max, "3dsmax.exe").createNewFile();
		assertEquals("Massive-Render Analyzer has been successfully installed in this computer", go());
		// The static path is set from the chosen folder and keeps its value after the test ends.
		assertEquals(max.getAbsolutePath() + "/Scripts/Startup", JarExtractor.ScriptPath);
		assertTrue(new File(max, "Scripts/Startup/Massive.mse").exists());

		new File(max, "Scripts/Startup/Massive.mse").delete();
		// The script was deleted first, so the folder is empty and can be removed, which leaves
		// the install with no script folder.
		new File(max, "Scripts/Startup").delete();
		assertEquals("Massive-Render Analyzer could not be installed in this computer", go());
	}

	@Test
	public void extractionWritesJarsToTheInstallFolderAndScriptsToScriptPath() throws IOException
	{
		File startup = new File(max, "Scripts/Startup");
		// Must be set before initialize, which uses it as the script destination.
		JarExtractor.ScriptPath = startup.getPath();
		JarExtractor.initialize();

		assertArrayEquals("Massive.jar".getBytes(), Files.readAllBytes(new File("c:/Massive/Massive.jar").toPath()));
		assertTrue(new File(startup, "Massive.mse").exists());
		assertFalse(new File("c:/Massive/notes.txt").exists());
		assertFalse(new File(startup, "notes.txt").exists());
		assertFalse(new File("c:/escape.jar").exists());
		// Every entry's bytes can be read back, including those that were not extracted.
		for (String name : ENTRIES) assertArrayEquals(name.getBytes(), JarExtractor.getImageData(name));
	}

	// Clicks Go, chooses the stand-in 3ds Max folder and answers the message that follows.
	private String go() throws Exception
	{
		JButton button = (JButton) main.getContentPane().getComponent(3);
		// Queued because the click opens a modal chooser, and the test thread must stay free to
		// answer it.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(max.getAbsoluteFile());
			chooser.approveSelection();
		});
		JOptionPane message = dialog(JOptionPane.class);
		// Answering on the event thread closes the message, so the click handler finishes before
		// the next go.
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
		return message.getMessage().toString();
	}

	private static <T> T dialog(Class<T> type) throws InterruptedException
	{
		// Checks every 100 ms for up to about ten seconds for a showing dialog whose first child
		// has the wanted type.
		for (int tries = 0; tries < 100; tries++, Thread.sleep(100))
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()
						&& type.isInstance(((JDialog) window).getContentPane().getComponent(0)))
					return type.cast(((JDialog) window).getContentPane().getComponent(0));
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}
}
