/*
 * Imports every grammar element at or below the given element into a TFSAIOManager store, and
 * shows all results together in one dialog at the end. Each grammar is parsed with
 * TFSAIO.loadTFSAData, a name clash is resolved according to solveConflict, and the grammar is
 * registered, saved and, on request, compiled with BuildTFSA.createFDA. When query settings are
 * present, a query named from the grammar is also saved. A failure in one grammar is added to the
 * report, and the loop moves on to the next grammar.
 */
package clark.tfsa;

import clark.common.ClarkDialog;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.multiApply.InitUtil;
import clark.multiApply.SIProvider;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.util.LinkedList;

import javax.swing.JDialog;

public class TFSALoader {

    /**
     * Values for solveConflict; any other value, ASK_EVRYONE included, prompts the user for each
     * clash.
     */
    public static final short OVERWRITE_ALL = 1;
    public static final short NOT_OVERWRITE_ALL = 2;
    public static final short ASK_EVRYONE = 3;

    public static void loadTFSA(Element el, TFSAIOManager tfsaIO, JDialog dlg, short solveConflict, boolean compile) {
        int xpathIndex = 0;
        StringBuffer info = new StringBuffer();
        // find grammar elements
        LinkedList l = MainXPath.processXPath("descendant-or-self::grammar", el);
        String queryFolder = SIProvider.getDefaultToolName(4);
        String path = "Root : SYSTEM : Queries : " + queryFolder;
        int index = 0;
        while (l.size() != 0) {
            // xpathIndex is the 1-based grammar position used in reported XPaths, and index
            // numbers grammars in messages.
            xpathIndex++;
            ClarkEditor.clarkFrame.setStatus("Loading Grammar");
            info.append("\n####################################\n");
            index++;
            Element grammar = (Element) l.removeFirst();
            // get grammar informations
            GrammarHolder out = new GrammarHolder();
            String error = TFSAIO.loadTFSAData(grammar, out);
            if (error.length() != 0)
                info.append("Grammar " + index + "\nError:\n" + error);
            else {
                // A grammar with an empty name is stored as "unknown".
                if (out.name.length() == 0) out.name = "unknown";
                String name = out.name;
                int nameCount = 0;
                // Repeats until the name is free. NOT_OVERWRITE_ALL tries name[0], name[1] and so
                // on; for example, if "g" and "g[0]" exist, the result is "g[1]". A name typed in
                // the dialog that is also taken prompts again.
                while (tfsaIO.getTFSANames().indexOf(name) != -1) {
                    // name found
                    switch (solveConflict) {
                        case (OVERWRITE_ALL):
                            tfsaIO.removeRecord(name);
                            break;
                        case (NOT_OVERWRITE_ALL):
                            name = out.name + "[" + nameCount + "]";
                            nameCount++;
                            break;
                        default:
                            ClarkDialog dialog = new ClarkDialog(ClarkEditor.clarkFrame, "Grammar Name Already In Use!");
                            String newName = dialog.showDialog("Please enter a new name for the grammar :", name);
                            if ((newName == null) || (newName.trim().length() == 0)) {
                                info.append("Loading canceled");
                                // Cancelling sets this marker name, which is checked after the
                                // loop so the grammar is skipped.
                                name = "@@##%$";
                            } else name = newName.trim();
                    }
                }
                // save grammar to tfsaIO
                if (name.equals("@@##%$")) continue;
                info.append("Grammar " + index + " saved with name " + name + "\n");
                // The record is added before the data is saved, and it is removed again if saving
                // fails, so the store does not list a grammar without data.
                tfsaIO.addRecord(name, false, !out.leftToRight);
                ClarkEditor.clarkFrame.setStatus("Saving Grammar: " + name);
                if (!tfsaIO.saveTFSAData(name, TFSAIO.saveTFSAData(name, out.data, out.vars, !out.leftToRight))) {
                    info.append("Error: The system cannot save the grammar to internal file!\n");
                    tfsaIO.removeRecord(name);
                }
                else {
                	
                	// try to compile 
                	if (compile) {
                		ClarkEditor.clarkFrame.setStatus("Compiling Grammar: "+name);
                		try {
                			// A false save result is turned into an exception so it shares the
                			// error report. The grammar is marked compiled and editable only after
                			// a successful save.
                			if (!tfsaIO.saveTFSAAutomat(name, BuildTFSA.createFDA(name, out.leftToRight,out.data, out.vars)))
                				throw new Exception("The system cannot save the grammar automation to internal file!");
                			tfsaIO.setCompiled(name, true);
                			tfsaIO.setEditable(name, true);
                		} catch (Exception e) {
                			// build error message
                			String rowName = new String();
                			// GrammarException row is a 0-based rule index and col maps 0–3 to
                			// element names. Example: row 4, col 1 in the second grammar reports
                			// /grammar[2]/line[5]/RE/text(), while ambiguous-category errors point
                			// only at the line.
                			if (e.getClass().getName().equals("clark.tfsa.GrammarException")) {
                				int row = ((GrammarException)e).row;
                				switch(((GrammarException)e).col) {
                					case 0: rowName = "LC"; break;
                					case 1: rowName = "RE"; break;
                					case 2: rowName = "RC"; break;
                					case 3: rowName = "RM"; break;
                				}
                				if (e.getMessage().startsWith("Ambiguous Categories:"))
                				   info.append("Error during compiling:\n"+e.getMessage()+"\n"+
                					  	"Defined by XPath: /grammar["+xpathIndex+"]/line["+(row+1)+"]\n");
                				else info.append("Error during compiling:\n"+e.getMessage()+"\n"+
                					"Defined by XPath: /grammar["+xpathIndex+"]/line["+(row+1)+"]/"+rowName+"/text()\n");
                			} else 
                			info.append("Error during compiling:\n"+e.getMessage()+"\n");
                		}
                	}
                	
                	// look for query
                	if (MainXPath.processXPath(".//xpath|@normalize|@match_order_mode", grammar).size() != 0) {
                	    SettingsInfo query = new SettingsInfo();
                	    info.append("Grammar Query found!\n");
                	    info.append(TFSAIO.readQueryFromDom(grammar, query));
                	    // The query is given the final, possibly renamed, grammar name so that it
                	    // refers to the stored record.
                	    query.setGrammarName(name);
                	    // save query to tfsaIO
                	    String qname = InitUtil.generateQueryName(name);
                	    Document doc = Loader.getEmptyDocument();
                	    TFSAIO.convertQueryToDom(doc, query);
                	    if (InitUtil.saveQuery(dlg, qname, path, queryFolder, doc, false) == null)
                	        info.append("The system cannot save the query to internal file!\n");
                	    else
                	        info.append("Query saved with name " + qname + "\n");
                	}
                }
            }
        }
        // index stays 0 only when no grammar element was found.
        if (index == 0)
            info.append("No grammar processed");
        ClarkEditor.clarkFrame.clearStatus();
        DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Grammar Load Results", info.toString());

    }
}
