/*
 * Drives the Number Constraints manager's Apply on a loaded document and reads the outcome from
 * the result dialog it opens. A DTD and document are written to the temp folder, and the document
 * is shown and made current on the event thread. Apply is then queued with invokeLater so the test
 * thread can poll Window.getWindows for a visible NCResultDialog. The titled borders of the
 * dialog's scroll panes, collected by a recursive walk, carry the passed and failed counts. The
 * dialog is disposed before the assertions, and the numb_const.mem that Apply saved is checked and
 * deleted.
 */
package clark.constraints.numberConstraints;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Number Constraints: the manager's Apply on the current document, up to the result
 * dialog it opens.
 */
public class NumberConstraintsTest {

    /**
     * Writes the text as UTF-8 into java.io.tmpdir, replacing any file of the same name, and
     * returns the file.
     */
    private static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Depth-first walk in component order, so titles come out in layout order; a JScrollPane is
     * also a Container, so its children are searched as well.
     */
    private static void titles(Container c, Vector into) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JScrollPane && ((JScrollPane) cs[i]).getBorder() instanceof TitledBorder)
                into.add(((TitledBorder) ((JScrollPane) cs[i]).getBorder()).getTitle());
            if (cs[i] instanceof Container)
                titles((Container) cs[i], into);
        }
    }

    @Test
    public void applySplitsContextsByTheLimits() throws Exception {
        TestProgram.start();
        File dtd = write("nc.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (x)*>\n"
            + "<!ELEMENT x (#PCDATA)>\n]>\n");
        // The DTD is compiled before the document whose DOCTYPE names it is loaded.
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        File in = write("nc.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE doc SYSTEM \"nc.dtd\">\n"
            + "<doc><p><x>a</x></p><p><x>b</x><x>c</x><x>d</x></p><p/></doc>");
        final Long id = Loader.loadDocument(in.getAbsolutePath(), null, (short) 1);
        final NumberConstraintManager m = new NumberConstraintManager();
        // Five parallel columns with one row each: the context XPath, the counted XPath, the lower
        // limit, the upper limit and a Boolean flag.
        Vector[] data = new Vector[5];
        for (int i = 0; i < 5; i++)
            data[i] = new Vector();
        // each p must have one or two x children; the limits are a number and an XPath
        data[0].add("//p");
        data[1].add("x");
        data[2].add("1");
        data[3].add("count(/p) - 1");
        data[4].add(Boolean.TRUE);
        m.constraints = new SimpleConstraintManager(data);
        // Waited on so the document is shown and current before Apply runs.
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.showDocument(id);
                    ClarkEditor.MEMORY.setCurrent(id);
                }
            });
        // Queued rather than waited on, so the test thread stays free to look for the dialog Apply
        // opens.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m.actionPerformed(new ActionEvent(m, 0, "Apply"));
                }
            });
        NCResultDialog result = null;
        // Polls up to 100 times at 100 ms, about ten seconds; if no visible dialog appears, result
        // stays null and assertNotNull fails.
        for (int t = 0; t < 100 && result == null; t++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
                if (ws[i] instanceof NCResultDialog && ws[i].isVisible())
                    result = (NCResultDialog) ws[i];
        }
        assertNotNull(result);
        Vector t = new Vector();
        // Titles are read before the dialog is disposed.
        titles(result.getContentPane(), t);
        final NCResultDialog r = result;
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    r.dispose();
                }
            });
        // The three p elements have 1, 3 and 0 x children; only the first lies within one to two,
        // so one context passes and two fail.
        assertEquals("[Passed (1), Failed (2)]", t.toString());
        // Apply saved the table first
        assertEquals("x", ((clark.w3c.dom.Element) Loader.loadDocumentAux("numb_const.mem", null, (short) 2, false)
            .getDocumentElement().getFirstChild()).getAttribute("xpath"));
        // delete returns true only if the file existed, and removing it keeps later runs from
        // reading this table.
        assertTrue(new File("numb_const.mem").delete());
    }
}
