/*
 * Table model for the attributes of one element, with one row per attribute and the columns name
 * and value. A 0 event carrying NODE switches the table to that node, or clears it if the node is
 * not an element. A 2000 event about the element on show reloads the rows and marks the document
 * modified. Edits to a value are not applied here but published as 2011 events. setElement also
 * enables or disables the parent table and sets its background.
 */
package clark.editor.XMLTable;

import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.events.TopicSubscriber;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

public class XMLTableModel extends AbstractTableModel implements TopicSubscriber, TopicPublisher
{

  Element             m_xmlElement  = null;
  NamedNodeMap        m_elementAttrs;
  int                 m_attribCount;
  
  XMLTable parent;

  public XMLTableModel(XMLTable parent)
  {
    super();
    this.parent = parent;
    ClarkEditor.EVENT_MANAGER.topicSubscribe(0, this, null);
    ClarkEditor.EVENT_MANAGER.topicSubscribe(2000, this, null);
  }

  /**
   * sets the element whose attributes the table shows
   */
  public void setElement(Element element)
  {
    m_xmlElement = element;
    // Any open edit is cancelled first, so it is not written into the rows of the newly shown
    // element.
    if(parent.getCellEditor() != null)
      parent.getCellEditor().cancelCellEditing();
    if(m_xmlElement != null)
    {   
      m_elementAttrs = m_xmlElement.getAttributes();
      m_attribCount =  (m_elementAttrs != null)? m_elementAttrs.getLength() : 0;

      parent.setEnabled(true);
      parent.setBackground(Color.white);
    }
    else
    {
      m_attribCount = 0;
      m_elementAttrs = null;
      parent.setEnabled(false);
      parent.setBackground(Color.lightGray);
    }
    fireTableDataChanged();
  }

  public void refreshTable()
  {
    setElement(m_xmlElement);
  }

  public String getColumnName(int col)
  {
    switch(col)
    {
      case(0):
        return "Attribute";

      case(1):
        return "Value";

      default:
        return "";
    }
  }

  public Class getColumnClass(int columnIndex)
  {
    // Every column holds Strings; the class is looked up once and cached in stringClass.
    return (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if(m_attribCount == 0) return "";

    Node item = m_elementAttrs.item(rowIndex);
    if(item == null) return "";
    
    switch(columnIndex)
    {
      case (0):
        return item.getNodeName();

      case (1):
        return item.getNodeValue();

      default:
        return "";
    }
  }

  public void setValueAt(Object val, int rowIndex, int columnIndex)
  {
    // Names are read-only, and the placeholder row past the attributes is ignored. The value is
    // published with the attribute and its element rather than set on the attribute here.
    if(columnIndex == 0 || rowIndex >= m_attribCount) return;

    Attr attr = (Attr)m_elementAttrs.item(rowIndex);
    
    Hashtable data = new Hashtable();
    data.put("ATTR", attr);
    data.put("NODE", m_xmlElement);
    data.put("VALUE", val);
  
    ClarkEvent event = new ClarkEvent(2011, 0, true, this, data);
    ClarkEditor.EVENT_MANAGER.topicPublish(event);
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if(m_xmlElement == null) return false;
    return (columnIndex == 1 && rowIndex < m_attribCount) ? true : false;
  }

  public int getRowCount()
  {
    // With no attributes, one placeholder row is still reported. getValueAt shows it blank, and
    // isCellEditable refuses it because 0 is not below a count of zero.
    return (m_elementAttrs == null || m_attribCount == 0) ? 1 : m_elementAttrs.getLength();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public void topicOnMessage(ClarkEvent ev)
  {
    switch(ev.getType())
    {
      case 2000:
        // Reference comparison: only a change to the very element on show reloads the table and
        // marks the current document modified.
        if(getCurrentElement() == (Element)ev.dataGet("ELEMENT"))
        {
          setElement(getCurrentElement());
          ClarkEditor.MEMORY.setCurrentModified(true);
        }
        break;
      
      case 0:

        if(parent.isEditing())
          parent.getCellEditor().cancelCellEditing();

        Node node = (Node)ev.dataGet("NODE");
        // Any other node type empties and disables the table.
        if(node.getNodeType() == Node.ELEMENT_NODE)
          setElement((Element)node);
        else
          setElement(null);
        break;
    }
  }

  public void topicHandleResponse(ClarkEvent event, ClarkEvent newOutgoingEvent)
  {
  }

  public Element getCurrentElement()
  {
    return m_xmlElement;
  }
  
  private static Class stringClass;
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException exl)
    {
      // A missing class surfaces as an unchecked error rather than a checked exception.
      throw new NoClassDefFoundError(exl.getMessage());
    }
  }
}
