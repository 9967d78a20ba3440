/*
 * Provides a modal dialog base that subclasses fill in with a tool-specific panel, button text,
 * tool id and conversion between their controls and a query Document. show builds the contents
 * lazily on the first call, stacking the specific panel, the "Multiple Apply" checkbox, the
 * document panel, the saved-query panel and the buttons. actionPerformed dispatches on the action
 * command: selecting a saved query loads it and restores both the subclass controls and the
 * document selection, Save stores the current state as a query and rebuilds the list, and Apply
 * builds a query and hands it to UniversalProcessor. lastQuerySelectedIndex and the subclass
 * modified flag are kept in step so unsaved changes can be confirmed before being lost.
 */
package clark.multiApply;

import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.internalFiles.DocumentManager;
import clark.memory.DOMInfo;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** The visual interface for "Multiple Apply" functionality*/

public class AbstractMultiApply extends JDialog implements ActionListener{
    private DocPanelHI docPanel;
    private boolean useMultiple;// Is "Multiple Apply" mode
    private JPanel queryPanel;
    private JCheckBox queryCheck;
    private JComboBox queryBox;
    private  ClarkTextField infoBox;
    private JButton saveButton,okButton;
    private boolean dialogShown=false;
    private int lastQuerySelectedIndex = 0;

    /** constructor
     * @param title the dialog title
     */
    public AbstractMultiApply(String title) {
        super(ClarkEditor.clarkFrame,title,true);
        // Multiple mode starts on when the editor has no current document; the checkbox is then
        // disabled, so it cannot be turned off.
        useMultiple=ClarkEditor.MEMORY.getCurrent()==null;
    }

    /** Show initialized dialog
     */
    public void show() {
        //create contents only once
        if (!dialogShown) {
            
            // Built only on the first show; later calls reuse the same components, so selections
            // and loaded queries persist between showings.
            BoxLayout layout=new BoxLayout(getContentPane(),BoxLayout.Y_AXIS);
            getContentPane().setLayout(layout);
            
            // Subclasses must override initSpecificPanel, since the base version throws an Error.
            getContentPane().add(initSpecificPanel());
            
            // With no explicit action command, Swing uses the label "Multiple Apply", which is the
            // command the handler below matches.
            JCheckBox multipleCheck=new JCheckBox("Multiple Apply",useMultiple);
            multipleCheck.addActionListener(this);
            multipleCheck.setEnabled(!useMultiple);
            JPanel p=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.add(multipleCheck);
            
            getContentPane().add(p);
            getContentPane().add(initDocsPanel());
            getContentPane().add(initQueriesPanel());
            getContentPane().add(initButtonsPanel());
            
            // okButton exists only after initButtonsPanel has run on the previous line, so the
            // default button is set here after it.
            getRootPane().setDefaultButton(okButton);
            pack();
            setLocationRelativeTo(getOwner());
            dialogShown=true;
        }
        super.show();
    }

    //============ private initialization methods ===============
    /** Init and returns docs panel
     */
    private JPanel initDocsPanel() {
        docPanel=new DocPanelHI(this);
        docPanel.setVisible(useMultiple);
        //note: if useMultiple is set later panel.setVisible() should be set explicitly!
        return docPanel;
    }

    /** Init and returns buttons panel
     */
    private JPanel initButtonsPanel() {
   
        
        okButton=new JButton(getApproveButtonText());
        okButton.setActionCommand("Apply");
        okButton.addActionListener(this);
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);

        // Its action command defaults to the label "Close", which selects the close branch.
        JButton closeButton=new JButton("Close");
        closeButton.addActionListener(this);

        JPanel p=new JPanel();
        p.add(okButton);
        p.add(closeButton);
        addSpecificButtons(p);
        return p;
    }

    /** Init and returns queries panel
     */
    private JPanel initQueriesPanel() {
        //Queries panel
        queryPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Its action command defaults to "Queries", the command that toggles the rest of the query
        // panel.
        queryCheck=new JCheckBox("Queries");
        queryCheck.addActionListener(this);

        Vector v=new Vector();
        // The blank entry at index 0 stands for "no query": selecting it resets the dialog, and
        // saving with it selected passes an empty name.
        v.add("    ");
        InitUtil.getQueryNames(v,"Root : SYSTEM : Queries : "+SIProvider.getDefaultToolName(getToolID()));
        
        queryBox=new JComboBox(v);
        queryBox.setBackground(Color.white);
        queryBox.setActionCommand("querychanged");
        queryBox.addActionListener(this);
        saveButton=new JButton("Save");
        saveButton.setActionCommand("Save");
        saveButton.addActionListener(this);
        infoBox=new  ClarkTextField(10);
        queryPanel.add(queryCheck);
        queryPanel.add(new JLabel("Select "+SIProvider.getDefaultToolName(getToolID())+" query:"));
        queryPanel.add(queryBox);
        queryPanel.add(saveButton);
        queryPanel.add(new JLabel("Info:"));
        queryPanel.add(infoBox);
        // Starts collapsed, leaving only the checkbox visible until it is ticked.
        setQueryPanelVisible(false);

        return queryPanel;
    }
    /** Set visible query panel components except the checkbox
     * @param visible visible state
     */
    private void setQueryPanelVisible(boolean visible) {
    	Component comp[] = queryPanel.getComponents();
        // The loop starts at 1 because queryCheck was added first and is component 0, so it stays
        // visible to switch the others back on.
        for (int i=1;i<comp.length;i++) comp[i].setVisible(visible);
    }
    /** processing action events
     * @see ActionEvent
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("querychanged")) {
            int queryIdx = queryBox.getSelectedIndex();
            // Index -1 (nothing selected) and reselection of the current query are ignored.
            if (queryIdx <0 || queryIdx == lastQuerySelectedIndex ) return;
            // Either the subclass controls or the document panel being modified needs
            // confirmation; on refusal the old selection is restored with the listener detached,
            // because setSelectedIndex fires an action event that would re-enter this branch.
            if ( (this.isContentModified() || docPanel.isContentModified() ) &&
        		 ( JOptionPane.showConfirmDialog(this,"Some data may have been modified and the changes will be lost!\nDo you want to proceed?","Warning",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) ){
        		
            		queryBox.removeActionListener(this);
            		queryBox.setSelectedIndex(lastQuerySelectedIndex);
            		queryBox.addActionListener(this);
            		return ; 
            	}
        	 	// Recorded before loading, so a failed load below still leaves this index as the
        	 	// current one.
        	 	lastQuerySelectedIndex = queryIdx;
        			

        	if (queryIdx != 0){
            	Document queryDoc=null;
            	try {
            		// A missing description or any load exception returns silently, without
            		// updating the controls or repacking.
            		DOMInfo domInfo=DocumentManager.getManager().loadDocByDescription((String)queryBox.getSelectedItem());
                    if (domInfo == null) return;
                    queryDoc=domInfo.root;
            	}
            	catch(Exception e) {
            	                    return ;
            	}
            				                            
                    // Warnings from the subclass are concatenated with those from the document
                    // panel, which reads the first "multiple" node of the query.
                    String warnings = setQuery(queryDoc);
                    
                    LinkedList nodes=MainXPath.processXPath("multiple",queryDoc.getDocumentElement());
                    if (nodes.size()!=0)  warnings = warnings + docPanel.setSelectedDocuments((Node)nodes.getFirst());
                    
                    nodes=MainXPath.processXPath("info/text()",queryDoc.getDocumentElement());
                    // Uses the last text node under "info", so a query with several info texts
                    // shows the final one.
                    if (nodes.size()>0) infoBox.setText(nodes.getLast().toString());
                    
                    saveButton.setText("Update");
                    
                    // The warning dialog appears only when either step reported something.
                    if(warnings.length()>0)
                  	  DialogUtils.showResultDialog(this, "W A R N I N G !!!", warnings);
                    
            }
            else{
          		  // Choosing the blank entry clears the document panel, the info text and the
          		  // subclass controls and turns the button back to "Save".
          		  docPanel.reset();
          		  infoBox.setText("");
          		  resetDialog();
          		  saveButton.setText("Save");
            }
          
            pack();
        }// if querychanged
        else if (ae.getActionCommand().equals("Save")) {
            Document doc=generateQuery();
            // The info element is added only for non-blank text, stored trimmed.
            if (infoBox.getText().trim().length()>0){
                Element el=doc.createElement("info");
                el.appendChild(doc.createTextNode(infoBox.getText().trim()));
                doc.getDocumentElement().appendChild(el);
            }
            // Unlike Apply, the selected documents are added to a saved query whether or not
            // multiple mode is on.
            Element el=docPanel.getSelectedDocuments(doc);
            if (el != null) doc.getDocumentElement().appendChild(el);

            String query_name = "";
            if (queryBox.getSelectedIndex() != 0) query_name = (String)queryBox.getSelectedItem();
            
            // A null result means nothing was saved and the dialog state is left as it was.
            String saved_node_name = InitUtil.saveQuery(this,query_name,SIProvider.getDefaultToolName(getToolID()),doc);
            if (saved_node_name != null) {
            	// The listener stays detached while the list is rebuilt and reselected, since
            	// removeAllItems, addItem and setSelectedItem fire action events that would run
            	// the querychanged branch.
            	queryBox.removeActionListener(this);
            	Vector v=new Vector();
            	v.add("    ");
            	InitUtil.getQueryNames(v,"Root : SYSTEM : Queries : "+SIProvider.getDefaultToolName(getToolID()));
            	queryBox.removeAllItems(); 
            	for (int i=0;i<v.size();i++) queryBox.addItem(v.get(i));
                queryBox.setSelectedItem(saved_node_name);
                lastQuerySelectedIndex = queryBox.getSelectedIndex();
                
                // Both modified flags are cleared so the saved query no longer counts as changed.
                this.setContentModified(false);
                docPanel.setModified(false);
                queryBox.addActionListener(this);
                saveButton.setText("Update");
            }
            pack();

        }

    else if (ae.getActionCommand().equals("Queries")) {
        // Only queryCheck uses the "Queries" command, so the source can be cast to JCheckBox.
        setQueryPanelVisible(((JCheckBox)ae.getSource()).isSelected());
        pack();
    }
    else if (ae.getActionCommand().equals("Multiple Apply")) {
        useMultiple=!useMultiple;
        docPanel.setVisible(useMultiple);
        pack();
        // Recentred because showing or hiding the document panel changes the dialog size.
        setLocationRelativeTo(getOwner());
    }
    else if (ae.getActionCommand().equals("Apply")) {
    	// In multiple mode invalid document panel data stops the apply; a cancelled save prompt
    	// stops it too.
    	if (useMultiple && !docPanel.isValidData()) return;
    	if (!promptForSaveQuery()) return;
        
        Document doc=generateQuery();
        if (useMultiple){
            Element el=docPanel.getSelectedDocuments(doc);
            if (el != null) doc.getDocumentElement().appendChild(el);
        }
            try {
                // Any failure while processing is reported as an error dialog carrying the
                // exception message, and the dialog stays open.
                UniversalProcessor up=new UniversalProcessor(getToolID(),doc);
                up.apply(this);
            }
            catch(Exception e) {
                JOptionPane.showMessageDialog(this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
    }
    else if (ae.getActionCommand().equals("Close")) {
    	// Closing asks the same save question as Apply, and Cancel keeps the dialog open.
    	if (!promptForSaveQuery()) return;
        dispose();
    }
    else eventPerformed(ae);

    }

    /**  Prompt for save modified by current selected query content
     */
    private boolean promptForSaveQuery() {
        // Asks only when the query panel is ticked, a saved query is selected and the subclass
        // reports changes; document panel changes are not checked here. No proceeds without
        // saving, while Cancel or closing the prompt returns false.
        if (queryCheck.isSelected() && lastQuerySelectedIndex >0 && this.isContentModified() ){
            int answ = JOptionPane.showConfirmDialog(this,"Some data of the current query may have been modified !\nDo you want to save it ?","Warning",
                                                     JOptionPane.YES_NO_CANCEL_OPTION ) ;
                if (answ == JOptionPane.YES_OPTION){
                	// Saves synchronously through the Save branch, then lets the caller proceed
                	// only if the save cleared the modified state.
                	actionPerformed(new ActionEvent(this,0,"Save") );
                	return !this.isContentModified();
                }
                else if (answ != JOptionPane.NO_OPTION) return false;
        }
        return true;
    }

    /** Gets DTD document for specified document
     */
    private String getDtdFile(String docName) {
        // The marker "<Original DTD>" is replaced by the document's own DTD from DocumentManager;
        // any other choice is returned as is.
        String res=docPanel.getResultDTD();
        if (res.equals("<Original DTD>")) {
            res=DocumentManager.getManager().getDocDtd(docName);
        }

        return res;
    }

    /** return resource name of specific dtd for current tool
     */
    public String getToolDtd(){
       // The base returns null.
       return null;
    }

    /** @return DocPanelHI object implemented in this class or
     *  inherited class of it.
     */
    public DocPanelHI getDocPanel(){
        return docPanel;
    }

    //============ must be overriden methods ===============
    /** @return approve button text
     */
    protected String getApproveButtonText() {
        // Like the other required hooks below, the base throws an Error naming the method and the
        // tool, so a subclass that omits it fails when the dialog first uses it.
        throw new Error("WARNING!!!Not implemented method - getApproveButtonText()"+SIProvider.getDefaultToolName(getToolID()));
    }

    /** Initialize dialog-specific components
     */
    protected JPanel initSpecificPanel() {
        throw new Error("WARNING!!!Not implemented method - initSpecificPanel()"+SIProvider.getDefaultToolName(getToolID()));
    }

    /** Add some dialog-specific buttons
     */
    protected void addSpecificButtons(JPanel p) {}

    /** Process other events
     */
    public void eventPerformed(ActionEvent e) {}

    /** Generate Document query from current options
     */
    protected Document generateQuery() {
        throw new Error("WARNING!!!Not implemented method - generateQuery()"+SIProvider.getDefaultToolName(getToolID()));
    }

    /** Set visual components from Document query
     */
    protected String setQuery(Document query) {
        throw new Error("WARNING!!!Not implemented method - setQuery(Document)"+SIProvider.getDefaultToolName(getToolID()));
    }

    /** get DialogID corresponding to this dialog
     */
    protected int getToolID() {
        // The other hooks build their messages with getToolID, so without this override its own
        // Error is thrown in their place.
        throw new Error("WARNING!!!Not implemented method - getToolID() ");
    }
    
    /** Gets if the data is changed by user - must be overriten by subclasses that
     * use visual components que content */
   protected boolean isContentModified() {
	        // Checked before switching queries and before Apply or Close prompts to save, so it
	        // must reflect edits to the subclass controls.
	        throw new Error("WARNING!!!Not implemented method - isContentModified()"+SIProvider.getDefaultToolName(getToolID()));
   }
   /** Set the data is changed */
    protected void setContentModified(boolean modified) {
            // Called with false after a successful save, and must clear the state that
            // isContentModified reports.
            throw new Error("WARNING!!!Not implemented method - setCurrentModified()"+SIProvider.getDefaultToolName(getToolID()));
     }
  /** Reset dialog to its emty state*/
   protected void resetDialog() {
           // Called when the blank query entry is selected, to empty the subclass controls.
           throw new Error("WARNING!!!Not implemented method - resetDialog()"+SIProvider.getDefaultToolName(getToolID()));
    }
}
