/*
 * Runs a stylesheet from the editor in one of two ways: on a whole document, whose result becomes
 * a new document after the user picks a DTD, or locally on a list of context nodes, each replaced
 * in the tree by the fragment the engine builds for it. In the local run, a modal dialog asks
 * about each node, and actionPerformed writes the answer into the shared reply field that
 * showConfirmDialog returns. Each replacement is recorded as a delete event plus insert events,
 * and all of them close as one undo step when the run ends or fails.
 */
package clark.xslt;

import clark.choosers.DTDChooser;
import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * <p>Title: Clark XML Editor</p>
 * <p>Description: Editor of XML documents</p>
 */

public class XSLTExecutor implements ActionListener {

  /**
   * Answer codes for the per-node prompt.
   */
  public final int YES_OPTION = 1;
  public final int NO_OPTION = 2;
  public final int YES_TO_ALL_OPTION = 3;
  public final int CANCEL_OPTION = 4;

  /**
   * Written by actionPerformed while the modal dialog blocks inside showConfirmDialog, and read
   * after show() returns.
   */
  private int reply = CANCEL_OPTION;

  /**
   * Kept between prompts of one run and cleared at its end; location places the dialog where the
   * user last left it.
   */
  private JDialog dialog;
  private Point location = null;

  public XSLTExecutor() {}

  /** Runs the transformation and inserts the result as a new document.
  * @param source Document source document for the transformation.
  * @param xslt Document stylesheet for the transformation.
  * @param cD Long current Document id in DBase.
  */

  public boolean runTransform(Document source, Document xslt, Long cD) {

    Document result = XSLTDialog.applyXSLT(source,xslt);
    // A null result ends the run before any DTD is asked for.
    if(result == null) return false;

    String dtd = new DTDChooser("Choose a DTD for the result document:").showDialog();
    // A null DTD means the chooser was closed without a choice, so nothing is inserted.
    if(dtd == null) return false;

    String rootName = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(dtd);
    Long newDoc = ClarkEditor.MEMORY.insertDocument(result,dtd,rootName,
        ClarkEditor.MEMORY.getDocumentDescription(cD)+"(trans)");
    ClarkEditor.FRAME_ADAPTER.needsValidation = true;
    ClarkEditor.clarkFrame.showDocument(newDoc);

    return true;
  }

  /** Runs the transformation locally for the whole nodelist. May prompt the user for each node.
  * @param ctxts LinkedList contextual nodes for the transformations.
  * @param xslt Document stylesheet to apply.
  * @param name String name of this xslt.
  * @return 'true' if successfully executed, 'false' if errors or not executed at all.
  */

  public boolean runLocalTransform(LinkedList ctxts, Document xslt, String name) {

    if(xslt == null) {

        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                "There was an error while trying to load transformation '"+
                name+"'."+
                "Further processing will be terminated.",
                "Error During Loading Tranformation",JOptionPane.ERROR_MESSAGE);

        return false;
    }

    DocumentFragment frag;
    // app counts replaced nodes, lost counts nodes isAlive rejects, skip counts root contexts and
    // No answers; smark becomes 1 after Yes to All and stops further prompts.
    int app = 0, lost = 0, skip = 0, smark = 0;

    UndoManager current = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
    XMLTreeModelZ treemodel = (XMLTreeModelZ) ClarkEditor.clarkFrame.m_xmlTree.getModel();
    ListIterator iterc = ctxts.listIterator();
    while(iterc.hasNext()){

      Node ctxt = (Node)iterc.next();
      if(!DOMUtils.isAlive(ctxt)) {lost++; continue;}

      // A parent that is not an element marks the document element, which is skipped with a
      // warning.
      if(ctxt.getParentNode().getNodeType() != Node.ELEMENT_NODE ){

        treemodel.selectNode(ctxt, false);
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
            "Root node selected as a context! \n"+
            "This node cannot be used in local\n"+
            "transformations and will be ignored!",
            "Error During Applying Tranformation",
            JOptionPane.WARNING_MESSAGE);
        skip++;
        continue;
      }

      // With smark set, reply keeps YES_TO_ALL_OPTION, so the checks below pass without asking.
      if(smark == 0) {
        treemodel.selectNode(ctxt,false);
        reply = showConfirmDialog(name);
      }

      if(reply == CANCEL_OPTION) break;

      if(reply == NO_OPTION) {skip++; continue;}

      if(reply == YES_TO_ALL_OPTION) smark = 1;

      try {
        frag = XSLTEngine.processToFragment(ctxt,xslt);
      }
      catch(Exception e){
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
            e.getMessage(),
            "Error During Tranformation",JOptionPane.ERROR_MESSAGE);
        // A failure aborts the whole run. Nodes already replaced stay replaced, and their undo
        // step is completed.
        if(app > 0) {
          if(current != null) current.undoCompleted();
          ClarkEditor.validateCurrent(false,false);
          ClarkEditor.MEMORY.setCurrentModified(true);
        }
        return false;
      }

      // An empty fragment leaves the node in place and counts toward neither app nor skip.
      if(frag.getFirstChild() == null) continue;
      app++;

      // undo event 1: the context node is removed
      if(current != null) current.putEvent(UndoManager.DELETE,ctxt);

      // First, last and the parent are captured before the replacement, because ctxt is detached
      // afterwards.
      Node first = frag.getFirstChild(), last = frag.getLastChild();
      Node pt = ctxt.getParentNode();
      treemodel.replaceNodeWithFragment(ctxt,frag);

      // undo event 0: each node of the fragment is inserted
      if(current != null) {
        // Walks the inserted siblings from first up to, but not including, last, so last is
        // recorded separately after the loop.
        for(Node n = first; n != last; n = n.getNextSibling())
          current.putEvent(UndoManager.INSERT,n);
        current.putEvent(UndoManager.INSERT,last);
      }

      // Uses the saved parent, since ctxt no longer has one.
      treemodel.correctTextSiblings(pt);
    }

    // Everything replaced in the run forms a single undo step, and validation and the modified
    // flag are set only if something changed.
    if(app > 0) {
      if(current != null) current.undoCompleted();
      ClarkEditor.validateCurrent(false,false);
      ClarkEditor.MEMORY.setCurrentModified(true);
    }

    // Cleared so the next run builds a new dialog, whose label carries that run's name.
    dialog = null;
    location = null;

    // The counts may not add up to the initial size when the run is cancelled or a fragment comes
    // back empty.
    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
        "Results of the application of XSLT '"+name+"':"+
        "\n   "+ctxts.size()+"   initially selected nodes by XPath;"+
        "\n   "+app+"   transformed nodes;"+
        "\n   "+skip+"   skipped nodes;"+
        "\n   "+lost+"   lost while applying transformation.",
        "XSLT Application Results",JOptionPane.INFORMATION_MESSAGE);

    return true;
  }

  private int showConfirmDialog(String name) {

    // Built only once per run, so the name in the label is fixed when it is first created.
    if(dialog == null){
      dialog = new JDialog(ClarkEditor.clarkFrame,"Applying XSLT...",true);

      JPanel p = new JPanel(new BorderLayout());
      p.add(new JLabel("Apply XSLT '"+name+"' to this node?"),
            BorderLayout.CENTER);

      JPanel p2 = new JPanel();
      JButton b = new JButton("Yes");
      b.addActionListener(this);
      p2.add(b);
      b = new JButton("Yes to All");
      b.addActionListener(this);
      p2.add(b);
      b = new JButton("Cancel");
      b.addActionListener(this);
      p2.add(b);
      b = new JButton("No");
      b.addActionListener(this);
      p2.add(b);
      p.add(p2,BorderLayout.SOUTH);

      dialog.getContentPane().add(p);
      dialog.pack();
      reply = CANCEL_OPTION;

      if(location != null) dialog.setLocation(location);
      else dialog.setLocationRelativeTo(dialog.getOwner());
    }

    // Reset before each show, so closing the window without pressing a button counts as Cancel.
    reply = CANCEL_OPTION;
    dialog.show();
    location = dialog.getLocation();

    return reply;
  }

  /**
   * Buttons are matched by their label text; Yes to All disposes the dialog because no further
   * prompt follows in this run.
   */
  public void actionPerformed(ActionEvent e) {

    if(e.getActionCommand().equals("Cancel")) {
      reply = CANCEL_OPTION;
      dialog.hide();
      return;
    }

    if(e.getActionCommand().equals("Yes")) {
      reply = YES_OPTION;
      dialog.hide();
      return;
    }

    if(e.getActionCommand().equals("Yes to All")) {
      reply = YES_TO_ALL_OPTION;
      dialog.dispose();
      return;
    }

    if(e.getActionCommand().equals("No")) {
      reply = NO_OPTION;
      dialog.hide();
      return;
    }
  }

}
