package clark.dtd.dtdIO;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Options > Check DTDs at Start-up: the check ClarkEditor.initialize runs before the main window
 * exists, on a swap folder with damaged DTD files.
 */
public class StartupCheckTest {

    /** the swap file (without extension) holding the compiled DTD of this name */
    static String swapFile(String dtdName) throws Exception {
        // The swap folder must exist: listFiles returns null otherwise and the loop throws
        // NullPointerException.
        File[] all = new File("swap").listFiles();
        for (int i = 0; i < all.length; i++) {
            if (!all[i].getName().endsWith(".xml") || !all[i].getName().startsWith("dtdno"))
                continue;
            FileInputStream in = new FileInputStream(all[i]);
            byte[] b = new byte[(int) all[i].length()];
            in.read(b);
            in.close();
            // The path is returned without ".xml", so callers add ".dat" or ".xml" for the two
            // files of one DTD.
            if (new String(b, "UTF-8").indexOf("<dtdname>" + dtdName + "</dtdname>") != -1)
                return "swap/" + all[i].getName().substring(0, all[i].getName().length() - 4);
        }
        return null;
    }

    /**
     * Replaces the whole file with the 7 bytes of "garbage".
     */
    static void damage(String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write("garbage".getBytes("US-ASCII"));
        out.close();
    }

    /**
     * Both DTDs have the same content, so only the file name tells their swap entries apart.
     */
    static File compile(String name) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write("<!DOCTYPE c [\n<!ELEMENT c (d)*>\n<!ELEMENT d (#PCDATA)>\n]>\n".getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(f.getAbsolutePath(), (short) 1);
        return f;
    }

    @Test
    public void damagedDtdsDoNotStopTheStart() throws Exception {
        TestProgram.start();
        compile("repair.dtd");
        compile("lost.dtd");
        String repair = swapFile("repair.dtd");
        String lost = swapFile("lost.dtd");
        assertNotNull(repair);
        assertNotNull(lost);
        damage(repair + ".dat");            // the .xml copy is still good
        damage(lost + ".dat");
        damage(lost + ".xml");              // nothing left to rebuild from

        // A fresh manager reads the index as the next start would.
        DTDIOManager next = new DTDIOManager();
        ClarkEditor frame = ClarkEditor.clarkFrame;
        ClarkEditor.clarkFrame = null;      // as in ClarkEditor.initialize
        // The frame is put back even if the check throws, so later tests still have the main
        // window.
        try {
            next.checkDTDs();
        } finally {
            ClarkEditor.clarkFrame = frame;
        }
        // the DTD that nothing can rebuild is removed from the index, the other stays
        assertFalse(next.getAllDTDNames().contains("lost.dtd"));
        assertTrue(next.getAllDTDNames().contains("repair.dtd"));
        // the damaged .dat was written again from the .xml copy
        assertTrue(new File(repair + ".dat").length() > "garbage".length());
        // Another fresh manager, so the DTD is read from the rewritten .dat.
        assertTrue(new DTDIOManager().getDTD("repair.dtd").getDTD().isElementDeclared("d"));
    }
}
