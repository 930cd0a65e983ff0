/*
 * Shows a small installer window whose button lets the user pick the 3ds Max root folder, then
 * runs JarExtractor with its script path set to that folder's Scripts/Startup directory. Before
 * the chooser opens, copyFiles probes drives C to H for an Autodesk folder under two program-files
 * spellings to choose where the chooser starts. A folder is accepted only if it holds 3dsmax.exe,
 * and the boolean from JarExtractor.initialize() decides which message dialog follows.
 * JarExtractor.ScriptPath is static shared state, so it has to be set before initialize() is
 * called.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 
 * Massive Render Installer
 *
 */

public class Main extends JFrame
{
	// window size
	private static final int WIDTH = 350;
	/**
	 * WIDTH and HEIGHT set both the window size and its centered position in centerWindow.
	 */
	private static final int HEIGHT = 200;
	
	// autodesk directory
	private static final String DIR1 = ":\\program files\\autodesk"; 
	private static final String DIR2 = ":\\archivos de programa\\autodesk";
	
	// partition names
	private static final String UNITS[] = new String[] { "C", "D", "E", "F", "G", "H" };
	
	/**
	 * Main Constructor
	 */
	public Main()
	{
		setTitle("Massive Render Installer");
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		centerWindow();

		JPanel panel = (JPanel) getContentPane();
		
		Color max_color = new Color(180,30,30);
		
		panel.setBackground(max_color);
		// With no layout manager, each component appears only where its setBounds call puts it.
		panel.setLayout(null);

		JLabel label = new JLabel("Install Massive-Render Analyzer");
		Font label_font = new Font("Arial",Font.PLAIN,13);
		label.setForeground(Color.WHITE);
		label.setFont(label_font);
		label.setBounds(40,30,200,20);
		
		JLabel label2 = new JLabel("Please select 3ds-Max Root Directory");
		label2.setForeground(Color.WHITE);
		label_font = new Font("Arial",Font.PLAIN,11);
		label2.setFont(label_font);
		label2.setBounds(40,50,200,20);
		
		JLabel label3 = new JLabel("Example: C:\\Program Files\\Autodesk\\3ds Max 9");
		label3.setForeground(Color.LIGHT_GRAY);
		label_font = new Font("Arial",Font.PLAIN,11);
		label3.setFont(label_font);
		label3.setBounds(40,70,250,20);
		
		JButton button = new JButton("G o . . . ");
		button.setBounds(40,100,70,18);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This runs on the event dispatch thread, so the window stays unresponsive until
				// extraction ends.
				copyFiles();
			}		
		});
		
		panel.add(label);
		panel.add(label2);
		panel.add(label3);
		panel.add(button);
		
		
		// Called after every component is added, so the first paint already shows them.
		setVisible(true);
	}

	/**
	 * Center Windows on display
	 */
	private void centerWindow()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = (int) screenSize.getWidth();
		int screenHeight = (int) screenSize.getHeight();

		// Example: on a 1920x1080 screen, x = (1920-350)/2 = 785 and y = (1080-200)/2 = 440.
		setBounds((screenWidth - WIDTH) / 2, (screenHeight - HEIGHT) / 2, WIDTH, HEIGHT);
	}
	
	/**
	 * Get 3dsmax root directory and pass it to the jar extractor
	 */
	private void copyFiles()
	{
		// A single flag serves both loops, so a match in the first loop skips the second loop
		// entirely.
		boolean found = false;
		
		// setting to root c:\\ directory
		String initialDirectory = "c:";
		String dir;
			
		// detecting correct autodesk directory
		for(int i=0; i<Main.UNITS.length && !found;i++)
		{
			// The !found test stops at the first drive that has the folder, so if both D and E do,
			// D wins.
			dir = Main.UNITS[i]+Main.DIR1 ;
			found = new File(dir).exists();
			if(found) initialDirectory = Main.UNITS[i]+Main.DIR1;
		}
		
		// detecting correct autodesk directory
		for(int i=0; i<Main.UNITS.length && !found;i++)
		{
			// Reached only when no drive had the DIR1 folder, so DIR1 on any drive takes
			// precedence over DIR2.
			dir = Main.UNITS[i]+Main.DIR2 ;
			found = new File(dir).exists();
			if(found) initialDirectory = Main.UNITS[i]+Main.DIR2;
		}

		// setting file chooser for directory selection
		JFileChooser chooser = new JFileChooser(initialDirectory);
		chooser.rescanCurrentDirectory();
		// Restricting the chooser to directories means getSelectedFile returns the folder that is
		// checked for 3dsmax.exe.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// if user press ok then go else return
		if( chooser.showSaveDialog(this)!= JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		
		// get selected directory
		File dirSelected = chooser.getSelectedFile();
		
		File f = new File(dirSelected.getAbsolutePath() + "/3dsmax.exe");
		
		// ensure that 3dsmax.exe file exists
		if( !f.exists() )
		{
			JOptionPane.showMessageDialog(null
					, "Selected directory is not 3ds-max root directory"
					, "Massive Render"
					,JOptionPane.INFORMATION_MESSAGE);
			
			return;
		}
		
		// copy selected directory path and call jar extractor
		JarExtractor.ScriptPath = dirSelected.getAbsolutePath() + "/Scripts/Startup";
		// initialize() catches and prints its own I/O errors, and then returns false.
		if (!JarExtractor.initialize())
		{
			JOptionPane.showMessageDialog(null
					, "Massive-Render Analyzer could not be installed in this computer"
					, "Massive Render"
					,JOptionPane.ERROR_MESSAGE);
			
			return;
		}

		JOptionPane.showMessageDialog(null
				, "Massive-Render Analyzer has been successfully installed in this computer"
				, "Massive Render"
				,JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void main(String args[])
	{
		try
		{
			// If this look and feel class is not available, the call throws, and the catch keeps
			// the default.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception err)
		{
			// keep the default look and feel
		}

		System.out.println(System.getProperty("java.version"));
		
		new Main();
	}
}
