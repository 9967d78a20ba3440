/*
 * Builds a modal Swing dialog that moves or copies nodes chosen by a source XPath, or parsed from
 * typed XML markup, to places chosen by a destination XPath, possibly across two open documents.
 * The constructor lays out the controls and preselects the document whose key is passed in.
 * actionPerformed and handleCombo enable, disable and reselect options so that incompatible
 * combinations cannot be picked, and OK runs apply. apply resolves both node lists, checks them,
 * removes or clones the source nodes, then hands each source and destination pairing to applyAux
 * or applyAuxParents. Those helpers splice nodes in through the shared tree model and record undo
 * events on the destination document's undo manager. apply sets doc and ind, and applyAuxParents
 * reads doc after it.
 */
package clark.xpathTools;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

public class XPathTransformDialog extends JDialog implements ActionListener {
  ClarkTextField sourceXPath;
  /**
   * Index 0 is Copy (command sCopy) and index 1 is Cut (sMove); apply reads the choice back
   * through the action command of the sourceOptions group.
   */
  JRadioButton[] sourceButtons = new JRadioButton[2];
  ButtonGroup sourceOptions;
  JCheckBox descend;
  JCheckBox sourceAsText;
  ClarkTextField destXPath;
  ButtonGroup contextOptions;
  /**
   * Index 0 is Absolute and index 1 is Relative; in relative mode apply evaluates the destination
   * expression once per source node, with that node as context.
   */
  JRadioButton[] contextButtons = new JRadioButton[2];
  ButtonGroup posButtons;
  /**
   * Index 0 holds the child position for pChild and index 1 the sibling offset for pSibling; apply
   * decodes both, but only the one for the selected mode must be valid.
   */
  ClarkTextField[] numbers = new ClarkTextField[2];
  /**
   * Index 0 pastes all sources under every destination, 1 pairs sources and destinations one to
   * one, and 2 wraps destinations under the sources; option 2 is enabled only with the parent
   * position, and option 0 only once an absolute context is in force.
   */
  JRadioButton[] options = new JRadioButton[3];
  JCheckBox checkEqual;
  ButtonGroup pasteOptions;
  JButton delete;
  XMLTreeModelZ treeModel;
  /**
   * Destination document, set by apply from the destination combo; applyAuxParents falls back to
   * its document element.
   */
  Document doc;
  /**
   * Key of the destination document, set by apply; it selects the DTD used to parse markup and the
   * undo manager that records the edit.
   */
  Long ind;
  JComboBox sourceDocs, destDocs;
  /**
   * Sized once from the document count when the dialog is built; descr holds the descriptions
   * shown in both combos and k the matching key at the same index, so a combo's selected index
   * maps straight back to a document key.
   */
  String[] descr = new String[ClarkEditor.MEMORY.getDocCount()];
  Long[] k = new Long[descr.length];

  //constructor
  public XPathTransformDialog(XMLTreeModelZ treeModel, Long docKey) {
    super(ClarkEditor.clarkFrame, "XPath Transformations", true);
    Long key;
    int i = 0;
    // Each enumerated key takes the next slot of both arrays, so the enumeration must yield
    // exactly getDocCount keys.
    for (Enumeration e = ClarkEditor.MEMORY.getDocumentKeys(); 
         e.hasMoreElements();) {
      key = (Long)e.nextElement();
      descr[i] = ClarkEditor.MEMORY.getDocumentDescription(key);
      k[i] = key;
      i++;
    }
    
    this.treeModel = treeModel;

    getContentPane().setLayout(new BorderLayout());
    
    JPanel SxPath = new JPanel();
    JPanel SOxPath = new JPanel(new GridLayout(2,1));
    
    SxPath.setLayout(new FlowLayout(FlowLayout.LEFT));
    SxPath.add(new JLabel("Source :         "));
    sourceXPath = new ClarkTextField();
    sourceXPath.setPreferredSize(new Dimension(300,20));
    SOxPath.add(sourceXPath);
    sourceDocs = new JComboBox();
    sourceDocs.setPreferredSize(new Dimension(300,20));
    for(int d = 0; d < descr.length; d++) {
      sourceDocs.addItem(descr[d]);
    }
    SOxPath.add(sourceDocs);
    SxPath.add(SOxPath);
    
    JPanel SSourceOptions = new JPanel();
    sourceOptions = new ButtonGroup();
    
    SSourceOptions.setLayout(new GridLayout(2,1));
    // Copy is the initial source mode, which is why the relative context starts enabled.
    sourceButtons[0] = new JRadioButton("Copy", true);
    sourceButtons[0].setActionCommand("sCopy");
    sourceButtons[0].addActionListener(this);
    
    SSourceOptions.add(sourceButtons[0]);
    sourceOptions.add(sourceButtons[0]);
    
    sourceButtons[1]= new JRadioButton("Cut", false);
    sourceButtons[1].setActionCommand("sMove");
    sourceButtons[1].addActionListener(this);
    SSourceOptions.add(sourceButtons[1]);
    sourceOptions.add(sourceButtons[1]);
    SxPath.add(SSourceOptions);
    
    JPanel SDescend = new JPanel();
    SDescend.setLayout(new GridLayout(2, 1));    
    descend = new JCheckBox("Include subtree", true);
    descend.setActionCommand("sDescend");
    descend.addActionListener(this);
    SDescend.add(descend);
    // When checked, the source field is parsed as markup instead of evaluated as XPath, and
    // actionPerformed then forces Copy and an absolute context.
    sourceAsText = new JCheckBox("Treat source as XML markup");
    sourceAsText.setActionCommand("sSourceAsText");
    sourceAsText.addActionListener(this);
    SDescend.add(sourceAsText);
    SxPath.add(SDescend);
    
    JPanel Dxpath = new JPanel();
    JPanel DOxPath = new JPanel(new GridLayout(2,1));
    
    Dxpath.setLayout(new FlowLayout(FlowLayout.LEFT));
    Dxpath.add(new JLabel("Destination : "));

    destXPath = new ClarkTextField();
    destXPath.setPreferredSize(new Dimension(300, 20));
    DOxPath.add(destXPath);
    destDocs = new JComboBox();
    destDocs.setPreferredSize(new Dimension(300, 20));
    for(int d = 0; d < descr.length; d++) {
      destDocs.addItem(descr[d]);
    }
    DOxPath.add(destDocs);
    Dxpath.add(DOxPath);    

    JPanel DContext = new JPanel();
    DContext.setLayout(new GridLayout(2, 1));
    contextOptions = new ButtonGroup();
    contextButtons[0] = new JRadioButton("Absolute", false);
    contextButtons[0].setActionCommand("cAbsolute");
    contextButtons[0].addActionListener(this);    
    DContext.add(contextButtons[0]);
    contextOptions.add(contextButtons[0]);
    
    // Relative is the initial context, which is why options[0] starts disabled below.
    contextButtons[1] = new JRadioButton("Relative", true);
    contextButtons[1].setActionCommand("cRelevant");
    contextButtons[1].addActionListener(this);    
    DContext.add(contextButtons[1]);
    contextOptions.add(contextButtons[1]);
    Dxpath.add(DContext); 

    // menu insert
    JPanel DNumbers = new JPanel();

    posButtons = new ButtonGroup();
    JRadioButton ch;

    DNumbers.setLayout(new GridLayout(4, 1));
    DNumbers.add(new JLabel("  Insert node(s)"));
    JPanel DparentNr = new JPanel();
    DparentNr.setLayout(new FlowLayout(FlowLayout.LEFT));

    ch = new JRadioButton(" as parent", false);
    ch.setActionCommand("pParent");
    ch.addActionListener(this);    
    DparentNr.add(ch);
    DNumbers.add(DparentNr);    

    posButtons.add(ch);

    JPanel DsonNr = new JPanel();
    DsonNr.setLayout(new FlowLayout(FlowLayout.LEFT));

    // Child placement is the initial position, which is why options[2] starts disabled below.
    ch = new JRadioButton(" as ", true);    
    ch.setActionCommand("pChild");
    ch.addActionListener(this);    
    DsonNr.add(ch);
    posButtons.add(ch);
    
    // The trailing spaces only widen the field; apply trims the text before decoding, so the
    // default child position is 0, the first child.
    numbers[0] = new ClarkTextField("0       ");
    DsonNr.add(numbers[0]);
    DsonNr.add(new JLabel(" child"));
    DNumbers.add(DsonNr);

    JPanel DsibNr = new JPanel();
    DsibNr.setLayout(new FlowLayout(FlowLayout.LEFT));

    ch = new JRadioButton(" as ", false);
    ch.setActionCommand("pSibling");    
    ch.addActionListener(this);
    DsibNr.add(ch);
    posButtons.add(ch);
    // The default sibling offset of 1 places the nodes right after the destination; apply rejects
    // an offset of 0.
    numbers[1] =  new ClarkTextField("1       ");
    DsibNr.add(numbers[1]);
    DsibNr.add(new JLabel(" sibling"));
    DNumbers.add(DsibNr);
    
    JPanel DPaste = new JPanel();
    DPaste.setLayout(new GridLayout(4,1));
    pasteOptions = new ButtonGroup();
    options[0] = new JRadioButton("Copy all nodes from source to every node from destination",false);
    options[0].setActionCommand("oAllToEach");
    options[0].addActionListener(this);
    options[0].setEnabled(false);
    DPaste.add(options[0]);
    pasteOptions.add(options[0]);
    
    options[1] = new JRadioButton("Copy each node from source to one node from destination", true);
    options[1].setActionCommand("oEachToEach");
    options[1].addActionListener(this);
    DPaste.add(options[1]);
    pasteOptions.add(options[1]);

    JPanel DcheckEqual = new JPanel();
    DcheckEqual.setLayout(new FlowLayout());
    DcheckEqual.add(new JLabel("     "));
    // apply honours this box only while it is enabled, and actionPerformed enables it only for the
    // one-to-one paste option.
    checkEqual = new JCheckBox(" Check for equal sizes", true);
    checkEqual.setEnabled(true);
    DcheckEqual.add(checkEqual);
    DPaste.add(DcheckEqual);
    
    options[2] = new JRadioButton("Copy every nodes from source to all nodes from destination",false);
    options[2].setActionCommand("oEachToAll");
    options[2].addActionListener(this);
    options[2].setEnabled(false);
    DPaste.add(options[2]);
    pasteOptions.add(options[2]);

    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout());

    JButton ok = new JButton("OK");
    getRootPane().setDefaultButton(ok);
    ok.addActionListener(this);
    buttons.add(ok);
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(this);
    buttons.add(cancel);

    JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane1.setBottomComponent(buttons);

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setLeftComponent(DNumbers);
    splitPane.setRightComponent(DPaste);

    splitPane1.setTopComponent(splitPane);
    getContentPane().add("North", SxPath);
    getContentPane().add("Center", Dxpath);
    getContentPane().add("South", splitPane1);
    pack();
    setLocationRelativeTo(ClarkEditor.clarkFrame);

    //set default combo selection
    int combInd = -1;
    // Finds the combo index of the document the dialog was opened for; if the key is absent,
    // combInd stays -1 and both combos are left with no selection.
    for (int j = 0; j < k.length; j++) {
      if ((k[j]).compareTo(docKey) == 0) {
        combInd = j;
        break;
      }
    }
    sourceDocs.setSelectedIndex(combInd);
    destDocs.setSelectedIndex(combInd);
    
    // Listeners are added only after the initial selection is made, because setSelectedIndex fires
    // an action event and would otherwise run handleCombo while the dialog is still being built.
    sourceDocs.setActionCommand("sdocs");
    sourceDocs.addActionListener(this);
    destDocs.setActionCommand("sdocs");
    destDocs.addActionListener(this);

  }//constructor

  /**
   * Adjusts the context options after either combo changes, comparing the two selections by their
   * description text. With different documents and a node source, only an absolute destination is
   * allowed. setSelected fires no action event, so the cAbsolute branch of actionPerformed never
   * runs here, and options[0] is enabled directly when copying.
   */
  private void handleCombo() {
    if (((String)sourceDocs.getSelectedItem()).equals(
             (String)destDocs.getSelectedItem())) {
      // The relative context comes back only for an XPath source in Copy mode; in Cut mode it
      // stays disabled, as sMove left it.
      if ((!sourceAsText.isSelected()) && 
          (sourceButtons[0].isSelected())) {
        contextButtons[1].setEnabled(true);
      }
    } else {
      if (!sourceAsText.isSelected()) {
        contextButtons[1].setEnabled(false);
        contextButtons[0].setSelected(true);
        if (sourceButtons[0].isSelected()) {
          options[0].setEnabled(true);
        }
      }
    }
  }//handleCombo - for combo change event

  //event handling doesn't store the commands but executes everything
  //and displays options enabled/disabled when a radiobutton is 
  //selected/deselected
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand() == "sdocs") {
      this.handleCombo();
      return;
    }
    // A markup source is always copied into the destination, so Cut is locked out, the context is
    // forced to absolute and the source combo is disabled. There is no return here, so the later
    // branches are also tested, but none of them matches this command.
    if (e.getActionCommand() == "sSourceAsText") {
      if (sourceAsText.isSelected()) {
        sourceButtons[0].setSelected(true);
        sourceButtons[1].setEnabled(false);
        contextButtons[0].setSelected(true);
        contextButtons[1].setEnabled(false);
        options[0].setEnabled(true);
        descend.setEnabled(false);
        sourceDocs.setEnabled(false);
      } else {
        // Unchecking restores the controls, then handleCombo locks the relative context again if
        // the two documents differ.
        sourceButtons[1].setEnabled(true);
        contextButtons[1].setEnabled(true);
        descend.setEnabled(true);
        sourceDocs.setEnabled(true);
        this.handleCombo();
      }
    }
    if (e.getActionCommand() == "Cancel") {
      this.dispose();
      return;
    }
    // Cut disables the relative context and the all-to-each paste, and moves a selected option 0
    // to option 1 so the group never holds a disabled choice.
    if (e.getActionCommand() == "sMove") {
      contextButtons[1].setEnabled(false);
      contextButtons[0].setSelected(true);
      options[0].setEnabled(false);
      if (options[0].isSelected()) {
        options[1].setSelected(true);
      }
      this.handleCombo();
    }
    if (e.getActionCommand() == "sCopy") {
      // Copying re-enables the relative context for an XPath source; option 0 comes back only if
      // Absolute is already selected.
      if (!sourceAsText.isSelected()) {
        contextButtons[1].setEnabled(true);
        if (contextButtons[0].isSelected()) {
          options[0].setEnabled(true);
        }
      }
      this.handleCombo();
    }
    if (e.getActionCommand() == "oEachToEach") {
      checkEqual.setEnabled(true);
    }
    if (e.getActionCommand() == "oEachToAll" ||
        e.getActionCommand() == "oAllToEach") {
      checkEqual.setEnabled(false);
    }
    if (e.getActionCommand() == "pParent") {
      options[2].setEnabled(true);
    }
    // Leaving the parent position takes away option 2 and moves its selection to option 1,
    // re-enabling the size check that option 2 had turned off.
    if (e.getActionCommand() == "pChild" ||
        e.getActionCommand() == "pSibling") {
      options[2].setEnabled(false);
      if (options[2].isSelected()) {
        options[1].setSelected(true);
        checkEqual.setEnabled(true);
      } 
    }
    if (e.getActionCommand() == "cAbsolute") {
      if (sourceButtons[0].isSelected()) {
        options[0].setEnabled(true);
      }
    }
    if (e.getActionCommand() == "cRelevant") {
      options[0].setEnabled(false);
      if (options[0].isSelected()) {
        options[1].setSelected(true);
      }
    }
    if (e.getActionCommand() == "OK") {
      apply();
    }
  }

  /**
   * Works in stages and returns after a message whenever a stage fails or the user declines:
   * resolve the source nodes, drop document elements, decode positions, resolve destinations,
   * check sizes, cut or clone, paste, then mark the document modified and close the undo group. It
   * never disposes the dialog, so the dialog stays open after both success and failure.
   */
  public void apply() {
    // The source document comes from the source combo and the destination from the destination
    // combo; doc and ind stay set for the helpers that run afterwards.
    Long auxInd = k[sourceDocs.getSelectedIndex()];    
    Document auxDoc = ClarkEditor.MEMORY.getDocument(auxInd);
    ind = k[destDocs.getSelectedIndex()];
    doc = ClarkEditor.MEMORY.getDocument(ind);

    
    if (sourceXPath.getText().trim().length() == 0) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Please write a non-empty source expression!", "Error!", JOptionPane.ERROR_MESSAGE);      
      return;
    }
    
    LinkedList entryList;

    //parse source XPath or create if text
    if (!sourceAsText.isSelected()) {
      entryList = getXPathList(sourceXPath.getText().trim(), auxDoc);
      if (entryList == null) {
        return;
      }
    
      //if the source and destination document are not the same
      if (auxDoc != doc) {
        LinkedList aux = new LinkedList();
        ListIterator it = entryList.listIterator();
        
        while (entryList.size() > 0) {
          aux.add(Loader.adoptSubtree(doc, (Node)entryList.removeFirst()));
        }
        entryList =  aux;
      }
      
    } else {
      // Markup is parsed in the destination document against its DTD, so the resulting nodes
      // already belong there and need no adoption.
      DocumentFragment df;
      try {
        df =
        XMLParser.parseString(doc,
                              sourceXPath.getText(),
                              ClarkEditor.MEMORY.getDocumentDTD(ind));
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Invalid XML markup in source :\n" + ex.getMessage(),
                                      "Error!",
                                      JOptionPane.ERROR_MESSAGE);

        return;
      }
      entryList = DOMUtils.pickChildren(df);
      // text has already been adopted
    }

    //treat case of source = document element
    ClarkEditor.MEMORY.getDocumentDTD(ind);
    // indexOf matches by equals, so the document element is found wherever the source expression
    // placed it in the list.
    int rem =  (entryList.indexOf(doc.getDocumentElement()));
    if (rem != -1) {
      int n =
      JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                    "Document element in selection!" 
                                    + "\nIt will be removed from the source!"
                                    +  "\nDo you want to continue?",
                                    "Warning!",
                                    JOptionPane.YES_NO_OPTION);
      
      //if user desists
      if (n != JOptionPane.YES_OPTION) {
        return;
      }

      // Every occurrence is dropped, not only the first, so duplicates returned by the expression
      // cannot get through.
      entryList.remove(rem);      

      //remove all other doc elements from fragment
      rem = entryList.indexOf(doc.getDocumentElement());
      while (rem != -1) {
        entryList.remove(rem);
        rem = entryList.indexOf(doc.getDocumentElement());
      }
    }

    //handle case for empty selected list
    if (entryList.size() == 0) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "No nodes left for processing!",
                                    "Warning!",
                                    JOptionPane.WARNING_MESSAGE);      
      return;
    }

    LinkedList destList = new LinkedList();

    //retrieve destination of XPath nodes
    int[] fromTo = new int[2];
    // Both fields are decoded, but a bad value aborts only when its field belongs to the selected
    // position mode; otherwise it becomes -1 and is never used. Integer.decode also accepts hex
    // and leading-zero octal, so 0x10 means 16 and 010 means 8.
    for (int i = 0; i < 2; i++) {
      try {
        fromTo[i] = Integer.decode(numbers[i].getText().trim()).intValue();
      } catch (Exception ex) {
        if (  (i == 0  &&
               (posButtons.getSelection().getActionCommand().equals("pChild")))
              || (
            i == 1  &&
            (posButtons.getSelection().getActionCommand().equals("pSibling"))
            )) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "Invalid number format : "
                                        + numbers[i].getText().trim() +
                                        " !",
                                        "Error!",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
        fromTo[i] = -1;
      }
    }

    // Sibling offsets count from the destination node, so 0 would name the node itself.
    if (fromTo[1] == 0 && posButtons.getSelection().getActionCommand().equals("pSibling")) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "There is no 0th sibling!",
                                    "Error!",
                                    JOptionPane.ERROR_MESSAGE);

      return;
    }

    // elements retrieved by relevant XPath
    // remove XPaths that return no nodes
    // first determine "RELEVANT CONTEXT"
    
    int relevant = 0;

    // Relative mode builds destList as a list of lists, one for each surviving source node at the
    // same index. A source whose expression fails or selects nothing is removed and i is stepped
    // back, while nodeCount keeps counting. With three sources where the second fails, the message
    // names element 2, and the third source is then read at index 1.
    if (contextOptions.getSelection().getActionCommand().equals("cRelevant")) {
      relevant = 1;
      int nodeCount = 0;
      for (int i = 0; i < entryList.size(); i++) {
        nodeCount++;
        Node auxNode = (Node)entryList.get(i);
        LinkedList auxList;
        try {
          auxList =
          MainXPath.processXPath(destXPath.getText().trim(),
                                 auxNode);
          if (auxList.size() == 0) {
            throw new Exception("No elements selected for "
                                + auxNode.getNodeName());
          }
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "A possible error in XPath for "
                                        + nodeCount 
                                        + " element : " 
                                        + auxNode.getNodeName()
                                        + "\n" 
                                        + ex.getMessage()
                                        + "\nThe node will not be processed!",
                                        "Error!",
                                        JOptionPane.ERROR_MESSAGE);
          
          entryList.remove(auxNode);
          i--;
          continue;
        }
        
        destList.add(auxList);
      }
    }
    // Absolute mode evaluates the expression once from the destination document element, giving a
    // flat list of nodes.
    if (contextOptions.getSelection().getActionCommand().equals("cAbsolute")) {
      try {
        destList =
        MainXPath.processXPath(destXPath.getText().trim(),
                               (Node)doc.getDocumentElement());
      } catch (ParseException ex) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Error in destination XPath :\n" +
                                      ex.getMessage(),
                                      "Error!",
                                      JOptionPane.ERROR_MESSAGE);
        
        return;
      }
    }

            // In relative mode, equal sizes means that each source selected exactly one
            // destination; in absolute mode it means as many destinations as sources. For example,
            // 3 sources and 2 absolute destinations stop here.
            if (checkEqual.isEnabled() && checkEqual.isSelected()) {
              int same = 1;

              if (relevant != 0) {
                for (int z = 0; z < destList.size(); z++) {
                  if (((LinkedList)destList.get(z)).size() != 1) {
                    same = 0;
                    break;
                  }
                }
              } else if (destList.size() != entryList.size()) {
                same = 0;
              }

              if (same == 0) {
                JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                              "Sizes not equal!",
                                              "Warning!",
                                              JOptionPane.WARNING_MESSAGE);
                return;
              }
            }
    
    // In relative mode this counts the per-source lists, which the filtering above keeps
    // non-empty, so it is empty only when every source was dropped.
    if (destList.size() == 0) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "No nodes in destination!",
                                    "Warning!",
                                    JOptionPane.WARNING_MESSAGE);      
      return;
    }

    // The undo stack belongs to the destination document selected in the combo.
    UndoManager undoStack =
    ClarkEditor.MEMORY.getDocumentUndo(ind);

    // Cut removes the originals through XPathRemoveProcessor, recording on the destination undo
    // stack, and then pastes those same nodes. Copy pastes clones, shallow ones when Include
    // subtree is unchecked. Markup sources skip both steps, since they are new nodes.
    if (!sourceAsText.isSelected()) {
      //cut list of XPath nodes
      if (sourceOptions.getSelection().getActionCommand().equals("sMove")) {
        // Ask if we should proceed
        int n = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                              "You are about to remove "
                                              + entryList.size() + " node(s)!"
                                              + "\nDo you want to continue?",
                                              "Warning!",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE);
        if (n != JOptionPane.YES_OPTION) {
          return;
        }
        XPathRemoveProcessor.removeList(entryList,
                                        descend.isSelected(),
                                        undoStack);
      } else {
        //clone nodes in entryList
        entryList = cloneNodeList(entryList, (descend.isSelected()));
      }
    }

    //handle PASTE OPTIONS

    Node destPar;

    // Each destination receives its own deep copy of the whole source list, so no single node is
    // inserted in two places.
    if (pasteOptions.getSelection().getActionCommand().equals("oAllToEach")) {
      if (relevant != 0) {
        return;
      }
      ListIterator it = destList.listIterator();
      while (it.hasNext()) {
        destPar = (Node)it.next();
        this.applyAux(cloneNodeList(entryList, true), destPar, fromTo, undoStack);
      }
    }

    if (pasteOptions.getSelection().getActionCommand().equals("oEachToEach")) {
      // Relative pairing sends source z to the first node that its own expression selected; the
      // filtering above keeps both lists the same length.
      if (relevant != 0) {
        for (int z = 0; z < destList.size(); z++) {
          LinkedList aux = new LinkedList();
          aux.add(entryList.get(z));
          this.applyAux(aux,
                        (Node)(((LinkedList)destList.get(z)).getFirst()),
                        fromTo,
                        undoStack);
        }

      }
      //otherwise just take sequentially
      else {
        // Absolute pairing stops at the shorter list, so with the size check off, any extra
        // sources or destinations are left untouched.
        for (int z = 0; z < entryList.size() && z < destList.size(); z++) {
          LinkedList aux = new LinkedList();
          aux.add(entryList.get(z));
          this.applyAux(aux, (Node)destList.get(z), fromTo, undoStack);
        }
      }
    }
    if (pasteOptions.getSelection().getActionCommand().equals("oEachToAll")) {
      // Wrapping requires the parent position. In relative mode each source node wraps only its
      // own destinations, one call per source; otherwise the whole source chain wraps all
      // destinations together.
      if (posButtons.getSelection().getActionCommand().equals("pParent")) {
        if (relevant != 0) {
          LinkedList aux;
          aux = new LinkedList();
          for (int z = 0; z < entryList.size(); z++) {
            aux.clear();
            aux.add(entryList.get(z));
            this.applyAuxParents(aux, (LinkedList)destList.get(z), undoStack);
          }
        } else {
          this.applyAuxParents(entryList, destList, undoStack);
        }
      } else {
        return;
      }
    }
    
    // The undo group is closed only after every removal and insertion event of this run has been
    // recorded.
    ClarkEditor.MEMORY.setCurrentModified(true);
    if (undoStack != null) {
      undoStack.undoCompleted();
    }
    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                  entryList.size()
                                  + "source node(s) processed!\n"
                                  + destList.size()
                                  + "destinations node(s) processed!",
                                  "Transformation successful!",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  // undo event codes: 1 records a node before its removal, 0 a node once it is in the document
  public void applyAux(LinkedList srcParNodes, Node destPar, int[] fromTo,
                       UndoManager undoStack)
  {
    // The local ind shadows the field and holds destPar's position among its parent's children,
    // which the parent and sibling modes use.
    Node p = destPar.getParentNode();
    int ind = -1;
    ind = treeModel.getIndexOfChild(p, destPar);
    // Parent mode replaces destPar by a chain built from the source list. A removal event for
    // destPar is published first; then, walking backwards, each source node takes the chain built
    // so far as its child. Example: sources [A, B] and destPar D at index 2 under P give B over D,
    // then A over B, and A is inserted at index 2 of P, giving P/A/B/D.
    if (posButtons.getSelection().getActionCommand().equals("pParent")) {

                if (undoStack != null) {
                  undoStack.putEvent(UndoManager.DELETE, destPar);
                }

                Hashtable info = new Hashtable();

                info.put("ELEMENT", destPar);

                // removing event (2001), post phase (0)
                ClarkEvent cevent = new ClarkEvent(2001,
                                                   0,
                                                   true,
                                                   ClarkEditor.clarkFrame,
                                                   info);

                ClarkEditor.EVENT_MANAGER.topicPublish(cevent);

      ListIterator it = srcParNodes.listIterator(srcParNodes.size());

      while (it.hasPrevious()) {
        Node aux = (Node)it.previous();
        try {
          aux.appendChild(destPar);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "Hierarchy error!",
                                        "Warning!",
                                        JOptionPane.WARNING_MESSAGE);
        }
        destPar = aux;
      }
      treeModel.insertNode(destPar, p, ind);
          if (undoStack != null) {
            undoStack.putEvent(UndoManager.INSERT, destPar);
          }
      return;
    }
    // If the child number was not given, it resolves to the current child count, which means
    // append. The resolved value is kept local, so each destination resolves its own count.
    if (posButtons.getSelection().getActionCommand().equals("pChild")) {
      // A negative number typed by the user also resolves to append; for example, -1 with 4
      // existing children gives 4.
      int childIndex = fromTo[0];
      if (childIndex < 0) {
        childIndex = (DOMUtils.pickChildren(destPar)).size();
      }

      // Walking the list backwards and inserting each node at the same index keeps the source
      // order: [A, B] at index 0 inserts B, then A before it, leaving A, B.
      ListIterator it = srcParNodes.listIterator(srcParNodes.size());

      while (it.hasPrevious()) {
        Node aux = (Node)it.previous();

        try {
          treeModel.insertNode(aux, destPar, childIndex);
                    if (undoStack != null) {
                      undoStack.putEvent(UndoManager.INSERT, aux);
                    }
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "Hierarchy error!",
                                        "Warning!",
                                        JOptionPane.WARNING_MESSAGE);
        }
      }
      return;
    } else if (posButtons.getSelection().getActionCommand().equals(
               "pSibling")) {
      // negative offsets count preceding siblings
      int position = ind + fromTo[1];
      // A negative offset gets one added, because inserting at destPar's own index already places
      // nodes before it. With destPar at index 3, offset 1 gives 4 (just after it), offset -1
      // gives 3 (just before it), and offset -2 gives 2 (before the preceding sibling).
      if (fromTo[1] < 0) {
        position++;
      }
      // Offsets that reach past the first child are clamped to the front.
      if (position < 0) {
        position = 0;
      }

      // Reverse iteration with a fixed position again keeps the source order.
      ListIterator it = srcParNodes.listIterator(srcParNodes.size());

      while (it.hasPrevious()) {
        Node aux = (Node)it.previous();

        try {
          treeModel.insertNode(aux, p, position);
                    if (undoStack != null) {
                      undoStack.putEvent(UndoManager.INSERT, aux);
                    }
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "Hierarchy error!",
                                        "Warning!",
                                        JOptionPane.WARNING_MESSAGE);
        }
      }
      return;
    } else {
      return;
    }
  }

  //code for copy each to all with parent operation
  public void applyAuxParents(LinkedList entryList, LinkedList destList, UndoManager undoStack)
  {

    //reduce the destination nodes to their common subtrees
    TreePath[] paths = new TreePath[destList.size()];
    // Each destination is turned into a tree path from the root for XMLTree.processPaths; if that
    // call throws, the document element alone becomes the destination.
    for (int i = 0; i < destList.size(); i++) {
      paths[i] = new TreePath(DOMUtils.getPath((Node)destList.get(i)));
    }
    try {
      destList = XMLTree.processPaths(paths);
    } catch (Exception ex) {
      ex.printStackTrace();
      destList.clear();
      destList.add((Node)doc.getDocumentElement());
    }
    // now the common ascendant is the first of the list in destList
    Node par = ((Node)destList.getFirst()).getParentNode();
    // The finished wrapper is inserted at this parent and position, the slot of the first
    // remaining destination.
    int index = treeModel.getIndexOfChild(par, (Node)destList.getFirst());

      // A removal event is published for every destination before any of them is re-parented.
      for (int i = 0; i < destList.size(); i++ ) {

                if (undoStack != null) {
                  undoStack.putEvent(UndoManager.DELETE, (Node)destList.get(i));
                }

        //delete the children
                Hashtable info = new Hashtable();

                info.put("ELEMENT", destList.get(i));

                ClarkEvent cevent = new ClarkEvent(2001,
                                                   0,
                                                   true,
                                                   ClarkEditor.clarkFrame,
                                                   info);

                ClarkEditor.EVENT_MANAGER.topicPublish(cevent);

      }
      // All destinations become children of the last source node, and the earlier source nodes are
      // chained above it as in applyAux; a failed append warns and moves on. Example: sources [A,
      // B] and destinations [D1, D2] give A/B/{D1, D2} in D1's former slot.
      Node last = (Node)entryList.getLast();
      for (int i = 0; i < destList.size(); i++) {
        last.appendChild((Node)destList.get(i));
      }
      for (int i = entryList.size() - 2; i >= 0; i--) {
        Node aux = (Node)entryList.get(i);
        try {
          aux.appendChild(last);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        "Hierarchy error!",
                                        "Warning!",
                                        JOptionPane.WARNING_MESSAGE);
        }
        last = aux;
      }
      try {
        // Only the outermost node is inserted into the tree model and recorded for undo.
        treeModel.insertNode(last, par, index);
                if (undoStack != null) {
                  undoStack.putEvent(UndoManager.INSERT, last);
                }
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Hierarchy error!",
                                      "Warning!",
                                      JOptionPane.WARNING_MESSAGE);
      }
  }

  /**
   * Clones each node from a list (using cloneNode),
   * keeping the order of nodes.
   *
   * @param list linked list of nodes to be cloned
   * @return a list of clone nodes, maintaining the order
   */
  public static LinkedList cloneNodeList(LinkedList list, boolean flag) {
    // flag is passed to cloneNode: true copies whole subtrees, false copies only the nodes
    // themselves.
    LinkedList newList = new LinkedList();
      ListIterator iterator = list.listIterator();
      while (iterator.hasNext()) {
        newList.add(((Node)iterator.next()).cloneNode(flag));
      }
    return newList;
  }

  /**
   * Evaluates the text of the source field against the document element of the source document
   * that apply() passes. It returns null after showing an error, and callers must stop on null.
   */
  public LinkedList getXPathList(String xPath, Document source) {
    LinkedList newList;
    try {
      newList = MainXPath.processXPath(
      sourceXPath.getText().trim(),
                               (Node)(source.getDocumentElement()));
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "Error in XPath :\n" + ex.getMessage(),
                                    "Error!",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    return newList;
  }
}//XPathTransformDialog
