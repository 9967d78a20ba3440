package clark.multiApply.multitool;

import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentSelector;
import clark.internalFiles.DocumentUtils;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.multiApply.AbstractMultiApply;
import clark.multiApply.SIProvider;
import clark.tokenizer.TokeTable;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This class is used for preparing and executing batch queries
 */
public class MultiQueryManager extends AbstractMultiApply
{
  /**
   * The four vectors are parallel and must always be added to, inserted into and removed from
   * together at the same index. For control rows, [1] holds -1 and [2] holds the Control instead
   * of a document root.
   */
  private Vector[] queries; // contains 4 vectors for query texts, tool ids, inner documents and labels
  private MultiQueryTModel model;  // the table model

  private TokeTable table; // the display table for the queries

  private JDialog dialog; // the options dialog
  private boolean isShowingWarnings = true; // used for options
  private boolean breakOnNoResult = false; // used for options
  private boolean useGC = true; // used for options

  private boolean modified = false; // used as a cache for managing changes in queries

  private String invalidEntries = ""; // accumulates the invalid queries

  /** Creates a new query manager
   */
  public MultiQueryManager()
  {
    super("MultiQuery Tool Manager");

    resetQueries();
  }

  /** Creates a new query manager, prefilled with the specified queries.
   * It is assumed that the corresponding documents are (or can be loadable) through the
   * DocumentManager.
   * @param pQueries a vector of strings including the queries (as internal document descriptions)
   * @param pTool the tool ID which is associated with the queries
   */
  public MultiQueryManager(Vector pQueries, int pTool)
  {
    super("MultiQuery Tool Manager");

    resetQueries();
    addQueries(pQueries, pTool, null);
  }

  // appends queries to the internal vectors, reusing the loaded document of a query already there
  // (plus associates each one with the tool ID and the label)
  private void addQueries(Vector pQueries, int pTool, Vector labels)
  {
    DocumentManager docman = DocumentManager.getManager();
    // One boxed tool ID is shared by every query added in this call.
    Integer toolInt = new Integer(pTool);

    for (int d=0; d < pQueries.size(); d++) // for every new document
    {
      String query = (String)pQueries.get(d);

      Element docRoot = null;

      // first, search is in query cache
      int idx = queries[0].indexOf(query);
      // A query already present reuses its loaded root instead of loading the document again; the
      // new row is still appended, so duplicates are allowed.
      if (idx != -1) docRoot = (Element)queries[2].get(idx);
      else // if not found, search the file in DocumentManager
      {
        DOMInfo curDoc = null;

        // be sure for the query validity
        try { DocumentUtils.descr2file(query); }
        catch (Exception ex) { invalidEntries += query + ", "; continue; }

        try
        {
          curDoc = docman.loadDocByDescription(query);
          // A document that loads as null is skipped silently, without being listed as invalid.
          if (curDoc == null) continue;
          docRoot = curDoc.root.getDocumentElement();
        }
        catch (Exception e) { JOptionPane.showMessageDialog(this, "The system was not able to load a query:\n" + e.getMessage(),
                                                            "Error Reading Query", JOptionPane.ERROR_MESSAGE); continue; }
      }

      queries[0].add(query);
      queries[1].add(toolInt);
      queries[2].add(docRoot);
      // When labels are given they must line up index-for-index with pQueries.
      queries[3].add(labels == null ? "" : labels.get(d));
    }
  }

  // creates or resets the queries vector
  private void resetQueries()
  {
    if (queries == null)
    {
      queries = new Vector[4];
      queries[0] = new Vector();
      queries[1] = new Vector();
      queries[2] = new Vector();
      queries[3] = new Vector();
    }
    else
    {
      queries[0].clear();
      queries[1].clear();
      queries[2].clear();
      queries[3].clear();
    }
  }

  /** Removes all queries and reverts the options to their defaults
   */
  public void resetDialog()
  {
    // remove queries
    int size = queries[0].size();
    resetQueries();
    // The row count is taken before clearing, since the model reads the same vectors and would
    // already report zero rows.
    if (size > 0) model.fireTableRowsDeleted(0, size-1);

    // revert options
    isShowingWarnings = true;
    breakOnNoResult = false;
    useGC = true;

    modified = false;
  }

  /** Returns true if something changed in the content since the last save
   * @return true if it was modified, or false if it is in "saved" condition
   */
  public boolean isContentModified()
  {
    return modified;
  }

  /** Sets the modified flag - normally this is called when the content is saved.
   * @param set if true, then it is assumed it changed and needs saving;
   * otherwise it is assumed it was saved and it does not need it.
   */
  public void setContentModified(boolean set)
  {
    modified = set;
  }

  /** Event Handler
   */
  public void eventPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Insert Control"))
    {
      Vector labs = new Vector();

      // find the labels in the current multiquery
      for (int i=0; i < queries[3].size(); i++)
      {
          String lab = queries[3].get(i).toString();

          // Blank and repeated labels are skipped, so each label is offered once as a jump target.
          if ((lab.trim().length() == 0) || (labs.indexOf(lab) != -1)) continue;

          labs.add(lab);
      }

      // display the control editor
      ControlEditor editor = new ControlEditor(this, null, labs);
      editor.show(); // modal

      Control control;
      if ((control = editor.getControl()) == null) return; // cancelled

      // Inserts after the selected row; with no selection (-1 + 1 = 0) the control goes to the
      // end.
      int row = table.getSelectedRow() + 1;
      if (row == 0) row = table.getModel().getRowCount();

      if (row == table.getModel().getRowCount())
      {
        queries[0].add(control.getDescr());
        queries[1].add(new Integer(-1));
        queries[2].add(control);
        queries[3].add("");
      }
      else
      {
        queries[0].insertElementAt(control.getDescr(), row);
        queries[1].insertElementAt(new Integer(-1), row);
        queries[2].insertElementAt(control, row);
        queries[3].insertElementAt("", row);
      }

      model.fireTableRowsInserted(row, row);
      modified = true;
    }
    else
    if (e.getActionCommand().equals("Edit Control"))
    {
      int row = table.getSelectedRow();
      if (row == -1) return; // no selection

      // Only control rows, marked by tool ID -1, can be edited here.
      if (((Integer)queries[1].get(row)).intValue() != -1) return; // no valid control selected

      // else
      Control oldControl = (Control)queries[2].get(row); // current content

      Vector labs = new Vector();

      // find the labels in the current multiquery
      for (int i=0; i < queries[3].size(); i++)
      {
          String lab = queries[3].get(i).toString();

          if ((lab.trim().length() == 0) || (labs.indexOf(lab) != -1)) continue;

          labs.add(lab);
      }

      // display the control editor
      ControlEditor editor = new ControlEditor(this, oldControl, labs);
      editor.show(); // modal

      Control newControl;
      if ((newControl = editor.getControl()) == null) return; // cancelled

      // The label in queries[3] is kept; only the display text and the Control change.
      queries[0].setElementAt(newControl.getDescr(), row);
      queries[2].setElementAt(newControl, row);

      model.fireTableRowsUpdated(row, row);
      modified = true;
    }
    else
    if (e.getActionCommand().equals("Add Query"))
    {
      // ask for the document(s) using a DocumentSelector
      DocumentSelector selector = new DocumentSelector(this, "Root : SYSTEM : Queries");

      // get those selected
      Object[] files = selector.showDialog();

      // we are interested to add only in completed selections
      if ((files == null) || (files.length == 0)) return;

      // find out the processor number for this operation
      int tool = DocumentUtils.getFolderProcessor(selector.getSelectionGroup().getLastChild());
      if (tool == -1)
      {
        JOptionPane.showMessageDialog(this, "The selected documents either do not represent tool queries,\n" +
                                      "or they do not appear in an appropriate group.", "No Queries", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // else, convert the document object references to a vector of descriptions
      Vector queries = new Vector();
      // The first new row index equals the current count; with 3 rows, the event
      // reports from row 3.
      int nextRow = model.getRowCount();

      // The selected document objects are passed as-is to addQueries, which casts each to a
      // String.
      for (int i=0; i < files.length; i++) queries.add(files[i]);

      // call the add-function and update the table
      addQueries(queries, tool, null);
      if (model.getRowCount() > nextRow) model.fireTableRowsInserted(nextRow, model.getRowCount()-1);

      modified = true;
    }
    else
    if (e.getActionCommand().equals("Remove Query"))
    {
      int selRow = table.getSelectedRow();
      if (selRow == -1) return; // no selection

      // update queries cache & model
      queries[0].remove(selRow);
      queries[1].remove(selRow);
      queries[2].remove(selRow);
      queries[3].remove(selRow);
      model.fireTableRowsDeleted(selRow, selRow);

      modified = true;
    }
    else
    if (e.getActionCommand().equals("Options"))
    {
      showOptionsDialog();
    }
    else
    if (e.getActionCommand().equals("Options_close"))
    {
      if (dialog != null) dialog.dispose();
    }
    else
    if (e.getActionCommand().equals("Prompt before application")) // as in options
    {
      isShowingWarnings = ((JCheckBox)e.getSource()).isSelected();
      modified = true;
    }
    else
    if (e.getActionCommand().equals("Break on no result")) // as in options
    {
      breakOnNoResult = ((JCheckBox)e.getSource()).isSelected();
      modified = true;
    }
    else
    if (e.getActionCommand().equals("Use garbage collection before processing")) // as in options
    {
      useGC = ((JCheckBox)e.getSource()).isSelected();
      modified = true;
    }
  }

  /** Generates and returns the XML Document needed for the current multiquery operation
   */
  public Document generateQuery()
  {
    // create the master doc
    Document multi = Loader.getEmptyDocument();
    Element root = multi.createElement("multiquery"); // the root
    // "nowarn" holds the prompt setting itself, not its inverse; setQuery reads it back the same
    // way.
    root.setAttribute("nowarn", isShowingWarnings ? "y" : "n");
    root.setAttribute("noresultbreak", breakOnNoResult ? "y" : "n");
    root.setAttribute("usegc", useGC ? "y" : "n");
    multi.appendChild(root);

    // add the queries
    for (int q=0; q < queries[0].size(); q++)
    {
      // Tool ID -1 marks a control row, so its queries[2] entry is a Control, not a document root.
      boolean isControl = (((Integer)queries[1].get(q)).intValue() == -1);

      Element cQuery = multi.createElement(isControl ? "control" : "query");
      root.appendChild(cQuery);

      cQuery.setAttribute("label", queries[3].get(q).toString());

      if (isControl)
      {
        Control control = (Control)queries[2].get(q);
        cQuery.setAttribute("type", control.getDescrNorm());

        if ((control.type == Control.IF_XPATH_OP) || (control.type == Control.IF_NOT_XPATH_OP))
          cQuery.setAttribute("xpath", control.xpath);

        // Empty controls carry "<break>"; a null target is written as "".
        cQuery.setAttribute("target", (control.target == null) ? "" : control.target);
      }
      else // is query
      {
        // link a text node with the actual query
        cQuery.appendChild(multi.createTextNode(queries[0].get(q).toString()));
        cQuery.setAttribute("tool", SIProvider.getDefaultToolName((Integer)queries[1].get(q)));
      }
    }

    return multi;
  }

  /**
   * Returns the ID of the internal tool which is expected to be used for
   * applying the generated XML Document (by generateQuery() ) on some target XML file.
   */
  public int getToolID()
  {
    // Fixed tool ID that the generated multiquery document is meant to be applied with.
    return 101;
  }

  /** Prepares the class to execute a new query
   * @param queryDoc the document containing the multiquery
   * @return an empty string if everything is OK, or a message about the invalid queries
   */
  public String setQuery(Document queryDoc)
  {
    Element root = queryDoc.getDocumentElement();
    LinkedList qs = MainXPath.processXPath("/child::element()", root);

    resetQueries();
    // The vectors are already cleared, so an empty document leaves no rows and the options
    // unchanged.
    if (qs.size() == 0) return ""; // valid but empty query

    Vector cQuery = new Vector(); // an array of queries to insert
    Vector cLabel = new Vector(); // the labels for the previous queries
    Element current;
    Node tNode;

    invalidEntries = "";

    // retrieve the queries
    for (ListIterator li = qs.listIterator(); li.hasNext(); )
    {
      current = (Element)li.next();
      // The one-element vectors are reused per element so each query can go through addQueries
      // with its own label.
      cQuery.clear(); cLabel.clear();

      if (current.getTagName().equals("query"))
      {
        int tool = SIProvider.getToolID(current.getAttribute("tool"));
        if (tool == -1) continue;

        tNode = current.getFirstChild();
        // Node type 3 is the DOM text node; queries with no leading text child are dropped.
        if ((tNode != null) && (tNode.getNodeType() == Node.TEXT_NODE)) // text node
        {
          cQuery.add(tNode.toString());
          cLabel.add(current.getAttribute("label"));
          addQueries(cQuery, tool, cLabel);
        }
      }
      else
      if (current.getTagName().equals("control"))
      {
        // fetch control info
        short ctype = Control.decodeType(current.getAttribute("type"));
        // decodeType never returns -1, so unknown types are not skipped here; they become EMPTY
        // controls whose description is null.
        if (ctype == -1) continue;

        String cxpath = current.getAttribute("xpath");
        if ((ctype == Control.IF_XPATH_OP) || (ctype == Control.IF_NOT_XPATH_OP))
        {
          // XPath conditionals without an expression are dropped.
          if (cxpath.trim().length() == 0) continue;
        }

        // create the control
        Control control = new Control(ctype, cxpath, current.getAttribute("target"));
        queries[0].add(control.getDescr());
        queries[1].add(new Integer(-1));
        queries[2].add(control); // querieDoc is not needed for this item
        queries[3].add(current.getAttribute("label"));
      }
    }

    // update display
    isShowingWarnings = !root.getAttribute("nowarn").equals("n"); // "y" if warnings are ON
    breakOnNoResult = root.getAttribute("noresultbreak").equals("y");
    useGC = root.getAttribute("usegc").equals("y");

    // Assumes the table model already exists, since initSpecificPanel sets it.
    if (queries[0].size() > 0) model.fireTableRowsInserted(0, queries[0].size()-1);
    else model.fireTableStructureChanged();

    // A freshly loaded multiquery counts as saved.
    modified = false;

    if (invalidEntries.length() > 0)
    {
      return "<!> The following tool queries are missing and they are excluded:\n" +
             invalidEntries.substring(0, invalidEntries.length()-2)+ ";\n";
    }

    // else
    return "";
  }

  /** For customizing the ultimate approve button text
   */
  public String getApproveButtonText()
  {
    return "Start";
  }

  /** Creates and returns a panel which should be placed at the middle of the dialog window
   */
  public JPanel initSpecificPanel()
  {
    JPanel centralPan = new JPanel(new BorderLayout());
    centralPan.setBorder(BorderFactory.createTitledBorder("Tool Queries"));

    // reordering of the columns is not allowed
    model = new MultiQueryTModel(queries);
    table = new TokeTable(model);
    table.setPrimitive();
    // The third column is capped at 100 pixels wide.
    table.getColumnModel().getColumn(2).setMaxWidth(100); // set MAX width of the third column
    table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane pa = new JScrollPane(table);
    pa.setPreferredSize(new Dimension(300, 100));
    centralPan.add(pa, BorderLayout.CENTER);

    // button panel
    JPanel butPanel = new JPanel(new GridLayout(5, 1, 2, 2));
    JButton button = new JButton("Add Query");
    button.addActionListener(this);
    butPanel.add(button);
    button = new JButton("Remove Query");
    button.addActionListener(this);
    butPanel.add(button);
    button = new JButton("Options");
    button.addActionListener(this);
    butPanel.add(button);
    button = new JButton("Insert Control");
    button.addActionListener(this);
    butPanel.add(button);
    button = new JButton("Edit Control");
    button.addActionListener(this);
    butPanel.add(button);

    JPanel sPan = new JPanel();
    sPan.add(butPanel);
    centralPan.add(sPan, BorderLayout.EAST);

    return centralPan;
  }

  // displays the options dialog
  private void showOptionsDialog()
  {
    // panel with all options
    JPanel optPanel = new JPanel(new GridLayout(2,1,5,5));

    // checkboxes
    optPanel.setBorder(BorderFactory.createTitledBorder("Current Document Applications"));
    JCheckBox option = new JCheckBox("Prompt before application", isShowingWarnings);
    option.addActionListener(this);
    optPanel.add(option);
    option = new JCheckBox("Break on no result", breakOnNoResult);
    option.addActionListener(this);
    optPanel.add(option);

    JPanel gcPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
    option = new JCheckBox("Use garbage collection before processing", useGC);
    option.addActionListener(this);
    gcPan.add(option);

    // creates button panel
    JPanel optButtons = new JPanel();
    JButton optClose = new JButton("Close");
    optClose.setActionCommand("Options_close");
    optClose.addActionListener(this);
    optButtons.add(optClose);

    dialog = new JDialog(this, "MultiQuery Options", true);
    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add(optPanel, BorderLayout.NORTH);
    dialog.getContentPane().add(gcPan, BorderLayout.CENTER);
    dialog.getContentPane().add(optButtons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setSize(350, dialog.getHeight());
    dialog.setLocationRelativeTo(this);
    dialog.show(); // modal

    // Clearing the field lets "Options_close" skip a dialog that has already been closed.
    dialog = null; // do this because it may be set to a disposed but not null object
  }
}
