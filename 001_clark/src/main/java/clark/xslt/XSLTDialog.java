package clark.xslt;

import clark.choosers.DTDChooser;
import clark.common.ClarkDialog;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.MenuCommandHandler;
import clark.events.ClarkEvent;
import clark.internalFiles.FileManager;
import clark.memory.DOMInfo;
import clark.memory.Memory;
import clark.newDOM.ClarkDOMException;
import clark.w3c.dom.Document;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Graphic Interface for the <code>XSLTManager</code> class.
 */
public class XSLTDialog extends JDialog implements ActionListener {

/***************************MEMBERS***************************/

	/** Manager used. */
	private XSLTManager manager = new XSLTManager( );

	/** Transformation names list. */
	private JList list = new JList( manager.getXSLTNames( ) );

/****************************METHODS*********************************/

	/**
	 * The constructor
	 */
	public XSLTDialog( ) {
		// Modal, so the caller blocks until the dialog is disposed.
		super( ClarkEditor.clarkFrame, "XSLT Manager", true );
		JPanel cont = new JPanel( new BorderLayout( ) );

		// put the names jlist
		JScrollPane scroll = new JScrollPane( list );
		cont.add( scroll, BorderLayout.CENTER );

		// Eight rows hold six buttons plus two empty labels as spacers around Apply.
		JPanel buttP = new JPanel( new GridLayout( 8, 1, 3, 3 ) );

		JButton tmp = new JButton( "Add New" );
		tmp.addActionListener( this );
		buttP.add( tmp );

		tmp = new JButton( "Add Current" );
		tmp.addActionListener( this );
		buttP.add( tmp );

		tmp = new JButton( "Remove" );
		tmp.addActionListener( this );
		buttP.add( tmp );

		tmp = new JButton( "Open In Editor" );
		tmp.addActionListener( this );
		buttP.add( tmp );

		buttP.add( new JLabel( "" ) );

		tmp = new JButton( "Apply" );
		this.getRootPane( ).setDefaultButton( tmp );
		tmp.addActionListener( this );
		buttP.add( tmp );

		buttP.add( new JLabel( "" ) );

		tmp = new JButton( "Close" );
		tmp.addActionListener( this );
		buttP.add( tmp );

		// to make the panel really centered ( otherwise it takes the full height)
		JPanel pp = new JPanel( );
		pp.add( buttP );
		cont.add( pp, BorderLayout.EAST );

		this.getContentPane( ).add( cont );

		this.pack( );
		// Fixed size set after pack overrides the packed size.
		this.setSize( 350, 270 );
		this.setLocationRelativeTo( this.getOwner( ) );
	}

	/**
	 * Implement this method
	 */
	public void actionPerformed( ActionEvent ext ) {
		String cmd = ext.getActionCommand( );
		if( cmd.equals( "Close" ) ) {
			dispose( );
			return;
		}

		// checkCurrent runs first so only a valid XSLT document is offered for naming; when it
		// fails nothing else in this method matches the command.
		if( ( cmd.equals( "Add Current" ) ) && ( checkCurrent( ) ) ) {
			ClarkDialog cd = new ClarkDialog( this, "Transformation Name?" );

			// the name of the transformation
			String name = "";
			// Loops until a free name or an accepted overwrite; an empty or blank name re-prompts,
			// and null (dialog cancelled) aborts.
			while( true ) {
				name = cd.showDialog( "Please enter a name for the XSLT:", name );
				if( name == null ) return;
				if( name.trim( ).length( ) == 0 ) continue;

				// test it !!
				boolean ex = manager.hasXSLT( name );

				// cool ! Then break out of this..
				if( !ex ) break;

				int opt = JOptionPane.showConfirmDialog( this, "This name '" + name + "' is already in use.\n" +
					"Do you want to overwrite the transformation?", "Confirm Overwriting!", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
				// try over
				if( opt == JOptionPane.YES_OPTION ) break;

				// NO asks again with the same name prefilled; only CANCEL leaves without saving.
				if( opt == JOptionPane.CANCEL_OPTION ) return;
			} // while

			// add this xslt to the manager
			Document d = ClarkEditor.MEMORY.getDocument( ClarkEditor.MEMORY.getCurrent( ) );
			manager.insertXSLT( name, d.getDocumentElement( ) );
			// The index is written out after every change so the stored list matches what
			// refreshList shows.
			manager.dumpXSLTIndex( );
			refreshList( );
		}
		if( cmd.equals( "Remove" ) ) removeTranfs( );

		if( cmd.equals( "Apply" ) ) applyTransf( );

		if( cmd.equals( "Open In Editor" ) ) openInEditor( );

		if( cmd.equals( "Add New" ) ) addNewDocs( );
	}

	/**
	 * Open selected transformation in the editor window.
	 */
	private void openInEditor( ) {
		Object[] v = list.getSelectedValues( );
		// Exactly one selection is required; zero or several both show the message.
		if( ( v == null ) || ( v.length != 1 ) )
			JOptionPane.showMessageDialog( this, "Please select one transformation to open!" );
		else {
			// get transf name
			String name = (String) v[0];

			// show a dtd chooser - we do not allow opening without dtd
			String dtdid = new DTDChooser( "Choose a DTD for " + name ).showDialog( );
			// Cancelling the DTD choice aborts before the dialog is closed.
			if( dtdid == null ) return;

			String docType = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD( dtdid );

			// close this dialog
			dispose( );

			// open that document
			Document doc = manager.loadXSLT( name );
			// This dialog is already disposed at this point, so the error shows with a disposed
			// parent.
			if( doc == null ) {
				JOptionPane.showMessageDialog( this, "The system was unable to load a transformation '" + name + "' !",
					"Bad Transformation File", JOptionPane.ERROR_MESSAGE );
				return;
			}

			// insert that document - as reference
			Long docID = ClarkEditor.MEMORY.insertDocument( doc, dtdid, docType, name );

			// indicate that the this document could not been valid
			ClarkEditor.FRAME_ADAPTER.needsValidation = true;

			// open a editor for this dtd
			ClarkEditor.clarkFrame.showDocument( docID );
		}
	}

	/**
	 * Apply the given transformation to the given context document and return the result document.
	 *
	 * @param context - the context document.
	 * @param transformation - the transformation document.
	 *
	 * @return <code>Document</code> - the result of the transformation.
	 */
	public static Document applyXSLT( Document context, Document transformation ) {
		Document msg;
		try {
			// Any exception shows an error box and yields null; a ClarkDOMException gets a fixed
			// message instead of its own text.
			msg = XSLTEngine.process( context, transformation );
		} catch( Exception e ) {
			String message;

			if( e instanceof ClarkDOMException )
				message = "The application of the current XSLT has performed an illegal DOM operation!\n Further processing will be cancelled!";
			else
				message = e.getMessage( );

			JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, message, "Error during transformation",
				JOptionPane.ERROR_MESSAGE );
			return null;
		}
		// A result with no document element is treated as no output and also returns null, so
		// callers need only check for null.
		if( msg.getDocumentElement( ) == null ) {
			JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "No result produced!", "Warning!",
				JOptionPane.WARNING_MESSAGE );
			return null;
		}
		return msg;
	}

	/**
	 * Apply selected transformation.
	 */
	private void applyTransf( ) {
		Object[] v = list.getSelectedValues( );
		if( ( v == null ) || ( v.length != 1 ) )
			JOptionPane.showMessageDialog( this, "Please select one transformation to open!" );
		else {
			// get transf name
			String name = (String) v[0];

			// Returns silently when no current document exists.
			if( !MenuCommandHandler.ensureHasCurrent( ) ) return;
			Long contId = ClarkEditor.MEMORY.getCurrent( );

			Document transf = manager.loadXSLT( name );
			if( transf == null ) {
				JOptionPane.showMessageDialog( this, "The system was unable to load a transformation '" + name + "' !",
					"Bad Transformation File", JOptionPane.ERROR_MESSAGE );
				return;
			}

			Document msg = applyXSLT( ClarkEditor.MEMORY.getDocument( contId ), transf );
			if( msg == null ) return;

			// close the dialog
			this.dispose( );

			// The DTD is chosen after the transformation succeeds; cancelling here drops the
			// result.
			String dtdid = new DTDChooser( "Choose a DTD for the result document:" ).showDialog( );
			if( dtdid == null ) return;

			String docType = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD( dtdid );

			// insert that document - as reference
			Long docId = ClarkEditor.MEMORY.insertDocument( msg, dtdid, docType, ClarkEditor.MEMORY.getDocumentDescription( contId ) + "(trans)" );

			// indicate that this new document needs validation
			ClarkEditor.FRAME_ADAPTER.needsValidation = true;

			// open GUI window on it
			ClarkEditor.clarkFrame.showDocument( docId );
		}
	}

	/**
	 * Remove transformations.
	 */
	private void removeTranfs( ) {
		Object[] v = list.getSelectedValues( );
		if( ( v == null ) || ( v.length == 0 ) )
			JOptionPane.showMessageDialog( this, "Nothing to remove!" );
		else {
			int res = JOptionPane.showConfirmDialog( this, "Please confirm the removal of " + v.length + " transformation(s)!",
				"Confirm Deletion!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
			// Only an explicit YES removes; closing the confirmation box counts as no.
			if( res != JOptionPane.YES_OPTION ) return;

			for( int i = 0; i < v.length; i++ )
				manager.removeXSLT( (String) v[i] );

			manager.dumpXSLTIndex( );
			refreshList( );
		} // else
	}

	/**
	 * Add new documents to XSLT index.
	 */
	private void addNewDocs( ) {
		// show the file manager
		FileManager fm = new FileManager( 1 );
		fm.show( );
		String[] chosenFiles = fm.getChosenFiles( );
		String[] chosenDocs = fm.getChosenDocs( );
		// Both arrays are indexed together below, so chosenDocs is expected to match chosenFiles
		// in length.
		if( ( chosenFiles == null ) || ( chosenFiles.length == 0 ) ) return;
		else {
			// do the validation each
			XSLTValidator val = new XSLTValidator( );
			String RES = "Results:\n";

			for( int i = 0; i < chosenFiles.length; i++ ) {
				// load the file
				DOMInfo dom = null;
				try {
					// Chosen file names are relative to the "data/" directory.
					dom = Memory.loadDOM( "data/" + chosenFiles[i] );
				} catch( Exception ex ) {
					JOptionPane.showMessageDialog( this, "Error in loading document '" + chosenDocs[i] + "'.\n" + ex.getMessage( ), "Error Loading Document!", JOptionPane.ERROR_MESSAGE );
					// A file that fails to load shows its own error and is left out of the summary
					// report.
					continue;
				} // bad file

				// validate the document - it must be a clean XSLT document
				// that is it must be a 'xsl:stylesheet' document.
				if( !val.validate( dom.root ) ) RES = RES + "\n" + "Document '" + chosenDocs[i] + "' not added. Error: " + val.getErrorMessage( );
				else {
					// add those elements
					manager.insertXSLT( manager.getUniqueName( chosenDocs[i] ), dom.root.getDocumentElement( ) );
					// getUniqueName keeps an added document from overwriting an existing
					// transformation of the same name.
					RES = RES + "\n" + "Document '" + chosenDocs[i] + "' successfully added.";
				} // else (ins)
			} // for to all chosen docs

			// re-dump the index
			manager.dumpXSLTIndex( );

			// dump a report
			DialogUtils.showResultDialog( this, "XSLT Addition Results", RES );

			// refresh listbox
			refreshList( );
		} // else
	}

	/**
	 * Refresh list.
	 */
	private void refreshList( ) {
		// Rebuilds the list from the manager, which drops the current selection.
		list.setListData( manager.getXSLTNames( ) );
	}

	/**
	 * Validates the current document as an XSLT document.
	 */
	public static boolean checkCurrent( ) {

		// Hand the current document over to processor.
		if( !MenuCommandHandler.ensureHasCurrent( ) ) return false;
		Long docID = ClarkEditor.MEMORY.getCurrent( );

		// validate document
		XSLTValidator val = new XSLTValidator( );
		// On failure the offending node is published so other views can point to it.
		if( !val.validate( ClarkEditor.MEMORY.getDocument( docID ) ) ) {
			JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, val.getErrorMessage( ) );

			// Fire that event to the EventManager
			// notify broken node to event manager
			Hashtable data = new Hashtable( );
			data.put( "NODE", val.getErrorNode( ) );
			// 2007 is the event code carried with the broken-node data.
			ClarkEvent evn = new ClarkEvent( 2007, 0, true, ClarkEditor.clarkFrame, data );
			ClarkEditor.EVENT_MANAGER.topicPublish( evn );

			return false;
		}

		return true;
	}

} // class XSLTDialog
