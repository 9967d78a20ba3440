/*
 * Edits the attributes of the element shown in the table, which XMLTableModel supplies as name and
 * value rows. A right click offers Add and Remove Attribute, and handleCommand runs the same
 * actions by name, beeping when they cannot apply. Neither action changes the element directly.
 * Each publishes events (2012 to add, 2013 to remove), reloads the model and records undo entries.
 * The static helpers choose which attributes may be added and ask the user for a value according
 * to the DTD.
 */
package clark.editor.XMLTable;

import clark.common.ClarkDialog;
import clark.common.ClarkNewDialog;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class XMLTable extends JTable implements ActionListener
{
  public XMLTable()
  {
    super();
    setRowSelectionAllowed(true);
    
    setModel(new XMLTableModel(this));
    getTableHeader().setReorderingAllowed(false);
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    enableEvents(500L);
    setRowHeight(20);
    
    getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
    getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
    setBackground(Color.lightGray);
  }

  protected void processKeyEvent(KeyEvent e)
  {
    // Enter first commits any open edit, so the typed value reaches the model's setValueAt before
    // the key is passed on.
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      if(isEditing())
        getCellEditor().stopCellEditing();
    }
    KeyboardManager.check4keys(e);
    super.processKeyEvent(e);
  }

  protected void processMouseEvent(MouseEvent e)
  {
    // While no element is shown, every mouse event is dropped, so clicks neither select rows nor
    // open the menu.
    if(((XMLTableModel)getModel()).getCurrentElement() == null)
      return;

    if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0)
    {
      int row = rowAtPoint(e.getPoint());

      JPopupMenu popup = new JPopupMenu();
      JMenuItem menuItem = new JMenuItem("Add Attribute");
      menuItem.addActionListener(this);
      KeyStroke k = ClarkEditor.shortcutManager.getKeyStroke("Add Attribute");
      if(k != null)
        menuItem.setAccelerator(k);
      popup.add(menuItem);
      
      // Remove is offered only over an attribute row, which is added to the selection without
      // clearing it. Removal then applies to every selected row, not just the clicked one.
      if(row < ((XMLTableModel)getModel()).m_elementAttrs.getLength())
      {
        if(!isRowSelected(row))
          getSelectionModel().addSelectionInterval(row, row);

        menuItem = new JMenuItem("Remove Attribute");
        menuItem.addActionListener(this);
        k = ClarkEditor.shortcutManager.getKeyStroke("Remove Attribute");
        if(k != null)
          menuItem.setAccelerator(k);
        popup.add(menuItem);
      }
      popup.show(this, e.getX(), e.getY());
      return;
    }
    
    super.processMouseEvent(e);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if(!isEnabled()) return;
    String command = e.getActionCommand();
    if(command.equals("Add Attribute"))
    {
      DTD grammar = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
      Element el = ((XMLTableModel)getModel()).getCurrentElement();
      
      // Only attributes the grammar declares for the element and that the element lacks are
      // offered.
      LinkedList attl = getNewAttrs(el, grammar);
      ClarkNewDialog dialog = new ClarkNewDialog(true, attl.toArray(), null, "Choose Attribute");
      String aname = dialog.showDialog(null);
      // A cancelled dialog, a blank name or an empty value ends the action with no change.
      if(aname == null || aname.trim().length() == 0) return;
      
      aname = aname.trim();
      String avalue = getAttributeValue(el, aname, grammar);
      if(avalue == null || avalue.length() == 0) return;
      Hashtable data = new Hashtable();
      data.put("NODE", el);
      data.put("ATTRIBUTE", aname);
      data.put("VALUE", avalue);

      // The event carries the element, name and value to the subscriber that applies them;
      // setElement then reloads the rows.
      ClarkEvent event = new ClarkEvent(2012, 0, true, (XMLTableModel)getModel(), data);
      ClarkEditor.EVENT_MANAGER.topicPublish(event);

      ((XMLTableModel)getModel()).setElement(el);
      // Undo is recorded after publishing, with the attribute node read back from el by name at
      // that point.
      UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
      if(undo != null)
      {  
        undo.putEvent(UndoManager.INSERT_ATTR, el.getAttributeNode(aname));
        undo.undoCompleted();
      }
    }
    else if(command.equals("Remove Attribute"))
    {
      int[] rows = getSelectedRows();
      if(rows == null || rows.length == 0) return;

      Element el = ((XMLTableModel)getModel()).getCurrentElement();
      UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
      // All names are copied before any removal is published, because rows are read by position
      // and positions can shift once attributes are removed.
      String[] attr = new String[rows.length];
      for(int i = 0; i < rows.length; i++)
      {
        attr[i] = (String)getModel().getValueAt(rows[i], 0);
      }

      for(int i = 0; i < attr.length; i++)
      {
        // Each DELETE_ATTR entry is taken before its event, while the node is still on el; a
        // single undoCompleted after the loop closes the batch.
        if(undo != null)
          undo.putEvent(UndoManager.DELETE_ATTR, el.getAttributeNode(attr[i]));
        Hashtable data = new Hashtable();
        data.put("NODE", el);
        data.put("ATTRIBUTE", attr[i]);

        ClarkEvent event = new ClarkEvent(2013, 0, true, (XMLTableModel)getModel(), data);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);
      }
      if(undo != null)
        undo.undoCompleted();

      ((XMLTableModel)getModel()).setElement(el);
    }
  }


  public void handleCommand(String command)
  {
    // Beeps instead of acting when no element is shown, or for Remove when no row is selected;
    // otherwise it follows the same path as the popup menu.
    if(((XMLTableModel)getModel()).getCurrentElement() == null)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    if(command.equals("Remove Attribute"))
    {
      int[] rows = getSelectedRows();
      if(rows == null || rows.length == 0)
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
    }
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    actionPerformed(e);
  }

  /**
   * Returns the value for a new attribute, or null on cancel or when a grammar lookup throws. For
   * a declared attribute the DTD default decides. #REQUIRED and #IMPLIED prefill an empty field,
   * and a #FIXED value is returned without asking. Type 5 offers the enumerated values in a list,
   * and other types get a text dialog showing the type and the default. An undeclared attribute
   * gets a plain text dialog.
   */
  public static String getAttributeValue(Element element, String attribute, DTD grammar)
  {
    short type;
    String deflt = null;
    String ret = null;
    if(grammar.isAttributeDefined(element.getTagName(), attribute))
    {
      try
      {
        deflt = grammar.getAttributeDefault(element.getNodeName(), attribute);
        type = grammar.getAttributeType(element.getNodeName(), attribute);
      }
      catch(Exception exl)
      {
        return null;
      }

      String origDeflt = deflt;
      if(deflt.equals("#REQUIRED") || deflt.equals("#IMPLIED")) deflt = "";
      if(deflt.startsWith("#FIXED"))
      {
        // Skips the six characters of #FIXED and the spaces after them: "#FIXED  en" returns "en".
        int firstNonSpace = 6;
        while(deflt.charAt(firstNonSpace) == ' ') { firstNonSpace++; }
        return deflt.substring(firstNonSpace);
      }

      // enumerated attribute type
      if(type == 5)
      {
        // Drops the first character and then cuts out one option at a time: "(a|b|c)" becomes
        // "a|b|c)" and yields a, b and c, with the closing ) ending the loop.
        String domain = grammar.getAttributeDomain(element.getNodeName(), attribute);
        domain = domain.substring(1);
        LinkedList list = new LinkedList();
        String opt = "";
        int pos;
        while(!domain.equals(""))
        {
          pos = 1;
          while(domain.charAt(pos) != '|' && domain.charAt(pos) != ')') { pos++; }
          opt = domain.substring(0, pos);
          list.add(opt);
          if(domain.charAt(pos) == ')') break;
          domain = domain.substring(pos + 1);
        }
        XMLTreeModelZ.sortStringList(list);
        Object options[] = new Object[list.size()];
        for(int i = 0; i < list.size(); i++)
          options[i] = list.get(i);
       
        String val = (String)JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
                                                "Choose value for "+attribute+" : ",
                                                "Value",
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                options,
                                                options[0]);
        if(val == null) return null;
        val = val.trim();

        ret = val;
        return ret;
      }
      else
      {
        String attType = grammar.getAttributeTypeText(element.getNodeName(), attribute);
        ClarkDialog dialog = new ClarkDialog(ClarkEditor.clarkFrame, "Enter Attribute Value");
        ret = dialog.showDialog("Attribute: \"" + attribute + "\" Type: " + attType + "  Default: " + origDeflt, deflt);
        if(ret == null) return null;
        ret = ret.trim();
      }
    }
    else
    {
      ClarkDialog dialog = new ClarkDialog(ClarkEditor.clarkFrame, "Enter Attribute Value");
      ret = dialog.showDialog("Attribute: " + attribute);
      if(ret == null) return null;
      ret = ret.trim();
    }
    return ret;
  }

  /**
   * Keeps only the attributes that every element node in the list could take, in the first
   * element's order; non-element nodes are skipped. For example, elements lacking {x,y} and {y,z}
   * give [y]. An empty list gives an empty list, and a list with no elements gives null.
   */
  public static LinkedList getNewAttrsForNodes(LinkedList nodes, DTD grammar)
  {
    LinkedList attl = null;
    if(nodes.size() == 0) return new LinkedList();
    ListIterator li = nodes.listIterator();
    while(li.hasNext())
    {
      Node n = (Node)li.next();
      if(n.getNodeType() != Node.ELEMENT_NODE) continue;
      if(attl == null)
        attl = getNewAttrs((Element)n, grammar);
      else
      {
        LinkedList _attl = getNewAttrs((Element)n, grammar);
        ListIterator iter = attl.listIterator();
        while(iter.hasNext())
        {
          if(_attl.indexOf(iter.next()) == -1)
            iter.remove();
        }
      }
    }
    return attl;
  }

  /**
   * Gathers, in the grammar's sorted order, the declared attributes the element does not have yet.
   * An exception from the grammar ends the scan and returns what was gathered so far, which may be
   * empty.
   */
  public static LinkedList getNewAttrs(Element element, DTD grammar)
  {
    NamedNodeMap nnm = null;
    LinkedList allAtts = new LinkedList();
    nnm = element.getAttributes();
    try
    {
      String[] attr = grammar.getAttributesSorted(element.getNodeName());

      for(int i = 0; i < attr.length; i++)
        if(nnm.getNamedItem(attr[i]) == null) allAtts.add(attr[i]);
      allAtts.toArray();
    }
    catch(Exception e) {}
    return allAtts;
  }

  /**
   * Showing no element also disables the table and greys it, through setElement.
   */
  public void clear()
  {
    ((XMLTableModel)getModel()).setElement(null);
  }
}
