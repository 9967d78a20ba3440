package clark.xslt;

import clark.common.ClarkComboBox;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Multi Apply panel for applying XSLT transformations.
 */
public class ApplyXSLTDialog extends AbstractMultiApply {

/****************************MEMBERS**************************************/

	/** List with the transformations available from the system. */
	private JComboBox transfChooser;

	/** The checkbox that switches to local transformation. */
	private JCheckBox useLocal;

	/** The XPath field, used with the local transformation. */
	private ClarkComboBox xpath;

	/** The old selected transformation name. */
	private String oldXSLT = " ";

	/** The old type of transformation. */
	private boolean oldLocal = false;

	/** The old xpath text. */
	private String oldXPath = "";

/*************************METHODS*****************************************/

	/**
	 * Checks if the dialog's content is modified.
	 *
	 * @return <code>true</code> if parameters were changed, <code>false</code> if not.
	 */
	public boolean isContentModified( ) {
		boolean result = false;
		// The blank entry " " at index 0 is the "no transformation" choice, so a fresh dialog with
		// nothing picked compares equal to the initial oldXSLT.
		if( !transfChooser.getSelectedItem( ).equals( oldXSLT ) ) result = true;
		else
			if( useLocal.isSelected( ) != oldLocal ) result = true;
			else
				if( !xpath.getText( ).trim( ).equals( oldXPath ) ) result = true;

		return result;
	}

	/**
	 * Set the modified state of this dialog.
	 *
	 * @param b - <code>true</code> to set as modified; <code>false</code> to set as unmodified.
	 */
	public void setContentModified( boolean b ) {
		// Marking as modified inverts the saved checkbox state, so the next isContentModified call
		// sees a difference whatever the other fields hold.
		if( b )
			oldLocal = !useLocal.isSelected( );
		else {
			// Snapshot the current selection, checkbox and trimmed XPath as the new baseline;
			// isContentModified compares against exactly these three values.
			oldXSLT = (String) transfChooser.getSelectedItem( );
			oldLocal = useLocal.isSelected( );
			oldXPath = xpath.getText( ).trim( );
		} // else
	}

	/**
	 * Resets the control parameters panel to its initial, empty state.
	 */
	public void resetDialog( ) {
		// Index 0 is the blank " " entry added first in initSpecificPanel, so this clears the
		// selection without removing any transformation.
		transfChooser.setSelectedIndex( 0 );
		useLocal.setSelected( false );
		xpath.setText( "" );
		xpath.setEnabled( false );
		// Baseline must match the reset controls, otherwise a freshly reset dialog would report
		// itself as modified.
		oldXSLT = " ";
		oldLocal = false;
		oldXPath = "";
	}

	/**
	 * The dialog constructor.
	 */
	public ApplyXSLTDialog( ) {
		super( "XSL Transformation" );
	}

	/**
     * Create the dialog panel, that holds the XSLT names combo.
     *
     * @return JPanel with "XSLT chooser" dialog.
	 */
	public JPanel initSpecificPanel( ) {
		JPanel result = new JPanel( new GridLayout( 3, 1, 0, 0 ) );
		result.setBorder( BorderFactory.createTitledBorder( "XSL Transformations" ) );

		transfChooser = new JComboBox( );
		// Placeholder entry at index 0; generateQuery and setQuery rely on real transformation
		// names starting at index 1.
		transfChooser.addItem( " " );
		XSLTManager xm = new XSLTManager( );

		Vector v = xm.getXSLTNames( );

		for( int i = 0; i < v.size( ); i++ )
			transfChooser.addItem( ( v.get( i ) ) );

		JPanel P = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		JLabel l = new JLabel( "Select XSLT : " );
		P.add( l );
		P.add( transfChooser );
		// The label is not laid out yet here, so its width is normally 0 and the combo gets about
		// 250 pixels.
		transfChooser.setPreferredSize( new Dimension( 250 - l.getWidth( ), 20 ) );

		// add a local transformations checkbox - with XPath support
		useLocal = new JCheckBox( "Use Local Transformation", false );
		// Events go to the base class, which is expected to route them to eventPerformed to enable
		// or disable the XPath field.
		useLocal.addActionListener( this );

		xpath = new ClarkComboBox(  );
		xpath.setEnabled( false );
		xpath.setPreferredSize( new Dimension( 300, 20 ) );
		JPanel P2 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		P2.add( new JLabel( "XPath : " ) );
		P2.add( xpath );

		result.add( P );
		result.add( useLocal );
		result.add( P2 );

		return result;
	}

	/**
	 * Implementation of this callback method.
	 *
	 * @param ev - the action event.
	 */
	public void eventPerformed( ActionEvent ev ) {
		String cmd = ev.getActionCommand();
		// The checkbox fires with its label as action command, so this string must stay identical
		// to the checkbox text.
		if( cmd.equals( "Use Local Transformation" ) ) {
			xpath.setEnabled( useLocal.isSelected() );
			return;
		}
	}

	/**
	 * Returns the ID of this tool.
	 *
	 * @return the tool id.
	 */
	public int getToolID( ) {
		return 15;
	}

	/**
	 * Override this method in concrete subclasses.
	 *
	 * @return the specific action button text.
	 */
	public String getApproveButtonText( ) {
		return "Apply";
	}

	/**
	 * Generates the query <code>Document</code> describing the selected parameters.
	 *
	 * @return query <code>Document</code>.
	 */
	public Document generateQuery( ) {
		Document D = Loader.getEmptyDocument( );
		Element res = D.createElement( "xsltquery" );
		D.appendChild( res );

		// Name of the regular transformation, if selected
		if( (transfChooser.getSelectedIndex( )) > 0 ) {
			Element nam = D.createElement( "transformation" );
			nam.appendChild( D.createTextNode( transfChooser.getSelectedItem( ).toString( ) ) );
			res.appendChild( nam );
		}
		
		// Use Xpath to perform transformations !!
		if( useLocal.isSelected( ) ) {
			Element pa = D.createElement( "xpath" );
			pa.appendChild( D.createTextNode( xpath.getText().trim() ) );
			res.appendChild( pa );
			res.setAttribute( "local", "y" );
		}
		else {
			res.setAttribute( "local", "n" );
		}
		return D;
	}

	/**
	 * Sets the panel from a previously generated query <code>Document</code> (and executed by the tool).
	 *
	 * @param doc - the query <code>Document</code>.
	 *
	 * @return String message.
	*/
	public String setQuery( Document doc ) {
		String sname = null;
		String iname = "";	// the name of unfound xsl
		Element docElement = doc.getDocumentElement();

		// check xsl transformation
		LinkedList values = MainXPath.processXPath( "/transformation/text()", docElement );
		// Paths are evaluated against the root element, so "/transformation" finds the child
		// written by generateQuery.
		if( values.size( ) != 0 ) {
			sname = values.get( 0 ).toString( );
			// Starts at 1 to skip the blank placeholder; sname is cleared on a match so a non-null
			// value afterwards means not found.
			for( int i = 1; i < transfChooser.getItemCount( ); i++ ) {
				if( transfChooser.getItemAt( i ).equals( sname ) ) {
					sname = null;
					transfChooser.setSelectedIndex( i );
					break;
				}
			}

			if (sname != null) {

				transfChooser.setSelectedIndex( 0 );
				// An unknown name falls back to the blank entry and adds a warning line to the
				// returned message instead of failing.
				iname = iname + "<!> XSLT document '" + sname + "' was not found in the system!\n";
			}
		} else
			transfChooser.setSelectedIndex( 0 );

		// check xpath
		LinkedList xp = MainXPath.processXPath( "/xpath/text()", docElement );
		String s = xp.size() >0 ? xp.get( 0 ).toString( ) : "";
		xpath.setText(s);
		// Local mode is inferred from the presence of a non-empty xpath text node, not from the
		// "local" attribute, so an empty XPath restores as non-local.
		useLocal.setSelected( xp.size( ) > 0 ? true : false );
		xpath.setEnabled( xp.size( ) > 0 ? true : false );
		
		// A loaded query becomes the unmodified baseline.
		oldXSLT = (String) transfChooser.getSelectedItem( );
		oldLocal = useLocal.isSelected( );
		oldXPath = xpath.getText( ).trim( );

		return iname;
	}

} // class ApplyXSLTDialog
