/*
 * Assembles the AXT file from the loaded class files and then writes a start-up code sequence into
 * its code area. The constructor joins the constant pools of all classes and then builds the
 * table, data and info section creators, which all share that one joiner. create runs the table
 * creator first, because the data and info creators take its extracted code and its section info.
 * It then builds the file and an AxtFileInfo from the creators' info, sets the header and fills
 * the start-up code. getAxtFile and getAxtFileInfo return null until create has run.
 */
package converter.axt.contents;

import converter.axt.contents.datasection.AxtDataSection;
import converter.axt.contents.datasection.AxtDataSectionCreator;
import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.infosection.AxtInfoSection;
import converter.axt.contents.infosection.AxtInfoSectionCreator;
import converter.axt.contents.tablesection.AxtTableSection;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.AxtFileInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.test.Pair;
import converter.classloader.util.JcfConstants;
import converter.classloader.util.UnsignedConverter;
import converter.exceptions.NotAByteCodeException;
import converter.exceptions.ParsingByteCodeException;
import converter.util.AxtByteCode;
import converter.util.AxtConstants;
import converter.util.staticinit.ClInit;
import converter.util.staticinit.InitState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates the axtfile from the loaded ClassFiles.
 * 
 */
public class AxtFileCreator {

    private HashMap<String, ClassFile> classes;
    private String mainClass;
    private String[] mainArgs;
    private AxtTableSectionCreator tableCreator;
    private AxtDataSectionCreator dataCreator;
    private AxtInfoSectionCreator infoCreator;
    private PoolJoiner pJoiner;
    private AxtFile axt;
    private AxtFileInfo axtInfo;

    public AxtFileCreator(HashMap<String, ClassFile> classes,
            String mainClass, String[] mainArgs) {
        this.classes = classes;
        this.mainClass = mainClass;
        this.mainArgs = mainArgs;
        this.pJoiner = new PoolJoiner(classes);
        // The pools are joined before any section creator is built, so each creator receives an
        // already joined pool.
        this.pJoiner.joinAll();
        this.tableCreator = new AxtTableSectionCreator(classes, pJoiner);
        this.dataCreator = new AxtDataSectionCreator(classes, pJoiner);
        this.infoCreator = new AxtInfoSectionCreator(classes, pJoiner);
    }

    public AxtFile create() throws NoCorrectCPIndexException,
            UnsupportedEncodingException, IllegalArgumentException,
            IllegalAccessException, NotAByteCodeException,
            ParsingByteCodeException {
        // The table section has to come first: its extracted code and layout info feed the data
        // section, the class order and the info section.
        AxtTableSection table = tableCreator.create();
        AxtDataSection data = dataCreator.create(
                tableCreator.getExtractedCode(),
                tableCreator.getAxtTableSectionInfo(), mainArgs);
        ArrayList<String> order = tableCreator.getAxtTableSectionInfo()
                .getOrderOfClasses();
        AxtInfoSection info = infoCreator.create(tableCreator);
        axt = new AxtFile(order, table, data, info);
        axtInfo = new AxtFileInfo(classes, tableCreator.getAxtTableSectionInfo(),
                dataCreator.getAxtDataSectionInfo(), pJoiner);
        this.setHeaderInfo();
        this.fillStartUpCode();
        return axt;
    }

    /**
     * The header is given the AMTI of main with descriptor ([Ljava/lang/String;)V in the main
     * class, the array type and interface offsets, and the AMTIs of the thread run wrapper and of
     * the unchecked exception handler.
     */
    private void setHeaderInfo() {
        axt.setHeaderInfo(
                axtInfo.staticMethodAMTI(mainClass, new Pair<String, String>(
                        "main", "([Ljava/lang/String;)V")),
                axtInfo.getArrayTypeOffset(), axtInfo.getInterfacesOffset(),
                axtInfo.threadRunWrapperAMTI(),
                axtInfo.uncheckedExceptionHandlerAMTI());
    }

    /**
     * ByteBuffer.wrap writes into the array it is given, starting at offset 0 of that array. Each
     * class in state CLINIT adds three bytes: the INVOKESTATIC_QUICK opcode, then the 16-bit
     * method index in big-endian order. With two such classes, for example, the calls fill bytes 0
     * to 5 and the startUpCode bytes start at offset 6. If the array is too short, put throws
     * BufferOverflowException.
     */
    private void fillStartUpCode() {
        ByteBuffer b = ByteBuffer.wrap(axt.getDataSection()
                .getCodeUnswapped());
        int main = axtInfo.mainAMTI(mainClass);
        int mainArgsHandle = axtInfo.mainArgsHandle();

        // call the static initializer of each class in init order
        for (ClInit clInit : axtInfo.orderedClInits(InitState.CLINIT)) {
            b.put((byte) AxtByteCode.INVOKESTATIC_QUICK);
            b.putShort(UnsignedConverter.intToShort(axtInfo.staticMethodAMTI(
                    clInit.getClassName(), JcfConstants.STATIC_INIT_IDENTIFIER)));

        }
        b.put(AxtConstants.startUpCode(main, mainArgsHandle));
    }

    public AxtFile getAxtFile() {
        return axt;
    }
    
    public AxtFileInfo getAxtFileInfo(){
        return axtInfo;
    }
}
