/*
 * A modal Swing dialog that lists the tokenizers held in ClarkEditor.MEMORY in a four-column table
 * and lets the user create, edit, rename, remove, compile, save and load them. show builds a fresh
 * model and the whole layout on each call, then blocks. Every button reports to actionPerformed,
 * which dispatches on the button label, because that text is also the button's action command.
 * Each branch changes MEMORY and keeps the model in step through fire, addRow, deleteRow or
 * setName calls, and most branches end with MEMORY.dumpTokenizers. Closing the window is routed
 * through the Exit branch.
 */
package clark.tokenizer;

import clark.common.ClarkDialog;
import clark.common.ClarkFileChooser;
import clark.dialogs.DialogUtils;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.loader.DefaultFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * @see TokeDialog
 **/

public class TokenizerEditor extends JDialog implements ActionListener, WindowListener
{
    /**
     * Recreated on every show; row indices from the table are used directly with it to look up
     * tokenizer names.
     */
    private TokenizerEditorModel model;
    private JTable table;

    public TokenizerEditor()
    {
	// Modal, so show blocks the caller until the dialog is disposed.
	super(ClarkEditor.clarkFrame, "Tokenizer Manager", true);
    }

    public void windowClosed(WindowEvent we) {}
    public void windowActivated(WindowEvent we) {}
    public void windowDeactivated(WindowEvent we) {}
    public void windowDeiconified(WindowEvent we) {}
    public void windowIconified(WindowEvent we) {}
    public void windowOpened(WindowEvent we) {}
    public void windowClosing(WindowEvent we)
    {
	// 1001 is ActionEvent.ACTION_PERFORMED; show sets DO_NOTHING_ON_CLOSE, so this call is what
	// makes the window button behave exactly like Exit.
	actionPerformed(new ActionEvent(this, 1001, "Exit"));
    }


    public void initTokenizers()
    {
        // Names are read afresh from MEMORY each time, so after a load the table shows whatever
        // MEMORY now holds.
        LinkedList toks = new LinkedList();
        Enumeration names = ClarkEditor.MEMORY.getTokenizersNames();
        while(names.hasMoreElements())
        	DTDImpl.insertElementInList(toks, (String) names.nextElement());
        model.setData(toks);
    }

    public void show()
    {
        addWindowListener(this);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        model=new TokenizerEditorModel();
        initTokenizers();
        table=new JTable(model);
        // These calls require the model to expose at least four columns; column 3 is the one
        // refreshed after Compile.
        table.getColumnModel().getColumn(0).setMinWidth(200);
        table.getColumnModel().getColumn(1).setMinWidth(100);
        table.getColumnModel().getColumn(2).setMinWidth(200);
        table.getColumnModel().getColumn(3).setMinWidth(100);
        JPanel center=new JPanel();
        center.setBorder(BorderFactory.createTitledBorder("Tokenizers"));
        JScrollPane scroller=new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(600, 300));
        center.add(scroller);
        JPanel south=new JPanel(new GridLayout(2,1));
        JPanel actionButtons=new JPanel();
        south.add(actionButtons);
        // JButton uses its label as its action command, so each label here must match a string
        // tested in actionPerformed exactly.
        JButton but=new JButton("New");
        but.addActionListener(this);
        actionButtons.add(but);
        but=new JButton("Edit");
        but.addActionListener(this);
        actionButtons.add(but);
        but=new JButton("Remove");
        but.addActionListener(this);
        actionButtons.add(but);
        but=new JButton("Rename");
        but.addActionListener(this);
        actionButtons.add(but);
        but=new JButton("Compile");
        but.addActionListener(this);
        actionButtons.add(but);
        but=new JButton("Exit");
        but.addActionListener(this);
        // Exit is the default button, so Enter closes the dialog.
        getRootPane().setDefaultButton(but);
        actionButtons.add(but);
        JPanel fileButtons=new JPanel();
        south.add(fileButtons);
        JButton saveButton=new JButton("Save Tokenizer");
        saveButton.addActionListener(this);
        fileButtons.add(saveButton);
        JButton loadButton=new JButton("Load Tokenizer");
        loadButton.addActionListener(this);
        fileButtons.add(loadButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", center);
        getContentPane().add("South", south);
        pack();
	setLocationRelativeTo(ClarkEditor.clarkFrame);
        super.show();
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The first selected row, or -1 when none; Compile, Remove and Save also read every
        // selected row.
        int row=table.getSelectedRow();
        if (ae.getActionCommand().equals("Edit"))
        {
            if (row==-1)
		return;
            // The tokenizer is edited in place; afterwards its row is repainted and MEMORY is
            // dumped.
            TokeDialog dialog=new TokeDialog(false, ClarkEditor.MEMORY.getTokenizer(model.getName(row)));
            dialog.show();
            model.fireTableRowsUpdated(row, row);
            ClarkEditor.MEMORY.dumpTokenizers();
            return;
        }
	if (ae.getActionCommand().equals("Compile"))
        {
            if (row==-1)
		return;
	    // Each selected tokenizer is compiled on its own; savecomp returns its status text, and
	    // the reports are joined with separator lines into one dialog.
	    int[] rows=table.getSelectedRows();
	    StringBuffer message=new StringBuffer();
	    for (int i=0; i<rows.length; i++)
	    {
		Tokenizer aux=ClarkEditor.MEMORY.getTokenizer(model.getName(rows[i]));
		message.append("Status for tokenizer : "+model.getName(rows[i])+"\n");
		message.append(aux.savecomp());
		message.append("=====================================\n");
		model.fireTableCellUpdated(rows[i],3);
	    }
	    DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Result", message.toString());
            ClarkEditor.MEMORY.dumpTokenizers();
	    return;
        }
        if (ae.getActionCommand().equals("New"))
        {
            String name=null;
            // With a row selected, the dialog is told a current tokenizer exists, so it can offer
            // to copy it.
            if (row!=-1)
                name=model.getName(row);
            NewTokenizerDialog dialog=new NewTokenizerDialog(row!=-1, name);
            dialog.show();
            if (dialog.isCancel()) return; else
            {
                Tokenizer newTokenizer=null;
                if (dialog.useCurrent())
                {
                    // Copying relies on row being a valid selection. A primitive copy is a
                    // TokeManager with the same categories, values, normalize set and default
                    // category; an FSA copy keeps the same parent object, so it joins the same
                    // branch.
                    Tokenizer current=ClarkEditor.MEMORY.getTokenizer(model.getName(row));
                    if (current.isPrimitive()) 
                    {
                        try{
			    newTokenizer=new TokeManager(dialog.getName(), current.getWCat(),
                                                                  current.getVal(),
                                                         ((TokeManager)(current)).getNormalizeSet(),
                                                         ((TokeManager)(current)).getDefaultCategory());
	    		} catch(Exception e) { }
                    }
                    else
                        newTokenizer=new FSATokenizer(dialog.getName(), current.getWCat(), current.getVal(), current.getParent()); 
                    newTokenizer.save();
                    model.addRow(dialog.getName());
                }
                else
                {
                    if (dialog.isPrimitive())
                        newTokenizer=new TokeManager(dialog.getName());
                    else
                        newTokenizer=new FSATokenizer(dialog.getName(), ClarkEditor.MEMORY.getTokenizer(dialog.getParentTokenizer()));
                    new TokeDialog(true, newTokenizer).show();
                    // The row is added only if MEMORY holds a tokenizer under that name after
                    // TokeDialog returns, so a cancelled editor leaves the table unchanged.
                    if (ClarkEditor.MEMORY.getTokenizer(newTokenizer.getName())!=null)
                        model.addRow(dialog.getName());
                }
            }
            ClarkEditor.MEMORY.dumpTokenizers();
            return;
        }
        if (ae.getActionCommand().equals("Rename"))
        {
            if (row==-1)
		return;
            String oldName=model.getName(row);
	    // DEFAULT_TOKENIZER, "Mixed" and "MixedWord" are fixed names that both Rename and Remove
	    // refuse to touch.
	    if (oldName.equals(ClarkEditor.MEMORY.DEFAULT_TOKENIZER) 
		|| oldName.equals("Mixed")
		|| oldName.equals("MixedWord"))
	    {
		JOptionPane.showMessageDialog(this, 
		    "The selected tokenizer '"+oldName+"' is system protected and cannot be renamed.", 
		    "Rename Restricted", JOptionPane.ERROR_MESSAGE);
		return;
	    }
            Tokenizer current=ClarkEditor.MEMORY.getTokenizer(oldName);

	    // checks if the tokenizer has sons
	    LinkedList sons = TokenizerCompiler.getSons(current, ClarkEditor.MEMORY);
	    if(sons.size() != 0) {
		String sonslist = "";
		for(int i=0; i< sons.size(); i++)
		    sonslist += ((Tokenizer)sons.get(i)).getName()+", ";
		// Drops the trailing ", " after the last name; the list holds at least one name here, so
		// the string is long enough.
		sonslist = sonslist.substring(0, sonslist.length()-2);

		// showConfirmDialog returns 0 for YES_OPTION; any other answer, including closing the box,
		// cancels the rename.
		if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, 
		    "\nTokenizer(s) :\n"+sonslist +"\n" + "use " + current.getName() + " for parent ! \n"
		    + "Do you want to rename the Tokenizer ?" , "Alert", JOptionPane.YES_NO_OPTION )!=0) {	
			    return;
		}
	    }

            String newName=null;
            boolean repeat=true;
            // Repeats until a usable name is given. Cancel or a blank name aborts with no change.
            // A one-character name, or one already in MEMORY, shows an error and asks again; the
            // old name itself counts as already in MEMORY.
            while (repeat)
            {
                repeat=false;
                ClarkDialog cd=new ClarkDialog(ClarkEditor.clarkFrame, "Rename Tokenizer");
                newName=cd.showDialog("Please enter a new name for the tokenizer :", oldName);
                if (newName==null)
		    return;

                newName=newName.trim();
                if (newName.length()==0)
		    return;

		if (newName.length() == 1)
		{
		    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
		     "Tokenizer name must have at least two letters.", "Error", JOptionPane.ERROR_MESSAGE);
		    repeat=true;
		}

                if (ClarkEditor.MEMORY.getTokenizer(newName)!=null)
                {
                    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Tokenizer "+newName+" already exists !", "Error", JOptionPane.ERROR_MESSAGE);
                    repeat=true;
                }
            }
            // The object and the MEMORY index change together; renameTokenizer takes the new name
            // first and the old one second.
            current.setTokenizerName(newName);
            ClarkEditor.MEMORY.renameTokenizer(newName, oldName);
            ClarkEditor.MEMORY.dumpTokenizers();
            model.setName(row, newName);
        }
        if (ae.getActionCommand().equals("Remove"))
        {
            // Rows that cannot be removed are overwritten with -1 in this array, so the later
            // loops skip them.
            int[] rows=table.getSelectedRows();
            if ((rows==null) || (rows.length==0)) return;
            Vector confirm=new Vector();
	    String protect = "";
	    String dependencyErrors = "";
	    for (int i=0; i<rows.length; i++)
            {
                String name=model.getName(rows[i]);
	    	if (name.equals(ClarkEditor.MEMORY.DEFAULT_TOKENIZER) 
		    || name.equals("Mixed")
		    || name.equals("MixedWord"))
	        {
		    rows[i]=-1;
		    protect += (protect.length()>0 ? ", ":"") + name;
		} else
		{
                    	Tokenizer tok=ClarkEditor.MEMORY.getTokenizer(name);
                    // Check if tokenizer is parent for other tokenizers and if so do not allow removal
                    	LinkedList sons = TokenizerCompiler.getSons(tok, ClarkEditor.MEMORY);
	  		// A tokenizer with children is refused; the message lists them quoted,
	  		// comma-separated, and ends with ";\n".
	  		if(sons.size() > 0)
	  	  	{ 
			    	String mes = "tokenizer '"+name + "' is needed for tokenizer(s): ";
				for (int j=0; j< sons.size(); j++)  mes += "'"+((Tokenizer)(sons.get(j))).getName()+
				        "'" + ((j<sons.size()-1)?", ":";\n");
				dependencyErrors += mes;
				rows[i] = -1;
			} 
			else confirm.add(name);
		}
            }
	      // Any dependency error cancels the whole removal, including rows that could have gone;
	      // protected names only raise a warning, and the rest proceed.
	      if (dependencyErrors.length()>0)
	      {
		JOptionPane.showMessageDialog(this, "The removal cannot be performed because of tokenizer\n"
						    +"hierarchical dependences:\n"+dependencyErrors,	"Error!", JOptionPane.ERROR_MESSAGE);
		return;
	      }
	      if (protect.length()>0)
	      {
		JOptionPane.showMessageDialog(this, "The removal of the following tokenizers in not permitted:\n"
						    +protect, "Warning", JOptionPane.WARNING_MESSAGE);
	      }
	      // Returns without asking for confirmation when every selected row was protected or
	      // refused.
	      boolean nonempty = false;
	      for (int q=0;q<rows.length;q++) 
		if (rows[q] != -1) { nonempty=true; break;}
	      if (!nonempty) return;

	    if (JOptionPane.showConfirmDialog(this, "Please, confirm the removal of the following tokenizer(s):\n"+
            confirm.toString(), "Confirm Removal", JOptionPane.YES_NO_OPTION)!=0) return;
            // Deletes from the last row backwards: getSelectedRows gives ascending indices, and
            // removing a row shifts every row after it.
            for (int i=rows.length-1; i>=0; i--)
            {
		if (rows[i]!=-1)
		{
                	String name=model.getName(rows[i]);
		ClarkEditor.MEMORY.removeTokenizer(name);
                	model.deleteRow(rows[i]);
		}
            }
            ClarkEditor.MEMORY.dumpTokenizers();
            return;
        }

        if (ae.getActionCommand().equals("Save Tokenizer"))
        {
            // test if the user selected a row in the tokenizer table
            int i =  table.getSelectedRow();
            // Only the presence of a selection is tested here; every selected row is then written
            // into one file.
            if(i == -1)
                return;

            ClarkFileChooser clarkFileChooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastTokenizerDirectory(), "Save to file", "Save", ClarkEditor.SYSINFO.getOutEncoding());
            int returnVal = clarkFileChooser.showDialog(ClarkEditor.clarkFrame, "Save to file");
            // The directory is remembered even when the user cancels.
            ClarkEditor.SYSINFO.updateLastTokenizerDirectory(clarkFileChooser.getCurrentDirectory().getAbsolutePath());

            if(returnVal != clarkFileChooser.APPROVE_OPTION)
                return;

            // The id of the chosen file filter selects the format passed to TokenizerIO.
            short type = ((DefaultFileFilter)clarkFileChooser.getFileFilter()).getId();
            File file = new File(clarkFileChooser.getSelectedFile().getAbsolutePath());

            boolean append = false;
            if(file.exists())
            {
                // Yes replaces the file, No appends and Cancel aborts; a new file is written with
                // append false.
                int confirm = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"File already exists.\n Press Yes to replace it or No to append!", "File exists", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if(confirm == JOptionPane.CANCEL_OPTION)
                    return;

                if(confirm == JOptionPane.NO_OPTION)
                    append = true;
            }

            try
            {
            	int rows[] = table.getSelectedRows();
            	Vector toks = new Vector();
            	
				for(i=0; i< rows.length; i++)
					toks.add(model.getName(rows[i]));
				
				TokenizerIO.dumpTokenizers(toks, type, clarkFileChooser.getSelectedFile().getAbsolutePath(), append);
            }

            catch(Exception e)
            {
                // Any failure here, not only an I/O one, is reported as a write error for that
                // path.
                JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There was an error while trying to write to\n" + clarkFileChooser.getSelectedFile().getAbsolutePath(), "I/O error", JOptionPane.ERROR_MESSAGE);
            }
        }

        if (ae.getActionCommand().equals("Load Tokenizer"))
        {
            ClarkFileChooser clarkFileChooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastTokenizerDirectory(), "Load from file", "Warning! If you load new Tokenizer, all unsaved tokenizers will be lost!", ClarkEditor.SYSINFO.getInEncoding());
            int returnVal = clarkFileChooser.showDialog(ClarkEditor.clarkFrame, "Load from file");
            ClarkEditor.SYSINFO.updateLastTokenizerDirectory(clarkFileChooser.getCurrentDirectory().getAbsolutePath());
            if(returnVal == clarkFileChooser.APPROVE_OPTION)
            {
                // As in Save, the chosen filter id decides how the file is read.
                short type = ((DefaultFileFilter)clarkFileChooser.getFileFilter()).getId();
                File file = new File(clarkFileChooser.getSelectedFile().getAbsolutePath());

                ClarkEditor.clarkFrame.setStatus("Loading Tokenizers from file: "+file.getName());
                // A file that does not exist ends the action with nothing loaded.
                if (!file.exists())
                    return;
                try
                {
                    // IOException has to be caught before Exception. Read failures and content
                    // errors get separate dialogs, and only the latter shows the error message.
                    TokenizerIO.loadTokenizer(type, clarkFileChooser.getSelectedFile().getAbsolutePath(), TokenizerEditor.this);
                }

                catch (IOException e)
                {
                    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There was an error while trying to open\n" + clarkFileChooser.getSelectedFile().getAbsolutePath(), "I/O error", JOptionPane.ERROR_MESSAGE);
                    ClarkEditor.clarkFrame.clearStatus();
                    return;
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There was an error while trying to read from\n" +
		    		clarkFileChooser.getSelectedFile().getAbsolutePath()+"\n"+e.getMessage(), "Syntax error", JOptionPane.ERROR_MESSAGE);
                    ClarkEditor.clarkFrame.clearStatus();
                    return;
                }
                ClarkEditor.clarkFrame.clearStatus();
                // update
                initTokenizers();
                model.fireTableDataChanged();
            }
            // Reached after a cancelled chooser as well as after a successful load.
            ClarkEditor.MEMORY.dumpTokenizers();
            return;
        }
        if (ae.getActionCommand().equals("Exit"))
        {
            // dispose ends the blocking show call; MEMORY is dumped on every exit, including the
            // window close button.
            dispose();
            ClarkEditor.MEMORY.dumpTokenizers();
            return;
        }
    }
}
