/*
 * Static entry points that bring DTDs, XML, plain-text and RTF documents into the shared store
 * ClarkEditor.MEMORY, and that write DTDs and text back to files. Loading reads the file into a
 * string and parses its header for a DOCTYPE and DTD name. It then resolves a DTD through dialogs
 * when needed, parses into a fresh ClarkDocument and registers it with insertDocument, whose Long
 * is passed back. Exports write through DOMPrinter and DTDPrinter with the file encoding code and
 * an optional character table, and ask before overwriting an existing file.
 */
package clark.loader;

import clark.charConverter.CharManager;
import clark.choosers.DTDChooser;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.loader.rtf.RTFReader;
import clark.newDOM.ClarkDocument;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Loader {

	public static Document getEmptyDocument() {
		return new ClarkDocument();
	}

    /**
     * Loads the selected DTD into memory, asking for a DOCTYPE
	 * if the DTD declares none.
     */
    public static String loadDTD(String fileURL, short fileCode)
       throws Exception {
        DTDImpl dtd = new DTDImpl(fileURL, fileCode);
        String selectedDoctype = dtd.getDOCTYPE();
        // An empty DOCTYPE means the DTD declares none. The user picks one of its tags, with the
        // first offered as default, and cancelling aborts the load with an exception.
        if (selectedDoctype.length() == 0) {
            ListIterator iter = dtd.getAllTags();
            LinkedList allTags = new LinkedList();
            while (iter.hasNext())
                allTags.add(iter.next());

            selectedDoctype = (String)JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
				"Choose a preferred DOCTYPE for "+fileURL, "Loading DTD",
                JOptionPane.PLAIN_MESSAGE, null, allTags.toArray(), allTags.getFirst());

            if (selectedDoctype == null)
              throw new Exception("You must enter a DOCTYPE!");

            else
				dtd.setDOCTYPE(selectedDoctype);
		}
        // Keeps the text after the last '/' or '\', so "dir/sub\x.dtd" gives "x.dtd"; with neither
        // present, max(-1,-1)+1 = 0 keeps the whole string.
        String dtdName = fileURL.substring(java.lang.Math.max(
                         fileURL.lastIndexOf('/'),fileURL.lastIndexOf('\\'))+1);
		selectedDoctype = ClarkEditor.MEMORY.insertDTD(dtd,selectedDoctype,dtdName);

		return selectedDoctype;
    }

	/**
	 * Compiles the DTD at fileURL and shows its info dialog; a failure is reported in a message
	 * box and nothing else happens. A non-null name from the dialog is written back into dtdInfo
	 * under "DTD", so the caller's table changes in place.
	 */
	public static void compileDTD(String fileURL, Hashtable dtdInfo) {
		DTDImpl dtd = null;

		try {
			dtd = new DTDImpl(fileURL);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "The DTD compilation failed:\n"
				+e.getMessage(), "DTD Compilation Failed", JOptionPane.ERROR_MESSAGE);

			return;
		}
		String newName = dtd.showInfoDialog((String)dtdInfo.get("DTD"),(String)dtdInfo.get("DOCTYPE"));
		if (newName != null)
			dtdInfo.put("DTD", newName);
	}

	/**
	 * dtdDoctype keys the stored DTD; getDTDDoctype maps it to the name written in the header.
	 */
	public static void exportDTD(String dtdDoctype, File destFile, short coderFile)
		throws Exception {
		// Declining the overwrite returns without writing; accepting deletes the old file first.
		if (destFile.exists()) {
            int result = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                        "File "+destFile.getName()+" already exists!"+
                                        "\nReplace existing file?","Warning",JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
            destFile.delete();
        }
		HashMap table = null;
        int corrector = ClarkEditor.SYSINFO.getCharCorrector();
        // A positive corrector selects a reverse character table that is passed to every print
        // call; otherwise table stays null.
        if (corrector > 0)
            table = CharManager.getReverseTable(corrector);
        
		FileOutputStream fos = new FileOutputStream(destFile.getAbsolutePath(), false);
		PrintStream ps = new PrintStream(fos);
		
		String dtdName = ClarkEditor.MEMORY.getDTDDoctype(dtdDoctype);
		
		// The output wraps the DTD as an internal subset: "<!DOCTYPE name [", then the
		// declarations, then "]>", each line ending in CRLF.
		String beginLine = "<!DOCTYPE "+dtdName+" [\r\n";
		DOMPrinter.export(ps, beginLine, coderFile, table);
		
		printDTD(dtdDoctype, ps, coderFile, table);
		
		String endLine = "]>\r\n";
		DOMPrinter.export(ps, endLine, coderFile, table);
		
		ps.close();
		fos.close();
	}

	/**
	 * Wraps the whole file as one text node under a root "textdata", whose source attribute
	 * records fileURL, and stores it with doctype "textdata".
	 */
	public static Long importText(String fileURL, String dtdName, short fileCode)
		throws Exception {
		String data = XMLReader.readData(fileURL, fileCode, true);

        Document dom = getEmptyDocument();
        ((ClarkDocument)dom).setDoctype(dtdName);
		Element rootElement = dom.createElement("textdata");
        dom.appendChild(rootElement);
        rootElement.setAttribute("source",fileURL);
        rootElement.appendChild(dom.createTextNode(data));
		
		return ClarkEditor.MEMORY.insertDocument(dom,dtdName,"textdata",fileURL);
	}
	
	public static void exportText(Document doc, String fileURL, short coderFile)
		throws Exception {
		
		File destFile = new File(fileURL);
		// Unlike exportDTD, this does not delete the old file; opening the FileOutputStream
		// truncates it.
		if (destFile.exists()) {
            int result = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                        "File "+destFile.getName()+" already exists!"+
                                        "\nReplace existing file?","Warning",JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
        }
		
        FileOutputStream fof = new FileOutputStream(destFile);
        PrintStream ps = new PrintStream(fof);

		// Every text node under the root is written one after another, with no separator and no
		// character table.
		List nodeList = MainXPath.processXPath("descendant::text()", doc.getDocumentElement());
		ListIterator iter = nodeList.listIterator();
		while (iter.hasNext())
			DOMPrinter.export(ps, iter.next().toString(), coderFile, null);
				
		ps.close();
        fof.close();
	}

    public static Long loadDocument(String fileURL, String dtdName, short fileCode)
        throws Exception {
        String data = XMLReader.readData(fileURL, fileCode, true);
        return loadDocument(data, dtdName, fileCode, fileURL);
    }

    /**
     * parseHeader fills htable with the header's DOCTYPE and DTD entries and returns the offset
     * where the body starts; each parse below reuses that offset.
     */
    public static Long loadDocument(String buffer, String dtdName,
                                    short fileCode, String source)
        throws Exception {
		Hashtable htable = new Hashtable();
		int atIndex = XMLParser.parseHeader(buffer,htable);

        String doctype = (String)htable.get("DOCTYPE");

		// A DTD name from the caller is used as given; only null starts resolution from the
		// header, the store and the user. Cancelling any chooser leaves dtdName null, and the
		// method returns null without storing anything.
		if (dtdName == null) {

			dtdName = (String)htable.get("DTD");
			if (dtdName == null || dtdName.trim().length()<=0) {
				DTDChooser dtdChooser = new DTDChooser("Please, choose a DTD for \""+source+"\" :");
				dtdName = dtdChooser.showDialog();
			} else if (!ClarkEditor.MEMORY.hasDTD(dtdName)) {
				DTDChooser dtdChooser = new DTDChooser("DTD \""+dtdName+"\" not found!");
				dtdName = dtdChooser.showDialog();
			} else {
				// If the DTD has several variants, let the user choose one
				Vector dtdVariants = ClarkEditor.MEMORY.getDTDVariants(dtdName);
				if (dtdVariants.size()>1) {
					dtdName = (String)JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
						"DTD '"+dtdName+"' has several variants. Please, choose one :",
						"DTD Possible Variants", JOptionPane.QUESTION_MESSAGE, null, 
						dtdVariants.toArray(), dtdVariants.get(0));
				}
			}	
		}
		if (dtdName == null)
			return null;

        DTD dtd = ClarkEditor.MEMORY.getDTD(dtdName);
        Document xmldoc = getEmptyDocument();
        XMLParser.parse(xmldoc, buffer, dtd, atIndex);

        ((ClarkDocument)xmldoc).setDoctype(dtdName);

		// A declared DOCTYPE is checked against the DTD. The loop repeats only through "Change
		// DTD", which reparses the buffer against the newly chosen DTD and checks again.
		if (doctype != null) {
			while (!dtd.isElementDeclared(doctype)) {

				JOptionPane optPane = new JOptionPane("The DOCTYPE (\""+doctype+"\") of the document in file:\n"+
				   source+"\nis not defined in DTD \""+dtdName+"\".\nThe document will not be valid until doctype is not changed!\nDo you want to change it now?",
					JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION);
				optPane.setOptions(new Object[] {"Yes", "No", "Change DTD"});
				optPane.setInitialValue("Yes");
                JDialog dialog = optPane.createDialog(ClarkEditor.clarkFrame,"Invalid Doctype");
				dialog.show();

				Object what = optPane.getValue();
				String answerWhat = (String)what;
				// A null value means the dialog was closed without a choice. It is treated like
				// No, so the document is stored with the undeclared doctype.
				if (answerWhat==null || answerWhat.equals("No"))
					return ClarkEditor.MEMORY.insertDocument(xmldoc,dtdName,doctype,source);

				else if (answerWhat.equals("Yes")) {

					ListIterator iter = dtd.getAllTags();
				   	LinkedList allTags = new LinkedList();
					while (iter.hasNext())
						allTags.add(iter.next());

					String newDoctype = (String)JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
							"Choose a new DOCTYPE :", "New Doctype", JOptionPane.PLAIN_MESSAGE,
							null, allTags.toArray(), allTags.getFirst());

					// Cancelling the tag list keeps the old doctype; the document is stored either
					// way.
					if (newDoctype != null)
						doctype = newDoctype;

					return ClarkEditor.MEMORY.insertDocument(xmldoc,dtdName,doctype,source);

				}

				DTDChooser dtdChooser = new DTDChooser("Please, choose a DTD for \""+source+"\" :");
				dtdName = dtdChooser.showDialog();
				if (dtdName == null)
					return null;

				dtd = ClarkEditor.MEMORY.getDTD(dtdName);
				xmldoc = getEmptyDocument();
				XMLParser.parse(xmldoc, buffer, dtd, atIndex);
				((ClarkDocument)xmldoc).setDoctype(dtdName);
			}
		} else {
			// Without a header DOCTYPE, the doctype registered for the DTD is used.
			doctype = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(dtdName);
		}

        return ClarkEditor.MEMORY.insertDocument(xmldoc,dtdName,doctype,source);
    }

    public static Long loadRTFDocument(String bufferURL, String dtdName)
        throws Exception {
		RTFReader areader = new RTFReader();
		Document xmldoc = areader.readDoc(bufferURL);

        ((ClarkDocument)xmldoc).setDoctype(dtdName);
		// The doctype is taken from the root element that RTFReader built.
		String doctype = xmldoc.getDocumentElement().getNodeName();

		return ClarkEditor.MEMORY.insertDocument(xmldoc,dtdName,doctype,bufferURL);
    }


    /**
     * Parses a file into a new document without storing it in MEMORY. With a null dtdName it
     * parses with no DTD and sets no doctype.
     */
    public static Document loadDocumentAux(String fileURL, String dtdName, short fileCode,
										boolean readFlag) throws Exception {
		String data = XMLReader.readData(fileURL, fileCode, readFlag);
		DTD dtd = null;
		if (dtdName != null)
			dtd = ClarkEditor.MEMORY.getDTD(dtdName);

		Document xmldoc = getEmptyDocument();
		// parseHeader with a null table only supplies the body offset.
		XMLParser.parse(xmldoc, data, dtd, XMLParser.parseHeader(data,null));

		if (dtdName != null)
		    ((ClarkDocument)xmldoc).setDoctype(dtdName);

        return xmldoc;
    }
		
	public static void printDTD(String dtdName, PrintStream fos, short coderFile, HashMap table) throws Exception {
		DTD aDtd = ClarkEditor.MEMORY.getDTD(dtdName);
		new DTDPrinter(fos,coderFile,table).write(aDtd);
	}
	
	// Copies a node and its subtree into the given document
    public static Node adoptSubtree(Document doc, Node source) {

        // Makes new nodes through doc's factory methods instead of moving source. It copies
        // attribute names and values and recurses into the children of elements and fragments.
        // Node types not listed here, such as processing instructions, give null.
        switch (source.getNodeType()) {
            case Node.ELEMENT_NODE: {
                Element elem = doc.createElement(source.getNodeName());

                NamedNodeMap attrs = source.getAttributes();
                if (attrs != null) {
                    for (int i=0; i < attrs.getLength(); i++) {
                        Attr attr = doc.createAttribute(((Attr)attrs.item(i)).getName());
                        attr.setValue(((Attr)attrs.item(i)).getValue());
                        elem.setAttributeNode(attr);
                    }
                }
                NodeList children = source.getChildNodes();
                if (children != null) {
                    for (int i=0; i < children.getLength(); i++) {
                        elem.appendChild(adoptSubtree(doc, children.item(i)));
                    }
                }
                return elem;
            }
            case Node.ATTRIBUTE_NODE: {
                Attr attr = doc.createAttribute(((Attr)source).getName());
                attr.setValue(((Attr)source).getValue());
                return attr;
            }
            case Node.TEXT_NODE: {
                return doc.createTextNode(((CharacterData)source).getData());
            }
            case Node.CDATA_SECTION_NODE: {
                return doc.createCDATASection(((CharacterData)source).getData());
            }
            case Node.COMMENT_NODE: {
                return doc.createComment(((CharacterData)source).getData());
            }
            case Node.DOCUMENT_FRAGMENT_NODE: {
                DocumentFragment frag = doc.createDocumentFragment();

                NodeList children = source.getChildNodes();
                if (children != null) {
                    for (int i=0; i < children.getLength(); i++) {
                        frag.appendChild(adoptSubtree(doc, children.item(i)));
                    }
                }
                return frag;
            }
        }

        return null;
	}

}
