package clark.tokenizer;

import clark.common.TableHandler;
import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.extract.CellViewDialog;
import clark.memory.Memory;
import clark.tfsa.TFSAEFTableModel;
import clark.tfsa.VariableTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
* Class for rows of table in tokedialog
*/

public class TokeTable  extends JTable implements ActionListener, MouseMotionListener{

    /** the position of the mouse pointer.*/
    private int pos = -1;
    /** the old value of the mouse pointer.*/
    private int old = -1;
    /** the mode of the table.*/
    private int mode;
    /** the column of the mouse pointer */
    private int col=0;
    /** the table model of the tokedialog.*/
    private TableHandler model;
    /** the parent table model of the tokedialog.*/
    private TokenizerTableModel parent;

    /** the x of mouse point pressed on the component.*/
    private int x=-1;
    /** the y of mouse point pressed on the component.*/
    private int y=-1;
    /** if clicked on the primitive tokenizer, do not pass from this not*/
    private boolean primitive;
    /**
    *  constructor of tokedialog
    */
    public TokeTable(TokenizerTableModel model){
        super(model);
        // Right-click editing is turned off for the default tokenizer only.
        primitive=model.getModel().getName().equals(Memory.DEFAULT_TOKENIZER);
        this.model=(TableHandler)model.getModel();
        this.parent=model;
        addMouseMotionListener(this);
        // The constant passed is an event ID, not an AWT event mask.
        enableEvents(MouseEvent.MOUSE_DRAGGED);
        enableEvents(MouseEvent.MOUSE_PRESSED);
        enableEvents(MouseEvent.MOUSE_RELEASED);
        enableEvents(MouseEvent.MOUSE_CLICKED);
        enableEvents(MouseEvent.MOUSE_MOVED);
   }

    public TokeTable(TableHandler model) {
      super((AbstractTableModel)model);
      this.model=model;
      addMouseMotionListener(this);
      enableEvents(MouseEvent.MOUSE_DRAGGED);
      enableEvents(MouseEvent.MOUSE_PRESSED);
      enableEvents(MouseEvent.MOUSE_RELEASED);
      enableEvents(MouseEvent.MOUSE_CLICKED);
      enableEvents(MouseEvent.MOUSE_MOVED);
   }

    public void setPrimitive() {
      primitive=true;
    }



    /**
    *  check the key from editor
    *  @param e key event information, which keyboard key
    */
    protected void processKeyEvent(KeyEvent e) {
        KeyboardManager.check4keys(e);
        if (ClarkEditor.auxKeyboardInUse) {
            e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
        }
        super.processKeyEvent(e);
    }


    /** returns the tooltip string at the point.
    @param e the mouse inpu event
    @return the tiptool text
    */
    public String getToolTipText(MouseEvent e) {
        try {
            Object tempRet = getValueAt(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
            if (!(tempRet instanceof String)){
               return"";
            }
            else{
               return (String)tempRet;
            }
        }
        catch (Exception excep){
           return"";
        }
    }

     /**
    * When the mouse is dragged, its positon is changed.
    * @param e the mouse drag event.
    */
    public void mouseDragged(MouseEvent e){
            // Dragging a pressed row moves it one step at a time; old follows the row's current
            // position so the row keeps travelling under the pointer.
            pos = rowAtPoint(e.getPoint());
            // old is -1 until a press lands on a row, so a drag that began outside any row does
            // nothing.
            if(old==-1 || pos==-1) return;
            if(pos!=old && pos!=-1){
                int step = pos > old ? 1 : -1;
                while (old != pos) {
                    model.change(old + step, old);
                    old += step;
                }
                if (parent!=null) parent.fireTableDataChanged();
            }
    }
    /**
    *   listen mouse is moved in the table.
    *   @param e mouse move event
    */
    public void mouseMoved(MouseEvent e){}

   /**
    * the method process events happen by mouse.
    * @param e the mouse event which occured.
    */
    protected void processMouseEvent(MouseEvent e){
        // Right-click builds a context menu whose items depend on the row and on the model type.
        if((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0){
            JPopupMenu popup;
            int i = 0;
            pos = rowAtPoint(e.getPoint());
            col = columnAtPoint(e.getPoint());
            if(primitive) {
              super.processMouseEvent(e);
              return;
            }
            popup = new JPopupMenu();
            JMenuItem item;
            item = new JMenuItem("Insert row");
            item.addActionListener(this);
            popup .add(item);
            // last() gives the index of the final row. Delete is hidden when that index is 0, so
            // the last remaining row cannot be deleted, except in TFSAEFTableModel.
            i = model.last();
            if(i != 0 || model instanceof TFSAEFTableModel){
                item = new JMenuItem("Delete row");
                item.addActionListener(this);
                popup .add(item);
            }
            // No UP on the first row and no DOWN on the last.
            if(pos != 0){
                item = new JMenuItem("UP");
                item.addActionListener(this);
                popup .add(item);
            }
            if(pos != i){
                item = new JMenuItem("DOWN");
                item.addActionListener(this);
                popup .add(item);
            }
            if(parent!=null )
             {
               if(((Tokenizer)model).isPrimitive()) {
                item = new JMenuItem("Normalize");
                item.addActionListener(this);
                popup .add(item);
               }
             }
             if(!(model instanceof VariableTableModel)) {
               item = new JMenuItem("Edit Cell");
               item.addActionListener(this);
               popup .add(item);
             }
             else
             {
                  // In a VariableTableModel only columns 1 and 2 can be edited.
                  if(col==1 || col==2)
                  {
                    item = new JMenuItem("Edit Cell");
                    item.addActionListener(this);
                    popup .add(item);
                  }
             }
            x = e.getX();
            y = e.getY();
            popup.show(this,x,y);
        }
        else{
            // Reads the event type from the start of paramString(), e.g. "MOUSE_PRESSED,(x,y),..."
            // gives MOUSE_PRESSED; the press records the row where a drag starts.
            if(e.paramString().substring(0,e.paramString().indexOf(',')).equals("MOUSE_PRESSED")){
                pos = rowAtPoint(e.getPoint());
                old=pos;
            }
        }
        super.processMouseEvent(e);
        return;
    }
    /**
    *  listen to action of the popup menu in the table
    *  @param ae the popup menu action
    */
    public void actionPerformed(ActionEvent ae){
        // pos is -1 after UP or DOWN and when the click missed every row, so menu actions are
        // ignored until the next right-click sets it again.
        if(pos==-1) return;
        processCommand(ae.getActionCommand());
    }
    /**
    *  performs action according to comman which come from actionlistener
    */
    private void processCommand(String comm){
        if(comm.equals("Insert row")){
            // Inserts below the row that was clicked.
            model.insert(pos + 1);
            if (parent!=null) parent.fireTableDataChanged();
            return;
        }
        if(comm.equals("Delete row")){
            model.delete(pos);
            if (parent!=null) parent.fireTableDataChanged();
            return;
        }
        if(comm.equals("UP")){
            model.up(pos);
            if (parent!=null) parent.fireTableDataChanged();
            pos = -1;
            return;
        }
        if(comm.equals("Edit Cell")){
               // col is a view index and is turned into a model index here, so column reordering
               // cannot send the edit to the wrong column.
               col=convertColumnIndexToModel(col);
               if(model instanceof TFSAEFTableModel && col==1) {
                 ((TFSAEFTableModel)model).editCell(pos);
                 return;
               }
               else if((model instanceof VariableTableModel) && (col==1 || col==2)) {
                 ((VariableTableModel)model).editCell(pos,col);
                 return;
               }
               else {
                CellViewDialog den=new CellViewDialog((String)(this.getModel().getValueAt(pos,col)),"Cell("+pos+","+col+")",true);
                den.setLocationRelativeTo(this);
                String result=den.showx();
                // Cancel (null) and cells that cannot be edited both leave the model as it was.
                if(result!=null && this.getModel().isCellEditable(pos,col)) {
                  this.getModel().setValueAt(result,pos,col);
                  ((AbstractTableModel)this.getModel()).fireTableCellUpdated(pos,col);
                  return;
                } else return;
               }
        }
       if(comm.equals("DOWN")){
            model.down(pos);
            if (parent!=null) parent.fireTableDataChanged();
            pos = -1;
            return;
        }
       // The cast holds because Normalize is offered only when the model is a primitive tokenizer.
       if(comm.equals("Normalize")) ((TokeManager)model).updateNorm(pos);
    }
}
