/*
 * Holds a per-element layout for the editor: one row per DTD tag plus a trailing "Unknown*"
 * catch-all row, each row a byte of flag bits saying where line breaks go around the open and
 * close tags and whether the tag and its children are shown. The same object is the Swing table
 * model for the modal "Edit Layout" dialog, its mouse listener and the listener for its buttons
 * and combo boxes, so edits land straight in data. showDialog snapshots the state first and rolls
 * it back unless OK closed the dialog. Layouts can be exported to and loaded from an XML tree of
 * tagLine elements, and update carries the bits over to a new DTD by tag name.
 */
package clark.editor;

import clark.common.ClarkFileChooser;
import clark.dtd.DTD;
import clark.editor.ColorManagement.ColorScheme;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class LayoutManager extends AbstractTableModel implements Serializable,MouseListener,Cloneable,ActionListener {

  /**
   * Shifting gives bit 1 = 0x20, bit 2 = 0x10, bit 3 = 0x08, bit 4 = 0x04, bit 5 = 0x02 and bit 6
   * = 0x01, matching table columns 1 to 6.
   */
  private static int BIT_MASK = 0x40;
  /**
   * Tag names in the order the DTD returns them, with "Unknown*" always last; findBin searches
   * only the entries before it.
   */
  String[] tags;
  /**
   * One flag byte per entry of tags, at the same index; 3 (bits 5 and 6) means tag and children
   * visible with no line breaks.
   */
  byte[] data;
  /**
   * When useOffs is set, offset is the indent in spaces, kept in 1..5 by the dialog's combo box
   * and by processDOM; initBottomPanel relies on that range.
   */
  public boolean useOffs = false;
  public int offset = 4;

  //Color scheme data
  String colorScheme;

  /**
   * The undo fields hold the state from before the dialog opened, so undo can restore it on
   * cancel.
   */
  transient byte[] saveData;
  private transient boolean undoUseOffs = false;
  private transient int undoOffset;
  private transient boolean modified = false;
  private transient String tempScheme;

  /**
   * dialog, canceled and offsChooser are used while showDialog runs; actionPerformed reads them to
   * close the dialog and tell the combo boxes apart.
   */
  transient JDialog dialog;
  transient boolean canceled;
  transient JComboBox offsChooser;

  /**
   * When false (after toSimple) the table shows only the element name and the two visibility
   * columns, and the offset and color controls are not added.
   */
  private boolean advanced = true;


  /**
   * Builds one row per DTD tag plus the "Unknown*" row, all set to the default 3.
   */
  public LayoutManager(DTD dtd){
    dtd.getDOCTYPE();
    tags = new String[dtd.getTagsCount()+1];
    data = new byte[tags.length];
    Arrays.fill(data,(byte)3);
    int i = 0;
    ListIterator li = dtd.getAllTagsSorted();
    while(li.hasNext()) tags[i++] = (String)li.next();
    tags[tags.length-1] = "Unknown*";
  }

  /**
   * Used by cloneLayout: the arrays are copied, so edits on the clone don't reach this layout;
   * advanced keeps its default true.
   */
  private LayoutManager(String[] tags,byte[] data,boolean useOffs){
    this.useOffs = useOffs;
    this.tags = new String[tags.length];
    this.data = new byte[data.length];
    System.arraycopy(tags,0,this.tags,0,tags.length);
    System.arraycopy(data,0,this.data,0,data.length);
  }

  /**
   * Must run before the dialog opens so undo has a copy of data, useOffs, colorScheme and offset.
   */
  private void prepareUndo(){
    saveData = new byte[data.length];
    System.arraycopy(data,0,saveData,0,data.length);
    undoUseOffs = useOffs;
    tempScheme = colorScheme;
    undoOffset = offset;
  }

  private void undo(){
    System.arraycopy(saveData,0,data,0,data.length);
    useOffs = undoUseOffs;
    colorScheme = tempScheme;
    offset = undoOffset;
  }

  private void clearUndo(){
    saveData = null;
    undoUseOffs = useOffs;
    tempScheme = null;
  }

  public void toSimple(){
    advanced = false;
  }

  /**
   * Opens the modal layout dialog and returns true only if OK closed it. canceled starts true, so
   * closing the window any other way counts as cancel and restores the snapshot. show() blocks
   * until actionPerformed disposes the dialog.
   */
  public boolean showDialog(){
    prepareUndo();
    JTable table = new JTable(this);
    table.getTableHeader().addMouseListener(this);
    table.addMouseListener(this);

    JPanel bottom = initBottomPanel();

    dialog = new JDialog(ClarkEditor.clarkFrame,"Edit Layout",true);
    dialog.getContentPane().add("Center",new JScrollPane(table));
    dialog.getContentPane().add("South",bottom);

    canceled = true;
    dialog.setSize(new Dimension(600,400));
    dialog.pack();
    dialog.setLocationRelativeTo(ClarkEditor.clarkFrame);
    dialog.show();
    offsChooser = null;
    if (canceled) undo();
    clearUndo();

    return !canceled;
  }

  public int getColumnCount(){
    if (!advanced) return 3;
    return 7;
  }

  public int getRowCount(){
    return tags.length;
  }

  /**
   * In simple mode table columns 1 and 2 are shifted by 4 to read bits 5 and 6, the visibility
   * flags; column 0 is the tag name.
   */
  public Object getValueAt(int row, int col){
    if (col == 0) return tags[row];
    if (!advanced) col += 4;
    return new Boolean(getBit(col,row));
  }

  //Bit n of a row is stored at BIT_MASK >> n
  private boolean getBit(int bit,int row){
    byte mask = (byte)(BIT_MASK >> bit);
    return (mask & data[row]) > 0;
  }

  /**
   * Boolean for every flag column so JTable draws check boxes; each class is looked up once and
   * cached in the static fields.
   */
  public Class getColumnClass(int column) {
    if (column == 0) {
      return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
    } else {
      return (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
    }
  }
  static Class stringClass, booleanClass;

  public String getColumnName(int column){
    if (!advanced && column != 0) column += 4;
    switch(column){
      case 0: return "Element";
      case 1: return "Open tag start";
      case 2: return "Open tag end";
      case 3: return "Close tag start";
      case 4: return "Close tag end";
      case 5: return "Is tag visible";
      case 6: return "Are children visible";
    }
    return "";
  }

  public boolean isCellEditable(int row, int col){
    return (col>0);
  }

  public void setValueAt(Object val, int row, int col){
    if (col == 0) return;
    if (!advanced) col += 4;
    setBit(((Boolean)val).booleanValue(),row,col,data);
  }

  /**
   * Sets or clears one bit in aData, which may be data or the new array built by update; it marks
   * the layout modified either way.
   */
  private void setBit(boolean set,int row,int bit,byte[] aData){
    modified = true;
    byte mask = (byte)(BIT_MASK >> bit);
    if (!set) aData[row] &= (~ mask);
    else aData[row] |= (mask);
  }

  /**
   * Returns the row for a tag name, matched ignoring case, or the last ("Unknown*") row when the
   * name is absent.
   */
  public int getIndex(String tag){
    return findBin(tag);
  }

  /**
   * Gives the text for a break position: CR LF when the bit is set, else the empty string.
   */
  public String getString(int bit,int row){
    if (getBit(bit,row)) return "\r\n";
    return "";
  }

  public boolean isOnNewLine(int bit,int row){
    return getBit(bit,row);
  }

  public boolean isTagVisible(int row){
    return getBit(5,row);
  }

  public boolean areChildrenVisible(int row){
    return getBit(6,row);
  }

  /**
   * Replaces the model's listener list, dropping every table registered on it.
   */
  public void clearListeners(){
    listenerList = new EventListenerList();
  }

  /**
   * Left click sets and right click clears. A header click applies that column's bit to every row;
   * a click on an element name in column 0 sets or clears all four line-break bits of that row at
   * once. Other buttons do nothing.
   */
  public void mouseClicked(MouseEvent e){
    boolean select;
    if ((e.getModifiers()&InputEvent.BUTTON1_MASK) > 0) select = true;
    else if ((e.getModifiers()&InputEvent.BUTTON3_MASK) > 0) select = false;
    else return;
    if (e.getComponent() instanceof JTableHeader){//Tableheader click
      JTableHeader header = (JTableHeader)e.getComponent();
      int col = header.columnAtPoint(e.getPoint());
      if (col==0) return;//Ignore first column
      if (!advanced) col+=4;
      for(int i=0;i<getRowCount();i++) setBit(select,i,col,data);
    }else if (e.getComponent() instanceof JTable){//Table click
      JTable table = (JTable)e.getComponent();
      int col = table.columnAtPoint(e.getPoint());
      if (col > 0) return;//Ignore other columns
      int row = table.rowAtPoint(e.getPoint());
      //Bits 1-4: the line break positions
      byte mask = (byte)(0x3C);
      if (select) data[row]|=mask;
      else data[row]&=(~mask);
      fireTableRowsUpdated(row,row);
      modified = true;
    }
  }

  public void mouseEntered(MouseEvent e){}

  public void mouseExited(MouseEvent e){}

  public void mousePressed(MouseEvent e){}

  public void mouseReleased(MouseEvent e){}

  /**
   * Independent copy with its own arrays; colorScheme and offset carry over, while listeners, undo
   * state and simple mode do not.
   */
  public LayoutManager cloneLayout(){
    LayoutManager ret = new LayoutManager(tags,data,useOffs);
    ret.colorScheme = this.colorScheme;
    ret.offset = offset;
    return ret;
  }

  /**
   * Single handler for every control in the bottom panel. The check box toggles line offsets; both
   * combo boxes send "comboBoxChanged" and are told apart by comparing with offsChooser; buttons
   * are matched by their label, which is JButton's default action command.
   */
  public void actionPerformed(ActionEvent e){
    if (e.getSource() instanceof JCheckBox){
      useOffs = ((JCheckBox)e.getSource()).isSelected();
      offsChooser.setEnabled(useOffs);
      modified = true;
      return;
    }
    String command = e.getActionCommand();
    if (command.equals("comboBoxChanged")){
      JComboBox combo = (JComboBox)e.getSource();
      if (combo == offsChooser){
        // Combo index 0..4 maps to 1..5 spaces.
        offset = offsChooser.getSelectedIndex() + 1;
        modified = true;
        return;
      }
      // Index 0 is the " <disabled> " entry, meaning no color scheme.
      if (combo.getSelectedIndex() == 0) colorScheme = null;
      else colorScheme = (String)combo.getSelectedItem();
      modified = true;
      return;
    }
    if (command.equals("OK")){
      canceled = false;
      dialog.dispose();
      return;
    }
    if (command.equals("Cancel")){
      canceled = true;
      dialog.dispose();
      return;
    }
    if (command.equals("Export Layout")){
      exportLayout();
      return;
    }
    if (command.equals("Load Layout")){
      importLayout();
      return;
    }
  }

  /**
   * Binary search ignoring case over every tag but the last; tags must be ordered consistently
   * with compareToIgnoreCase. With tags a, b, c, Unknown*: for "c", i=0 and j=2, mid=1 compares
   * above b so i=2, then mid=2 matches and 2 is returned; for "z" the range empties and 3, the
   * Unknown* row, is returned.
   */
  private int findBin(String what){
    int i = 0;
    // With no DTD tags j starts at -1, yet mid comes out as 0 because Java division truncates
    // toward zero, so the loop compares once with "Unknown*" and the result is index 0 either way.
    int j = tags.length-2;
    int mid;
    int comp;

    do{
      mid = (i+j)/2;
      comp = what.compareToIgnoreCase(tags[mid]);
      if (comp==0) return mid;
      if (comp<0) j = mid -1;
      else i = mid+1;
    } while (i<=j);

    return tags.length-1;
  }

  public boolean isModified(){
    return modified;
  }

  /**
   * Builds the OK, Cancel, Export and Load buttons and, in advanced mode only, the offset check
   * box, the 1..5 space chooser and the color scheme list, all wired to actionPerformed. It also
   * sets offsChooser. Listeners are added after the initial selections so setting them up fires no
   * events.
   */
  public JPanel initBottomPanel(){
    JPanel mainPanel = new JPanel(new GridLayout(2,1,3,3));
    JPanel upPanel = new JPanel();
    JPanel downPanel = new JPanel();

    JButton OK = new JButton("OK");
    OK.addActionListener(this);
    upPanel.add(OK);
    JButton Cancel = new JButton("Cancel");
    Cancel.addActionListener(this);
    upPanel.add(Cancel);
    upPanel.add(new JLabel("    "));
    JButton Export = new JButton("Export Layout");
    Export.addActionListener(this);
    upPanel.add(Export);
    JButton Load = new JButton("Load Layout");
    Load.addActionListener(this);
    upPanel.add(Load);

    // This local check box shadows the field; this.useOffs is the stored setting.
    JCheckBox useOffs = new JCheckBox("Use line offsets",this.useOffs);
    useOffs.setHorizontalAlignment(SwingConstants.CENTER);
    useOffs.addActionListener(this);
    downPanel.add(useOffs);
    downPanel.add(new JLabel("("));
    offsChooser = new JComboBox(new String[]{" 1 "," 2 "," 3 "," 4 "," 5 "});
    // offset must be 1..5 here, or the index is out of range.
    offsChooser.setSelectedIndex(offset-1);
    offsChooser.setEnabled(this.useOffs);
    offsChooser.addActionListener(this);
    downPanel.add(offsChooser);
    downPanel.add(new JLabel(" spaces)     Color Scheme:"));

    JComboBox combo = new JComboBox();
    // Index 0 stands for no scheme; actionPerformed maps it back to null.
    combo.addItem(" <disabled> ");
    Enumeration names = ClarkEditor.MEMORY.getAllColorSchemeNames();
    while(names.hasMoreElements()) combo.addItem(names.nextElement());
    if (colorScheme == null) combo.setSelectedIndex(0);
    else combo.setSelectedItem(colorScheme);
    combo.addActionListener(this);
    downPanel.add(combo);

    mainPanel.add(upPanel);
    if (advanced) mainPanel.add(downPanel);

    return mainPanel;
  }

  /**
   * Asks for a target file, writes createDOM's tree with the encoding of the chosen file filter,
   * reports success or the exception message, then stores that encoding and writes the settings to
   * sysinfo.ini.
   */
  private void exportLayout(){
    ClarkFileChooser fc = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(),"Save","Export Layout",ClarkEditor.SYSINFO.getOutEncoding());
    int r = fc.showDialog(dialog,"Save");
    if (r != JFileChooser.APPROVE_OPTION) return;
    ClarkEditor.SYSINFO.updateLastExportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());

    Document document = Loader.getEmptyDocument();
    Element element = createDOM(document);
    ClarkEditor.clarkFrame.setStatus("Exporting layout");
    String failMess;
    // The chooser's filter must be a DefaultFileFilter; its id is the encoding code.
    short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();
    try{
      DOMPrinter.printDOM(element,fc.getSelectedFile().getAbsolutePath(),null,null,encoding,false);
      failMess = "The layout was successfully saved in file: "+fc.getSelectedFile().getAbsolutePath();
    }catch(Exception e){
      failMess = "The system was unable to save this layout:\n"+e.getMessage();
      e.printStackTrace();
    }
    JOptionPane.showMessageDialog(dialog,failMess);
    ClarkEditor.SYSINFO.setOutEncoding(encoding);
    ClarkEditor.SYSINFO.dumpInfo("sysinfo.ini");
    ClarkEditor.clarkFrame.clearStatus();
  }

  /**
   * Lets the user pick a layout file, parses it with the chosen filter's encoding and passes the
   * root element to processDOM. The import folder is stored even when the chooser is cancelled. A
   * parse failure or a document with no root element is shown as an I/O error and leaves the
   * layout unchanged.
   */
  private void importLayout(){
    ClarkFileChooser fc = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(),"Open","Choose a Layout document to open",ClarkEditor.SYSINFO.getInEncoding());
    int r = fc.showDialog(dialog,null);
    ClarkEditor.SYSINFO.updateLastImportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());
    if (r != JFileChooser.APPROVE_OPTION) return;
    ClarkEditor.clarkFrame.setStatus("Loading layout");
    Document doc;
    short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();
    ClarkEditor.SYSINFO.setInEncoding(encoding);
    try{
      doc = Loader.loadDocumentAux(fc.getSelectedFile().getAbsolutePath(),null,encoding,false);
      if (doc.getDocumentElement() == null) throw new Exception("No XML data found!");
    }catch(Exception e){
      JOptionPane.showMessageDialog(dialog,"There was an error while reading file '"+fc.getSelectedFile().getAbsolutePath()+"':\n"+e.getMessage(),"I/O Error",JOptionPane.ERROR_MESSAGE);
      ClarkEditor.clarkFrame.clearStatus();
      return;
    }
    ClarkEditor.clarkFrame.clearStatus();
    processDOM(doc.getDocumentElement());
  }

  /**
   * Builds the export tree: a root with color (only when non-blank), offsets y/n and spaces, and
   * one tagLine per row, Unknown* included, giving each of the six bits as y or n. The root is
   * appended to doc only if doc has no document element yet; it is returned either way.
   */
  public Element createDOM(Document doc){
    Element root = doc.createElement("CLaRK_document_layout");
    if (doc.getDocumentElement()==null) doc.appendChild(root);
    if ((colorScheme != null) && (colorScheme.trim().length() > 0)) root.setAttribute("color",colorScheme.trim());
    root.setAttribute("offsets",((useOffs)?"y":"n"));
    root.setAttribute("spaces",offset+"");

    for(int i=0;i<tags.length;i++){
      Element elem = doc.createElement("tagLine");
      elem.setAttribute("name",tags[i]);
      elem.setAttribute("openStart",(isOnNewLine(1,i)?"y":"n"));
      elem.setAttribute("openEnd",(isOnNewLine(2,i)?"y":"n"));

      elem.setAttribute("closeStart",(isOnNewLine(3,i)?"y":"n"));
      elem.setAttribute("closeEnd",(isOnNewLine(4,i)?"y":"n"));

      elem.setAttribute("tag",(isTagVisible(i)?"y":"n"));
      elem.setAttribute("children",(areChildrenVisible(i)?"y":"n"));

      root.appendChild(elem);
    }
    return root;
  }

  public void processDOM(Element element){processDOM(element,true);}

  /**
   * Loads a layout tree; asGUI picks dialogs or standard output for messages and whether to ask
   * for confirmation. Only tagLine children whose name exactly equals an entry of tags are kept:
   * findBin ignores case, so the equals check rejects case variants, and a later duplicate name
   * replaces an earlier one. Rows with no tagLine go back to 3. Nothing changes if there is no
   * tagLine, no matching one, or the user declines.
   */
  public void processDOM(Element element,boolean asGUI){
    LinkedList list = MainXPath.processXPath("tagLine",element);
    if (list.size()==0){
      String mess = "This file does not contain a valid layout document!";
      if (asGUI) JOptionPane.showMessageDialog(dialog,mess,"Invalid Data",JOptionPane.ERROR_MESSAGE);
      else System.out.println(mess);
      return;
    }
    Hashtable temp = new Hashtable();
    ListIterator li = list.listIterator();
    while(li.hasNext()){
      Element elem = (Element)li.next();
      if (!tags[findBin(elem.getAttribute("name"))].equals(elem.getAttribute("name"))) continue;
      temp.put(elem.getAttribute("name"),elem);
    }
    if (temp.size()==0){
      String mess = "The new layout does not contain any data concerning the current DTD or Document!\nCheck whether this is the correct layout document!";
      if (asGUI) JOptionPane.showMessageDialog(dialog,mess,"Invalid Data",JOptionPane.WARNING_MESSAGE);
      else System.out.println(mess);
      return;
    }

    if (asGUI && (JOptionPane.showConfirmDialog(dialog,"The new layout contains the following information:\n      Total tags count:   "+list.size()+"\n      Compatible tags count: "+temp.size()+"\nPlease, confirm the setting of the new data (The old data will be lost)!","New Layout",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION)) return;

    // offsets is on only for exactly "y"; a spaces value outside 1..5 or not a number falls back
    // to 4, so "7" and "x" both give 4.
    useOffs = element.getAttribute("offsets").equals("y");
    String spaces = element.getAttribute("spaces");
    offset = 4;
    if (spaces.trim().length() > 0) try{
      int temp2 = Integer.parseInt(spaces);
      if (temp2 > 0 && temp2<6) offset = temp2;
    }catch(Exception e){};
    // An empty color attribute means no scheme.
    colorScheme = element.getAttribute("color");
    if (colorScheme.length() == 0) colorScheme = null;

    modified = true;
    for(int i=0;i<tags.length;i++){
      Element elem = (Element)temp.get(tags[i]);
      if (elem == null) {data[i] = (byte)(3); continue;}
      setBit(elem.getAttribute("openStart").equals("y"),i,1,data);
      setBit(elem.getAttribute("openEnd").equals("y"),i,2,data);
      setBit(elem.getAttribute("closeStart").equals("y"),i,3,data);
      setBit(elem.getAttribute("closeEnd").equals("y"),i,4,data);
      setBit(elem.getAttribute("tag").equals("y"),i,5,data);
      setBit(elem.getAttribute("children").equals("y"),i,6,data);
    }
    // Tells attached tables that every row may have changed.
    fireTableDataChanged();
    if (asGUI) JOptionPane.showMessageDialog(dialog,"The new layout is successfully loaded.","Result",JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * True only when a scheme is named and the editor's store has it; getColor returns null when the
   * scheme is not found.
   */
  public boolean isUsingColorScheme(){
    return (colorScheme != null) && ClarkEditor.MEMORY.hasColorScheme(colorScheme);
  }

  public Color getColor(Node node){
    ColorScheme cs = ClarkEditor.MEMORY.getColorScheme(colorScheme);
    if (cs==null) return null;
    return cs.getColor(node);
  }

  /**
   * Rebuilds rows for a new DTD and copies each tag's bits from the old row of the same name,
   * found by findBin on the old tags before they are replaced. A tag not in the old layout gets
   * the default 3; the last row, Unknown*, keeps the old Unknown* bits. Example: old tags a, c,
   * Unknown* and new tags a, b, Unknown*: a keeps its bits, b gets 3, Unknown* copies old index 2.
   */
  public void update(DTD dtd){
    dtd.getDOCTYPE();
    String[] temp1 = new String[dtd.getTagsCount()+1];
    int i = 0;
    ListIterator li = dtd.getAllTagsSorted();
    while(li.hasNext()) temp1[i++] = (String)li.next();
    temp1[temp1.length-1] = "Unknown*";
    byte[] temp2 = new byte[temp1.length];
    int index;
    for(i=0;i<temp1.length;i++){//We assume that the Unknown* tag remains on it's position
      index = findBin(temp1[i]);
      // A lookup miss lands on the old last row; for any row but the new last one that means the
      // tag is new.
      if((index==(data.length-1)) && i<temp1.length-1) {temp2[i] = 3; continue;}
      setBit(isOnNewLine(1,index),i,1,temp2);
      setBit(isOnNewLine(2,index),i,2,temp2);
      setBit(isOnNewLine(3,index),i,3,temp2);
      setBit(isOnNewLine(4,index),i,4,temp2);
      setBit(isTagVisible(index),i,5,temp2);
      setBit(areChildrenVisible(index),i,6,temp2);
    }
    modified = true;
    tags = temp1;
    data = temp2;
  }

  /**
   * Turns a missing class into an Error so getColumnClass need not declare the checked exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
