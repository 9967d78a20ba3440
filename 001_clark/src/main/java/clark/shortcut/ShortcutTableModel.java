/*
 * Table model that shows each shortcut as key name, modifier text and action, reading row i from
 * index i of three parallel vectors.
 */
package clark.shortcut;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShortcutTableModel extends AbstractTableModel{

   Vector codes;
   Vector mods;
   Vector actions;

   public ShortcutTableModel(Vector codes, Vector mods, Vector actions){
    this.codes = codes;
    this.mods = mods;
    this.actions = actions;
   }

   public int getColumnCount(){
    return 3;
   }

   public int getRowCount(){
    // The row count comes from codes alone, so mods and actions must hold at least as many
    // entries.
    return codes.size();
   }

   public Object getValueAt(int row, int col){
     switch(col){
      case 0: return KeyEvent.getKeyText( (Integer) codes.get(row));
      case 1: return KeyEvent.getKeyModifiersText((Integer) mods.get(row));
      default:
         ShortCut temp = (ShortCut) actions.get(row);
         // Query shortcuts have no single command, so their query list is shown instead.
         if(temp.getType() == 5)
          return "Queries: " + ((QueryShortcut)temp).getQueries().toString();
         else
          return temp.getCommand();
     }
   }

   public String getColumnName(int col){
    switch(col){
      case 0: return "Key";
      case 1: return "Modifier(s)";
      default: return "Action";
     }

   }

}
