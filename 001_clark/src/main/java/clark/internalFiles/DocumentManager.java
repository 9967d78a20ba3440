package clark.internalFiles;

import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.memory.Memory;
import clark.multiApply.SIProvider;
import clark.sort.SortChild;
import clark.sort.keys.TableSortKey;
import clark.validator.Errors;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Main controller of the index file; contains functions to
 * get information out of the index file and also add/remove
 * information to/from it.
 * The data folder "data/" is hardcoded.
 */
public class DocumentManager {
    /**
     * static instance
     */
    private static DocumentManager manager = new DocumentManager();

    /**
     * static function to retrieve the instance
     * of DocumentManager
     */
    public static DocumentManager getManager() {
        // the index is loaded on first use, since the record methods work on rootIndex directly
        manager.getIndex();
        return manager;
    }

    /**
     * DOM root node for all the index structure
     */
    private Element rootIndex = null;

    /**
     * updates the index file
     */
    public void updateIndex() {
        File f = new File("data/FileIndex.dat");
        // The "data" folder is created only when the index file is missing. It is not an error if
        // the folder is already there.
        if (!f.exists()) {
            File f1 = new File("data");
            if (!f1.exists()) {
                f1.mkdir();
            }
        }
        // Write failures are ignored, so the on-disk index can fall behind the in-memory DOM
        // without any report.
        try {
            FileOutputStream output = new FileOutputStream(f);
            PrintStream pstream = new PrintStream(output);
            DOMPrinter.printDOM(rootIndex, pstream, null, null,
                    (short) 2);
            pstream.close();
        } catch (Exception ex) {
            // unable to write
        }
    }

    /**
     * sorts all the subelements of the element.
     * childrenType can be: "entry" or "fileGroup".
     */
    public static void sortEntries(Element element, String childrenType) {
        String sortBy;
        // Groups are ordered by their name attribute. Any other childrenType is ordered by its
        // text content.
        if (childrenType.equals("fileGroup")) {
            sortBy = "attribute::name";
        } else {
            sortBy = "child::text()";
        }
        TableSortKey sortKey = new TableSortKey(sortBy);
        sortKey.setNormalize(true);
        LinkedList keysVector = new LinkedList();
        keysVector.add(sortKey);
        SortChild sorter = new SortChild();
        // Undo is turned off so that index sorting does not add undo records.
        sorter.stopUndo();
        try {
            sorter.sort(null, element, (new StringBuffer())
                    .append("child::")
                    .append(childrenType).toString(), keysVector);    
        } catch (Exception ex) {
        }
    }

    /**
     * returns the root of the index DOM
     */
    public Element getIndex() {
        // The index is loaded lazily on the first call. Later calls return the cached element even
        // if the file changes on disk.
        if (rootIndex == null) {
            try {
                Document xmlDoc = Loader.loadDocumentAux("data/FileIndex.dat",
                        null, (short) 2, false);
                rootIndex = xmlDoc.getDocumentElement();
            } catch (Exception ex) {
                System.out.println((new StringBuffer())
                        .append("Error loading index file: ")
                        .append("FileIndex.dat ").append(".")
                        .append("\nDocument database is reset!").toString());
                // A file that cannot be read is replaced in memory by an empty index. It reaches
                // disk only if checkGroupsStructure creates groups and saves.
                rootIndex = generateEmptyIndex();
            }
            // This runs after both loading and reset, so the standard tool groups always exist
            // once getIndex returns.
            checkGroupsStructure();
        }
        return rootIndex;
    }

    /**
     * generates an empty index file
     */
    public Element generateEmptyIndex() {
        Document xmlDoc = Loader.getEmptyDocument();
        Element root = xmlDoc.createElement("fileIndex");
        xmlDoc.appendChild(root);
        // An empty index holds a "Root" group and an empty "fileDescr" element. The XPath
        // "/fileDescr" lookups in addRecord and the other methods rely on that second element.
        root.appendChild(createGroup("Root", xmlDoc));
        root.appendChild(xmlDoc.createElement("fileDescr"));
        return root;
    }

    /**
     * creates a fileGroup element with a given name
     * using a document 'doc' to create a node
     */
    private Element createGroup(String name, Document doc) {
        Element group;
        group = doc.createElement("fileGroup");
        group.setAttribute("name", name);
        return group;
    }

    /**
     * checks if the standard file-groups exist
     * for tools queries/results. If not, creates them.
     */
    private void checkGroupsStructure() {
        boolean added = false;
        // The tool names are taken in this listed order, with 13 and 14 before 12 and 101 last.
        // Each name yields the same pair of groups whatever the order.
        String[] toolNames = new String[] { 
            SIProvider.getDefaultToolName(1),
            SIProvider.getDefaultToolName(2),
            SIProvider.getDefaultToolName(3),
            SIProvider.getDefaultToolName(4),
            SIProvider.getDefaultToolName(5),
            SIProvider.getDefaultToolName(6),
            SIProvider.getDefaultToolName(7),
            SIProvider.getDefaultToolName(8),
            SIProvider.getDefaultToolName(9),
            SIProvider.getDefaultToolName(10),
            SIProvider.getDefaultToolName(11),
            SIProvider.getDefaultToolName(13),
            SIProvider.getDefaultToolName(14),
            SIProvider.getDefaultToolName(12),
            SIProvider.getDefaultToolName(15),
            SIProvider.getDefaultToolName(101)
        };
        
        String[] name = new String[]
                { "Root", "SYSTEM", "Queries", toolNames[0] };
        // Each tool gets both a "Queries" and a "Results" group under Root : SYSTEM. The
        // four-element array is reused, so slots 2 and 3 are overwritten on each pass.
        for (int i = 0; i < toolNames.length; ++i) {
            name[3] = toolNames[i];
            name[2] = "Queries";
            added |= ensureGroupExistance(name);
            name[2] = "Results";
            added |= ensureGroupExistance(name);
        }
        // The index file is rewritten only when some group was actually created.
        if (added) {
            updateIndex();
        }
    }

    /**
     * ensures the existance of the groups of the
     * path 'path'. For example, if
     * path = {Root, SYSTEM, Queries, Table},
     * it will make sure that the hierarchy exists.
     */
    private boolean ensureGroupExistance(String[] path) {
        boolean created = false;
        Element curNode = rootIndex;
        for (int i = 0; i < path.length; ++i) {
            Element child;
            String nextName = path[i];
            // Each path step looks only among the direct children of the current group, so groups
            // with the same name under different parents stay separate.
            child = DocumentUtils.findGroup(curNode, nextName);
            if (child == null) {
                child = createGroup(nextName,
                        curNode.getOwnerDocument());
                curNode.appendChild(child);
                // The new group is sorted into place at once, so siblings stay ordered by their
                // normalized name.
                sortEntries(curNode, "fileGroup");
                created = true;
            }
            curNode = child;
        }
        return created;
    }

    /**
     * removes a single document record of the given
     * description in the index, together with all
     * of its group entries
     */
    public void removeRecord(String description) {
        LinkedList selected = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(description).append("\"]").toString(),
                rootIndex);
        // Only the first matching record is removed. Every group entry with that description is
        // removed after it.
        if (selected.size() > 0) {
            Node toRemove = ((Node) selected.get(0));
            toRemove.getParentNode().removeChild(toRemove);
        }
        selected = MainXPath.processXPath("/descendant-or-self" +
                "::entry[text() = \"" +
                description + "\"]",
                rootIndex);
        Node curNode;
        ListIterator children = selected.listIterator();
        while (children.hasNext()) {
            curNode = (Node) children.next();
            curNode.getParentNode().removeChild(curNode);
        }
    }

    /**
     * adds a file record for the description into the
     * index.
     */
    public void addRecord(String description, String dtd,
            String filename, boolean validity) {
        LinkedList found = MainXPath.processXPath("/fileDescr", rootIndex);
        Element root = (Element) found.get(0);
        Element indexNode = root.getOwnerDocument().createElement("file");
        // Validity is stored as "y" or "n". isValidDoc and canAddInGroup compare against "y" only.
        indexNode.setAttribute("valid", validity ? "y" : "n");
        indexNode.setAttribute("t", DocumentUtils.generateDate());
        Element dNode, dtdNode, fnNode;
        dNode = root.getOwnerDocument().createElement("dn");
        dNode.appendChild(root.getOwnerDocument().createTextNode(description));
        dtdNode = root.getOwnerDocument().createElement("dtd");
        dtdNode.appendChild(root.getOwnerDocument().createTextNode(dtd));
        fnNode = root.getOwnerDocument().createElement("fn");
        fnNode.appendChild(root.getOwnerDocument().createTextNode(filename));
        
        // The children are added in the order fn, dtd, dn.
        indexNode.appendChild(fnNode);
        indexNode.appendChild(dtdNode);
        indexNode.appendChild(dNode);

        // A record with the same description is replaced in place, so its position in the list
        // stays the same. Otherwise the new record goes at the end, and any existing "p" letters
        // are lost on replace.
        found = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[child::dn/text() = \"")
                .append(description).append("\"]").toString(), rootIndex);
        if (found.size() > 0) {
            Node oldOne = (Node) found.get(0);
            oldOne.getParentNode().replaceChild(indexNode, oldOne);
        } else {
            root.appendChild(indexNode);
        }
    }

    /**
     * checks if the document is valid or not
     * according to the parentDescription
     */
    public boolean isValidDoc(String parentDescription) {
        LinkedList selected = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(parentDescription).append("\"]").toString(),
                rootIndex);
        if (selected.size() > 0) {
            Element elem = (Element) selected.get(0);
            return elem.getAttribute("valid").equals("y");
        } else {
            // A description with no record counts as not valid.
            return false;
        }
    }

    /**
     * returns all the file-groups where the given
     * document belongs to...
     */
    public String getGroupsForDoc(String description) {
        LinkedList foundNodes = MainXPath.processXPath("/descendant-or-self" +
                "::entry[text() = \"" +
                description +
                "\"]",
                rootIndex);
        Node curNode;
        String infoString = "";
        ListIterator iterator = foundNodes.listIterator();
        while (iterator.hasNext()) {
            curNode = (Node) iterator.next();
            // Each group path is put on a new line with fixed indentation, so the result is empty
            // or begins with a newline.
            infoString = (new StringBuffer()).append(infoString).append("\n" +
                    "            ").append(DocumentUtils.getLocalPath((Element) curNode.getParentNode())).toString();
        }
        return infoString;
    }

    /**
     * adds the description in the group found by the
     * local path 'localName'. If the group is not
     * found, nothing is done.
     */
    public void addInGroup(String description, String localName) {
        Element group = findGroupNode(localName);
        if (group == null) {
            return;
        }
        addInGroup(description, group);
    }

    /**
     * returns the message for user if the document
     * can not be added in the group with localName.
     */
    public String canAddInGroup(String description, String localName,
            String dtd, boolean validity) {
        Element group = findGroupNode(localName);
        if (group == null) {
            return (new StringBuffer())
                    .append("Group not found: ")
                    .append(localName).toString();
        }
        return canAddInGroup(description, group, false,
                dtd, validity);
    }

    /**
     * returns the message for user if the document
     * can not be added in the group 'groupNode'.
     * Generally, calling:
     * canAddInGroup(description, groupNode)
     * does not mean that you will be able to add the
     * record in the group! It may already been added!
     */
    public String canAddInGroup(String description, Element groupNode) {
        return canAddInGroup(description, groupNode, true, null, true);
    }

    /**
     * returns the message for user if the document
     * can not be added in the group 'groupNode'.
     * Important:
     * lookup - if we have to do lookup for DTD and
     * validity, or they are already stated.
     * if 'lookup' is true: takes validity and dtd
     * from the index record for the document
     */
    public String canAddInGroup(String description, Element groupNode,
            boolean lookup, String dtd, boolean validity) {
        int toolId = DocumentUtils.determineToolID(groupNode);
        // A group that does not belong to a tool sets no requirements, so null, meaning allowed,
        // is returned.
        if (toolId == -1) {
            return null;
        }
        if (lookup) {
            LinkedList selected = MainXPath.processXPath((new StringBuffer())
                    .append("/fileDescr/file[dn/text() = \"")
                    .append(description).append("\"]/dtd")
                    .toString(), rootIndex);
            if (selected.size() == 0) {
                System.out.println((new StringBuffer())
                        .append("Error: Document ")
                        .append(description).append(" not found! (DocumentManager" +
                        ".canAddInGroup())").toString());
                // A missing record also returns null, so the caller sees no objection.
                return null;
            }
            Node valueNode = (Node) selected.getFirst();
            validity = ((Element) valueNode.getParentNode()).getAttribute("valid").equals("y");
            // Here the dtd is the text of the first child of the dtd element.
            dtd = valueNode.getFirstChild().toString();
        }
        // The required DTD is the lower-cased tool name followed by "query.dtd". A name "Table"
        // requires "tablequery.dtd".
        String reqDTD = (new StringBuffer())
                .append(SIProvider.getDefaultToolName(toolId).toLowerCase())
                .append("query.dtd").toString();
        // The DTD is checked before validity, so a document failing both gets only the DTD
        // message.
        if (!dtd.equals(reqDTD)) {
            return (new StringBuffer())
                    .append("The document must HAVE a DTD" +
                            " '")
                    .append(reqDTD)
                    .append("'!").toString();
        }
        if (!validity) {
            return (new StringBuffer())
                    .append("The document must be VALID" +
                            " according to DTD '")
                    .append(reqDTD)
                    .append("'!").toString();
        }
        return null;
    }

    /**
     * adds the document record in the group.
     * If the group is system folder for processor query,
     * it will also add the processor type to the document.
     */
    public void addInGroup(String description, Element groupNode) {
        // The path is relative to groupNode, so only direct entries count. An existing entry is
        // reused rather than duplicated.
        LinkedList selected = MainXPath.processXPath(
                (new StringBuffer())
                .append("entry[text() = \"").append(description)
                .append("\"]").toString(), groupNode);
        Element entryNode = null;
        if (selected.size() > 0) {
            entryNode = (Element) selected.getFirst();
        } else {
            entryNode = rootIndex.getOwnerDocument().createElement("entry");
            entryNode.appendChild(rootIndex.getOwnerDocument().createTextNode(description));
            groupNode.appendChild(entryNode);
        }
        // The processor letter is added even when the entry already existed. addProcessorProperty
        // ignores letters that are already there.
        int proc = DocumentUtils.getFolderProcessor(entryNode);
        if (proc != -1) {
            addProcessorProperty(description, proc);
        }
    }

    /**
     * removes the given document record from all
     * appropriate system type groups - note
     * it does not remove it from normal groups.
     */
    public void removeFromSystemGroup(String description, String localName) {
        Element groupNode = findGroupNode(localName);
        if (groupNode == null) {
            return;
        }
        int nodeToolId = DocumentUtils.determineToolID(groupNode);
        if (nodeToolId == -1) {
            return;
        }
        // Whatever tool subgroup was named, entries are removed from that tool's whole Queries
        // subtree.
        groupNode = findGroupNode("Root : SYSTEM : Queries : " +
                SIProvider.getDefaultToolName(nodeToolId));
        if (groupNode == null) {
            System.out.println((new StringBuffer())
                    .append("Document Manager: Problem finding tool " 
                    + "group! ")
                    .append(SIProvider.getDefaultToolName(nodeToolId)).toString());
            return;
        }
        Node currentNode;
        String xPath = (new StringBuffer())
                .append("descendant::entry[text() = \"")
                .append(description).append("\"]").toString();
        ListIterator iterator = MainXPath.processXPath(xPath, groupNode).listIterator();
        while (iterator.hasNext()) {
            currentNode = (Node) iterator.next();
            currentNode.getParentNode().removeChild(currentNode);
        }
    }

    /**
     * this one finds a fileGroup-node by the local path in
     * the index. If the node is not there,
     * function returns null.
     */
    public Element findGroupNode(String localName) {
        String xPath = DocumentUtils.local2XPath(localName);
        LinkedList foundNodes = null;
        try {
            foundNodes = MainXPath.processXPath(xPath, rootIndex);
        } catch (ParseException ex) {
            // Only a ParseException is treated as a missing group. Other failures still propagate.
            return null; // this path was not valid
        }
        if (foundNodes.size() == 0) {
            return null;
        }
        return (Element) foundNodes.get(0);
    }

    /**
     * adds a processor property to attribute 'p'
     * of the index file record for the document
     * with the given description.
     */
    public void addProcessorProperty(String description, int procNum) {
        LinkedList selected = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(description).append("\"]").toString(),
                rootIndex);
        if (selected.size() == 0) {
            System.out.println((new StringBuffer())
                    .append("Error: Document ")
                    .append(description).append(" not found! (DocumentManager" +
                    ".addProcessorProperty())").toString());
            return;
        }
        Element docElem = (Element) selected.getFirst();
        String curProps = docElem.getAttribute("p");
        // Each processor number maps to one letter in "p": the code is 65 + procNum, so 0 gives
        // 'A' and 3 gives 'D'. The letter is appended only when absent, so repeated calls leave a
        // single copy.
        if (curProps.indexOf(""+(char)(65+procNum)) == -1) {
            docElem.setAttribute("p", (new StringBuffer()).append(curProps).append((char) (65 + procNum)).toString());
        }
    }

    /**
     * removes the processor property for all the
     * document records belonging to the nodes in
     * the nodeSet. nodeSet can contain document or folder
     * nodes. If it is a folder, we find all documents and
     * remove properties for them.
     */
    public void removeProcessorProperty(LinkedList nodeSet, int procNum) {
        ListIterator nodeIter = nodeSet.listIterator();
        while (nodeIter.hasNext()) {
            Node node = (Node) nodeIter.next();
            // Elements with no children are skipped. An "entry" passes its text as a description,
            // and any other element is searched for its entries recursively.
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                    node.getFirstChild() != null) {
                if (node.getNodeName().equals("entry")) {
                    removeProcessorProperty(node.getFirstChild().toString(),
                            procNum);
                } else {
                    removeProcessorProperty(MainXPath.processXPath("descendant::entry",
                            node), procNum);
                }
            }
        }
    }

    /**
     * removes the processor property for the definition
     */
    public void removeProcessorProperty(String description, int procNum) {
        // first it checks if the doc is in the tool's SYSTEM folder
        LinkedList foundNodes
                = MainXPath.processXPath("/fileGroup[@name = \"Root\"]" +
                "[1]/fileGroup[@name = \"SYSTEM\"][1]" +
                "/fileGroup[@name = \"Queries\"][1]" +
                "/fileGroup[@name = \"" +
                SIProvider.getDefaultToolName(procNum) +
                "\"][1]" +
                "/descendant::entry[text() = \"" + description + "\"]",
                rootIndex);
        // A document still listed anywhere under its tool's SYSTEM/Queries group keeps its letter.
        // Removal goes ahead only when no such entry remains.
        if (foundNodes.size() > 0) {
            // still in the system folder - keep the property
            return;
        }
        // no - can proceed with the removal of the attribute
        foundNodes = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(description).append("\"]").toString(),
                rootIndex);
        if (foundNodes.size() == 0) {
            System.out.println((new StringBuffer())
                    .append("Error: Document ")
                    .append(description).append(" not found! (DocumentManager" +
                    ".removeProcessorProperty())").toString());
            return;
        }
        Element docElem = (Element) foundNodes.getFirst();
        String curProps = docElem.getAttribute("p");
        // An empty or one-letter "p" removes the whole attribute without checking which letter it
        // holds, so a lone letter for a different processor is also dropped.
        if (curProps.length() < 2) {
            docElem.removeAttribute("p");
            return;
        }
        // Only the first occurrence is cut out. Because addProcessorProperty never appends a
        // letter twice, that is the only one.
        int index = curProps.indexOf(""+(char)(65+procNum));
        if (index != -1) {
            docElem.setAttribute("p", (new StringBuffer())
                    .append(curProps.substring(0, index))
                    .append(curProps.substring(index + 1)).toString());
        }
    }

    /**
     * returns true if the document with given description
     * is containes in one of the appropriate system groups
     * with the given type of tool.
     */
    public boolean isToolQuery(String description, int procType) {
        String xPath
                = DocumentUtils.local2XPath("Root : SYSTEM : Queries : " +
                SIProvider.getDefaultToolName(procType));
        LinkedList foundNodes
                = MainXPath.processXPath((new StringBuffer())
                .append(xPath).append("/descendant::entry[text()" +
                " = \"").append(description).append("\"]").toString(),
                rootIndex);
        return foundNodes.size() > 0;
    }

    /**
     * returns all fileNames -> getAllFileNames
     */
    public LinkedList getAllFileNames() {
        LinkedList foundNodes = MainXPath.processXPath("/fileDescr/file/fn/text()",
                rootIndex);
        return DocumentUtils.nodes2list(foundNodes);
    }

    /**
     * this one takes the description of the document from the user
     * and loads the corresponding DOM from the saved file
     * to the memory. Returns null if loading fails.
     * 
     * 'description' stands for the 'Description' of the document
     * fixed by the user. (see FileIndex.dat)
     */
    public DOMInfo loadDocByDescription(String description) throws Exception {
        String fileName = DocumentUtils.descr2file(description);
        DOMInfo docInfo = null;
        try {
            // Any load failure becomes a null result, even though the method declares Exception.
            docInfo = Memory.loadDOM("data/" + fileName);
        } catch (Exception ex) {
            // loading failed - docInfo stays null
        }
        return docInfo;
    }

    /**
     * returns all dn-records from the index file.
     */
    public Vector getAllInternalFilesByDesc() {
        LinkedList found = MainXPath.processXPath("/fileDescr/file/dn/text()", rootIndex);
        return new Vector(DocumentUtils.nodes2list(found));
    }

    /**
     * this function finds all the groups whose path is on
     * the same branch with the path.
     * returns the local paths for all the groups.
     */
    public Vector getAllGroups(String curPath, boolean directOnly) {
        String localPath;
        LinkedList found
                = MainXPath.processXPath("/descendant-or-self::fileGroup",
                rootIndex);
        Vector table = new Vector();
        ListIterator curNode = found.listIterator();
        while (curNode.hasNext()) {
            if (curPath == null) {
                table.add(DocumentUtils.getLocalPath((Element) curNode.next()));
            } else {
                localPath = DocumentUtils.getLocalPath((Element) curNode.next());
                // now checks if the folder is inside using its local path
                if ((localPath.startsWith(curPath)
                        && (localPath.length() == curPath.length()
                        || localPath.startsWith(curPath + " : "))) == directOnly) {
                    table.add(localPath);
                }
            }
        }
        return table;
    }

    /**
     * returns all the document descriptions directly
     * in the given group
     */
    public Vector getDocsForGroup(String path) {
        String xPath = DocumentUtils.local2XPath(path);
        LinkedList foundNodes = MainXPath.processXPath(xPath
                + "/entry/text()",
                rootIndex);
        return new Vector(DocumentUtils.nodes2list(foundNodes));
    }

    /**
     * returns all the documents in the group 'path'
     * recursively
     */
    public Vector getDocsForGroupRecursive(String path, Element group) {
        String xPath = DocumentUtils.local2XPath(path);
        LinkedList nodes = MainXPath.processXPath(xPath + "/descendant::entry/text()",
                rootIndex);
        return new Vector(DocumentUtils.nodes2list(nodes));
    }

    /**
     * extracts all the descriptions for documents using
     * the dtdName. Returns null if there is no such
     * document in the list.
     */
    public String isDTDInTheList(String dtdName) {
        LinkedList foundFiles
                = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dtd/text() = \"")
                .append(dtdName).append("\"]/dn/text()").toString(),
                rootIndex);
        // The leading "\n" lets the first description be matched like the rest. It is cut off on
        // return, and a string that stays "\n" means nothing was found, so null is returned.
        String detailString = "\n";
        for (int i = 0; i < foundFiles.size(); ++i) {
            detailString = (new StringBuffer())
                    .append(detailString)
                    .append(foundFiles.get(i).toString())
                    .append("\n").toString();
        }

        // now - add the files in the memory too
        Vector memoryEntries = ClarkEditor.MEMORY.getDTDReferals(dtdName);
        String curEntry;
        for (int i = 0; i < memoryEntries.size(); ++i) {
            curEntry = (String) memoryEntries.get(i);
            // check if it already exists in the list
            if (detailString.indexOf("\n" + curEntry + "\n") == -1) {
                // not already in there
                detailString = (new StringBuffer()).append(detailString).append(curEntry).append(" (in memory)\n").toString();
            }
        }
        if (detailString.equals("\n")) {
            return null;
        } else {
            return detailString.substring(1);
        }
    }

    /**
     * removes the file at 'pathName'. Ads an error
     * message if necessary.
     */
    public void deleteFile(String pathName) {
        try {
            File file = new File(pathName);
            file.delete();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "The system was " +
                    "unable to remove the document:\n" +
                    ex.getMessage(),
                    "I/O Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * this function saves the document to the data-folder
     * of the Clark, and adds the record in the index.
     */
    public void saveDocument(String description, Long docId)
            throws Exception {
        // create new name
        String fileName = DocumentUtils.generateFileName(description);
        String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(docId);
        String docDescr = ClarkEditor.MEMORY.getDocumentDescription(docId);
        // now we save the file
        ClarkEditor.MEMORY.dumpDocument(docId, "data/" + fileName);
        // now we save the record in the index
        Errors errorGen = ClarkEditor.MEMORY.getDocumentErrors(docId);
        // A document counts as valid only when an error list exists and holds no errors. No error
        // list means "n".
        addRecord(docDescr, dtdName, fileName, (errorGen != null
                && errorGen.hasErrors() == false));
    }

    /**
     * a function that returns the DTD field of the
     * document record in the index
     * @param description description of the document
     * @return DTD name
     */
    public String getDocDtd(String description) {
        LinkedList foundNodes = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(description).append("\"]/dtd/text()").toString(),
                rootIndex);
        if (foundNodes.size() == 0) {
            // A missing record gives an empty string, not null.
            return "";
        } else {
            return foundNodes.get(0).toString();
        }
    }

    /**
     * a function that returns the fileNames field
     * of the index entry for the given document
     * description.
     */
    public String getDocFilename(String description) {
        LinkedList foundNodes = MainXPath.processXPath((new StringBuffer())
                .append("/fileDescr/file[dn/text() = \"")
                .append(description).append("\"]/fn/text()").toString(), rootIndex);
        if (foundNodes.size() == 0) {
            return "";
        } else {
            return foundNodes.get(0).toString();
        }
    }
}
