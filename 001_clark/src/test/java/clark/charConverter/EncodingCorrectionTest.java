/*
 * Tests CharManager's byte-to-Unicode tables and the reverse map built from them, checks that each
 * shipped table agrees with the JDK charset of the same name, and checks that a document loaded
 * while the corrector is set to CYRILLIC has its high bytes converted. Each test calls
 * TestProgram.start() before anything else.
 */
package clark.charConverter;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Options > Encoding Correction: the tables the dialog previews and stores as the corrector, and
 * an ASCII import read through the chosen table.
 */
public class EncodingCorrectionTest {

    @Test
    public void cyrillicTableAndItsReverse() throws Exception {
        TestProgram.start();
        char[] table = CharManager.getTable(CharManager.CYRILLIC);
        assertNotNull(table);
        // The table is indexed by byte minus 128, so it covers bytes 128 to 255; byte 0xCF is slot
        // 79.
        assertEquals('\u041f', table[0xCF - 128]);
        assertEquals("\u041f\u0440\u0438", CharManager.correctChars(new byte[] {(byte) 0xCF, (byte) 0xF0, (byte) 0xE8}, CharManager.CYRILLIC));
        // plain ASCII passes unchanged, and no table at all gives the bytes as they are
        assertEquals("ab", CharManager.correctChars("ab".getBytes("US-ASCII"), CharManager.CYRILLIC));
        assertNull(CharManager.getTable(CharManager.DEFAULT));

        HashMap reverse = CharManager.getReverseTable(CharManager.CYRILLIC);
        // 'a' passes through unchanged, and U+4E00, which has no entry in the reverse map, becomes
        // '?'.
        byte[] back = CharManager.uni2ascii("\u041f\u0440a\u4e00", reverse);
        assertArrayEquals(new byte[] {(byte) 0xCF, (byte) 0xF0, 'a', '?'}, back);
    }

    @Test
    public void everyShippedTableMatchesItsCharset() throws Exception {
        TestProgram.start();
        String missing = "";
        // Covers every encoding code from 1 to KOI8_C inclusive; codes with no table are gathered
        // by file name rather than failing.
        for (int enc = 1; enc <= CharManager.KOI8_C; enc++) {
            char[] table = CharManager.getTable(enc);
            if (table == null) {
                missing += CharManager.getFileName(enc) + " ";
                continue;
            }
            // CharManager's ISO name "windows-874" is looked up in the JDK as "x-windows-874".
            String name = CharManager.getISOName(enc).equals("windows-874") ? "x-windows-874"
                : CharManager.getISOName(enc);
            if (!java.nio.charset.Charset.isSupported(name))
                continue;   // IBM720 is not among the JDK's charsets
            java.nio.charset.Charset cs = java.nio.charset.Charset.forName(name);
            // Each byte is decoded alone through the JDK charset and compared with the table
            // entry; entries of 0 are skipped.
            for (int b = 128; b < 256; b++)
                if (table[b - 128] != 0)
                    assertEquals(CharManager.getEncName(enc) + " byte " + b,
                                 new String(new byte[] {(byte) b}, cs).charAt(0), table[b - 128]);
        }
        // KOI8-C has no mapping at hand: choosing it falls back to the system default
        assertEquals("koi8-c.enc ", missing);
    }

    @Test
    public void asciiImportUsesTheCorrector() throws Exception {
        TestProgram.start();
        // The document names its DTD as "enc.dtd", a relative path, so both files are written to
        // the same temp directory.
        File dtd = new File(System.getProperty("java.io.tmpdir"), "enc.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write("<!DOCTYPE enc [\n<!ELEMENT enc (#PCDATA)>\n]>\n".getBytes("US-ASCII"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 0);
        File xml = new File(System.getProperty("java.io.tmpdir"), "enc.xml");
        out = new FileOutputStream(xml);
        out.write("<!DOCTYPE enc SYSTEM \"enc.dtd\">\n<enc>".getBytes("US-ASCII"));
        // Six raw bytes above 127 form the element text; the test expects them to be read through
        // the CYRILLIC table, 0xCF giving U+041F as in the first test.
        out.write(new byte[] {(byte) 0xCF, (byte) 0xF0, (byte) 0xE8, (byte) 0xE2, (byte) 0xE5, (byte) 0xF2});
        out.write("</enc>\n".getBytes("US-ASCII"));
        out.close();
        // The previous corrector is saved and restored in finally, so other tests see the original
        // setting even when the assertion fails.
        int old = ClarkEditor.SYSINFO.getCharCorrector();
        ClarkEditor.SYSINFO.updateCharCorrector(CharManager.CYRILLIC);
        try {
            Long id = Loader.loadDocument(xml.getAbsolutePath(), null, (short) 0);
            assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442",
                         ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild().getNodeValue());
        } finally {
            ClarkEditor.SYSINFO.updateCharCorrector(old);
        }
    }
}
