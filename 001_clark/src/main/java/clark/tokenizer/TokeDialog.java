/*
 * Modal editor dialog for a single tokenizer: show() builds a table over the tokenizer plus a row
 * of buttons. Every button, the window close box and the nested sort-order dialog all feed
 * actionPerformed, which dispatches on the action command string. The constructor snapshots the
 * tokenizer with undoint so that Undo and a discarded Exit can roll back to it. A static modified
 * flag, also raised by updateModified, decides whether Exit asks to save; being static, it is
 * shared by every instance. The static dil field points at the open dialog until the normal Exit
 * path clears it.
 */
package clark.tokenizer;

import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.memory.Memory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *  class for tokenizer dialog
 */
public class TokeDialog extends JDialog implements ActionListener, WindowListener {
    private TokeTable table;                                        //table in tokedialog
    private TokenizerTableModel tableModel;                         //table model in tokedialog
    private Tokenizer model;                                        //model
    /**
     * Shared read-only field showing the parent tokenizer's name; it is replaced each time show
     * runs and left empty when the tokenizer has no parent.
     */
    static ClarkTextField parenttoke;                               //parent tokenizer panel
    private static TokeDialog dil=null;                             //staticopened tokenizer
    private static boolean modified=false;                          //is modified or not
    /**
     * Non-null only while the sort-order dialog from editSortCell is open; the OK_SORT_ORDER and
     * CANCEL_SORT_ORDER branches dispose it and reset it together with sm.
     */
    private JDialog dialog=null;                                    //sort order table view
    private SortManager sm=null;                                    //sort manager


    /**
     *  constructor of tokenizer dialog
     */
    public TokeDialog(boolean b, Tokenizer model) {
        super(ClarkEditor.clarkFrame, "Tokenizer - " + model.getName() , true);
        // Places the top-left corner 300 px left of and 200 px above screen center, e.g. (660,
        // 340) on a 1920x1080 screen, roughly centering the 600x300 table panel.
        this.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 300,Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 200));
        dil=this;
        // Closing via the window box does nothing by itself; windowClosing reroutes it to the Exit
        // command so the save prompt and rollback still run.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        // A true argument marks the dialog as already modified, so Exit will prompt to save even
        // if nothing is edited here; false leaves the static flag as it was.
        if (b) {
           modified = true;
        }
        this.model = model;
        // store the initial state of the tokenizer
        this.model.undoint();
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    /**
     *  performs action when the dialog is closed via the x button
     */
    public void windowClosing(WindowEvent evt) {
        ActionEvent e=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Exit");
        actionPerformed(e);
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     *  updates that editor modified tokenizer
     */
    public static void updateModified() {
        // Called from outside and by the sort-order OK branch; only Save, a successful Compile and
        // Undo set the flag back to false.
        TokeDialog.modified=true;
    }

    /**
     *  action listener for buttons on tokenizer dialog
     *  @param ae info for the action which performed on component
     */
    public void actionPerformed(ActionEvent ae) {
       if(ae.getActionCommand().equals("OK_SORT_ORDER"))
        {
          // Sort changes are applied only to tokenizers other than the default one (compared
          // case-insensitively), but the sort dialog is closed either way. The cast relies on Sort
          // Order being offered only for primitive tokenizers.
          if(!model.getName().equalsIgnoreCase(Memory.DEFAULT_TOKENIZER))
          {
            ((TokeManager)model).updateOrderCatList(sm.tsort);
            tableModel.fireTableDataChanged();
            updateModified();
          }
          dialog.dispose();
          dialog=null;
          sm=null;
        }
       if(ae.getActionCommand().equals("CANCEL_SORT_ORDER"))
        {
          dialog.dispose();
          dialog=null;
          sm=null;
        }
        // save the tokenizer to the memory
      if (ae.getActionCommand().equals("Save")) {
         // save returns a message, and the success phrase inside it is what decides whether the
         // dialog still counts as modified.
         String m = model.save();
         //confirm that the tokenizer is successfully saved
         if ( m.indexOf("Tokenizer is successfully saved") == -1) {
           modified = true;
         }
         else {
           modified = false;
         }
         DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Result",m);
         return;
      }
      if(ae.getActionCommand().equals("Compile")) {
         String m=model.savecomp();
         // Unlike Save, a failed compile leaves the modified flag unchanged.
         if (m.indexOf("Tokenizer is successfully saved") != -1) {
            modified = false;
         }
         DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Result",m);
         return;
      }
      if (ae.getActionCommand().equals("Undo")) {
         // Restores the snapshot taken by undoint in the constructor and refreshes the table from
         // the restored data.
         model.undo();
         modified=false;
         tableModel.fireTableDataChanged();
        return;
      }
      if (ae.getActionCommand().equals("Sort Order")) {
         editSortCell();
         return;
       }
      if(ae.getActionCommand().equals("Change Parent")) {
         String s=new TokenizerChooser("Choose a Tokenizer :").showDialog();
         // A cancelled chooser returns null and leaves the parent unchanged. Change Parent is
         // shown only for non-primitive tokenizers, which this cast treats as FSATokenizer.
         if(s!=null) ((FSATokenizer)model).changePar(ClarkEditor.MEMORY.getTokenizer(s));
           return;
      }
        /** exit from the tokenizer dialog.*/
        if (ae.getActionCommand().equals("Exit")) {
          if(modified) {
            // The default tokenizer never prompts and is never rolled back here; for it Exit only
            // closes the dialog.
            if(!model.getName().equals(Memory.DEFAULT_TOKENIZER)) {
             int returnValue = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Save " + model.getName() + "?","",JOptionPane.YES_NO_OPTION);
             if(returnValue == JOptionPane.YES_OPTION) {
               String m=model.save();
               // If the save message's length matches neither of the two accepted values, the
               // result is shown and the dialog closes at once, skipping the rollback below.
               if(m.length()!=68 && m.length()!=32) {
                 DialogUtils.showResultDialog(ClarkEditor.clarkFrame,"Result",m);
                 dispose();
                 return;
               }
               DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Result",m);
            }
            // undo the changes on the tokenizer
            model.undo();
            // Reached when the user answers No or the save message has an accepted length;
            // together with the undo above it reverts the tokenizer to its snapshot and clears it.
            model.clear();
            }
          }
          dil = null;
          dispose();
          return ;
        }
    }

   /**
     *  undo the changes on the tokenizer
     */
    public void undo() {
        // Same rollback as the Exit path, available to callers outside the dialog; it leaves the
        // modified flag untouched.
        model.undo();
        model.clear();
    }

   /**
     *  show required components and tables in the dialog
     */
    public void show() {
        JLabel text;
        // Overrides the deprecated Component.show: the whole UI is built anew on each call, then
        // super.show() blocks until the modal dialog is disposed.
        tableModel = new TokenizerTableModel(model);
        table = new TokeTable(tableModel);
        table.setRowSelectionAllowed(false);
        table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Registers a ClarkTextField cell editor for String columns; the String Class object is
        // looked up once and cached in stringClass.
        table.setDefaultEditor(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass,new DefaultCellEditor(new ClarkTextField()));
        table.setIntercellSpacing(new Dimension(4, 2));
        table.setRowHeight(22);
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(600, 300));
        panel.add("Center", scrollPane);
        JPanel parentPanel = new JPanel(new FlowLayout());
        text = new JLabel("Parent Tokenizer : ");
        if (model.getParent() == null) {
            parenttoke = new ClarkTextField();
        } else {
            parenttoke = new ClarkTextField(model.getParent().getName());
        }
        parenttoke.setPreferredSize(new Dimension(200, 18));
        parenttoke.setEditable(false);
        parentPanel.add(text);
        parentPanel.add(parenttoke);
        // The parent field is shown only for non-primitive tokenizers.
        if (!model.isPrimitive()) {
           panel.add("South", parentPanel);
        }
        getContentPane().add("Center", panel);
        JButton b;
        JPanel buttonPanel = new JPanel();
       // Save and Undo appear for every tokenizer except the default one, Compile only for
       // non-default non-primitive ones, Sort Order for primitive ones and Change Parent
       // otherwise; Exit is always present and is the default button.
       if (!model.getName().equals(Memory.DEFAULT_TOKENIZER)) {
            b = new JButton("Save");
            b.addActionListener(this);
            buttonPanel.add(b);
           if (!model.isPrimitive()) {
               b = new JButton("Compile");
               b.addActionListener(this);
               buttonPanel.add(b);
            }
        }
       if (model.isPrimitive()) {
           b = new JButton("Sort Order");
           b.addActionListener(this);
           buttonPanel.add(b);
       } else {
           b = new JButton("Change Parent");
           b.addActionListener(this);
           buttonPanel.add(b);
       }
       if (!model.getName().equals(Memory.DEFAULT_TOKENIZER)) {
            b = new JButton("Undo");
            b.addActionListener(this);
            buttonPanel.add(b);
       }
       b = new JButton("Exit");
       getRootPane().setDefaultButton(b);
       b.addActionListener(this);
       buttonPanel.add(b);
       getContentPane().add("South", buttonPanel);
       pack();
       super.show();
    }

  private void editSortCell() {
    // Modal child dialog whose OK and CANCEL buttons carry distinct action commands, so this
    // dialog's actionPerformed handles them.
    dialog=new JDialog(this,"Change",true);
    // sm wraps the tokenizer's current sort; OK_SORT_ORDER later reads sm.tsort and writes it
    // back.
    sm= new SortManager(((TokeManager)model).getSort());
    SortTable table=new SortTable(sm);
    table.getColumnModel().getColumn(0).setPreferredWidth(50);
    table.getColumnModel().getColumn(1).setPreferredWidth(200);
    table.setRowSelectionAllowed(false);
    table.getTableHeader().setReorderingAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    JScrollPane scrollPane=new JScrollPane(table);
    JPanel panel=new JPanel(new BorderLayout());
    panel.setPreferredSize(new Dimension(250,300));
    panel.add(scrollPane);
    //add buttons to dialog panel
    JButton b=new JButton("OK");
    b.setDefaultCapable(true);
    // This sets the default button on the sort dialog's root pane, so Enter inside the sort
    // dialog presses OK.
    dialog.getRootPane().setDefaultButton(b);
    b.setActionCommand("OK_SORT_ORDER");
    b.addActionListener(this);
    JButton b1=new JButton("CANCEL");
    b1.addActionListener(this);
    b1.setActionCommand("CANCEL_SORT_ORDER");
    JPanel pp=new JPanel();
    pp.add(b);
    pp.add(b1);
    panel.add(pp,BorderLayout.SOUTH);
    //show dialog
    dialog.getContentPane().add(panel);
    dialog.setSize(250,300);
    dialog.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 100,Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 100));
    // Blocks until OK or CANCEL disposes the dialog.
    dialog.show();
  }
  static Class stringClass;
  /**
   * Resolves a class by name, turning a checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError carrying the same message.
   */
  static Class classForName(String cls)
  {
    Class clazz;
    try {
          clazz=Class.forName(cls);
    } catch(ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
    }
    return clazz;
  }

}
