/*
 * Converts Java class files into an AXT image and writes it out in several output formats. The
 * constructor copies the class paths, main class, target path, target name and main arguments from
 * the parameter object, builds the class loader over the class path and prepares most of the
 * writers. convert then runs load, create, resolve and, optionally, write in that fixed order,
 * because each stage reads state the previous one left in the loader, axtFileCreator and axt
 * fields. main builds the parameter object from either one XML file path or four direct arguments
 * and prints the stack trace of each listed exception instead of letting it escape.
 */
package converter;

import converter.axt.contents.AxtFile;
import converter.axt.contents.AxtFileCreator;
import converter.axt.resolution.MethodIterator;
import converter.axt.resolution.Resolution;
import converter.classloader.Classloader;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.exceptions.ClassNotInClassPathException;
import converter.classloader.exceptions.FileNotInJarException;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.exceptions.ReadInException;
import converter.classloader.exceptions.StatisticsException;
import converter.classloader.exceptions.UnvalidConstantPoolTagException;
import converter.classloader.exceptions.Utf8EntryException;
import converter.classloader.test.MyWriter;
import converter.classloader.util.Parameter;
import converter.classloader.util.UnsignedConverter;
import converter.exceptions.ByteCodeResolveException;
import converter.exceptions.NotAByteCodeException;
import converter.exceptions.ParsingByteCodeException;
import converter.parameter.AxtParameter;
import converter.parameter.AxtParameterParser;
import converter.print.AxtWriter;
import converter.print.CoeWriter;
import converter.print.DebugInfoWriter;
import converter.print.MifWriter;
import converter.print.ModelSimAmtiListWriter;
import converter.print.PrettyPrinter;
import converter.print.SimulatorJSONWriter;
import converter.stats.ByteCodeStats;
import converter.util.AxtByteCode;
import converter.util.AxtConstants;
import converter.util.staticinit.TreeCreator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.generic.TargetLostException;

public class Converter {
    public static Parameter axtParam;
    private String[] classPath;
    private String mainClass;
    private String targetPath;
    private String targetName;
    private String[] mainArgs;
    private Classloader loader;
    private AxtFileCreator axtFileCreator;
    private Resolution resolution;
    private AxtFile axt;
    private AxtWriter writer;
    private ModelSimAmtiListWriter modelSimAmtiListWriter;
    private SimulatorJSONWriter simulatorJsonWriter;
    private PrettyPrinter pp;
    private MifWriter mifWriter;
    private CoeWriter coeWriter;
    private DebugInfoWriter debugWriter;
    byte[] oldCode;

    public Converter(AxtParameter param) throws NotAByteCodeException,
			Utf8EntryException, UnvalidConstantPoolTagException,
			ClassNotInClassPathException, ReadInException, IOException,
			StatisticsException {
        // This has to run first: classPath, targetPath and targetName are still null until it
        // copies them, and the loader and writer constructors below read them.
        this.setAxtParam(param);
        this.loader = new Classloader(classPath);
        modelSimAmtiListWriter = new ModelSimAmtiListWriter(targetPath,
                targetName);
        simulatorJsonWriter = new SimulatorJSONWriter(targetPath, targetName);
        // The pretty printer receives one combined path, targetPath plus "/prettyPrint", while the
        // other writers receive the directory and the base name separately.
        pp = new PrettyPrinter(targetPath + "/prettyPrint");
        mifWriter = new MifWriter(targetPath, targetName);
        coeWriter = new CoeWriter(targetPath, targetName);
    }

    private void setAxtParam(AxtParameter param) {
        classPath = param.getClassPaths();
        mainClass = param.getMainClass();
        targetPath = param.getTargetPath();
        targetName = param.getTargetName();
        mainArgs = param.getMainArguments();
    }

    /**
     * Runs the full pipeline including the output files, exactly like convert(true).
     */
    public void convert() throws NotAByteCodeException,
			IllegalArgumentException, IllegalAccessException,
			ParsingByteCodeException, ByteCodeResolveException,
			NoCorrectCPIndexException, IOException, Utf8EntryException,
			UnvalidConstantPoolTagException, ClassNotInClassPathException,
			ReadInException, StatisticsException, ClassFormatException,
			TargetLostException, FileNotInJarException {
        this.convert(true);
    }

    /**
     * Passing false stops after resolution, leaving the resolved image available through getAxt
     * without writing any files; write can still be called afterwards, because it only needs the
     * state set by the three earlier stages.
     */
    public void convert(boolean write) throws NotAByteCodeException,
			IllegalArgumentException, IllegalAccessException,
			ParsingByteCodeException, ByteCodeResolveException,
			NoCorrectCPIndexException, IOException, Utf8EntryException,
			UnvalidConstantPoolTagException, ClassNotInClassPathException,
			ReadInException, StatisticsException, ClassFormatException,
			TargetLostException, FileNotInJarException {
        this.load();
        this.create();
        this.resolve();
        if (write) {
            this.write();
        }
    }

    /**
     * Returns null until create has run.
     */
    public AxtFile getAxt() {
        return axt;
    }

    /**
     * Loads the main class first, then every name in AxtConstants.ESSENTIAL_CLASSES with one
     * loadClass call each, so those classes are present even when the main class never refers to
     * them. The static initializer tree is then built over everything loaded so far. convert
     * ignores the returned map; the later stages query loader.getLoadedFiles() again.
     */
    private HashMap<String, ClassFile> load() throws Utf8EntryException,
			UnvalidConstantPoolTagException, ClassNotInClassPathException,
			ReadInException, IOException, StatisticsException,
			ClassFormatException, TargetLostException, FileNotInJarException {
        this.loader.loadClass(new String[] { mainClass });
        for (String s : AxtConstants.ESSENTIAL_CLASSES) {
            this.loader.loadClass(new String[] { s });
        }
        TreeCreator treeCreator = new TreeCreator(this.loader.getLoadedFiles());
        treeCreator.createClInitTree().orderedClInits();
        return loader.getLoadedFiles();
    }

    /**
     * Building AxtFileCreator already joins the constant pools; create then assembles the
     * sections, and the result is kept in axt for write, print and getAxt.
     */
    private void create() throws UnsupportedEncodingException,
			NoCorrectCPIndexException, IllegalArgumentException,
			IllegalAccessException, NotAByteCodeException,
			ParsingByteCodeException {
        axtFileCreator = new AxtFileCreator(loader.getLoadedFiles(), mainClass,
                mainArgs);
        axt = axtFileCreator.create();
        System.out.println("Creation finished");
    }

    /**
     * The file passed on is the same object stored in axt by create, since getAxtFile returns the
     * creator's field, so write later outputs that very object after resolveCode has worked on it.
     */
    private void resolve() throws IllegalArgumentException,
			IllegalAccessException, NotAByteCodeException,
			ParsingByteCodeException, ByteCodeResolveException {
        resolution = new Resolution(axtFileCreator.getAxtFile(),
                axtFileCreator.getAxtFileInfo(), loader.getLoadedFiles());
        resolution.resolveCode();
        System.out.println("Resolution finished");
    }

    /**
     * Depends on load, create and resolve having run, because it reads axtFileCreator and axt,
     * which are null before that. AxtWriter and DebugInfoWriter are built here, unlike the other
     * writers, and every writer is given the same axt.
     */
    public void write() throws IOException {
        writer = new AxtWriter(targetPath, targetName);
        debugWriter = new DebugInfoWriter(loader.getLoadedFiles().values(),
                axtFileCreator.getAxtFileInfo(), axt);
        writer.writeAxt(axt);
        debugWriter.write(targetPath, targetName);
        pp.printPretty(axt);
        mifWriter.write(axt);
        coeWriter.write(axt);
        modelSimAmtiListWriter.write(axt);
        simulatorJsonWriter.write(axt);
        System.out.println("writing finished");
    }

    /**
     * Counts how often each byte code value appears in the image's code and appends one "Code:
     * <hex>\tAppearance: <n>" line per value to a file under results/axtPrint. Needs axt, so it
     * only works after create. The key goes through UnsignedConverter.byteToInt before hex
     * formatting, since Integer.toHexString on a plain negative byte value such as -1 would yield
     * ffffffff.
     */
    public void print() throws FileNotFoundException,
			IllegalArgumentException, IllegalAccessException,
			NotAByteCodeException, ParsingByteCodeException {
        MyWriter bcstatsWriter = new MyWriter(true, "results/axtPrint",
                "ByteCodeStats");
        byte[] code = axt.getCode();
        ByteCodeStats bcStats = new ByteCodeStats(AxtByteCode.singleton(),
                axt.getCode(), new MethodIterator("axt", code.length));
        HashMap<Byte, Integer> codeAppearanceMap = bcStats
                .byteCodeAppearance();
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<Byte, Integer> entry : codeAppearanceMap.entrySet()) {
            sb.append("Code: "
                    + Integer.toHexString(UnsignedConverter.byteToInt(entry
                            .getKey()))
                    + "\tAppearance: " + entry.getValue() + "\n");
        }
        bcstatsWriter.append(sb.toString());
    }

    /**
     * With no arguments a fixed XML parameter file is used. One argument is an XML parameter file
     * read by AxtParameterParser. Four arguments are the class paths, the main class, the target
     * path and the target name, with no main arguments. Any other count throws
     * IllegalArgumentException, which the catch below prints.
     */
    public static void main(String[] args) {
        try {
            if (args.length < 1) {
                args = new String[1];
                args[0] = "/home/someuser/projects/pellevel-projects/test/HelloWorldMT/axt_param.xml";
            }
            AxtParameter param = null;
            if (args.length == 1) {
                AxtParameterParser parser = new AxtParameterParser(args[0]);
                param = parser.parse();
            } else if (args.length == 4) {
                param = new AxtParameter();
                // Class paths are separated by semicolons, so "a.jar;b/classes" gives two entries.
                param.setClassPaths(args[0].split(";"));
                param.setMainClass(args[1]);
                param.setTargetPath(args[2]);
                param.setTargetName(args[3]);
                param.setMainArguments(new String[0]);
            } else {
                throw new IllegalArgumentException(
 "Invalid number of program arguments (must be 1 for XML or 4 for direct parameters)");
            }
            Converter c = new Converter(param);
            c.convert();
        } catch (Utf8EntryException e) {
            e.printStackTrace();
        } catch (UnvalidConstantPoolTagException e) {
            e.printStackTrace();
        } catch (ClassNotInClassPathException e) {
            e.printStackTrace();
        } catch (ReadInException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (StatisticsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NotAByteCodeException e) {
            e.printStackTrace();
        } catch (ParsingByteCodeException e) {
            e.printStackTrace();
        } catch (ByteCodeResolveException e) {
            e.printStackTrace();
        } catch (NoCorrectCPIndexException e) {
            e.printStackTrace();
        } catch (ClassFormatException e) {
            e.printStackTrace();
        } catch (TargetLostException e) {
            e.printStackTrace();
        } catch (FileNotInJarException e) {
            e.printStackTrace();
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        // Sits after the try, so it prints on failure as well as on success.
        System.out.print("converting finished");
    }
}
