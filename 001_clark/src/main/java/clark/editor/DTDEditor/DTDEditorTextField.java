/*
 * Adds a right-click popup to a text field used inside the DTD editor's tables, offering common
 * editing commands plus DTD keywords that depend on which tab and column are being edited. The
 * popup's items all report back to this class's actionPerformed, which inserts a chosen keyword at
 * the caret or hands other commands to the parent class. Both the popup builder and the inserter
 * read the shared DTDEditor's selected tab to decide which table applies: tab 0 is ellTable, tab 1
 * is attrResults and tab 2 is entityInfo.
 */
package clark.editor.DTDEditor;

import clark.editor.ClarkTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

/**This is a modified version of the ClarkTextField that will popup
 * a menu with the different types of choices one makes
   while editing a DTD 
   
*/



public class DTDEditorTextField extends ClarkTextField implements ActionListener{
  /**
   * The owning editor whose tabs and three tables are read on every right click and every
   * insertion, so this field must be set before any mouse or menu event arrives.
   */
  DTDEditor dtdEditor;


  public DTDEditorTextField(DTDEditor dtdEditor) {
    this.dtdEditor = dtdEditor;
  }  
  /** Shows the editing popup menu on a right click. */
  protected void processMouseEvent(MouseEvent e) {
    // Only a right-button press or release on an editable field opens the menu; a read-only field
    // gets no popup.
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0 && 
	isEditable() ) {
      
      // Stays 0 when the selected tab index is outside 0 to 2, so none of the keyword groups below
      // will match.
      int column = 0;
      int tabState = dtdEditor.tabs.getSelectedIndex();
      switch(tabState) {
      case 0: column = dtdEditor.ellTable.getEditingColumn();
	break;
	
      case 1: column = dtdEditor.attrResults.getEditingColumn();
	break;

	
      case 2: column = dtdEditor.entityInfo.getEditingColumn();
	break;
      }
      
      // A new popup is built on every right click, and each item registers this instance as its
      // listener. A JMenuItem's action command defaults to its label, which is the string
      // actionPerformed compares against.
      JPopupMenu popup = new JPopupMenu();
      
      JMenuItem item1 = new JMenuItem("Cut");
      item1.addActionListener(this);
      popup.add(item1);
      
      JMenuItem item2 = new JMenuItem("Copy");
      item2.addActionListener(this);
      popup.add(item2);
      
      JMenuItem item3 = new JMenuItem("Paste");
      item3.addActionListener(this);
      popup.add(item3);
      
      JMenuItem item4 = new JMenuItem("Delete");
      item4.addActionListener(this);
      popup.add(item4);
      
      popup.addSeparator();
      
      JMenuItem item5 = new JMenuItem("Select All");
      item5.addActionListener(this);
      popup.add(item5);
      
      popup.addSeparator();
      
      JMenuItem item6 = new JMenuItem("Edit");
      item6.addActionListener(this);
      popup.add(item6);
      
      popup.addSeparator();
      
      JMenuItem item7 = new JMenuItem("Insert Symbol");
      item7.addActionListener(this);
      popup.add(item7);
      
      
      
      // Element tab, second column: content-model keywords and punctuation. For example,
      // right-clicking while editing column 1 of ellTable adds ANY through ")" after the
      // separator.
      if(tabState == 0 && column == 1) {
	//only for element declarations
	
	popup.addSeparator();
	
	JMenuItem item8 = new JMenuItem("ANY");
	item8.addActionListener(this);
	popup.add(item8);
	
	JMenuItem item9 = new JMenuItem("EMPTY");
	item9.addActionListener(this);
	popup.add(item9);
	
	JMenuItem item10 = new JMenuItem("#PCDATA");
	item10.addActionListener(this);
	popup.add(item10);
	
	JMenuItem item11 = new JMenuItem(",");
	item11.addActionListener(this);
	popup.add(item11);
	
	JMenuItem item12 = new JMenuItem("|");
	item12.addActionListener(this);
	popup.add(item12);
      
	JMenuItem item13 = new JMenuItem("?");
	item13.addActionListener(this);
	popup.add(item13);
      
	JMenuItem item14 = new JMenuItem("*");
	item14.addActionListener(this);
	popup.add(item14);
      
	JMenuItem item15 = new JMenuItem("+");
	item15.addActionListener(this);
	popup.add(item15);
      
	JMenuItem item16 = new JMenuItem("(");
	item16.addActionListener(this);
	popup.add(item16);
      
	JMenuItem item17 = new JMenuItem(")");
	item17.addActionListener(this);
	popup.add(item17);
      
      }
      
      // Attribute tab, second column: attribute type keywords.
      if(tabState == 1 && column == 1) {
	//attribute types
	
	popup.addSeparator();
			
	JMenuItem item18 = new JMenuItem("CDATA");
	item18.addActionListener(this);
	popup.add(item18);
        
	JMenuItem item19 = new JMenuItem("ID");
	item19.addActionListener(this);
	popup.add(item19);
      
	JMenuItem item20 = new JMenuItem("IDREF");
	item20.addActionListener(this);
	popup.add(item20);
      
	JMenuItem item21 = new JMenuItem("IDREFS");
	item21.addActionListener(this);
	popup.add(item21);
      
	JMenuItem item22 = new JMenuItem("NMTOKEN");
	item22.addActionListener(this);
	popup.add(item22);
      
	JMenuItem item23 = new JMenuItem("NMTOKENS");
	item23.addActionListener(this);
	popup.add(item23);
      
	JMenuItem item26 = new JMenuItem("ENTITY");
	item26.addActionListener(this);
	popup.add(item26);
      
	JMenuItem item27 = new JMenuItem("ENTITIES");
	item27.addActionListener(this);
	popup.add(item27);
      
	JMenuItem item28 = new JMenuItem("NOTATION");
	item28.addActionListener(this);
	popup.add(item28);
	
      }
      
      // Attribute tab, third column: default-value keywords. Column 1 and column 2 are exclusive,
      // so at most one keyword group is shown.
      if(tabState == 1 && column == 2) {
	//attributes' default values
	
	popup.addSeparator();
	
	JMenuItem item24 = new JMenuItem("#REQUIRED");
	item24.addActionListener(this);
	popup.add(item24);
      
	JMenuItem item25 = new JMenuItem("#IMPLIED");
	item25.addActionListener(this);
	popup.add(item25);
      
	JMenuItem item29 = new JMenuItem("#FIXED");
	item29.addActionListener(this);
	popup.add(item29);
      }
      
      // Opens at the click point in this field's coordinates.
      popup.show(this, e.getX(), e.getY());
      
      
    }    
    // Reached for every mouse event, including right clicks that just opened the popup.
    super.runSuper(e);
    
  }



  /**
   * Each keyword branch inserts exactly its own command string. A keyword that is added to the
   * popup without a matching branch here is passed to super.actionPerformed instead of being
   * inserted.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();


    if(command.equals("ANY")) {
      //Element decl
      this.updateText("ANY");
      return;
    }			

    if(command.equals("EMPTY")) {
      //element decl
      this.updateText("EMPTY");
      return;
    }

    if(command.equals("#PCDATA")) {
      //Element decl
      this.updateText("#PCDATA");
      return;
    }

    if(command.equals(",")) {
      //Element decl
      this.updateText(",");
      return;
    }

    if(command.equals("|")) {
      //Element decl
      this.updateText("|");
      return;
    }

    if(command.equals("?")) {
      //Element decl
      this.updateText("?");
      return;
    }

    if(command.equals("*")) {
      //Element decl
      this.updateText("*");
      return;
    }

    if(command.equals("+")) {
      //Element decl
      this.updateText("+");
      return;
    }

    if(command.equals("(")) {
      //Element decl
      this.updateText("(");
      return;
    }

    if(command.equals(")")) {
      //Element decl
      this.updateText(")");
      return;
    }

    if(command.equals("CDATA")) {
      //att type
      this.updateText("CDATA");
      return;
    }

    if(command.equals("ID")) {
      //att type
      this.updateText("ID");
      return;
    }

    if(command.equals("IDREF")) {
      //att type
      this.updateText("IDREF");
      return;
    }

    if(command.equals("IDREFS")) {
      //att type
      this.updateText("IDREFS");
      return;
    }

    if(command.equals("NMTOKEN")) {
      //att type
      this.updateText("NMTOKEN");
      return;
    }

    if(command.equals("NMTOKENS")) {
      //att type
      this.updateText("NMTOKENS");
      return;
    }

    if(command.equals("ENTITY")) {
      //att type
      this.updateText("ENTITY");
      return;
    }

    if(command.equals("ENTITIES")) {
      //att type
      this.updateText("ENTITIES");
      return;
    }

    if(command.equals("NOTATION")) {
      //att type
      this.updateText("NOTATION");
      return;
    }

    if(command.equals("#REQUIRED")) {
      //att def values
      this.updateText("#REQUIRED");
      return;
    }

    if(command.equals("#IMPLIED")) {
      //att def values
      this.updateText("#IMPLIED");
      return;
    }

    if(command.equals("#FIXED")) {
      //att def values
      this.updateText("#FIXED");
      return;
    }
    
    // Reached for Cut, Copy, Paste, Delete, Select All, Edit, Insert Symbol and any other
    // unmatched command.
    super.actionPerformed(e);
    
  }

  /**
   * Splices the given text into the text of the selected tab's table editor at that editor's
   * caret. Precondition: a cell of that table is currently being edited, and its editor component
   * is a JTextField.
   */
  public void updateText(String whatToAdd) {
    // Placeholder that the switch replaces for tabs 0 to 2.
    JTable table = new JTable();
    int column = 0, row = 0;
    
    int tabState = dtdEditor.tabs.getSelectedIndex();
    
    switch(tabState) {
    case 0: 
      table = dtdEditor.ellTable;
      break;
      
    case 1:
      table = dtdEditor.attrResults;
      break;
      
      
    case 2:
      table = dtdEditor.entityInfo;
      break;
    }
    
    column = table.getEditingColumn();
    row = table.getEditingRow();
    
    // The text is changed in the table's current editor component, not through this instance
    // directly.
    JTextField textField = (JTextField)table.getEditorComponent();
    int where = textField.getCaretPosition();
    String initialText = textField.getText();
    
    // Inserts at the caret without replacing any selection. For example, with text "(a b)" and the
    // caret at 2, inserting "|" gives "(a" + "|" + " b)", which is "(a| b)".
    textField.setText(initialText.substring(0, where).concat(whatToAdd).concat(initialText.substring(where)));

    return;
  }

}
