package clark.shortcut;

import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.memory.DOMInfo;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.lib.SetsLib;

import java.awt.Toolkit;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * QueryShortcutManager
 *
 * This is a static-only class which process the actual invocation of a query
 * shortcut.
 */
 
public class QueryShortcutManager
{
  /**
   * this here handles the actual invoking.
   */
  public static void handleCommand(QueryShortcut shortcut)
  {
    // without a current document or any queries there is nothing to do
    if(ClarkEditor.MEMORY.getCurrent() == null ||
       shortcut.getQueries() == null || shortcut.getQueries().size() == 0)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // now get the indices. if there are none selected, its a don't
    // execute point.
    TreePath paths[] = ClarkEditor.clarkFrame.m_xmlTree.getSelectionPaths();
    // No selection means no contexts, so the user only hears a beep.
    if(paths == null || paths.length == 0)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // from now on, they will expect a long wait
    ClarkEditor.clarkFrame.setStatus("Processing, please wait");

    // so get the underlying nodes
    LinkedList nodes = new LinkedList();
    for(int iter =0; iter<paths.length; iter++)
    {
      // Each tree path's last component must be a Node, or the cast throws.
      nodes.add((Node)paths[iter].getLastPathComponent());
    }

    // we need the contexts in document order
    nodes = SetsLib.set_order(nodes);

    // also, nice to have the queries + qtypes
    Vector qCmds = shortcut.getQueries();
    Vector qTypes = shortcut.getQTypes();
   
    // lets collect the files
    Vector queriesToApply = new Vector();
    DocumentManager manager = DocumentManager.getManager();
    for(int iter=0; iter<qCmds.size(); iter++)
    {
      try
      {
        // Each description is loaded as a document whose root holds the query; any failure stops
        // the whole run before anything is applied.
        DOMInfo info = manager.loadDocByDescription(qCmds.get(iter).toString());
        if(info == null)
        {
          throw new Exception();
        }
  
        queriesToApply.add(info.root);
      }
      catch(Exception e)
      {
        ClarkEditor.clarkFrame.clearStatus();
        JOptionPane.showMessageDialog(clark.editor.ClarkEditor.clarkFrame,
             "Unable to load a query '"+qCmds.get(iter)+"'!",
             "Error !", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // compile them all; use type 1 runs in context mode, 2 as plain queries
    Vector processors = compileProcessors(queriesToApply, qTypes, shortcut.isContextUse() ? 1 : 2);
    if(processors != null)
    {
      // and apply
      applyProcessors(processors, nodes);
    }
    // Always reached on this path, so the status is cleared even when compiling fails.
    ClarkEditor.clarkFrame.clearStatus();
  }

  
  /**
   * This will compile a set of processors with and error diagnostic.
   */
  private static Vector compileProcessors(Vector docs, Vector qTypes, int useType)
  {
    Vector processors = new Vector();
    // Every processor is built against the DTD name of the current document.
    String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(
                                             ClarkEditor.MEMORY.getCurrent());
        
    for(int iter=0; iter<docs.size(); iter++)
    {
      try
      {
        // if it does not compile, then this is the end
        ClarkProcessor cp = UniversalProcessor.constructProcessor(
               (Document)docs.get(iter), 
								(Integer)qTypes.get(iter), dtdName, useType);
        if(cp == null)
        {
          throw new Exception("Invalid tool type detected!");
        }
        processors.add(cp);
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(clark.editor.ClarkEditor.clarkFrame, 
					"Unable to apply query:\n"+e.getMessage(),
					"Invalid Query", JOptionPane.ERROR_MESSAGE);
        // null tells the caller to apply nothing.
        return null;
			}
		}
		return processors;
	}

  /**
   * This will apply a set of processors with an error diagnostic.
   */
  private static void applyProcessors(Vector processors, LinkedList nodes)
  {
    try
    {
      // OK, now transform all of them
			for(int iter=0; iter<processors.size(); iter++)
      {
        ( (ClarkProcessor) processors.get(iter)).processCurrentDoc(nodes);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(clark.editor.ClarkEditor.clarkFrame, 
					"Error applying query:\n"+e.getMessage(),
					"Error !", JOptionPane.ERROR_MESSAGE);
		}
	}
}
