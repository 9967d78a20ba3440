/*
 * Runs a node statistics job in a modal dialog: show builds the form, and actionPerformed reacts
 * to its buttons and its tokenizer selector. On OK it compiles the XPath, runs it over each chosen
 * document, merges the matches and sorts them by the keys from the key table. It then counts them
 * with a WordCounting and hands the counter, the node list and the document names to a HashOutPut
 * window. Choosing a tokenizer swaps the category filter model for that tokenizer's categories;
 * the fields used here are set by show, so actionPerformed expects show to have run first.
 */
package clark.statistics;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.extract.ColumnTableManager;
import clark.internalFiles.DocPanel;
import clark.internalFiles.DocumentManager;
import clark.sort.KeyTable;
import clark.sort.KeyTableManager;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Element;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class StatisticDialog extends JDialog implements ActionListener {

	private ClarkTextField xpathField;
	
	private JComboBox      tokeSelector;
	private KeyTableManager xpaths;
    private ColumnTableManager filterManager;
	private KeyTable       keytable;

	private JTable filterTable;
	
	Element fileIndex = null;
	
	Vector docVector;
	
    private DocPanel docPanel;


	/**
	 * Reads the document index and the list of internal files by description once, at
	 * construction, before any UI exists.
	 */
	public StatisticDialog() {
		super(ClarkEditor.clarkFrame, "Statistics", true);
		fileIndex = DocumentManager.getManager().getIndex();

		docVector = DocumentManager.getManager().getAllInternalFilesByDesc();
	}
    
    /**
     * Builds all panels each time it is called and then shows the modal dialog, so the call blocks
     * until actionPerformed disposes it.
     */
    public void show() {
		// ------------------------------ Select input panel

		JLabel label = new JLabel("Select  (XPath) :    ");
		xpathField = new ClarkTextField(20);
		
 		Container selectPanel = new JPanel();
 		selectPanel.add(label);
		selectPanel.add(xpathField);
		
		// ------------------------------ Keys panel
		
		/*
	   	 *   key-boxes for keys
		 */
		
        JComboBox tokenizers = new JComboBox();
		// The combo filled here becomes the cell editor of the key table's last column; its first
		// item "No Tokenizer" matches the SortKey default.
		tokenizers.setEnabled(false);
		tokenizers.addItem("No Tokenizer");		
		Enumeration e = ClarkEditor.MEMORY.getTokenizersNames();
		while (e.hasMoreElements()) {
			tokenizers.addItem(e.nextElement());
		}
		tokenizers.setEnabled(true);
		
		// Editor for column 1 of the key table, offering only Asc and Desc.
		JComboBox extra = new JComboBox();
		extra.setEnabled(false);		
		extra.addItem("Asc");
		extra.addItem("Desc");
		extra.setEnabled(true);
		
		// The key table reads and writes its rows through xpaths, whose getKeys later feeds the
		// sort; the seven widths below assume columns 0 to 6 exist.
		xpaths   = new KeyTableManager(false);
		keytable = new KeyTable(xpaths);
		keytable.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		keytable.getColumnModel().getColumn(0).setMinWidth(160);
		keytable.getColumnModel().getColumn(1).setMinWidth(55);
		keytable.getColumnModel().getColumn(2).setMinWidth(55);
		keytable.getColumnModel().getColumn(3).setMinWidth(55);
		keytable.getColumnModel().getColumn(4).setMinWidth(55);
		keytable.getColumnModel().getColumn(5).setMinWidth(55);
		keytable.getColumnModel().getColumn(6).setMinWidth(125);
		// Free-text editor for column 0, started by one click instead of Swing's default two.
		keytable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) keytable.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);

		keytable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(extra));
		keytable.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(tokenizers));
	
		keytable.getTableHeader().setReorderingAllowed(false);
		keytable.setRowSelectionAllowed(false);
		keytable.setRowHeight(22);
		keytable.setIntercellSpacing(new Dimension(4, 2));
		
		JComponent keysScroll = new JScrollPane(keytable);
		keysScroll.setPreferredSize(new Dimension(600, 100));
		
		
		// ---------------------------------------- DocPanel(All Files)

		docPanel = new DocPanel(this);

		// ---------------------------------------- Tokenizer List
		this.tokeSelector = new JComboBox();
		// Index 0 stands for no tokenizer; actionPerformed treats any other index as a name to
		// look up in ClarkEditor.MEMORY.
		this.tokeSelector.addItem("No Tokenizer");

        e = ClarkEditor.MEMORY.getTokenizersNames();
		while (e.hasMoreElements()) {
			this.tokeSelector.addItem(e.nextElement());
		}
		
		Container tokeSelPanel = new JPanel();
		tokeSelPanel.setLayout(new FlowLayout());
		tokeSelPanel.add(new JLabel("Choose Tokenizer: "));
		tokeSelPanel.add(this.tokeSelector);
		
		// ------------------------------settings table
		this.filterManager = new ColumnTableManager(new Vector(), "Tokenizer category", true); 		
		this.filterTable = new JTable(this.filterManager);
		
		// The manager listens to header clicks as well as serving as the table model.
		this.filterTable.getTableHeader().addMouseListener(this.filterManager);
		this.filterTable.getTableHeader().setReorderingAllowed(false);
		
		JComponent filterTableScroll = new JScrollPane(this.filterTable);
		filterTableScroll.setPreferredSize(new Dimension(600, 100));
		
		// The selector shares actionPerformed with the buttons and is told apart by the command
		// "Tokenizer".
		this.tokeSelector.addActionListener( this );
		this.tokeSelector.setActionCommand( "Tokenizer" );

		// ----------- allPanel(all Panels from 1-4)
		
		Container dataPanel = new JPanel();
		dataPanel.setLayout(new BorderLayout());
		dataPanel.add("North", docPanel);

		JPanel keysPanel = new JPanel();
		keysPanel.setBorder(BorderFactory.createTitledBorder("Sort Keys"));
		keysPanel.add(keysScroll);
		dataPanel.add("Center", keysPanel);
		
		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder("Tokenizer Category Filter"));
		settingsPanel.add(filterTableScroll );
		dataPanel.add("South", settingsPanel);
		
		// ---------- Button panel
		
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		
		Container buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		
		buttons.add(tokeSelPanel);
		buttons.add(ok);
		buttons.add(cancel);
		
		// ----------------------------------------- final
		
		Container allPanel = new JPanel();
		allPanel.setLayout(new BorderLayout());
		allPanel.add("North", selectPanel);
		allPanel.add("Center", dataPanel);
		allPanel.add("South", buttons);
		
		setContentPane(allPanel);
		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
		super.show();
	}

	public void actionPerformed(ActionEvent ae) {
		
		// Ends any open key-table edit first, so a value still in the editor is stored in xpaths
		// before OK reads the keys.
		if( this.keytable !=null &&
		    this.keytable.getCellEditor()!=null )
			this.keytable.getCellEditor().stopCellEditing();
		
		if (ae.getActionCommand().equals("Cancel")) {
			dispose();
		} else if ( ae.getActionCommand().equals("Tokenizer") ) {
			
			int index = this.tokeSelector.getSelectedIndex();
			
			// Index 0 is "No Tokenizer", so the filter falls back to an empty category list.
			if (index == 0 ){ 
				this.filterManager = new ColumnTableManager(new Vector(), "Tokenizer category", true);
			} else {
				String name = (String) this.tokeSelector.getItemAt(index);				
			    // The categories of the named tokenizer become the rows of a fresh filter model.
			    this.filterManager = new ColumnTableManager( new Vector( ClarkEditor.MEMORY.getTokenizer(name).getCats() ), "Tokenizer category", true);
			}
			
			this.filterTable.setModel(this.filterManager);
			// The header is registered on the new manager too, so header clicks reach the model
			// now shown.
			this.filterTable.getTableHeader().addMouseListener(this.filterManager);
			
			return;
			
		}  else if (ae.getActionCommand().equals("OK")) {
			
            String   xpath =  this.xpathField.getText();
			
            // Checks run in the order blank XPath, parse error, no keys, no documents; each shows
            // a message and returns with the dialog still open so the user can correct it.
            if (xpath.trim().length() == 0) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
											  "Please select at least one element",
											  "No Selection",
											  JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
				
            GeneralNode gn = null;
			
            try {
				gn = MainXPath.compile(xpath.trim());
			} catch(ParseException p) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
											  p.getMessage(), 
											  "XPath Error",
											  JOptionPane.ERROR_MESSAGE);
				return;
		    }
			
            if (this.xpaths.getKeys().size() == 0) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
											  "You must define at least one key",
											  "Error Keys",
											  JOptionPane.INFORMATION_MESSAGE);
				return;
			}
	
	
            LinkedList docNamesList = docPanel.useWhat();
            if (docNamesList.isEmpty()) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
											  "Please select at least one document",
											  "No Document(s) Selected",
											  JOptionPane.ERROR_MESSAGE);
				return;
			}


            LinkedList answer = new LinkedList();
				
            String     docName = "";
			
            // Matches from every document are appended into one list; if any document fails to
            // load or evaluate, its message is shown and nothing is sorted.
            for (int i=0 ; i<docNamesList.size() ; i++) {
					docName = (String) docNamesList.get(i);
					
					LinkedList ln = null;
					
					try {
						
						ln = MainXPath.execute(gn, DocumentManager.getManager().loadDocByDescription(docName).root.getDocumentElement());
						
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
													  ex.getMessage(), 
													  "XPath Error",
													  JOptionPane.ERROR_MESSAGE);
						return;
					}
										
					answer.addAll(ln);
					
            }
			
            if (answer.isEmpty()) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
											  "There are no selected nodes from documents",
											  "No Nodes Selected",
											  JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			
            TreeInsertNodes treeSort = new TreeInsertNodes();
			// Sorting uses the key rows from the table; the dialog is closed only after validation
			// and sorting, so every earlier error leaves the form open.
			LinkedList firstSorted = treeSort.sortList(answer, xpaths.getKeys());
            // -------------------------------------------------------------------------------------------------------------   
            
            this.dispose();
    			
    		// Read after dispose, which releases the window but leaves the Swing objects and their
    		// models in place.
    		LinkedList categoryFilter = this.filterManager.useWhat();
    			
    		Tokenizer tokenizer = null;
    		int indexf = this.tokeSelector.getSelectedIndex();
    		
    	    // Index 0 leaves tokenizer null, which selects the branch below that keeps every node
    	    // as an element.
    	    if (indexf != 0 ){ 
    	    	String name = (String) this.tokeSelector.getItemAt(indexf);
			    tokenizer =  ClarkEditor.MEMORY.getTokenizer(name);
    	    }
    	    
    	    //counting
            WordCounting counter = new WordCounting(tokenizer, categoryFilter); 
    		Hashtable lowElHashtable = new Hashtable();
            LinkedList l = null;
	
            
            if(tokenizer!=null){             	
            	
    			LinkedList emParList = new LinkedList();
       		   
            	// Drains firstSorted: text nodes feed their word and count to the counter and are
            	// not kept, while other nodes are kept in sorted order and add only their count.
            	while ( firstSorted.size()!=0 ){
       		     
	    			CWord node = (CWord) firstSorted.removeFirst();
	    			
	    			if(node.isText() ) {
	    				counter.addWord( node.getWord() , node.getCounter() );
	    				
	    			}else{
		    			emParList.add( node );
		    			counter.addElNumber( node.getCounter() );
	    			}
	    				
	    		}
            	
            	
            	l = emParList;
	    			
            }else{
            	
    			LinkedList elParList = new LinkedList();
       		 
              	// Without a tokenizer no node is split into words; each one is kept and its count
              	// added as an element number.
              	while ( firstSorted.size()!=0 ){
            	    
       		   		CWord node = (CWord) firstSorted.removeFirst();
       		   		elParList.add( node );
       		   		counter.addElNumber( node.getCounter() );
            	}

            	l = elParList;
            }
            
            // list ready ...
            
            HashOutPut framed = new HashOutPut(counter, l , docNamesList );
            framed.show();
            return;
		} 
	}
	
}
