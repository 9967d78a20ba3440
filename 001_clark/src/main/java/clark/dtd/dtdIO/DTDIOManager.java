/*
 * Keeps a catalogue of compiled DTDs in a "swap" folder, held in memory as three parallel vectors
 * (name, storage file, doctype) that mirror the entries of an XML index file, which is rewritten
 * after each change to the catalogue. Each DTD is stored twice: as a serialized DTDInfo in a
 * ".dat" file and as an XML rendering with the same base name, which is used to rebuild the ".dat"
 * file when deserialization fails. DTDInfo objects read through getDTD are cached in a Hashtable
 * keyed by name, and swapLoaded drops cached entries that no document in memory refers to. A fixed
 * set of system DTD names can be compiled on demand from the resources folder when they are
 * missing from the index.
 */
package clark.dtd.dtdIO;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.editor.XMLTree.layout.TreeLayoutManager;
import clark.editor.XMLTree.layout.TreeTableModel;
import clark.loader.DOMPrinter;
import clark.loader.DTDPrinter;
import clark.loader.Loader;
import clark.memory.DTDInfo;
import clark.memory.Memory;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class DTDIOManager {
    /**
     * Names, file names and doctypes share indices: entry i of each vector describes the same DTD,
     * so every add or remove must touch all three.
     */
    private Vector dtdNames;
    private Vector dtdFiles;
    private Vector dtdDoctypes;

    /**
     * Cache of DTDInfo objects by DTD name, filled only by loadDTD when called with show set to
     * true.
     */
    private Hashtable loaded;
    /**
     * Name most recently requested through getDTD, set even when that lookup fails.
     */
    private String lastLoaded = null;

    /**
     * The name of the dtdinfo file.
     */
    public static final String indexFile = "dtdinfo.xml";

    /**
     * Replaces the three vectors with empty ones; the cache of loaded DTDs is left untouched.
     */
    public void initIndex(){
        dtdNames = new Vector();
        dtdFiles = new Vector();
        dtdDoctypes = new Vector();
    }

    public DTDIOManager() {
        // The cache must exist before the index is read, because a version mismatch runs
        // checkDTDs, and that can call removeDTD, which removes from this table.
        loaded = new Hashtable();
        initSystemNames();
        readDTDIndex();
    }

    /**
     * Dumps the current DTD index DOM in to the real
     * dtdinfo.xml file.
     */
    public void dumpDTDIndex() {
        // Before the vectors exist there is nothing to write, so the file on disk is left as it
        // is.
        if (dtdNames == null || dtdFiles == null) return;
        Document document = Loader.getEmptyDocument();
        Element parent = document.createElement("DTDIndex");
        // readDTDIndex compares this exact string, and any other value makes it recheck every DTD
        // on the next start.
        parent.setAttribute("version", "Version 2.0 (ID:20031201)");
        document.appendChild(parent);
        Element entry;

        for (int i = 0; i < dtdNames.size(); i++) {
            entry = document.createElement("entry");
            entry.setAttribute("name", (String) dtdNames.get(i));
            entry.setAttribute("doctype", (String) dtdDoctypes.get(i));
            entry.setAttribute("file", (String) dtdFiles.get(i));
            parent.appendChild(entry);
        }
        // File.mkdir creates only the single "swap" level, which is all the relative path needs.
        if (!(new File("swap/" + indexFile)).exists()){
            File folder = new File("swap");
            if (!folder.exists()) folder.mkdir();
        }
        try{
            DOMPrinter.printDOM(parent ,"swap/" + indexFile, null, null, (short) 2, true);
        }catch(Exception e){
            // Failures are only logged, so the index on disk can lag behind the vectors until the
            // next successful dump.
            System.out.println("Error while saving dtds: " + e.getMessage());
        }
    }

    private void readDTDIndex() {
        Document document = null;
        try{
            document = Loader.loadDocumentAux("swap/" + indexFile, null, (short) 2, true);
        }catch(Exception e){
            System.out.println("There was an error while loading DTD Database file.!" + "\n" +
                                "DTD database is reset." + e.getMessage());
        }
        // A missing or unreadable index resets the catalogue to empty and writes a fresh, empty
        // DTDIndex file.
        if (document == null){
            initIndex();
            dumpDTDIndex();
            return;
        }
        Element element = document.getDocumentElement();
        // A file with the wrong root element is treated the same as a missing one.
        if (element == null || !element.getTagName().equals("DTDIndex")){
            initIndex();
            dumpDTDIndex();
            return;
        }
        String name, file, doctype;
        Node child;
        if (dtdNames == null) initIndex();
        else {
            dtdNames.clear();
            dtdFiles.clear();
            dtdDoctypes.clear();
        }
        ListIterator iter = DOMUtils.pickChildren(element).listIterator();
        while(iter.hasNext()){
            child = (Node) iter.next();
            // Text nodes such as whitespace between entries are skipped; any element child is read
            // as an entry, whatever its tag.
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            name = ((Element) child).getAttribute("name");
            doctype = ((Element) child).getAttribute("doctype");
            file = ((Element) child).getAttribute("file");
            // An entry with a blank name, file or doctype is dropped entirely, which keeps the
            // three vectors the same length.
            if (name.trim().length() > 0
                && file.trim().length() > 0
                && doctype.trim().length() > 0){
                dtdNames.add(name);
                dtdFiles.add(file);
                dtdDoctypes.add(doctype);
            }
        }
        // After an older database is checked, damaged entries are removed, and the rewrite stores
        // the current version string, so the check is not repeated on the next start.
        if (!element.getAttribute("version").equals("Version 2.0 (ID:20031201)")){
            System.out.println("A DTD database from an older version detected. The system will check the DTDs compatibility.");
            checkDTDs();
            dumpDTDIndex();
        }
    }

    /**
     * @return boolean the DTD is already in main memory;
     */
    public boolean isAvailable(String name){
        if (loaded == null) return false;
        return loaded.get(name) != null;
    }

    /**
     * Checks if a DTD has been compiled and recorded
     * in the DTD index.
     *
     * @param name:String
     * @return boolean
     */
    public boolean isDTDCompiled(String name){
        // Vector.indexOf compares with equals, so only an exact, case-sensitive match counts.
        return dtdNames.indexOf(name)!= -1;
    }

    /**
     * Gets all the variants of DTDs in the database, for which
     * the given name is base.
     *
     * @param name:String the base name
     * @return Vector: All of the DTDs that start with name + '(' and
     * end with ')'. If none are found, return vector containing
     * only the argument.
     */
    public Vector getVariants(String name){
        Vector retVector = new Vector();
        // The base name always comes first, even when it is not itself in the index.
        retVector.add(name);
        String s;
        for (int i = 0; i < dtdNames.size(); i++){
            s = (String) dtdNames.get(i);
            // Only the prefix and suffix are checked: for base "a.dtd" with entries "a.dtd(1)" and
            // "a.dtd(x)", the result is [a.dtd, a.dtd(1), a.dtd(x)].
            if (s.startsWith(name + "(") && s.endsWith(")")){
                retVector.add(s);
            }
        }
        return retVector;
    }

    /**
     * The doctype of a DTD has a fixed value. No point in
     * loading a DTD just to get it.
     *
     * @param name:String
     * @return String the doctype
     */
    public String getDoctypeOfDTD(String name){
        int index = dtdNames.indexOf(name);
        if (index == -1) return null;
        return (String) dtdDoctypes.get(index);
    }

    /**
     * Loads DTD data of the desired DTD if DTD is not in loaded.
     *
     * If the DTD is not in the index null is returned; if its files
     * are corrupted an empty DTD is returned.
     *
     * @param name
     * @return dtdInfo
     */
    public DTDInfo getDTD(String name){
        // Gives a system DTD that is missing from the index a chance to be compiled from resources
        // before the lookup.
        restoreDTD(name);
        lastLoaded = name;
        DTDInfo result = (DTDInfo) loaded.get(name);
        // On a cache miss the DTD is read from disk and, because show is true, cached and shown on
        // the status bar.
        if (result == null) return loadDTD(name, true);
        return result;
    }

    /**
     * The show flag controls both status bar feedback and caching; checkDTDs passes false so that
     * checking neither fills the cache nor touches the frame.
     */
    private DTDInfo loadDTD(String name, boolean show){
        int index = dtdNames.indexOf(name);
        if (index == -1){
            System.out.println("ERROR: DTD Name " + name + " not found!");
            return null;
        }
        Color oldstatusColor = null;
        String oldStatusText = null;
        if (show){
            // The current status is saved so it can be put back once loading ends, whether it
            // succeeded or fell back.
            oldstatusColor = ClarkEditor.clarkFrame.getStatusColor();
            oldStatusText = ClarkEditor.clarkFrame.getStatusText();
            ClarkEditor.clarkFrame.setStatus("Loading DTD: " + name);
        }
        String file = (String)dtdFiles.get(index);
        DTDInfo result = null;
        try{
            FileInputStream fis = new FileInputStream("swap/" + file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            result = (DTDInfo) ois.readObject();
            ois.close();
            fis.close();
            // A null object is handled exactly like a read failure, which sends it to the XML
            // fallback.
            if (result == null) throw new Exception("Unidentified error during loading dtd: " + name);
        }catch(Exception e){
            // Falls back to the XML twin with the same base name and recompiles the DTD from its
            // text.
            result = getDTDInfoFromFile(file);//Database damaged. Will try to reconstruct from xml storage.
            if (result == null){
                //Too bad... we can't do more.
                if (show)
                    ClarkEditor.clarkFrame.setXPathExpr(oldStatusText, oldstatusColor);
                // An empty DTD with an empty doctype is returned and not cached; checkDTDs counts
                // that empty doctype as damage.
                return getEmptyDTD(name);
            }
            // Rewrites both the ".dat" file and its XML twin from the rebuilt info, so the next
            // load can deserialize it directly.
            saveDTD(file, result);//Fixing the damaged file...
        }
        if (show){
            loaded.put(name, result);
            // The saved status text and colour are put back through setXPathExpr.
            ClarkEditor.clarkFrame.setXPathExpr(oldStatusText, oldstatusColor);
        }
        return result;
    }

    /**
     * Writes each cached DTD back to its files through updateDTD.
     */
    public void dumpDTDs(){
        if (dtdNames == null) return;
        Enumeration enum1 = loaded.keys();
        while(enum1.hasMoreElements()) updateDTD((String)enum1.nextElement());
    }

    public void updateDTD(String name){
        DTDInfo dtd = (DTDInfo)loaded.get(name);
        // DTDs that were never loaded are not rewritten, because their files on disk are already
        // current.
        if (dtd == null) return;//Don't force update if the dtd was not loaded
        int index = dtdNames.indexOf(name);
        if (index == -1) return;
        // Layout listeners are cleared before the object graph is serialized.
        dtd.getLayoutManager().clearListeners();
        saveDTD((String)dtdFiles.get(index), dtd);
        // After saving, cached DTDs that no open document references are evicted.
        swapLoaded();
    }

    /**
     * Serialization failures are printed, but the XML twin is still written, so the rebuild path
     * in loadDTD stays possible.
     */
    private void saveDTD(String file, DTDInfo dtd){
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            try{
                fos = new FileOutputStream("swap/" + file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(dtd);
                oos.close();
                fos.close();
            }catch (Exception e) {
                e.printStackTrace();
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            }
            if (oos != null) oos.close();
            if (fos != null) fos.close();
        }catch(IOException e){}
        Element dom = null;
        try{
            dom = createDTDDOM(dtd);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Drops the last three characters and appends "xml": "dtdno3.dat" becomes "dtdno3.xml".
        // This assumes a three-letter extension.
        String fileName = file.substring(0, file.length() - 3) + "xml";
        if(!(new File("swap/" + fileName)).exists()){
            File folder = new File("swap");
            if (!folder.exists()) folder.mkdir();
        }
        try{
            DOMPrinter.printDOM(dom ,"swap/" + fileName, null, null, (short) 1, true);
        }catch(Exception e){
            System.out.println("Error while saving xml dtd: " + e.getMessage());
        }
    }

    private int addRecord(String newName, String doctype){
        int indexCounter = 0;
        String newDTD = null;
        // A taken name gets the lowest free numeric suffix: with "x.dtd" and "x.dtd(1)" present,
        // the new entry is "x.dtd(2)".
        if (dtdNames.indexOf(newName) != -1){
            indexCounter = 1;
            while(dtdNames.indexOf(newName + "(" + indexCounter + ")") != -1) indexCounter++;
            newDTD = newName + "(" + indexCounter + ")";
        }else newDTD = newName;
        dtdNames.add(newDTD);
        dtdFiles.add(generateOutFileName());
        dtdDoctypes.add(doctype);
        // The index file is rewritten at once; the caller still has to write the DTD's own files.
        dumpDTDIndex();
        // The new entry is always appended, so its index is the last one.
        return dtdNames.size() - 1;
    }

    /**
     * Produces a name for the file in which the dtd will be stored.
     * @return String for the dtd file name.
     */
    private String generateOutFileName(){
        // Candidates run from 1 to size+1, so gaps left by removals are reused: with dtdno1.dat
        // and dtdno3.dat in use, dtdno2.dat is returned.
        for (int i = 1; i < dtdFiles.size() + 2; i ++){
            if (dtdFiles.indexOf("dtdno" + i + ".dat") == -1)
                return "dtdno" + i + ".dat";
        }
        return "dtdlast.dat";//if everything fails...
    }

    /**
     * Inserts a dtd info into the dtd database
     * and returns the actual name under which it was added.
     * @param dtd:DTDInfo
     * @return String (the new name)
     */
    public String insertDTDInfo(DTDInfo dtd){
        // The name returned may carry a "(n)" suffix and differ from dtd.getName().
        int index = addRecord(dtd.getName(), dtd.getDoctype());
        saveDTD((String)dtdFiles.get(index), dtd);
        return (String)dtdNames.get(index);
    }

    public String removeRecord(String name){
        // The name must be in the index; with indexOf returning -1, Vector.remove throws
        // ArrayIndexOutOfBoundsException.
        int index = dtdNames.indexOf(name);
        dtdNames.remove(index);
        dtdDoctypes.remove(index);
        String file = (String)dtdFiles.remove(index);
        dumpDTDIndex();
        return file;
    }

    public void removeDTD(String name){
        String file = removeRecord(name);
        if (file == null) return;
        // The cache entry is dropped before both files are deleted; File.delete reports failure by
        // returning false rather than by throwing.
        loaded.remove(name);
        try{
            (new File("swap/" + file)).delete();
            (new File("swap/" + file.substring(0, file.length() - 3) + "xml")).delete();
        }catch(Exception e){
            System.out.println("Error deleting DTD: " + e.getMessage());
        }
    }

    /**
     * Returns the number of documents, referencing <b>dtd</b> in the memory.
     * @param dtd
     * @return int
     */
    public int getRefDocCount(String dtd){
        int res = 0;
        // Counts the documents in the editor memory whose recorded DTD name equals the argument.
        Enumeration keys = ClarkEditor.MEMORY.getDocumentKeys();
        while(keys.hasMoreElements()){
            if (ClarkEditor.MEMORY.getDocumentDTDName((Long)keys.nextElement()).equals(dtd)) res++;
        }
        return res;
    }

    public int getDTDCount(){
        if (dtdNames == null) return 0;
        return dtdNames.size();
    }

    public Vector getAllDTDNames(){
        // A copy is returned, so callers cannot change the index through it.
        return new Vector(dtdNames);
    }

    /**
     * The method checks the DTDs in the database and
     * deletes corrupted data.
     */
    private boolean readCheckDone = false;
    public void checkDTDs(){
        if (readCheckDone) return;
        if (dtdNames == null) return;
        for (int i = 0; i < dtdNames.size(); i++){
            // Loaded without the status bar and without caching, so the check does not keep every
            // DTD in memory.
            DTDInfo info = loadDTD((String)dtdNames.get(i), false);
            // When neither file can be read, loadDTD gives an empty DTD with no doctype.
            if (info == null || info.getDoctype() == null || info.getDoctype().length() == 0) {
                //The dtd is damaged...
                System.out.println("Deleting dirty file:" + dtdNames.get(i));
                // removeDTD shifts later entries down one place, so i is stepped back to recheck
                // the entry that moved into this slot; each removal also rewrites the index.
                removeDTD((String)dtdNames.get(i));
                i--;
            }
        }
        readCheckDone = true;
        // Several DTDs may have been deserialized only to be checked, and none of them was cached.
        ClarkEditor.runGC(false);
    }

    public void swapLoaded(){
        Enumeration enum1 = loaded.keys();
        String key;
        while(enum1.hasMoreElements()){
            // At least one DTD stays cached: the size is tested before each key. For example, with
            // {a, b} both unreferenced, the first is evicted and the loop then stops.
            if (loaded.size() < 2) return;
            key = (String)enum1.nextElement();
            if(getRefDocCount(key) == 0) loaded.remove(key);
        }
    }

    /**
     * Debug helper that prints the names of cached DTDs to standard output.
     */
    private void dumpLoaded(){
        System.out.print("Loaded: ");
        Enumeration enum1 = loaded.keys();
        while(enum1.hasMoreElements()) System.out.print(enum1.nextElement() + ", ");
        System.out.println();
    }

    /**
     * Names of DTDs that restoreDTD may compile from the resources folder.
     */
    private HashSet systemNames;

    /**
     * Compiles a system DTD from the resources folder if it is not
     * already in the database.
     *
     * @param dtdName:String
     * @return boolean
     */
    public boolean restoreDTD(String dtdName){
        // An already indexed DTD counts as restored without compiling; a name outside the system
        // set cannot be restored.
        if (isDTDCompiled(dtdName)) return true;
        if (!systemNames.contains(dtdName)) return false;
        // Picks the subfolder by name: "sortquery.dtd" resolves to
        // resources/dtds/queries/sortquery.dtd, while "statistics.dtd" matches no case and stays
        // in resources/dtds/.
        String fileName = "resources/dtds/";
        if (dtdName.equals("grammars.dtd")) fileName += "grammar_dtd/";
        else
        if (dtdName.equals("regConstraint.dtd")) fileName += "RegConstraints/";
        else
        if (dtdName.equals("tokenizers.dtd")) fileName += "tokenizer_dtd/";
        else
        if (dtdName.equals("Vconstraint.dtd")) fileName += "ValueConstraints/";
        else
        if (dtdName.equals("xslt_transform.dtd")) fileName += "XSLT/";
        else
        if (dtdName.endsWith("query.dtd")) fileName += "queries/";
        try{
            // A missing resource file is reported as failure through the catch block below.
            if (!(new File(fileName + dtdName)).exists()) throw new Exception(dtdName + " dtd not found in " + fileName);
            // Status updates are skipped when there is no editor frame.
            if (ClarkEditor.clarkFrame != null)
                ClarkEditor.clarkFrame.setStatus("Compiling DTD " + dtdName);
            // The return value of Loader.loadDTD is not used; success here means only that
            // compilation threw no exception.
            Loader.loadDTD(fileName + dtdName, (short) 0);
        }catch(Exception e){
            if (ClarkEditor.clarkFrame != null)
                ClarkEditor.clarkFrame.clearStatus();
            return false;
        }
        if (ClarkEditor.clarkFrame != null)
            ClarkEditor.clarkFrame.clearStatus();
        return true;
    }

    public void restoreAllDTDs(){
        Iterator iter = systemNames.iterator();
        String s;
        while(iter.hasNext()){
            s = (String)iter.next();
            // Only system DTDs not yet in the index are compiled.
            if (!isDTDCompiled(s)) restoreDTD(s);
        }
    }

    private void initSystemNames(){
        systemNames = new HashSet();
        systemNames.add("concordancequery.dtd");
        systemNames.add("grammargroupquery.dtd");
        systemNames.add("constraintsquery.dtd");
        systemNames.add("extractquery.dtd");
        systemNames.add("grammarquery.dtd");
        systemNames.add("insertattributequery.dtd");
        systemNames.add("insertchildquery.dtd");
        systemNames.add("insertparentquery.dtd");
        systemNames.add("insertsiblingquery.dtd");
        systemNames.add("multiqueryquery.dtd");
        systemNames.add("removequery.dtd");
        systemNames.add("renamequery.dtd");
        systemNames.add("replacequery.dtd");
        systemNames.add("sortquery.dtd");
        systemNames.add("statisticsquery.dtd");
        systemNames.add("textreplacequery.dtd");
        systemNames.add("xsltquery.dtd");
        systemNames.add("grammars.dtd");
        systemNames.add("regConstraint.dtd");
        systemNames.add("tokenizers.dtd");
        systemNames.add("Vconstraint.dtd");
        systemNames.add("xslt_transform.dtd");
        systemNames.add("statistics.dtd");
    }

    /**
     * Builds the CLaRK_document_dtd element that is saved as the XML twin and parsed back by
     * getDTDInfoFromDOM, which looks for these same child names.
     */
    public Element createDTDDOM(DTDInfo dtd){
        String name = dtd.getName();
        DTD realdtd = dtd.getDTD();
        Document doc = Loader.getEmptyDocument();
        Element document = doc.createElement("CLaRK_document_dtd");
        doc.appendChild(document);
        Element temp;

        temp = doc.createElement("dtdname");
        temp.appendChild(doc.createTextNode(name));
        document.appendChild(temp);

        temp = doc.createElement("doctype");
        temp.appendChild(doc.createTextNode(dtd.getDoctype()));
        document.appendChild(temp);

        temp = doc.createElement("tokenizer");
        temp.appendChild(doc.createTextNode(dtd.getTokenizer()));
        document.appendChild(temp);

        temp = doc.createElement("dtd");
        StringBuffer buffer = null;
        // The DTD is stored as its textual definitions, which DTDImpl(String) recompiles when the
        // XML copy is loaded.
        try{buffer = DTDPrinter.getDTDDefinitions(realdtd);}catch(Exception e){}
        temp.appendChild(doc.createTextNode(buffer.toString()));
        document.appendChild(temp);

        document.appendChild(dtd.getLayoutManager().createDOM(doc));

        TreeLayoutManager treemodel = dtd.getTreeLayout();
        // A tree layout is written only when the DTD has one, and getDTDInfoFromDOM treats its
        // absence as no tree layout.
        if (treemodel != null) document.appendChild((new TreeTableModel(name, treemodel)).produceDOM(doc, false));

        document.appendChild(dtd.getTokeSelector().createDOM(doc, name, dtd.getTokenizer()));
        document.appendChild(dtd.getAttrSortManager().createDOM(doc));
        return document;
    }

    public DTDInfo getDTDInfoFromFile(String file){
        Element dtd = readDTDFromFile(file);
        // A missing or unreadable XML twin yields null, which loadDTD treats as unrecoverable.
        if (dtd == null) return null;
        return getDTDInfoFromDOM(dtd);
    }

    public Element readDTDFromFile(String file){
        // Uses the same ".dat" to ".xml" mapping as saveDTD.
        String fileName = file.substring(0, file.length() - 3) + "xml";
        Document doc = null;
        try{
            doc = Loader.loadDocumentAux("swap/" + fileName, null,
                        (short) 1, false);
        }catch(Exception e){
            System.out.println("There was an error while loading XML DTD file.\n" + e.getMessage());
            return null;
        }
        return doc.getDocumentElement();
    }

    public DTDInfo getDTDInfoFromDOM(Element dtdTag){
        String name = getXPathStringValue("/dtdname/text()", dtdTag);
        // A missing name becomes the empty string rather than null.
        if (name == null) name = "";
        String doctype = getXPathStringValue("/doctype/text()", dtdTag);
        String dtdstring = getXPathStringValue("/dtd/text()", dtdTag);
        // Without the definitions text nothing can be rebuilt, so null is returned.
        if (dtdstring == null) return null;
        DTDImpl d = null;
        try{
            d = new DTDImpl(dtdstring);
        }catch(Exception e){
            System.out.println("The DTD compilation failed:\n" + e.getMessage());
            return null;
        }
        // A missing doctype defaults to the type of the first element that the compiled DTD
        // returns; with no elements it stays null.
        if (doctype == null){
            LinkedList roots = d.getElements();
            if (roots.size() != 0) doctype = ((clark.dtd.DTDElement)roots.get(0)).getType();
        }
        DTDInfo result = new DTDInfo(d, doctype, name);
        String tokenizer = getXPathStringValue("/tokenizer/text()", dtdTag);
        // A tokenizer that is absent or not registered in memory is replaced by the default, so
        // the DTD never refers to an unknown tokenizer.
        if (tokenizer == null || ClarkEditor.MEMORY.getTokenizer(tokenizer) == null)
            result.setTokenizer(Memory.DEFAULT_TOKENIZER);//We set the default tokenizer if it does not exist!
        else result.setTokenizer(tokenizer);

        //Loading the element layouts...
        LinkedList layouts = MainXPath.processXPath("/CLaRK_document_layout", dtdTag);
        if (layouts.size() > 0) {
            result.getLayoutManager().processDOM((Element)layouts.get(0), false);
        }
        //Loading the tree layouts.
        layouts = MainXPath.processXPath("/treelayout", dtdTag);
        if (layouts.size() > 0){
            TreeLayoutManager treemodel = new TreeLayoutManager();
            TreeTableModel tmodel = new TreeTableModel(result.getDTD(), treemodel);
            tmodel.readFromDOM((Element)layouts.get(0), false);
            // A tree layout read with no entries is discarded instead of being attached.
            if (treemodel.getLength() > 0) result.setTreeLayout(treemodel);//We don't want empty tree layout stored in the system.
        }
        //Loading the element features selection
        layouts = MainXPath.processXPath("/CLaRK_document_element_features", dtdTag);
        if (layouts.size() > 0){
            result.getTokeSelector().processDOM((Element)layouts.get(0));
        }
        //Loading the attribute sorting and features selection
        layouts = MainXPath.processXPath("/CLaRK_document_attribute_features", dtdTag);
        if (layouts.size() > 0){
            result.getAttrSortManager().processDOM((Element)layouts.get(0));
        }
        return result;
    }

    /**
     * Evaluates the expression against source and returns the first match as a string, or null
     * when nothing matches.
     */
    private static String getXPathStringValue(String expr, Element source){
        LinkedList temp = MainXPath.processXPath(expr, source);
        if (temp.size() == 0) return null;
        else return temp.get(0).toString();
    }

    private DTDInfo getEmptyDTD(String name) {
        // checkDTDs treats the empty doctype given here as a sign of damage.
        DTDImpl dtd = new DTDImpl();
        return new DTDInfo(dtd, "", name);
    }
}
