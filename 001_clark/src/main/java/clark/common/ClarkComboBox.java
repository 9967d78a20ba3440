package clark.common;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Basic ComboBox that is implemented with a ClarkTextField and a JList.
  * This class provides a poor man's combo-box for CLARK. It should only be used
  * if the contents are <b>limited</b> and known.
  * An example would be historical information - even if lots of items exist,
  * it is generally not that many. Otherwise swing's ComboBox can be used.
  * This class also handles history information about the XPath query string.
  *
  */
public class ClarkComboBox extends JPanel implements ActionListener, ListSelectionListener {

    /** For xpath mode and for updating the history list. */
    private static final short XPATH_FIELD = 1;
    /** For url mode (and history updating). */
    private static final short URL_FIELD = 2;
    /** For grammar query mode. */
    private static final short GRAMMAR_FIELD = 3;

    /** Type of the field, default is X-Path. */
    short type = XPATH_FIELD;
    /** The input field element. */
    private ClarkTextField field;
    /** The element for for holding the list and showing it. */
    private JDialog popup;
    /** The actual list. */
    private JList list;
    /** The button to use for popping up. */
    private JButton popupButton;

    /** Creates a default XPath-History ComboBox, with an empty text field. */
    public ClarkComboBox(){
        // A size of -1 selects the default-size text field (see the protected constructor).
        this(null,-1);
        // The type stays XPATH_FIELD, so getText feeds the XPath history.
        setListData(ClarkEditor.SYSINFO.getXPathHistory());
    }

    /** Creates a default XPath-History ComboBox, with the given text in the text field. */
    public ClarkComboBox(String text){
        this(text,-1);
        setListData(ClarkEditor.SYSINFO.getXPathHistory());
    }

    /** Creates a default XPath-History ComboBox, with an empty text field of the given size. */
    public ClarkComboBox(int size){
        this(null,size);
        setListData(ClarkEditor.SYSINFO.getXPathHistory());
    }

    /** Creates a URL-History ComboBox, with an empty text field. */
    public static ClarkComboBox createURLComboBox(){
        ClarkComboBox box = new ClarkComboBox(null,-1);
        box.setListData(ClarkEditor.SYSINFO.getUrlHistory());
        // The type only affects getText and popup sizing, so setting it after the list data is
        // harmless.
        box.type = URL_FIELD;
        return box;
    }

    /** Creates a Grammar ComboBox listing the given queries, with an empty text field. */
    public static ClarkComboBox createGrammarComboBox(Vector grammarQueries){
        // A GRAMMAR_FIELD type never writes to any history in getText.
        ClarkComboBox box = new ClarkComboBox(null,-1,"Choose Grammar");
        box.setListData(grammarQueries);
        box.type = GRAMMAR_FIELD;
        return box;
    }

    /** Creates an empty HistoryBox with the given text and field size. */
    public ClarkComboBox(String text, int fieldSize){
        this(text,fieldSize,"History");
    }

    /** Creates an empty HistoryBox. */
    protected ClarkComboBox(String text, int fieldSize, String boxTitle){
        // Any negative size means the default-size ClarkTextField.
        if (fieldSize < 0){
            field = new ClarkTextField();
        }
        else{
            field = new ClarkTextField(fieldSize);
        }
        if (text != null) field.setText(text);
        field.setBackground(Color.white);
        this.add(field);

        popupButton = new JButton(new ImageIcon("resources/pic/pop.gif"));
        popupButton.addActionListener(this);
        popupButton.setActionCommand("pop");
        this.add(popupButton);

        // The popup is modal, so popup.show() in actionPerformed blocks until valueChanged
        // disposes it.
        popup = new JDialog(ClarkEditor.clarkFrame, boxTitle, true);
        list = new JList();
        list.addListSelectionListener(this);
        popup.getContentPane().add(new JScrollPane(list));
    }

    /** Sets the data for the history list. */
    public void setListData(Vector data){
        list.setListData(data);
    }

    /** Implements <code>javax.swing.event.ListSelectionListener</code>. If a value is selected in the
      * dialog, set the field and dispose.
      */
    public void valueChanged(ListSelectionEvent event){
        // Ignores events where the selection is cleared, for example by setListData.
        if (list.getSelectedValue() == null) return;
        field.setText((String) list.getSelectedValue());
        // Disposing ends the blocking popup.show().
        popup.dispose();
    }

    /** Override method to set the preferred size of the text field. */
    public void setPreferredSize(Dimension dim){
        // The height sets a square button, and the rest of the width goes to the field. Example:
        // 300x20 gives a 280x20 field and a 20x20 button. The panel's own preferred size is not
        // set.
        field.setPreferredSize(new Dimension((int) (dim.getWidth() - dim.getHeight()), (int) dim.getHeight()));
        popupButton.setPreferredSize(new Dimension((int) dim.getHeight(),(int) dim.getHeight()));
    }

    /** Override method to enable/disable the ComboBox. */
    public void setEnabled(boolean val){
        field.setEnabled(val);
        popupButton.setEnabled(val);
        // A gray background marks the field as disabled.
        field.setBackground(val ? Color.white : Color.gray);
        super.setEnabled(val);
    }

    /** Return the current trimmed text field contents. If they are not empty, they are added to
     *  the XPath or URL history list, depending on the type.
     */
    public String getText(){
        // Every call with non-empty text also updates the history, so repeated calls record the
        // text again.
        String text = field.getText().trim();
        if (text.length() > 0){
            switch (type){
                case XPATH_FIELD:  ClarkEditor.SYSINFO.updateXPathHistory(text); break;
                case URL_FIELD: ClarkEditor.SYSINFO.updateUrlHistory(text); break;
            }
        }
        return text;
    }// end getText/0

    /** Sets the text in the <code>ClarkTextField</code>. */
    public void setText(String text){
        field.setText(text);
    }// end setText/1

    /** Implements <code>ActionListener</code>.
      * Triggers the dialog for setting the list.
      */
    public void actionPerformed(ActionEvent evt){
        if (evt.getActionCommand().equals("pop")){
            // for toggle effect...
            if (popup.isVisible()){
                popup.dispose();
            }
            else{
                // Grammar names get a popup 200 pixels wider than the field.
                if (type == GRAMMAR_FIELD) popup.setSize(new Dimension(field.getWidth() + 200, 200));
                else popup.setSize(new Dimension(field.getWidth(), 200));
                // setLocationRelativeTo centres the popup on the field. The next lines move it so
                // its top edge is at the field's bottom edge: the centre y plus (popupH +
                // fieldH)/2 equals the field bottom.
                popup.setLocationRelativeTo(field);
                int xLoc = popup.getLocation().x;
                // The 100-pixel shift aligns the left edge of the 200-pixel-wider grammar popup
                // with the field's left edge.
                if (type == GRAMMAR_FIELD) xLoc += 100;
                popup.setLocation(xLoc, popup.getLocation().y + (popup.getHeight()+field.getHeight())/2);
                popup.show();
            }
        }
    }// end actionPerformed/1
}// end ClarkComboBox
