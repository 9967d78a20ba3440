/*
 * Shows the counts held in the four index-aligned vectors of data in a modal table. On OK it can
 * write them to a chosen file and also write them back into each source document. The word flag,
 * set from the type label, selects between token-category output and tag output. Token-category
 * output is stored as an extent of interp entries; tag output is stored as an encodingDesc of
 * tagUsage entries. prepareDOM builds the export tree and DOMPrinter writes it. addTextInfoToDoc
 * or addTagInfoToDoc edits each reloaded document before it is saved back under data/.
 */
package clark.fileInfo;

import clark.common.ClarkFileChooser;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.memory.Memory;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OutPutExtent extends JDialog implements ActionListener{
	JCheckBox fileCheckBox, fCheckBox;
	JTable OModel;
	OutPutModel model;
	Vector data[];
	boolean word;
	
	public OutPutExtent(Vector data[], String type){
		super(ClarkEditor.clarkFrame,"Result",true);
		word = (type=="Category") ? true : false ;
		this.data = data;
		dispalay(type);
	}
	
	public void dispalay(String name){
		model = new OutPutModel(data, name);
		
		OModel = new JTable(model);
		
		JScrollPane jsp = new JScrollPane(OModel);
		
		// Both check boxes are read only when OK is pressed; saving to a file is off by default,
		// adding information to the documents is on.
		fileCheckBox = new JCheckBox("Save in file ", false);
		fileCheckBox.addActionListener(this);
		
		fCheckBox = new JCheckBox("Add information ", true);
		
		// ok/cancel buttons
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		
		JPanel f = new JPanel();
		f.add(fileCheckBox);
		
		JPanel f1 = new JPanel();
		f1.add(fCheckBox);
		
		JPanel fDown = new JPanel(new GridLayout(2,1));
		fDown.add(f);
		fDown.add(f1);
		
		JPanel p = new JPanel();
		p.add(ok);
		p.add(cancel);
		
		JPanel pp = new JPanel(new GridLayout(2,1));
		pp.add(fDown);
		pp.add(p);
		
		JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(jsp, BorderLayout.CENTER);
		panel.add(pp, BorderLayout.SOUTH);
		
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
	}
	
	public void actionPerformed(ActionEvent ae){
		if (ae.getActionCommand().equals("Cancel")) {
			dispose();
			return ;
		}
		
		if (ae.getActionCommand().equals("OK")) {
			
			if (fileCheckBox.isSelected()) {
				
				ClarkFileChooser fc = new ClarkFileChooser(
						ClarkEditor.SYSINFO.getLastExportFileDirectory(),
						"Save",
						"Filename For The Result",
						ClarkEditor.SYSINFO.getOutEncoding());
				
				// Cancelling the file chooser returns with this dialog still open, so neither the
				// file nor the documents are written.
				if (fc.showDialog(this,null) != JFileChooser.APPROVE_OPTION) {
					return ;
				}
				
				// The id of the chosen filter is passed to DOMPrinter as the output type.
				short type = ((DefaultFileFilter)fc.getFileFilter()).getId();
				
				java.io.File f = fc.getSelectedFile();
				
				Document d = prepareDOM();
				
				try{
					DOMPrinter.printDOM( 
							d.getDocumentElement (), //root
							f.getAbsolutePath(), //filename
							null,
							null,
							type,
							false
					);
					
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
									"Result saved successfully in file:\n"+
									f.getAbsolutePath()+".",
			       	    			"",
			       	    			JOptionPane.INFORMATION_MESSAGE
			       	    			);       

				}
			    catch (Exception e) {
			    	// A save failure is reported but does not stop the document update below.
			    	JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
			    			"Error appeared while saving result:\n"+
			    			e.getMessage(),
			       	    	"I/O Error",
			       	    	JOptionPane.ERROR_MESSAGE
			       	    	);       

			    }		
			}
			
			if (fCheckBox.isSelected()) {
				// data[1] supplies the file names used to reload and save; data[0] only supplies
				// the names shown in the status bar.
				for (int a = 0; a<data[0].size(); a++) {
					String docName = (String)data[1].get(a);
					
					ClarkEditor.clarkFrame.setStatus("Updating document: "+data[0].get(a));
					DOMInfo doc = null;
					
					// A document that fails to load is skipped, and an exception while saving it
					// is ignored, so the loop always reaches the remaining documents.
					try {
						doc = Memory.loadDOM("data/"+docName);
					}catch (Exception e) {
						continue;
					}
					
					Vector v1 = (Vector)data[2].get(a);
					Vector v2 = (Vector)data[3].get(a);
					
					if (word) addTextInfoToDoc(doc.root, v1,v2);
					else addTagInfoToDoc(doc.root, v1, v2);
					
					try{
						doc.saveToFile("data/"+docName);
					}
					catch (Exception e){}
				}
				
				ClarkEditor.clarkFrame.clearStatus();
			}
			dispose();
			return ;
		}
		
	}
	

	/**
	 * Builds encodingDesc containing tagsDecl, with one tagUsage per tag: gi comes from s and
	 * occurs from s1 at the same index. The result is then placed in the teiHeader. If an
	 * encodingDesc already exists directly under /teiHeader, the user is asked first. Answering no
	 * returns without changing doc; answering yes removes the old element before inserting.
	 */
	public void addTagInfoToDoc(Document doc , Vector s, Vector s1)
	{
		Element encoding = doc.createElement("encodingDesc");
		
		Element tagsDecl = doc.createElement("tagsDecl");
		
		for (int a = 0; a < s.size(); a++) {
			Element entry = doc.createElement("tagUsage");
			entry.setAttribute("gi",(String)s.get(a));
			entry.setAttribute("occurs", s1.get(a)+"");
			tagsDecl.appendChild(entry);
			
		}
		
		// the info container is ready
		encoding.appendChild(tagsDecl);
		
		// There is an encoding desc element already?
		LinkedList nodes = new LinkedList();
		
		try {
			nodes = MainXPath.processXPath("/teiHeader/encodingDesc", doc.getDocumentElement());
			
		}catch (Exception e){ e.printStackTrace();
    	 JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
    	  			   e.getMessage(),
    	  			   " Error",
    	  			   JOptionPane.ERROR_MESSAGE);
    	 return;
		}
		// An encodingDesc already there is replaced only if the user agrees, as extent is.
		if (nodes.size() != 0) {
			if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
					"Tag <encodingDesc> exists.\n Do you want to replace with new values",
					"",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE)
					!=JOptionPane.YES_OPTION)
				return;
			((Node)nodes.get(0)).getParentNode().removeChild((Node)nodes.get(0));
		}
		{
			try {
				// The new element goes before the header's second child node, or is appended when
				// the header has exactly one child. Any exception here, as when no /teiHeader node
				// is found, falls back to inserting before the first child of the root element.
				Node header = ((Node)MainXPath.processXPath("/teiHeader", doc.getDocumentElement()).get(0));
				
				//get TEI header from existing document
				NodeList elems = header.getChildNodes();
				
				if (elems.getLength()==1) header.appendChild(encoding); 
				 else header.insertBefore(encoding,elems.item(1));
			}
			catch (Exception e) {
				Node ins = doc.getDocumentElement().getFirstChild();
				ins.getParentNode().insertBefore(encoding,ins);
			}
		}
		
	}
	
	/**
	 * Builds extent containing interpGrp, with one interp per category: type comes from s and
	 * value from s1. The element is put right before the first publicationStmt found under
	 * teiHeader. An existing extent anywhere under teiHeader brings up a confirm dialog; on no,
	 * doc is left as it was.
	 */
	public void addTextInfoToDoc(Document doc , Vector s, Vector s1)
	{
		Element extent = doc.createElement("extent");
		
		Element interpGrp = doc.createElement("interpGrp");
		
		for (int a = 0; a <s.size(); a++) {
			Element entry = doc.createElement("interp");
			entry.setAttribute("type",(String)s.get(a));
			entry.setAttribute("value", s1.get(a)+"");
			
			interpGrp.appendChild(entry);
			
		}
		
		// the info container is ready
		extent.appendChild(interpGrp);
		
		// There is an extent element already?
		LinkedList nodes = new LinkedList();
		
		try {				
			nodes = MainXPath.processXPath("/teiHeader//extent", doc.getDocumentElement());
			
		}catch (Exception e){ e.printStackTrace();
    	 JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
    	  			   e.getMessage(),
    	  			   " Error",
    	  			   JOptionPane.ERROR_MESSAGE);
    	 return;
		}
		
		try {				
			Node found = ((Node)MainXPath.processXPath("/teiHeader//publicationStmt", doc.getDocumentElement()).get(0));
			
			if (nodes.size()==0) {
				found.getParentNode().insertBefore(extent, found);
			}
			else{
				if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, 
						"Tag <extent> exists.\n Do you want to replace with new values", 
						"", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE)
						==JOptionPane.YES_OPTION) {
					// now remove current then add this one
					found.getParentNode().removeChild(
							(Node)nodes.get(0)
							
					); // remove the first extent sibling
					
					found.getParentNode().insertBefore(extent, found);
					
				}
			}
		}
		catch (Exception e) {
			// Reached when no publicationStmt is found or the removal or insertion fails; the
			// extent then goes first inside the root element.
			Node ins = doc.getDocumentElement().getFirstChild();
			ins.getParentNode().insertBefore(extent, ins);
		}
	}
	
	/**
	 * Produces a docInfo root whose type attribute is words or tags. It holds one document element
	 * per name in data[0] and, inside each, one entry per item with item and count attributes,
	 * e.g. item="x" count="5".
	 */
	private Document prepareDOM()
	{
		Document doc = Loader.getEmptyDocument();
		
		Element docInfo = doc.createElement("docInfo");
		
		if (word)
			docInfo.setAttribute("type","words");
		else
			docInfo.setAttribute("type","tags");
				
		doc.appendChild(docInfo);
		
		for (int a = 0; a<data[0].size(); a++){
			Element result = doc.createElement("document");
			result.setAttribute("name", (String)data[0].get(a));
			
			docInfo.appendChild(result);
			
			Vector model1 = (Vector)data[2].get(a);
			Vector model2 = (Vector)data[3].get(a);
			
			for (int i=0; i<model1.size(); i++) {
				Element entry = doc.createElement("entry");
				
				entry.setAttribute("item", model1.get(i).toString());
				entry.setAttribute("count", model2.get(i).toString());
				
				result.appendChild(entry);
			}

		}
		return doc;
	}
}
