/*
 * Creates the folder and its parents at construction but opens the file only on demand.
 * getPrintStream follows the append flag.
 */
package converter.classloader.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Opens one file in a folder, which is made when it is missing.
 */
public class MyWriter {

	private boolean append;
	private File file;

	public MyWriter(boolean append, String folder, String fileName) {
		this.append = append;
		new File(folder).mkdirs();
		this.file = new File(folder, fileName);
	}

	public PrintStream getPrintStream() throws FileNotFoundException {
		return new PrintStream(new FileOutputStream(file, append));
	}

	/**
	 * Always appends, whatever the flag, and opens and closes its own stream on each call.
	 */
	public void append(String text) throws FileNotFoundException {
		PrintStream out = new PrintStream(new FileOutputStream(file, true));
		out.print(text);
		out.close();
	}
}
