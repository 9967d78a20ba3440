/*
 * Shows validation errors as a coloured list and lets the user jump from an entry to its node. The
 * XMLListModel holds the entries: a 2008 event carrying ERRORS refills it, and selectError can add
 * a node's errors on demand. The renderer colours each row through getMaskColor. A double click
 * publishes a 2007 event with the row's node. A right click offers Options, which opens the filter
 * dialog and, while a document is current, publishes the validator's current errors as a new 2008
 * event.
 */
package clark.editor.XMLMessage;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.events.TopicSubscriber;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class XMLMessage extends JList implements TopicSubscriber, TopicPublisher, ActionListener
{
  XMLListModel model;
  /**
   * Alias for this, so the anonymous renderer and mouse listener below can refer to the list
   * itself; inside them, this would mean the inner object.
   */
  XMLMessage xmlMessage = this;
  
  /**
   * Static, so setting it silences topicOnMessage in every instance at once.
   */
  public static boolean lockEvents = false;

  public XMLMessage()
  {
    super();
    model = new XMLListModel();
    
    this.setModel(model);
    xmlMessage.setCellRenderer( new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) {
           Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
           // The row's mask from the model picks the colour; a mask with no matching case in
           // getMaskColor gives null.
           setForeground(getMaskColor(model.getColorMask(index)));
           
           return c;
      }
    });

    this.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Tested before the button, so a double right-click goes to clicked instead of opening the
        // menu; counts above two also count as double clicks.
        if(e.getClickCount() >= 2)
        { //double click
          if(model.getSize() == 0) return;
          XMLMessage xml = (XMLMessage) e.getSource();
          xml.clicked(e.getPoint());
          return;
        }
        if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
        {
          JPopupMenu popup = new JPopupMenu();
          JMenuItem menuItem = new JMenuItem("Options");
          menuItem.addActionListener(xmlMessage);
          popup.add(menuItem);
          
          int x = e.getX(),
              y = e.getY();
          popup.show(xmlMessage, x, y);
          return;
        }
      }});
    
    setSelectionBackground(new Color(204,204,255));
    setBackground(Color.white);
  }

  public void topicOnMessage(ClarkEvent ev)
  {
    if(lockEvents) return;

    switch(ev.getType())
    {
      case 2008:
        model.setErrors((Errors) ev.dataGet("ERRORS"));
        break;
    }
  }

  /**
   * Does nothing on an empty model. A node not yet listed is looked up in errors, filtered by the
   * system mask. If it has entries, they are added to the model and row 0 is selected; otherwise
   * the selection is cleared.
   */
  public void selectError(Node node, Errors errors)
  {
    if(model.getSize() == 0) return;

    int index = model.getIndexOfRef(node);

    if(index == -1)
    {
      Object[][] _errors = errors.getErrorsForNode(node, ClarkEditor.SYSINFO.getMask());
      if(_errors == null)
      {
        clearSelection();
        return;
      }
      index = 0;
      model.addErrorsForNode(node, _errors);
    }

    setSelectedIndex(index);
    ensureIndexIsVisible(index);
  }

  /**
   * @param p Point
   * This method is used when complete line is clicked.
   */
  public void clicked(Point p)
  {
    int index = this.locationToIndex(p);
    Node tempNode = model.getReferenceAt(index);
    if(tempNode == null) return;

    // An attribute is reported through its owning element, so the go-to-node event carries an
    // element in that case.
    if(tempNode instanceof Attr)
      tempNode = ((Attr)tempNode).getParentNode();

    //dispatch "go to node" message
    Hashtable data = new Hashtable();
    data.put("NODE", tempNode);
    ClarkEvent event = new ClarkEvent(2007, 0, true, this, data);
    ClarkEditor.EVENT_MANAGER.topicPublish(event);
  }

  protected void processKeyEvent(KeyEvent e)
  {
    KeyboardManager.check4keys(e);
    super.processKeyEvent(e);
  }

  public void topicHandleResponse(ClarkEvent event, ClarkEvent newOutgoingEvent)
  {
  }
  
  public void clear()
  {
    model.clear();
  }
  
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if(command.equals("Options"))
    {
      FilterOptionsDialog filter = new FilterOptionsDialog(ClarkEditor.clarkFrame);
      // The 2008 event is published only while a document is current, so subscribers reload the
      // list from the validator's current errors.
      if(ClarkEditor.MEMORY.getCurrent() != null)
      {
        Hashtable val = new Hashtable();
        val.put("ERRORS", Validator.getCurrentErrors());
        ClarkEvent event = new ClarkEvent(2008, 0, true, ClarkEditor.clarkFrame, val);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);
      }
    }
  }
  
  public static Color getMaskColor(short maskType)
  {
    // Each case is a single bit from 1 to 32; a mask with several bits or none matches no case and
    // returns null.
    switch(maskType)
    {
      case 1:
        return ClarkEditor.SYSINFO.getElMislacedColor();
      case 2:
        return ClarkEditor.SYSINFO.getElUnknownColor();
      case 4:
        return ClarkEditor.SYSINFO.getElOthersColor();
      case 8:
        return ClarkEditor.SYSINFO.getAttrIDIDRefColor();
      case 16:
        return ClarkEditor.SYSINFO.getAttrOthersColor();
      case 32:
        return ClarkEditor.SYSINFO.getConstraintsColor();
    }
   return null;
  }
}
