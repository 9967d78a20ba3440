/*
 * Non-modal dialog that shows a DTD in four tabs: elements with their content models, the
 * attributes of a chosen element, entities with their replacement text, and processing
 * instructions with their values. Each call to show() discards the old content and rebuilds every
 * tab from the DTD, with each name list ordered case-insensitively by insertElementInList. Column
 * widths are estimated at three pixels per character and kept in the MAX_* fields, which only grow
 * and last across calls. Meta-button presses on the element table open a "View" popup, and
 * actionPerformed handles both that item and the attribute combo box.
 */
package clark.editor;

import clark.common.UnifiedTableModel;
import clark.dtd.DTD;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class DTDViewer extends JDialog implements ActionListener {

  // a custom JTable that can pick up popup events
  static class ElementTable extends JTable {
        final private DTDViewer viewer;
        ActionListener rightClickListener;

        /**
         * Table for the Elements tab that pops up a "View" menu on meta-button presses; the
         * listener must be a DTDViewer, because the clicked row is written into its selectedRow
         * before the menu shows.
         */
        ElementTable(DTDViewer r, UnifiedTableModel u, ActionListener lis) {
                super(u);
                viewer = r;
                rightClickListener = lis;
        }
        protected void processMouseEvent(MouseEvent e) {
                // AWT sets META_MASK on right-button presses, so this is the right-click test; the
                // event is still passed to super afterwards, so normal handling is kept.
                if (((e.getModifiers() & Event.META_MASK) > 0)) {
                        // Uses the viewer's ellTable, which show() sets to this table; rowAtPoint
                        // gives -1 below the last row.
                        int r = viewer.ellTable.rowAtPoint(e.getPoint());
                        JPopupMenu pop = new JPopupMenu();
                        JMenuItem item = new JMenuItem("View");
                        item.addActionListener(rightClickListener);
                        pop.add(item);
			int x = e.getX();
			int y = e.getY();
			((DTDViewer)rightClickListener).selectedRow=r;
                        pop.show(this,x,y);
                }
                super.processMouseEvent(e);
        }
  }

  /**
   * Preferred size of the tab area; most column widths are derived from maxX.
   */
  int maxX = 600;
  int maxY = 400;
  /**
   * Minimum first-column widths in pixels, raised to three times the longest name seen and never
   * lowered, so widths grown for one DTD stay in later show() calls.
   */
  int MAX_ELEMENT_SIZE = 110;
  int MAX_ENTITY_SIZE = 110;
  int MAX_PI_SIZE = 110;
  int MAX_ATTR_SIZE = 130;

  private UnifiedTableModel MyTableM;

  JComboBox attrChooser;
  JTable attrResults;
  JTable ellTable;

  DTD dtd;
  /**
   * Row under the last meta-click, set by ElementTable and read when "View" fires.
   */
  int selectedRow;

  Window mainW;

  /**
   * Element whose attributes are in the table, or null when none is shown; lets repeated combo
   * events skip reloading.
   */
  String currentElement;

  public DTDViewer(DTD dtd) {

    super(ClarkEditor.clarkFrame,"DTD content structure",false);
    this.dtd = dtd;
    mainW= ClarkEditor.clarkFrame;
  }
  
  public void show() {

    // The cursor is saved so that the wait cursor shown during the build can be restored before
    // the dialog appears.
    Cursor c = mainW.getCursor();
    mainW.setCursor(new Cursor(Cursor.WAIT_CURSOR));



    // Centred horizontally for the 600-pixel tab width, half of which is 300.
    setLocation(new Point((mainW.getSize().width/2)-300,
			  (mainW.getSize().height/2)-250));

    getContentPane().removeAll();
    // Reset because the attribute tab is rebuilt with its combo on the placeholder and an empty
    // table.
    currentElement = null;
    getContentPane().setLayout(new BorderLayout());
    JTabbedPane tabs = new JTabbedPane();

    // Element Info

    ellTable = initElementTable();

    // The element table is built before the attribute tab, whose third column width reads
    // MAX_ELEMENT_SIZE after it has grown here.
    tabs.addTab("Elements",new JScrollPane(ellTable));

    // Attribute info

    tabs.addTab("Attributes",initAttrInfo());

    // Entity Info
    JTable entityInfo = initEntityTable();
    tabs.addTab("Entities",new JScrollPane(entityInfo));


    // Processing Instruction Info
    JTable piInfo = initPITable();
    tabs.addTab("Processing Instructions",new JScrollPane(piInfo));

    tabs.setPreferredSize(new Dimension(maxX,maxY));

    getContentPane().add("Center",tabs);

    setTitle("DTD content structure");
    pack();

    mainW.setCursor(c);

    super.show();
  }
  
  public void actionPerformed(ActionEvent evt) {
      if (evt.getActionCommand().equals("View")) {
	  JTextArea ta;
	  JScrollPane sp;
	  JDialog frame;
	  // The element name is read from column 0 of the stored row; if the DTD lookup throws, no
	  // window opens.
	  String elType = (String)ellTable.getValueAt(selectedRow,0);
	  String desc;
	  try {
              desc = dtd.getRegularExpression(elType);
	  }
	  catch (Exception e) {return;}
	  ta = new JTextArea(elType+" ::= \n"+convertExpr(desc));
	  ta.setEditable(false);
	  ta.setCaretPosition(0);
	  sp = new JScrollPane(ta);
	  sp.setPreferredSize(new Dimension(330,285));
	  // Each View opens its own non-modal window, so several content models can stay open at once.
	  frame = new JDialog((Frame)mainW,"Better View for Element \""+elType+"\"",false);
	  frame.getContentPane().add(sp);
	  frame.setSize(new Dimension(350,312));
	  frame.setLocationRelativeTo(mainW);
	  frame.show();
      }

      // JComboBox fires this command on each selection; index 0 is the " --none-- " placeholder,
      // which clears the table.
      if (evt.getActionCommand().equals("comboBoxChanged")) {	  
	  if (attrChooser.getSelectedIndex() > 0) {	      
	      String element = (String)attrChooser.getSelectedItem();
		  if (currentElement != null)		  
		      if (currentElement.equals(element))
			  return;
	      currentElement = element;
	      MyTableM.setData(loadAttrData(element));
	  }
	  else {
	      // Table already empty, so there is nothing to clear.
	      if (currentElement == null)
		  return;
	      currentElement = null;
	      MyTableM.setData(new Vector());
	  }
      }
  }

  /**
   * Lays out a content model with one item per line. '(' raises the indent and ends the line, ','
   * ends the line, ')' lowers the indent and starts a new line before the bracket, and '|' starts
   * a new line before the bar. The indent is two spaces per level, starting at level 1. For
   * "(a,b)" the result is "(" after two spaces, then "a," and "b" each indented four, then ")"
   * indented two.
   */
  String convertExpr(String expr) {
      String cval="  ";
      int off = 1;
      for (int i=0;i<expr.length();i++) {
	  char x = expr.charAt(i);
	  if (x == '|') 
	      cval = makeOffset(cval+"\n",off);
	  if (x == '(') {
	      off++;
	      cval = makeOffset(cval+"(\n",off);
	  }
	  else {
	      if (x == ')') {
		  off--;
		  cval = makeOffset(cval+"\n",off);
	      }
	      if (x == ',')
		  cval = makeOffset(cval+",\n",off);
	      else
		  cval = cval+x;
	  }
      }
      return cval;
  }

  /**
   * Appends 2*offset spaces; an offset of 2 gives four.
   */
  String makeOffset(String o, int offset) {
      for (int i=0;i<offset*2;i++)
	  o=o+" ";
      return o;
  }

  JTable initEntityTable() {

      String[] headers = new String[2];
      headers[0] = "Entity Name";
      headers[1] = "Entity Value";
      
      Vector data = new Vector();
      // The value column fills the rest of maxX, 600 - 110 - 9 = 481 by default, and widens to
      // three pixels per character of the longest replacement text: 200 characters gives 600.
      int max1=maxX - MAX_ENTITY_SIZE - 9;
      int temp;

      LinkedList sortedList = new LinkedList();

      Enumeration entities = dtd.getEntities();
      while (entities.hasMoreElements())
	  insertElementInList(sortedList,(String)entities.nextElement());

      for (int i=0;i<sortedList.size();i++) {
	  Vector row = new Vector();
	  String entityName= (String)sortedList.get(i);
	  if ( 3*entityName.length() > MAX_ENTITY_SIZE)
	      MAX_ENTITY_SIZE = 3*entityName.length();
	  row.add(entityName);
	  row.add(dtd.getReplacementText(entityName));
	  temp = 3*dtd.getReplacementText(entityName).length();
	  if (temp > max1)
	      max1 = temp;
	  data.add(row);
      }

      JTable tab = new JTable(new UnifiedTableModel(data,headers));     
      tab.setRowSelectionAllowed(false); 
      tab.setCellSelectionEnabled(false);
      tab.getTableHeader().setReorderingAllowed(false);
      tab.getColumnModel().getColumn(0).setMaxWidth(MAX_ENTITY_SIZE);
      tab.getColumnModel().getColumn(0).setMinWidth(MAX_ENTITY_SIZE);
      tab.getColumnModel().getColumn(1).setMinWidth(max1);
      // Fits once to the minimum widths, then turns auto-resize off so that wide columns scroll
      // horizontally instead of being squeezed.
      tab.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
      tab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      return tab;

  }

  JTable initPITable() {

      Vector columns = new Vector();
      columns.add("Instruction Name");
      columns.add("Instruction Value");
      String[] headers = new String[2];
      headers[0] = "Instruction Name";
      headers[1] = "Instruction Value";
      
      Vector data = new Vector();
      int max1=maxX - MAX_PI_SIZE - 9;
      int temp;

      LinkedList sortedPIs = new LinkedList();

      Enumeration pinames = dtd.getPINames();
      while (pinames.hasMoreElements())
	  insertElementInList(sortedPIs,(String)pinames.nextElement());
      
      // One row per value, so a PI name with several values repeats on several rows and a name
      // with no values gets no row.
      for (int j=0;j<sortedPIs.size();j++) {
	  String piName = (String)sortedPIs.get(j);
	  if ( 3*piName.length() > MAX_PI_SIZE)
	      MAX_PI_SIZE = 3*piName.length();

	  LinkedList values = dtd.getPIValues(piName);
	  for (int i=0;i<values.size();i++) {
	      Vector row = new Vector();	      
	      row.add(piName);
	      row.add((String)values.get(i));
	      temp = 3*((String)values.get(i)).length();
	      if (temp > max1)
		  max1 = temp;
	      data.add(row);
	  }
      }

      JTable tab = new JTable(new UnifiedTableModel(data,headers));
      tab.setRowSelectionAllowed(false);
      tab.getTableHeader().setReorderingAllowed(false);
      tab.getColumnModel().getColumn(0).setMaxWidth(MAX_PI_SIZE);
      tab.getColumnModel().getColumn(0).setMinWidth(MAX_PI_SIZE);
      tab.getColumnModel().getColumn(1).setMinWidth(max1);
      tab.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
      tab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      return tab;
  }

  JPanel initAttrInfo() {

      JPanel iPanel  = new JPanel();

      attrChooser = new JComboBox();      
      // Placeholder at index 0; actionPerformed treats it as no element selected.
      attrChooser.addItem(" --none-- ");
      LinkedList sortedList = new LinkedList();
      ListIterator ei = dtd.getAllTags();
      while (ei.hasNext())
	  insertElementInList(sortedList,(String)ei.next());
      for (int i=0;i<sortedList.size();i++) 
	  attrChooser.addItem((String)sortedList.get(i));      
      attrChooser.setBackground(Color.white);
      // The listener is added after the items, so filling the combo fires no comboBoxChanged
      // event.
      attrChooser.addActionListener(this);

      JPanel chooser = new JPanel();
      FlowLayout f = new FlowLayout();
      f.setAlignment(FlowLayout.LEFT);
      f.setHgap(20);
      chooser.setLayout(f);
      chooser.add(new JLabel("      Choose an element "));
      chooser.add(attrChooser);
      chooser.setPreferredSize(new Dimension(maxX,40));

      iPanel.setLayout(new BorderLayout());
      iPanel.add("North",chooser);


      String[] header = new String[3];
      header[0] = "Attribute Name";
      header[1] = "Attribute Type";
      header[2] = "Attrubute Default Value";
      
      // The model is kept in MyTableM so that actionPerformed can swap in the rows for each chosen
      // element without rebuilding the table.
      MyTableM = new UnifiedTableModel(new Vector(),header);
      attrResults     = new JTable(MyTableM);
      attrResults.setRowSelectionAllowed(false);
      attrResults.getTableHeader().setReorderingAllowed(false);
      // MAX_ATTR_SIZE grows in loadAttrData, but these widths are set only when the tab is built,
      // so that growth takes effect on the next show().
      attrResults.getColumnModel().getColumn(0).setMinWidth(MAX_ATTR_SIZE);
      attrResults.getColumnModel().getColumn(1).setMinWidth(120);
      // With the default sizes this is 600 - 150 - 110 = 340 pixels; MAX_ELEMENT_SIZE may already
      // be larger after initElementTable.
      attrResults.getColumnModel().getColumn(2).setMinWidth(maxX-150-MAX_ELEMENT_SIZE);
      attrResults.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
      attrResults.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      iPanel.add("Center",new JScrollPane(attrResults));

      return iPanel;
  }

  JTable initElementTable() {

      String[] headers = new String[2];
      headers[0] = "Element Name";
      headers[1] = "Element description";
      
      Vector data = new Vector();
      int max1=maxX - MAX_ELEMENT_SIZE-9;
      int temp;
      String desc="";
      
      LinkedList sortedList = new LinkedList();

      ListIterator ei = dtd.getAllTags();
      while (ei.hasNext())
	  insertElementInList(sortedList,(String)ei.next());

      for (int i=0;i<sortedList.size();i++) {
	  Vector row = new Vector();
	  String tagName= (String)sortedList.get(i);
	  row.add(tagName);
	  try {
	      desc = dtd.getRegularExpression(tagName);
	  } catch (Exception e) {}
	  String shownDesc = betterDesc(desc);
	  row.add(shownDesc);
	  if (3*tagName.length() > MAX_ELEMENT_SIZE)
	      MAX_ELEMENT_SIZE = 3*tagName.length();
	  // The width is measured on the spaced-out text that is shown, not on the raw expression.
	  temp = 3*shownDesc.length();
	  if (temp > max1)
	      max1 = temp;
	  data.add(row);
      }

      // Passes this dialog as both the viewer and the popup listener, as ElementTable requires.
      JTable tab = new ElementTable(this,new UnifiedTableModel(data,headers),this);
     
      tab.setRowSelectionAllowed(false);
      tab.getTableHeader().setReorderingAllowed(false);
      tab.getColumnModel().getColumn(0).setMaxWidth(MAX_ELEMENT_SIZE);
      tab.getColumnModel().getColumn(0).setMinWidth(MAX_ELEMENT_SIZE);
      tab.getColumnModel().getColumn(1).setMinWidth(max1);
      tab.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
      tab.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      return tab;

  }

  // assumes that ellList is properly sorted
  void insertElementInList(LinkedList ellList, String element) {
      
      // Insertion into a list already in case-insensitive order: the element goes before the first
      // entry that compares greater. Equal names therefore land after existing ones, and an empty
      // list simply gets the element appended. Inserting "b" into [A, c] stops at "c" and gives
      // [A, b, c].
      for (int i=0;i<ellList.size();i++) {
	  if (element.toLowerCase().compareTo(((String)ellList.get(i)).toLowerCase()) < 0) {
	      ellList.add(i,element);
	      return;
	  }
      }
      ellList.add(element);
  }



  /**
   * Spaces out a content model for one-line display: '|' and ',' get a space on each side, and
   * '?', '*' and '+' get one space after. For "(a|b)*" the result is "(a | b)* ".
   */
  String betterDesc(String expr) {
      String ret = "";
      for (int i=0;i<expr.length();i++) {
	  char x = expr.charAt(i);
	  switch (x) {
	  case '|':
	  case ',':
	      ret=ret+" "+x+" ";break;
	  case '?':
	  case '*':
	  case '+':
	      ret=ret+x+" ";break;
	  default:
	      ret=ret+x;break;
	  }
      }
      return ret;
  }

  private Vector loadAttrData(String element) {

      Vector data = new Vector();

      // An empty name yields no rows; if any DTD lookup throws, the rows collected up to that
      // point are returned.
      if (element.length() > 0) {
	  try {
	      LinkedList sortedList = new LinkedList();

	      // getAttributes returns an array, which is wrapped so its names can be fed one by one to
	      // insertElementInList.
	      ListIterator ia = java.util.Arrays.asList(dtd.getAttributes(element)).listIterator();
	      while (ia.hasNext()) 
		  insertElementInList(sortedList,(String)ia.next());

	       for (int i=0;i<sortedList.size();i++) {
		  String att = (String)sortedList.get(i);
		  int temp = 3*att.length();
		  if (temp > MAX_ATTR_SIZE)
		      MAX_ATTR_SIZE = temp;

		  Vector row  = new Vector();
		  row.add(att);
		  row.add(dtd.getAttributeTypeText(element,att));
		  row.add(dtd.getAttributeDefault(element,att));

		  data.add(row);	  
	      }
	       
	      return data;
	  }
	  catch (Exception e) {}
      }
      
      return data;
  }
}
