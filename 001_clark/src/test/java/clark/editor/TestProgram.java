package clark.editor;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Sets the program up once per test run the way main does (ClarkEditor.initialize, then the
 * frame, built but not shown), in the test working directory target/test-run, which starts
 * without the files a run writes.
 */
public class TestProgram {

    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        File dir = new File(".").getCanonicalFile();
        if (dir.getName().equals("test-run")) {
            String[] written = {"swap", "data", "sysinfo.ini", "keymap.mem", "keyboards.mem", "clark.log"};
            for (int i = 0; i < written.length; i++)
                delete(new File(dir, written[i]));
        }
        ClarkEditor.initialize();
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    new ClarkEditor();
                }
            });
        started = true;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                delete(children[i]);
        f.delete();
    }
}
