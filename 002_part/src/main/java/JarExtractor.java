import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

 /**
  * All state is static and filled by initialize(), so a second call adds to the same tables and
  * overwrites entries with the same name.
  */
 public class JarExtractor{

/* ATTRIBUTES
 ******************************************************************************/

	// A simple hashtable that stores the name-size pairs of every resource in the
	// jar archive.
	private static Hashtable<String, Integer> sizes = new Hashtable<String, Integer>();
	
	// Used to store a copy of every resource in the jar archive.
	private static Hashtable<String, byte[]> contents = new Hashtable<String, byte[]>();
	
	// Name of jar file
	private static final String JAR_NAME = "Massive-Installer.jar";

	// Main Application directory
	private static final String ROOT_DIRECTORY = "c:/Massive/";
	
	// 3dsmax MSE script directory
	public static String ScriptPath = "C:\\Program Files\\Autodesk\\3ds Max 9\\Scripts\\Startup";
	
/* CONSTRUCTORS
 ******************************************************************************/

	// No constructor. We are not going to create instances of the class at all.

/* ACCESSORS
 ******************************************************************************/

	// Returns the raw bytes of the specified resource as read from the jar file
	// by initialize(), or null if there is no such resource.
	public static byte[] getImageData(String imageName)
	{
		return contents.get(imageName);
	}

	// Resolves name against the base directory, or returns null if the result
	// would lie outside of it.
	private static File resolveInside(String base, String name) throws IOException
	{
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		// The separator is appended so a sibling such as c:\Massive2 does not pass as inside
		// c:\Massive, and a name that resolves to the base itself is rejected. Canonical paths
		// have already folded any ".." segments.
		if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) return null;
		return target;
	}
	
/* PUBLIC METHODS
 ******************************************************************************/
	
	// Does the whole extraction work. The initialize method uses the zip classes
	// (built into Java) to read through the jar file.
	//
	// The initialize() method does the following:
	// 1. Extracts all of the resources from the jar archive
	// 2. Stores every resource in the contents variable
	// 3. Writes .jar, .exe and .jpg files to the root directory and .mse files
	//    to the 3dsmax script directory
	// It returns false when an I/O failure ended the extraction.
	public static boolean initialize()
	{
		// Declare local variables
		ZipInputStream zipInput = null;// raw byte input stream for jar
		ZipEntry entry = null;// an entry in the jar file
		int size; // the size of the resource (an image, sound, class...)
		byte[] buffer; // array to temporarily store resource
		
		// Create the image directory
		try
		{
			// mkdirs reports failure by returning false rather than throwing, so a directory that
			// cannot be created prints nothing here.
			new File(ROOT_DIRECTORY + "images").mkdirs();
		}
		catch (Exception e) { System.out.println(e); }
		
		try // Everything in a big try-catch block
		{
			// Grab the raw sizes of the files in the jar file.
			ZipFile zip = new ZipFile(JAR_NAME);
			Enumeration e = zip.entries();
			
			while (e.hasMoreElements())
			{
				entry = (ZipEntry) e.nextElement();
				// Sizes are taken from the central directory because ZipInputStream can report -1
				// when an entry's size is stored after its data.
				sizes.put(entry.getName(), (int)entry.getSize());
			}
			zip.close();
			entry = null;

			// Open up a stream to the jar file through a buffered channel
			BufferedInputStream bufferedIS = new BufferedInputStream(new FileInputStream(JAR_NAME));
			zipInput = new ZipInputStream(bufferedIS);
			FileOutputStream fos = null;


			String end;
			
			while ( (entry = zipInput.getNextEntry()) != null) 
			{
				if(entry.isDirectory()) continue;
				// Get the size of the current resource
				size = (int) entry.getSize();
	
				// Uses the central directory size recorded above when the local header has no
				// size.
				if(size == -1) size = sizes.get(entry.getName()).intValue();
				buffer = new byte[size];
				
				// Read size bytes from the input stream
				int pos=0, readBytes;
				// read may return fewer bytes than asked, so it loops until the buffer is full. If
				// the stream ends early, the remaining bytes stay zero.
				while (size - pos > 0)
				{
					readBytes = zipInput.read(buffer, pos, size-pos);
					if(readBytes == -1) break;
					pos += readBytes;
				}
				
				String name = entry.getName();
				
				// get last 4 chars
				end = name.substring(name.length()-4, name.length()).toUpperCase();
				
				// Every file entry is kept in memory, including those that are never written to
				// disk.
				contents.put(name,buffer);

				// reserve jars for pure java
				// reserve jpg for images
				// reserve exes for windows
				// reserve .mse for 3ds max integration
				if(name.endsWith(".jar") || name.endsWith(".exe") || name.endsWith(".jpg"))
				{// perform the write
					File target = resolveInside(ROOT_DIRECTORY, name);
					// Entries that would land outside the target directory are skipped silently.
					if (target == null) continue;
					fos = new FileOutputStream(target);
					try { fos.write(buffer); } finally { fos.close(); }
				}
				else if(name.endsWith(".mse"))
				{
					// ScriptPath is the directory chosen in Main by the time the installer calls
					// this method.
					System.out.println(ScriptPath);
					File target = resolveInside(ScriptPath, name);
					if (target == null) continue;
					fos = new FileOutputStream(target);
					try { fos.write(buffer); } finally { fos.close(); }
				}
			}

			// No more data in the jar file so close the stream
			zipInput.close();
			return true;
		} // try
		catch (IOException ex)
		{
			// Any I/O failure ends the whole extraction, and files already written stay on disk.
			System.out.println(ex);
			try { if (zipInput != null) zipInput.close(); } catch (IOException e) { }
			return false;
		}
	} // initialize method
	
}
