/*
 * Runs Converter end to end and reads back its files. The MIF and COE forms must decode to the
 * same bytes as the .axt file, and the debug, JSON, ModelSim and pretty-print outputs must hold
 * known entries. Other cases cover the XML parameter file, a wrong argument count, a missing class
 * and the appended byte code statistics.
 */
package converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import converter.parameter.AxtParameterParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The jobs of Converter.main and print.
 */
public class ConverterTest {

	private static final String DIR = "target/test-out";

	private static String text(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(DIR, file)), "UTF-8");
	}

	/**
	 * Runs main and returns what it printed to System.err, then to System.out.
	 */
	private static String[] main(String... args) {
		// Both streams are swapped for buffers and restored in finally, so a main that throws
		// still leaves System.err and System.out as they were.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		PrintStream oldOut = System.out;
		System.setErr(new PrintStream(err));
		System.setOut(new PrintStream(out));
		try {
			Converter.main(args);
		} finally {
			System.setErr(oldErr);
			System.setOut(oldOut);
		}
		return new String[] { err.toString(), out.toString() };
	}

	@Test
	public void fourArgumentsWriteEveryOutput() throws Exception {
		// Four arguments: class paths joined by ';', the main class, the output directory and the
		// target name.
		main("target/runtime;target/example", "demo/Main", DIR, "demo");
		byte[] axt = Files.readAllBytes(Paths.get(DIR, "demo.axt"));
		ByteBuffer words = ByteBuffer.allocate(axt.length);
		Matcher mif = Pattern.compile("\\s\\w+ : (\\w{8});").matcher(text("demo.mif"));
		while (mif.find()) {
			// Long.parseLong accepts words from 80000000 up, which Integer.parseInt would reject,
			// and the cast keeps their low 32 bits.
			words.putInt((int) Long.parseLong(mif.group(1), 16));
		}
		assertArrayEquals(axt, words.array());
		words.clear();
		// Splitting on '=' yields the radix key, '16;' with the vector key, and then the word
		// list. The list is split again on ',' or ';' plus trailing whitespace.
		for (String word : text("demo.coe").split("=\\s*")[2].split("[,;]\\s*")) {
			words.putInt((int) Long.parseLong(word, 16));
		}
		assertArrayEquals(axt, words.array());
		Matcher main = Pattern.compile("demo/Main.main \\S+ (\\d+) (\\d+)\\n(?:\\d+ -> \\d+\\n)*?(\\d+) -> 16\\n")
				.matcher(text("demo.dbg"));
		assertTrue(main.find());
		int start = Integer.parseInt(main.group(1));
		int line = Integer.parseInt(main.group(3));
		assertTrue(line > start && line < start + Integer.parseInt(main.group(2)));
		assertTrue(text("demo.json").contains("\"class\": \"demo/Main\", \"name\": \"main\""));
		assertTrue(text("demo_amti.do").contains("\"demo/Main.main ([Ljava/lang/String;)V\""));
		String pretty = text("prettyPrint");
		// The handle table text must follow the GC info, the order in which PrettyPrinter prints
		// them.
		assertTrue(pretty.lastIndexOf("| Handle") > pretty.lastIndexOf("BitMaps"));
	}

	@Test
	public void xmlFileGivesPathsTargetAndArguments() throws Exception {
		new File("target/out/demo.axt").delete();
		main("example/axt_param.xml");
		// Deleting the file first makes this check prove that the run wrote it. 72 bytes is the
		// 18-word header alone.
		assertTrue(new File("target/out/demo.axt").length() > 72);
		assertArrayEquals(new String[] { "first", "second" }, new AxtParameterParser(
				"example/axt_param.xml").parse().getMainArguments());
	}

	@Test
	public void wrongArgumentCountPrintsTraceThenFinishes() {
		String[] printed = main("a", "b", "c");
		assertTrue(printed[0].startsWith("java.lang.IllegalArgumentException"));
		assertEquals("converting finished", printed[1]);
	}

	@Test
	public void missingClassIsNamed() {
		String[] printed = main("target/example", "demo/Main", DIR, "demo");
		assertTrue(printed[0], printed[0].startsWith(
				"converter.classloader.exceptions.ClassNotInClassPathException: Class java/lang/Object"));
	}

	@Test
	public void printAppendsByteCodeCounts() throws Exception {
		Converter converter = new Converter(new AxtParameterParser("example/axt_param.xml")
				.parse());
		converter.convert(false);
		// The statistics file is deleted after converting and appended by each print, so two
		// prints double its lines. d6 is invokeinterface_quick.
		File stats = new File("results/axtPrint/ByteCodeStats");
		stats.delete();
		converter.print();
		List<String> once = Files.readAllLines(stats.toPath());
		assertTrue(once.contains("Code: d6\tAppearance: 1"));
		converter.print();
		assertEquals(2 * once.size(), Files.readAllLines(stats.toPath()).size());
	}
}
