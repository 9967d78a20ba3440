/*
 * Exports a chosen set of TFSA grammars into one XML file under a Grammars root element, and
 * returns a readable log of what happened. dumpTFSA loads each grammar's DOM through the given
 * TFSAIOManager, stamps it with its stored name and its direction, and moves it into a fresh
 * document. It then writes that document with DOMPrinter, first offering to compile grammars.dtd
 * if it is not yet known. dumpAllTFSA only collects every grammar name and hands off to dumpTFSA.
 * Load and save failures go into the returned log instead of being thrown.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Cursor;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/** This is a TFSA package tool used to dump a collection of TFSA grammars
 * into an external file.
 *
 */
public class TFSAPrinter {

    /**
     * Builds its result as one log line per grammar plus one for the save outcome. For example,
     * with three names where one fails to load, the log holds one load error, two export lines and
     * either a saved or a problem line.
     */
    public static String dumpTFSA(String fileName, short encoding,
                                  String[] grammars, TFSAIOManager memory) {
        Document grammarsDom = Loader.getEmptyDocument();
        Element grammarsRoot = grammarsDom.createElement("Grammars");
        // The root is attached before the loop, so every adopted grammar lands under it and
        // DOMPrinter can print it as the document element.
        grammarsDom.appendChild(grammarsRoot);
        StringBuffer log = new StringBuffer();
        int added = 0;

        for (int i = 0; i < grammars.length; i++) {
            final String grammar = grammars[i];
            Document dom = memory.loadTFSAData(grammar);
            // A grammar that cannot be loaded is skipped, so added counts only the grammars
            // actually copied into the output.
            if (dom == null) {
                log.append("The system cannot load grammar " + grammar + " from internal file!\n");
                continue;
            }
            added++;
            Element root = dom.getDocumentElement();
            // Overwrites the text of the grammar's name child with the key it is stored under, so
            // the exported name always matches the one requested. This expects every stored
            // grammar to have a name element that holds a text node.
            Text nameEl = (Text) MainXPath.processXPath("child::name/child::text()",
                    root).getFirst();
            nameEl.setData(grammar);
            // Records the direction flag kept in memory as an attribute, because the exported DOM
            // does not otherwise carry it.
            root.setAttribute("direction",
                    (memory.isReverseDirection(grammar) ?
                            "right_to_left" : "left_to_right"));
            // The root belongs to the document returned by the loader, so it is adopted into
            // grammarsDom before it can be appended.
            grammarsRoot.appendChild(Loader.adoptSubtree(grammarsDom, root));
            log.append("Grammar " + grammar + " exported!\n");
        }

        // When no grammar was copied, no file is created and the log explains why.
        if (added == 0) {
            log.append("Nothing written in the external file " +
                    fileName + " !\n");
            return log.toString();
        }

        try {
            String dtdFileName = null;
            if (ClarkEditor.MEMORY.hasDTD("grammars.dtd"))
                dtdFileName = "grammars.dtd";

            // If the user declines or compilation fails, dtdFileName stays null and the file is
            // still written, only without a DTD reference.
            if (dtdFileName == null) {  // grammars.dtd is unknown (not compiled)
                ClarkEditor clarkEditor = ClarkEditor.clarkFrame;
                Cursor origCursor = clarkEditor.getCursor();

                if (JOptionPane.showConfirmDialog(clarkEditor,
                        "grammars.dtd dtd is not compiled!\nCompile it?",
                        "Compile ?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        clarkEditor.setStatus("Compiling DTD");
                        clarkEditor.setCurrentCursor(Cursor.WAIT_CURSOR);
                        clarkEditor.setCursor(new Cursor(clarkEditor.getCursor().
                                getType()));
                        // On success the DTD becomes registered, and the file below names it as
                        // grammars.dtd.
                        Loader.loadDTD("resources/dtds/grammar_dtd/grammars.dtd", (short) 0);
                        JOptionPane.showMessageDialog(clarkEditor,
                                "DTD compilation successful!");
                        clarkEditor.setCursor(origCursor);
                        clarkEditor.setCurrentCursor(origCursor.getType());
                        dtdFileName = "grammars.dtd";
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(clarkEditor,
                                "DTD Compilation error!\n" + ex.getMessage());
                        clarkEditor.setCursor(origCursor);
                        clarkEditor.setCurrentCursor(origCursor.getType());
                        clarkEditor.clearStatus();
                    }
                    // Runs after both the success and the failure path, so the status line is
                    // cleared either way.
                    clarkEditor.clearStatus();
                }
            }

            // The doctype root name is passed only together with a DTD file name, so the two are
            // either both set or both null.
            DOMPrinter.printDOM(grammarsRoot, fileName,
                    dtdFileName, dtdFileName == null ? null :
                                 grammarsRoot.getNodeName(), encoding, true);
            log.append("External file " + fileName + " saved!\n");
        } catch (Exception e) {
            log.append("Problem with saving external file " +
                    fileName + "!\n" + e.getMessage() + "\n");
        }

        return log.toString();
    }

    public static String dumpAllTFSA(String fileName, short encoding,
                                     TFSAIOManager memory) {
        Document grammarsDom = Loader.getEmptyDocument();
        Element grammarsRoot = grammarsDom.createElement("Grammars");
        // Names come from the editor's global TFSA manager, while each grammar is still loaded
        // through the memory argument inside dumpTFSA.
        LinkedList grammars = ClarkEditor.MEMORY.getTFSAManager().getAllTFSANamesSorted();
        String[] grammarsStr = new String[grammars.size()];
        for(int i = 0; i < grammars.size(); i ++)
            grammarsStr[i] = (String) grammars.get(i);
        return dumpTFSA(fileName, encoding, grammarsStr, memory);
    }
}// TFSAPrinter
