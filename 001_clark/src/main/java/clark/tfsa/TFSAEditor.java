/*
 * Presents a modal grammar manager over the shared TFSA manager: a three-column table lists each
 * grammar with its editable and compiled flags, and buttons and menus act on the selected rows.
 * Every button and menu item sends its label as the action command, and actionPerformed matches
 * these strings to create, edit, copy, rename, remove or compile grammars, import or export them
 * as text or compiled automata, or open one in the main XML editor. Most branches change the
 * manager, update or reload the table model, then write the manager's index with dumpTFSAIndex.
 * show must run before any command, because it builds the model, table, tab, menus and buttons
 * that actionPerformed and stateChanged read. Closing the window is turned into the Exit command,
 * so the index is written before disposal.
 */
package clark.tfsa;

import clark.choosers.DTDChooser;
import clark.common.ClarkDialog;
import clark.common.ClarkFileChooser;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.MenuCommandHandler;
import clark.fa.CharFDA;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.tfsa.tfsaio.ALoader;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// ======================================================================================================================
//
//  Klasa : TFSAEditor
//
// ======================================================================================================================
public class TFSAEditor extends JDialog implements ActionListener, WindowListener, ChangeListener {

	/**
	 * Table model of rows holding name, editable flag and compiled flag; created and filled in
	 * show, and refilled by initGrammars after imports.
	 */
	private TFSAEditorModel model;
	/**
	 * Taken once, when the dialog object is built, from the editor's shared memory; every grammar
	 * operation in this dialog goes through it.
	 */
	private TFSAIOManager man = ClarkEditor.MEMORY.getTFSAManager();
	private JTable table;
	private JTabbedPane tab ;
	private JPanel buttonsTop;
	private JMenu io;
	private JMenu comp;
	private JMenu xml;
	private JButton remove;


	// ----------------------------------------------------------------------------------------------------------------
	public TFSAEditor () {
		// Modal and owned by the main frame, so super.show in show blocks until dispose is called.
		super (ClarkEditor.clarkFrame, "Grammar Manager", true);
		// Clears the ALoader cache with argument true each time a dialog is built, before any
		// grammar is read here.
		ALoader.clearCache (true);
	}


	// ----------------------------------------------------------------------------------------------------------------
	public void stateChanged (ChangeEvent e)  {
		// Only one tab, index 0, is added in show, so this is true whenever a tab is selected;
		// then the top buttons and the I/O and XML menus show and the second Remove button hides,
		// and the reverse otherwise. The compiled-grammar menu is not toggled. pack resizes the
		// dialog to fit the changed visibility.
		boolean s = tab.getSelectedIndex()==0;
		buttonsTop.setVisible (s);
		io.setVisible (s);
		xml.setVisible (s);
		remove.setVisible (! s);
		pack ();
	}


	// ----------------------------------------------------------------------------------------------------------------
	public void windowClosed     (WindowEvent e)    {  }
	public void windowActivated  (WindowEvent e)    {  }
	public void windowDeactivated(WindowEvent e)    {  }
	public void windowDeiconified(WindowEvent e)    {  }
	public void windowIconified  (WindowEvent e)    {  }
	public void windowOpened     (WindowEvent e)    {  }
	/**
	 * show sets DO_NOTHING_ON_CLOSE, so the close box does nothing by itself; sending a synthetic
	 * Exit command writes the index and disposes the dialog exactly as the Exit button does.
	 */
	public void windowClosing    (WindowEvent e)    { actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "Exit")); }


	// ----------------------------------------------------------------------------------------------------------------
	public void initGrammars () {
		// Builds three parallel lists (name, editable, compiled), one entry per grammar, and hands
		// them to the model; the loops drain the lists they are given with removeFirst.
		LinkedList gr = man.getAllTFSANamesEditableSorted ();
		// merja samo konkretnite ...
		LinkedList[] lst = new LinkedList [3];
		lst [0] = new LinkedList ();
		lst [1] = new LinkedList ();
		lst [2] = new LinkedList ();
		// Editable grammars come first, with their compiled state asked of the manager. Example:
		// editable A, not compiled, and compiled-only B give names [A, B], editable [true, false],
		// compiled [false, true].
		while (gr.size () > 0) {
			String name = (String) gr.removeFirst ();
			lst [0].add (name);
			lst [1].add (new Boolean (true));
			lst [2].add (new Boolean (man.isCompiled (name)));
		}
		// Compiled-only grammars follow, always marked not editable and compiled.
		gr = man.getAllTFSANamesCompiledSorted ();
		while (gr.size () > 0) {
			String name = (String) gr.removeFirst ();
			lst [0].add (name);
			lst [1].add (new Boolean (false));
			lst [2].add (new Boolean (true));
		}
		// Replaces all table data, so calling this again after an import reloads the whole list.
		model.setData (lst);
		// --------------------------------------------------------------------------------------------------------------
	}


	// ----------------------------------------------------------------------------------------------------------------
	/**
	 *  Metoda ja prezentira forma- dijalogot
	 */
	public void show () {
		// --------------------------------------------------------------------------------------------------------------
		//
		// 1. Management na glavniot dijalog
		//
		addWindowListener (this);
		// Closing is left to windowClosing, which routes it through the Exit branch.
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		// The model must be created and filled before the JTable is built on it.
		model = new TFSAEditorModel ();
		initGrammars ();
		table = new JTable (model);
		// Minimum widths keep the name column wide (300) and the two flag columns at 100 each.
		table.getColumnModel().getColumn (0).setMinWidth( 300 );
		table.getColumnModel().getColumn (1).setMinWidth( 100 );
		table.getColumnModel().getColumn (2).setMinWidth( 100 );
		JPanel top = new JPanel ();

		// The table scrolls inside a 500 by 300 preferred area.
		JScrollPane sp= new JScrollPane (table);
		sp.setPreferredSize (new Dimension (500,300));
		top.add (sp);
		// --------------------------------------------------------------------------------------------------------------
		//
		// 2. Management na kontrolniot panel
		//
		JPanel bottomp = new JPanel ();
		// A vertical box puts the button row above the panel holding the menu bar and the lower
		// buttons.
		bottomp.setLayout (new BoxLayout (bottomp, BoxLayout.Y_AXIS));
		// Kept in a field so stateChanged can hide it; its buttons set no explicit action command,
		// so Swing uses each label, and these labels are the exact strings actionPerformed
		// compares.
		buttonsTop = new JPanel ();
		bottomp.add (buttonsTop);
		JButton b = new JButton ("New");
		b.addActionListener (this);
		buttonsTop.add (b);
		b = new JButton ("Edit");
		b.addActionListener (this);
		buttonsTop.add (b);
		b = new JButton ("Remove");
		b.addActionListener (this);
		buttonsTop.add (b);
		b = new JButton ("Rename");
		b.addActionListener (this);
		buttonsTop.add (b);
		b = new JButton ("Copy");
		b.addActionListener (this);
		buttonsTop.add (b);
		b = new JButton ("Compile");
		b.addActionListener (this);
		buttonsTop.add (b);

		JPanel p = new JPanel ();
		bottomp.add (p);


		// The menu bar is placed inside the bottom panel, not set as the dialog's menu bar.
		JMenuBar bar = new JMenuBar ();
		comp = new JMenu ("Compiled Grammar");
		// The label, spelled exactly as here, is also the command string tested in
		// actionPerformed, so both must change together.
		JMenuItem t = new JMenuItem ("Load compiled grammar form file");
		t.addActionListener (this);
		comp.add (t);
		t = new JMenuItem ("Save compiled grammar to file");
		t.addActionListener (this);
		comp.add (t);
		bar.add (comp);

		p.add (bar);
		// Kept in a field so stateChanged can hide it along with the XML menu.
		io = new JMenu ("File I/O");
		t = new JMenuItem ("Load grammar from file");
		t.addActionListener (this);
		io.add (t);

		t = new JMenuItem ("Save grammar to file");
		t.addActionListener (this);
		io.add (t);
		bar.add (io);

		xml = new JMenu ("XML editor");
		t = new JMenuItem ("Load current document as grammar");
		t.addActionListener (this);
		xml.add (t);

		t = new JMenuItem ("Edit grammar in editor");
		t.addActionListener (this);
		xml.add (t);
		bar.add (xml);

		// This second Remove button sends the same command as the top one, so both reach the same
		// branch; it stays hidden until stateChanged finds no first tab selected.
		remove = new JButton ("Remove");
		remove.addActionListener (this);
		p.add (remove);
		remove.setVisible (false);

		b = new JButton ("Apply");
		b.addActionListener (this);
		p.add (b);

		// As the default button, Exit also fires when Enter is pressed in the dialog.
		b = new JButton ("Exit");
		getRootPane().setDefaultButton (b);
		b.addActionListener (this);
		p.add (b);
		// --------------------------------------------------------------------------------------------------------------
		//
		// 3. Management na tab-ot
		//
		tab = new JTabbedPane ();
		// The listener is added before addTab, and adding the first tab selects it, which fires
		// stateChanged; buttonsTop, io, xml and remove must already exist at this point.
		tab.addChangeListener (this);
		tab.addTab ("Grammars", top);
		getContentPane().setLayout (new BorderLayout());
		// The string-first add form places the tab in the centre and the controls below it.
		getContentPane().add ("Center", tab);
		getContentPane().add ("South" , bottomp);
		// --------------------------------------------------------------------------------------------------------------
		pack ();
		// Centres the packed dialog over the main frame.
		setLocationRelativeTo (ClarkEditor.clarkFrame);
		// --------------------------------------------------------------------------------------------------------------
		super.show ();
		// --------------------------------------------------------------------------------------------------------------
	}


	// ----------------------------------------------------------------------------------------------------------------
	public void actionPerformed (ActionEvent e) {
		// Filled only by the multi-row commands: Compile, Remove and Save grammar to file.
		int[] rows;
		// The first selected row, or -1 with no selection; most row-based branches return at once
		// on -1.
		int row = table.getSelectedRow ();
		// ------------------------------------------------------------------------------------------------------------
		//
		// Explicitno editiranje
		//
		if (e.getActionCommand ().equals ("Edit")) {
			// Editing is allowed only for editable rows; compiled-only rows get an information
			// message instead.
			if (row == -1) { return; }
			if (model.isEditable (row)) {
				String name = model.getName (row);
				TripleFSAManager trim = null;
				try {
					// Opens the grammar editor dialog for an existing name; the third argument is
					// false here and true in New. Constructor failures are reported, and nothing
					// changes.
					trim = new TripleFSAManager (this, name, false);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog (this, "Error in opening grammar "+name+"!\n"+ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				trim.show ();   // refresiranje srtanica
				// After the editor dialog returns, the row's compiled flag is refreshed from the
				// manager and the index is written.
				model.setCompiled (row, man.isCompiled (name));
				man.dumpTFSAIndex (); // zapisi indekes vo fajl
			} else {
				JOptionPane.showMessageDialog (this, "The grammar from the selection cannot be Edit.","Edit",JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Editiranje baziran na kopiranje
		//
		else if (e.getActionCommand ().equals ("Copy")) {
			if (row == -1) { return; }
			if (model.isEditable (row)) {
				String name = model.getName (row);
				// Cancel (null) or an empty answer aborts; the name is trimmed before the clash
				// check.
				String newname = new ClarkDialog (this, null).showDialog ("Enter the name of the new grammar :");
				if (newname == null) { return; }
				if (newname.length () == 0) { return; }
				newname = newname.trim ();
				// Re-prompts, prefilled with the rejected name, until the name is not among the
				// manager's names; cancel or a blank answer ends the command with nothing copied.
				while (man.getTFSANames ().indexOf (newname) != -1) {
					newname = new ClarkDialog (this, "Grammar Name Already In Use!").showDialog ("Please enter a new name for the grammar :", newname);
					if (newname == null) { return; }
					if (newname.trim ().length () == 0) { return; }
					newname = newname.trim ();
				}
				// Codes 1 and 2, grammar load or save failures, return without a table row. Codes
				// 3 and 4, automaton failures, show an error but fall through, so the copy still
				// gets a row. Any other value also falls through.
				switch (man.copyRecord (name, newname)) {
					case 1: JOptionPane.showMessageDialog (this, "The system cannot load the grammar from an internal file!", "Error opening grammar "+name, JOptionPane.ERROR_MESSAGE); return;
					case 2: JOptionPane.showMessageDialog (this, "The system cannot save the grammar in an internal file!"   , "Error saving grammar "+name, JOptionPane.ERROR_MESSAGE); return;
					case 3: JOptionPane.showMessageDialog (this, "The system cannot load the grammar automat from an internal file!"       , "Error loading the automation of grammar "+name, JOptionPane.ERROR_MESSAGE); break;
					case 4: JOptionPane.showMessageDialog (this, "The system cannot save the grammar automat in an internal file!"         , "Error saving the automation of grammar "+name, JOptionPane.ERROR_MESSAGE); break;
					case 0: break;
				}
				// The new row's flags are asked of the manager rather than copied from the source
				// row.
				model.addRow (newname, man.isEditable (newname), man.isCompiled (newname));
				man.dumpTFSAIndex (); // zapisi indekes vo fajl
			} else {
				JOptionPane.showMessageDialog (this, "The grammar from the selection cannot be Copy.","Copy",JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Kreiranje nova gramatika
		//
		else if (e.getActionCommand ().equals ("New")) {
			// Same naming rules as Copy: null or empty aborts, and clashing names are asked for
			// again.
			String newname = new ClarkDialog (this, null).showDialog ("Enter the name of the new grammar :");
			if (newname == null) { return; }
			if (newname.length () == 0) { return; }
			newname = newname.trim ();
			while (man.getTFSANames ().indexOf (newname) != -1) {
				newname = new ClarkDialog (this, "Grammar Name Already In Use!").showDialog ("Please enter a new name for the grammar :", newname);
				if (newname == null) { return; }
				if (newname.trim ().length () == 0) { return; }
				newname = newname.trim ();
			}
			TripleFSAManager trim = null;
			try {
				// Opens the grammar editor dialog for a new name; construction errors abort with a
				// message.
				trim = new TripleFSAManager (this, newname, true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog (this, "The system cannot create the grammar "+newname+" !\n"+ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			trim.show ();
			// A row is added only if the grammar is registered with the manager once the editor
			// dialog closes, so an editor closed without creating it leaves the table unchanged.
			if (man.getTFSANames ().indexOf (newname) != -1) {
				model.addRow (newname, man.isEditable (newname), man.isCompiled (newname));
			}
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Kompajliranje na selektiranite gramatiki
		//
		else if (e.getActionCommand ().equals ("Compile")) {
			if (row == -1) { return; }
			rows = table.getSelectedRows ();
			// filterAllNotEditable drops rows that are not editable and returns null when the user
			// declines or nothing is left, which ends the command.
			if ((rows = filterAllNotEditable (rows, "compiled")) == null) { return; }
			StringBuffer stb = new StringBuffer ();
			for (int i=0;i<rows.length;i++) {
				row = rows [i];
				String name = model.getName (row);
				// A fresh holder per grammar keeps one grammar's parsed data and variables from
				// reaching the next.
				GrammarHolder holder = new GrammarHolder ();
				stb.append ("\nGrammar: "+name+"\n");
				if (!model.isEditable (row)) {
					stb.append ("Grammar compiled successfully!\n");
				} else {
					// ------------------------------------------------------------------------------------------------------
					//
					// Loadiranje
					//
					try {
						ClarkEditor.clarkFrame.setStatus ("Loading Grammar: "+name);
						// The stored grammar document is parsed into holder.data and holder.vars;
						// on failure the message is added to the report and the loop moves to the
						// next grammar without compiling.
						TFSAIO.loadTFSAData (ClarkEditor.MEMORY.tfsaManager.loadTFSAData (name).getDocumentElement (), holder);
					} catch (Exception ex) {
						stb.append ("Unable to load grammar from system database!\n"+ex.getMessage ()+"\n");
						continue;
					}
					// ------------------------------------------------------------------------------------------------------
					//
					// Kompajliranje
					//
					ClarkEditor.clarkFrame.setStatus ("Compiling Grammar: "+name);
					try {
						// The direction flag passed is the negation of the grammar's
						// reverse-direction setting; the automata are saved first, and the model
						// and manager are marked compiled only after the save returns.
						CharFDA[] fdas = BuildTFSA.createFDA (name, !ClarkEditor.MEMORY.tfsaManager.isReverseDirection (name), holder.data, holder.vars);
						stb.append ("Grammar compiled successfully!\n");
						man.saveTFSAAutomat (name, fdas);
						model.setCompiled (row, true);
						man.setCompiled (name, true);
					} catch (Exception ex) {
						// A compile error is added to the report; the grammar's compiled flags
						// stay as they were.
						stb.append ("Error during compiling :\n"+ex.getMessage ()+"\n");
					}
					ClarkEditor.clarkFrame.clearStatus ();
				}
			}
			// All results are shown together in one dialog after the loop, then the index is
			// written once.
			DialogUtils.showResultDialog (this, "Compile Results", stb.toString ());
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Rename na selektiranata gramatika
		//
		else if (e.getActionCommand ().equals ("Rename")) {
			if (row == -1) { return; }
			final String name = model.getName (row);
			String newname;
			// The prompt is prefilled with the current name; since that name is already in the
			// manager's list, accepting it unchanged is reported as already existing.
			newname = new ClarkDialog (this, "Rename Grammar").showDialog ("Enter the new name of the  grammar :", name);
			if (newname == null) { return; }
			if (newname.trim ().length () == 0) { return; }
			newname = newname.trim ();
			// Each clash shows an error and a fresh, empty prompt; cancel or blank aborts with
			// nothing renamed.
			while (man.getTFSANames ().indexOf (newname) != -1) {
				JOptionPane.showMessageDialog (ClarkEditor.clarkFrame, "Grammar "+newname+" already exists !", "Error", JOptionPane.ERROR_MESSAGE);
				newname = new ClarkDialog (this, "Rename Grammar").showDialog ("Enter the new name of the  grammar :");
				if (newname == null) { return; }
				if (newname.trim ().length () == 0) { return; }
				newname = newname.trim ();
			}
			// The manager takes the new name first and the old name second; the model call below
			// takes the name before the row.
			man.rename (newname, name);
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
			model.setName (newname, row);
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Remove na selektiranata gramatika
		//
		if (e.getActionCommand ().equals ("Remove")) {
			if (row == -1) { return; }
			JTable table = this.table;
			TFSAEditorModel model = this.model;
			rows = table.getSelectedRows ();
			// With one row selected, that row is the same as row, so its name is confirmed and
			// removed from both the manager and the model.
			if (rows.length == 1) {
				String name = model.getName (row);
				if (JOptionPane.showConfirmDialog (this, "Are you sure you want to remove grammar "+name, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					man.removeRecord (name);
					model.deleteRow (row);
				}
			} else {
				if (JOptionPane.showConfirmDialog (this, "Are you sure you want to remove the selected grammars?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// Several rows are removed by the model, which is given the manager for the
					// records.
					model.deleteMultiple (rows,man);
				}
			}
			// The index is written whether or not the user confirmed the removal.
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// 1. Zatvori go dijalogot
		// 2. Zapisi go indeksheto na grammatiki
		//
		else if (e.getActionCommand ().equals ("Exit")) {
			// The index is written before dispose, which ends the modal show call.
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
			dispose ();
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Apply
		// 1. Zatvori go dijalogot i otvori go query dijalogot
		//
		else if (e.getActionCommand ().equals ("Apply")) {
			// The dialog is disposed before the query dialog opens, so the two are never shown
			// together.
			man.dumpTFSAIndex (); // zapisi indekes vo fajl
			dispose ();
			new TFSAQueryDialog () .show ();
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		//
		//  Karticka - IO
		//
		//
		// ------------------------------------------------------------------------------------------------------------
		//
		// Zapisi ja gramatikata vo tekstualna forma
		//
		else if (e.getActionCommand ().equals ("Save grammar to file")) {
			if (row == -1) { return; }
			rows = table.getSelectedRows ();
			// Only editable grammars can be written as text; a declined or emptied selection ends
			// the command.
			if ((rows = filterAllNotEditable (rows, "Save")) == null) { return; }
			// The last grammar directory and the output encoding come from system settings.
			ClarkFileChooser cfc = new ClarkFileChooser (ClarkEditor.SYSINFO.getLastFSADirectory (), "Save to file", "Save", ClarkEditor.SYSINFO.getOutEncoding ());
			// The stored directory is updated from the chooser's starting directory, before the
			// user picks a file.
			ClarkEditor.SYSINFO.updateLastFSADirectory (cfc.getCurrentDirectory ().getAbsolutePath ());
			int fileDialogResult = cfc.showDialog (this,"Save to file");
			if (fileDialogResult == ClarkFileChooser.APPROVE_OPTION) {
				// The output format is the id of the selected file filter, which must be a
				// DefaultFileFilter.
				short format = ((DefaultFileFilter)cfc.getFileFilter ()).getId ();
				File ff = new File (cfc.getSelectedFile ().getAbsolutePath ());
				// Writing goes ahead unless the answer is NO_OPTION, so closing the overwrite
				// prompt without answering also overwrites.
				if (!ff.exists () || JOptionPane.showConfirmDialog (this, "File already exists.\n Overwrite the file?", "File exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.NO_OPTION) {
					String[] s = null;
					s = new String [rows.length];
					for (int i=0;i<rows.length;i++) {
						s [i] = model.getName (rows [i]);
					}
					// The names of all selected rows are written to one file, and the text that
					// dumpTFSA returns is shown as the result.
					DialogUtils.showResultDialog (this, "Save", TFSAPrinter.dumpTFSA (cfc.getSelectedFile ().getAbsolutePath (), format, s, man));
				}
			}
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		//  Spremi gramatika od dokument vo editor
		//
		//
		else if (e.getActionCommand ().equals ("Load current document as grammar")) {
			// Needs an open current document in the main editor; otherwise nothing happens.
			if (!MenuCommandHandler.ensureHasCurrent ()) { return; }
			Document doc = ClarkEditor.MEMORY.getDocument (ClarkEditor.MEMORY.getCurrent ());
			short loadMode;
			boolean[] ref = new boolean [1];
			ref [0] = false;
			// chooseMode returns 0 on cancel; otherwise it gives the overwrite mode (1 to 3) and
			// sets ref[0] when compiling was ticked.
			if ((loadMode = chooseMode (ref)) == 0) { return; }
			TFSALoader.loadTFSA (doc.getDocumentElement (), man, this, loadMode, ref [0]);
			// The table is rebuilt from the manager because loading may add or replace any number
			// of grammars.
			initGrammars ();
			man.dumpTFSAIndex ();
			ClarkEditor.clarkFrame.clearStatus ();
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		// Edit ne pak samo vo textot
		//
		else if (e.getActionCommand ().equals ("Edit grammar in editor")) {
			// Unlike the other row commands, a missing selection here shows a warning.
			if (row == -1) {
				JOptionPane.showMessageDialog (this, "Select grammar first." , "", JOptionPane.WARNING_MESSAGE);
				return;
			} else if (!model.isEditable (row)) {
				JOptionPane.showMessageDialog (this, "The grammar from the selection cannot be edited in Editor.", "Edit", JOptionPane.INFORMATION_MESSAGE);
			} else {
				String name = model.getName (row);
				// A null document means the stored grammar could not be read; nothing else is
				// done.
				Document doc = man.loadTFSAData (name);
				if (doc == null) {
					JOptionPane.showMessageDialog (this, "The system cannot load the grammar "+name+" from an internal file!", "Error", JOptionPane.ERROR_MESSAGE); return;
				}
				// The document's first child is appended under a new Grammars element, which then
				// becomes the document's child, matching the Grammars doctype set below.
				Element e2 = doc.createElement ("Grammars");
				e2.appendChild (doc.getFirstChild ());
				doc.appendChild (e2);
				// The manager dialog is disposed here, so every later exit from this branch leaves
				// it closed.
				this.dispose ();
				// ---------------------------------------------------------------------------------------------------------------------
				String dtdname = null;
				String dtdfile = "grammars.dtd";
				// A grammars DTD already held in memory is reused; otherwise it is compiled from
				// the resources path below.
				if (ClarkEditor.MEMORY.hasDTD (dtdfile)) {
					dtdname = dtdfile;
				}
				// ---------------------------------------------------------------------------------------------------------------------
				ClarkEditor clarkFrame = ClarkEditor.clarkFrame;
				if (dtdname == null) {
					Cursor c = ClarkEditor.clarkFrame.getCursor ();
					try {
						clarkFrame.setStatus ("Compiling DTD");
						clarkFrame.setCurrentCursor (Cursor.WAIT_CURSOR);
						clarkFrame.setCursor (new Cursor (ClarkEditor.clarkFrame.getCursor ().getType ()));
						// The DTD is loaded from its resource path but then referred to by the
						// short name grammars.dtd.
						dtdfile = "resources/dtds/grammar_dtd/grammars.dtd";
						Loader.loadDTD (dtdfile, (short)0);
						dtdfile = "grammars.dtd";
						JOptionPane.showMessageDialog (clarkFrame, "Grammars.dtd compilation successful!");
						dtdname = dtdfile;
						clarkFrame.setCursor (c);
						clarkFrame.setCurrentCursor (c.getType ());
					} catch (Exception ex) {
						// On failure dtdname stays null, so the user is asked to choose a DTD
						// instead; the saved cursor is restored on both paths.
						JOptionPane.showMessageDialog (clarkFrame, "Grammars.dtd compilation error!\n"+ex.getMessage ());
						clarkFrame.setCursor (c);
						clarkFrame.setCurrentCursor (c.getType ());
						clarkFrame.clearStatus ();
					}
					clarkFrame.clearStatus ();
				}
				// ==============================================================================================================
				//
				//  xml edit
				//
				// ==============================================================================================================
				String dtd = dtdname;
				if (dtd == null) {
					dtd = (new DTDChooser ("Choose a DTD for the grammar document")).showDialog ();
				}
				// Cancelling the DTD choice ends the command, with the dialog already closed and
				// no document inserted.
				if (dtd == null) { return; }
				// ==============================================================================================================
				Long doc_id = ClarkEditor.MEMORY.insertDocument (doc, dtd, "grammar", "Grammar - "+name);
				// ==============================================================================================================
				ClarkEditor.FRAME_ADAPTER.needsValidation = false;
				ClarkEditor.clarkFrame.showDocument (doc_id);
				ClarkEditor.clarkFrame.setEnabled (true);
				// ---------------------------------------------------------------------------------------------------------------------
				//
				//   postavi go doctype-ot
				//
				// ---------------------------------------------------------------------------------------------------------------------
				Long n = ClarkEditor.MEMORY.getCurrent ();
				ClarkEditor.MEMORY.setDoctype (n, "Grammars");
				ClarkEditor.FRAME_ADAPTER.needsValidation = true;
				man.dumpTFSAIndex ();
			}

		}
		// ----------------------------------------------------------------------------------------------------------------
		//
		//  Load od fajl
		//
		//
		else if (e.getActionCommand().equals("Load grammar from file")) {
			// Reading uses the input encoding, while saving uses the output encoding.
			ClarkFileChooser cfc = new ClarkFileChooser (ClarkEditor.SYSINFO.getLastFSADirectory (), "Load from file", "Load", ClarkEditor.SYSINFO.getInEncoding ());
			int fileDialogResult = cfc.showDialog (this, "Load from file");
			// Here the stored directory is updated after the user has picked a file, so it
			// reflects the chooser's final directory.
			ClarkEditor.SYSINFO.updateLastFSADirectory (cfc.getCurrentDirectory ().getAbsolutePath ());
			if (fileDialogResult != ClarkFileChooser.APPROVE_OPTION) { return; }
			short format = ((DefaultFileFilter)cfc.getFileFilter ()).getId ();
			File ff = new File (cfc.getSelectedFile ().getAbsolutePath ());
			ClarkEditor.clarkFrame.setStatus ("Loading Grammars from file: "+ff.getName ());
			if (!ff.exists ()) { return; }
			Document doc;
			try {
				String dtdname = null;
				String dtdfile = "grammars.dtd";
				// The grammars DTD is passed only if it is already in memory; otherwise null is
				// passed.
				if (ClarkEditor.MEMORY.hasDTD (dtdfile)) { dtdname = dtdfile; }
				doc = Loader.loadDocumentAux (cfc.getSelectedFile ().getAbsolutePath (), dtdname, format, true);
				short loadMode;
				boolean[] ref = new boolean [1];
				ref [0] = false;
				// Cancelling the mode choice returns from inside the try, after the file has been
				// parsed but before anything is imported.
				if ((loadMode = chooseMode (ref)) == 0) { return; }
				TFSALoader.loadTFSA (doc.getDocumentElement (), man, this, loadMode, ref [0]);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog (this, "There was an error while trying to open\n"+cfc.getSelectedFile ().getAbsolutePath (), "I/O error", JOptionPane.ERROR_MESSAGE);
				ClarkEditor.clarkFrame.clearStatus ();
				return;
			} catch (Exception ex) {
				JOptionPane.showMessageDialog (this, "There was an error while trying to read from\n"+cfc.getSelectedFile ().getAbsolutePath ()+"\n"+ex.getMessage (), "Syntax error", JOptionPane.ERROR_MESSAGE);
				ClarkEditor.clarkFrame.clearStatus ();
				return;
			}
			initGrammars ();
			man.dumpTFSAIndex ();
			ClarkEditor.clarkFrame.clearStatus ();
			return;
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		//
		//
		// Compiled automat
		//
		//
		//
		// ------------------------------------------------------------------------------------------------------------
		//
		//  Save
		//
		//
		else if (e.getActionCommand ().equals ("Save compiled grammar to file")) {
			// Works on the first selected row only and does not check editability, so
			// compiled-only grammars can be exported too.
			if (row == -1) { return; }
			ClarkFileChooser cfc = new ClarkFileChooser (ClarkEditor.SYSINFO.getLastFSADirectory (), "Save to file", "Save compiled grammar");
			ClarkEditor.SYSINFO.updateLastFSADirectory (cfc.getCurrentDirectory ().getAbsolutePath ());
			int fileDialogResult = cfc.showDialog (this,"Save to file");
			if (fileDialogResult != ClarkFileChooser.APPROVE_OPTION) { return; }
			File ff = new File (cfc.getSelectedFile ().getAbsolutePath ());
			// Here only an explicit No cancels; closing the prompt proceeds with the overwrite.
			if (ff.exists () && JOptionPane.showConfirmDialog (this, "File already exists.\n Overwrite the file?", "File exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
				return;
			}
			final String name = model.getName (row);
			// The automata are read by name; null ends the command with no message.
			CharFDA[] fda = ALoader.loadFAS (name);
			if (fda == null)
				return;
			// The automata are turned into XML text together with the grammar's reverse-direction
			// flag and its name.
			String xml = TFSAAutomatPrinter.printAutomat (fda, man.isReverseDirection (name), name);
			// ==========================================================================================================
			// Da go snimi vo xml fajlot ...
			try {
				// The XML is exported through a PrintStream on the chosen file; any failure shows
				// the error, and no success message is shown.
				FileOutputStream fos = new FileOutputStream (ff.getAbsolutePath ());
				PrintStream out = new PrintStream (fos);
				DOMPrinter.export (out, xml, (short)3, null);
				out.close ();
				fos.close ();
			} catch (Exception exx) {
				JOptionPane.showMessageDialog (this, "There was an error while saving in file\n"+cfc.getSelectedFile ().getAbsolutePath ()+"\n"+exx.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			JOptionPane.showMessageDialog (this, "Grammar is saved to file!", "Success", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// ------------------------------------------------------------------------------------------------------------
		//
		//  Load od fajl
		//
		//
		else if (e.getActionCommand ().equals ("Load compiled grammar form file")) {
			// Uses the chooser constructor without an encoding argument, as in the compiled save.
			ClarkFileChooser cfc = new ClarkFileChooser (ClarkEditor.SYSINFO.getLastFSADirectory (), "Load from file", "Load");
			int fileDialogResult = cfc.showDialog (this, "Load from file");
			ClarkEditor.SYSINFO.updateLastFSADirectory (cfc.getCurrentDirectory ().getAbsolutePath ());
			if (fileDialogResult != ClarkFileChooser.APPROVE_OPTION) { return; }
			File ff = new File (cfc.getSelectedFile ().getAbsolutePath ());
			ClarkEditor.clarkFrame.setStatus ("Loading Grammars from file: "+ff.getName ());
			if (!ff.exists ()) { return; }
			TFSAAutomatLoader tal = new TFSAAutomatLoader ();
			// The loader adds the automata to the manager and reports to this dialog; the table is
			// then rebuilt and the index written.
			tal.loadFromFile (cfc.getSelectedFile ().getAbsolutePath (), man, this);
			initGrammars ();
			man.dumpTFSAIndex ();
			ClarkEditor.clarkFrame.clearStatus ();
			return;
		}
	}


	// ----------------------------------------------------------------------------------------------------------------
	/**
	 *  Pomoshna metoda vo koja od selekcijata eliminirame grammatiki bez konkretna forma bazirana na broj na redici
	 */
	private int[] filterAllNotEditable (int[] rows, String op) {
		// The names of non-editable rows are gathered into a message, and the indices of editable
		// rows into temp.
		StringBuffer stb = new StringBuffer ();
		LinkedList temp = new LinkedList ();
		for (int i=0;i<rows.length;i++) {
			if (!model.isEditable (rows [i])) {
				stb.append (model.getName (rows [i])+"\n");
			} else {
				temp.add (new Integer (rows [i]));
			}
		}
		// With nothing rejected, the original array is returned unchanged and no question is
		// asked.
		if (stb.length () != 0) {
			stb.append ("The following grammars from the selection cannot be "+op+"."+
				"Do you want to proceed with the rest from the selection.");
			// Yes keeps only the editable rows, and No or closing returns null. Example: rows [0,
			// 2, 5] with row 2 not editable list that row's name, and Yes returns [0, 5].
			if (JOptionPane.showConfirmDialog (ClarkEditor.clarkFrame,stb,"Info", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// If every selected row was rejected, null is returned even after Yes, so the
				// caller stops.
				if (temp.size () == 0) {
					return null;
				}
				rows = new int [temp.size ()];
				for (int i=0;i<temp.size ();i++) {
					Integer t = (Integer) temp.get (i);
					rows [i] = t.intValue ();
				}
			} else {
				return null;
			}
		}
		return rows;
	}


	// ----------------------------------------------------------------------------------------------------------------
	private short chooseMode (boolean[] ref) {
		// Builds a five-row grid holding the three mode buttons and the compile check box; the
		// ButtonGroup keeps exactly one mode selected, with Overwrite all as the default.
		JPanel pan = new JPanel (new GridLayout (5,1));
		JRadioButton[] b = new JRadioButton [3];
		b [0] = new JRadioButton ("Overwrite all", true);
		b [1] = new JRadioButton ("Don't overwrite all", false);
		b [2] = new JRadioButton ("Ask for each", false);
		ButtonGroup m = new ButtonGroup ();
		m.add (b [0]);
		m.add (b [1]);
		m.add (b [2]);
		JCheckBox jc = new JCheckBox ("Compile grammar");
		pan.add (b [0]);
		pan.add (b [1]);
		pan.add (b [2]);
		pan.add (jc);

		JPanel bottomp = new JPanel ();
		JButton b2 = new JButton ("Ok");
		b2.setActionCommand ("Ok_Load");
		b2.addActionListener (this);
		bottomp.add (b2);
		b2 = new JButton ("Cancel");
		b2.setActionCommand ("Cancel_Load");
		b2.addActionListener (this);
		bottomp.add (b2);

		// The option pane shows the panel with its own Ok and Cancel options; getValue gives back
		// the chosen option string.
		JOptionPane op = new JOptionPane (pan);
		op.setOptions (new String[]{"Ok","Cancel"});
		op.createDialog (this, "Loading option").show ();
		String answ;
		answ = ((String)op.getValue ());
		// zatvoren dijalog dava null
		if (!"Ok".equals (answ))
			return 0;
		// ref[0] is only ever set to true here; callers set it to false before the call.
		if (jc.isSelected ()) {
			ref[0] = true;
		}
		// Modes: 1 overwrite all, 2 don't overwrite, 3 ask for each grammar; 0 above means
		// cancelled.
		if (b [0].isSelected ())
			return 1;
		if (b [1].isSelected ())
			return 2;
		return 3;
	}


}
