package clark.constraints;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Serializable, so every field below, including both Vectors and their String contents, is part of
 * the serialized form.
 */
public class ValueConstraint implements Serializable {

        // constants
        public static final int PARENT = 1;
        /**
         * Target-type codes 1 to 4, stored in type; getTypeText and decodeType both switch on
         * them.
         */
        public static final int SOME_CHILDREN = 2;
        public static final int ALL_CHILDREN = 3;
        public static final int SOME_ATTRIBUTES = 4;

        /**
         * Source-type codes, stored in sourceType; decodeType handles them in the same switch as
         * the target types, so the two ranges must stay apart.
         */
        public static final int LOCAL_DOC = 100;
        public static final int EXTERNAL_DOC = 101;
        public static final int XML_DATA = 102;

        public static final short VALIDATION_MODE = 200;
        public static final short INSERTION_MODE = 201;
        // attributes
        private boolean active = false;
        private String name;
        private String description;
        private int type;
        /**
         * 200 equals VALIDATION_MODE, so a constraint that never gets a mode validates.
         */
        private short execMode = 200;
        public int saveCounter = -1;

        // fields to fill up target.
        private String targetXPath;
        private String attrName = null;

        // fields to fill up source.
        private String source;
        private int sourceType;
        private String externalDoc = null;

        /** extended source */
        private boolean useExtendedSource = false;
        /**
         * Each entry is a mode character followed by the entry text, for example "rfoo" for mode
         * "restr" and text "foo"; DOM2Consts builds 'i', 'e' or 'r' prefixes from "incl", "excl"
         * and "restr".
         */
        private Vector extendedSource = null;

        /** tokenizer and filter */
        private String tokenizer = null;
        private String filter = null;

        /** helpdoc */
        public String helpDoc = null;

        /** display flags */
        public boolean showBefore = false;
        public boolean showAfter = false;
        public boolean skipIntersectCheck = false;

        /** templates member */
        private boolean useTemplates = false;
        private Vector templates = null;

        /** insertion position */
        public int insPos = -1;

        /** separator */
        public String sep = ",";

     public boolean isUsingTemplates(){
        return useTemplates;
     }
     public void setUsingTemplates(boolean b){
        useTemplates = b;
     }
     public Vector getTemplates(){
        return templates;
     }
     /**
      * Keeps the given Vector itself, so later changes by the caller show up here.
      */
     public void setTemplates(Vector v){
        templates = v;
     }


        /***************************************************************
        * Returns the targetxpath.
        ***************************************************************/
        public String getTargetXPath(){
        return targetXPath;
        }

        /***************************************************************
        * Sets the targetxpath.
        ***************************************************************/
        public void setTargetXPath(String _xPath){
        targetXPath = _xPath;
        }



        /***************************************************************
        * Constructor with no arguments.
        ***************************************************************/
        public ValueConstraint () {
        // The Vectors are created empty here because DOM2Consts adds to them through getTemplates
        // and getExtendedSource without null checks.
        active = false;
        name = "";
        description = "";
        type = PARENT;
        saveCounter = -1;
        attrName = null;
        targetXPath = "";
        source = "";
        sourceType = LOCAL_DOC;
        externalDoc = "";

        useExtendedSource = false;
        extendedSource = new Vector();
        tokenizer = null;
        filter = null;
        helpDoc = null;
        showBefore = false;
        showAfter = false;
        skipIntersectCheck = false;
        useTemplates = false;
        templates = new Vector ();
        }

        /***************************************************************
        * Constructor with arguments.
        ***************************************************************/
        public ValueConstraint ( String name, String description, int type, String targetXPath, String source, int sourceType ){

        // Leaves attrName, externalDoc, extendedSource, templates, tokenizer and filter null and
        // active false; cloneConstraint sets them after calling this.
        this.name = name;
        this.description = description;
        this.type = type;
        this.targetXPath = targetXPath;
        this.source = source;
        this.sourceType = sourceType;
        }

        /***************************************************************
        * Sets this constraint to active or not.
        ***************************************************************/
        public void setActive ( boolean act ) { active = act;}

        /***************************************************************
        * Returns true if this constraint is active.
        ***************************************************************/
        public boolean isActive(){return active;}

        /***************************************************************
        * Accessors.
        ***************************************************************/
        public int getConstraintType() {return type;}
        public void setConstraintType(int _type) { type = _type; }
        public int getSourceType() {return sourceType;}
        public void setSourceType(int _type) { sourceType = _type; }
        public String getExternalDoc() { return externalDoc; }
        public void setExternalDoc(String _edoc) { externalDoc = _edoc; }
        public String getName() {return name;}
        public void setName(String _name) { name = _name; }
        /**
         * Never returns null, so callers can call trim or length on the result.
         */
        public String getDescription() {
        if(description == null)
                return "";

                return description;
        }
        public void setDescription(String _descr) { description = _descr; }
        public String getTargetAttr() {return attrName;}
        public void setTargetAttr(String tAttr) {attrName = tAttr;}
        public String getSourceExpr() {return source;}
        public void setSourceExpr(String _srcExpr) {source = _srcExpr;}
        public String getFilter(){return filter;}
        public void setFilter(String _f){filter = _f;}

        public String getTokenizer() {return tokenizer;}
        public void setTokenizer(String tok) {tokenizer = tok;}

        public short getExecMode() { return execMode; }
        public void setExecMode(short _mode) { execMode = _mode; }

        /**
         * Gives labels for the four target types only; source types and unknown codes yield null.
         */
        public static String getTypeText(int typ){
        switch ( typ )
        {
        case PARENT:
        return "Parent";
        case SOME_CHILDREN:
        return "Some Children";
        case ALL_CHILDREN:
        return "All Children";
        case SOME_ATTRIBUTES:
        return "Some Attributes";
        default:
        return null;
        }
        }

        /***************************************************************
        * Turn to DOM node.
        ***************************************************************/
        public Element toDOM(Document doc){

        // The element is built in the given document but not appended anywhere; the caller places
        // the returned node.
        Element constNode = doc.createElement("constraint");

        // Only a true value is written; DOM2Consts reads a missing attribute as inactive.
        if ( active )
                constNode.setAttribute("active", "y");

        // Unlike active, both flags are always written as "y" or "n"; the reader treats anything
        // but "y" as false.
        if(showBefore)
                constNode.setAttribute("showBefore", "y");
        else
                constNode.setAttribute("showBefore", "n");

        if(showAfter)
                constNode.setAttribute("showAfter", "y");
        else
                constNode.setAttribute("showAfter", "n");

        if(skipIntersectCheck)
                constNode.setAttribute("skipICheck", "y");

        constNode.setAttribute("type", decodeType(type));

        constNode.setAttribute("sep", sep);

        // Written only when positive; DOM2Consts raises a read value of 0 to 1 and ignores
        // negatives, so -1 means no position.
        if(insPos > 0)
                constNode.setAttribute("inspos", "" + insPos);
        if(execMode == INSERTION_MODE)
                constNode.setAttribute("mode", "insert");
        else 
                constNode.setAttribute("mode", "validate");

        // add name
        addElement(constNode, "name", name);

        // add description
        if ( description != null && description.trim().length() > 0 )
                addElement(constNode, "descr", description);

        // add target xpath
        addElement(constNode, "targetXPath", targetXPath);

        // targetAttr is written for SOME_ATTRIBUTES constraints only, matching the check in
        // DOM2Consts.
        if ( type == SOME_ATTRIBUTES )
                addElement(constNode, "targetAttr", attrName);

        // filter
        if(filter!=null && filter.trim().length() > 0)
                addElement(constNode, "filter", filter);

        // A non-null tokenizer always produces an element; a blank one is written with empty text.
        if(tokenizer!=null){
                if(tokenizer.trim().length() > 0)
                        addElement(constNode, "tokenizer", tokenizer);
                else
                        addElement(constNode, "tokenizer", "");
        }

        // add source and type
        addElement(constNode, "source", source).setAttribute("type", decodeType(sourceType));

        // extendedsource
        if(extendedSource != null && extendedSource.size() > 0){
                // The element is added only when there are entries, and its active flag records
                // isExtendedSourceEnabled.
                Element extSNode = doc.createElement("extendedSource");
                constNode.appendChild(extSNode);
                if(useExtendedSource)
                        extSNode.setAttribute("active", "y");
                else
                        extSNode.setAttribute("active", "n");

                for(int i=0; i<extendedSource.size(); i++){
                        // For "efoo" the entry text is "foo" with mode "excl"; for "ifoo" it is
                        // "foo" with mode "incl", since every character other than 'e' or 'r' maps
                        // to "incl".
                        String tmp = (String)extendedSource.get(i);
                        // first char encodes the mode:
                        // 'e' = "excl", 'r' = "restr", anything else = "incl"
                        Element esElem = addElement(extSNode, "extEntry", ((String)extendedSource.get(i)).substring(1));
                        
                        String cMode = "incl";
                        if(tmp.charAt(0)=='e')
                                cMode = "excl";
                        else if(tmp.charAt(0)=='r')
                                cMode = "restr";
                        esElem.setAttribute("mode", cMode);
                }
        }


        // external doc if any
        if ( sourceType == EXTERNAL_DOC )
                addElement(constNode, "externalDoc", externalDoc);

        // helpDoc
        if(helpDoc != null){
                        addElement(constNode, "helpDoc", helpDoc);
        }

       // templates
       if(templates != null && templates.size() > 0){
           // As with extended source, the templates element appears only when there is at least
           // one item.
           Element tmpNode = doc.createElement("templates");
           constNode.appendChild(tmpNode);
           if(useTemplates)
               tmpNode.setAttribute("active", "y");
           else
               tmpNode.setAttribute("active", "n");

           for(int i=0; i<templates.size(); i++)
            addElement(tmpNode, "item", (String)templates.get(i));
       }

        //counter
        if(saveCounter>0){
                // Written as a separate "counter" element whose number attribute DOM2Consts parses
                // back into saveCounter.
                Element cNode = doc.createElement("counter");
                cNode.setAttribute("number", "" + saveCounter);
                constNode.appendChild(cNode);
        }

        return constNode;
        }


        public static String decodeType(int type){
        switch ( type )
        {
        case PARENT:
        return "parent";
        case SOME_CHILDREN:
        return "some_children";
        case ALL_CHILDREN:
        return "all_children";
        case SOME_ATTRIBUTES:
        return "some_attributes";
        case LOCAL_DOC:
        return "local_doc";
        case EXTERNAL_DOC:
        return "external_doc";
        case XML_DATA:
        return "xml_data";
        default:
        return null;
        }
        }

        /***************************************************************
        * Add element helper method.
        ***************************************************************/
        private static Element addElement(Node rootNode, String tag, String content){
        // Creates the element in the root's owner document, gives it one text node with the
        // content, appends it and returns it so callers can add attributes.
        Element elemNode = null;
        elemNode = rootNode.getOwnerDocument().createElement(tag);
        elemNode.appendChild(rootNode.getOwnerDocument().createTextNode(content));
        rootNode.appendChild(elemNode);
        return elemNode;
        }


        /***************************************************************
        * DOM2Consts
        ***************************************************************/
        public static Vector DOM2Consts(Node values)
        {
        // Returns null when there is no input or no constraint element, but an empty Vector when
        // constraints were found and every one was rejected.
        Vector consts = new Vector();

      if(values==null)
              return null;

        LinkedList elems = null;
        // A parse error is ignored, which leaves elems null, so the method returns null as if
        // nothing matched.
        try{
                elems = MainXPath.processXPath("/constraint", values);
        }
        catch(ParseException p){
        }

        if(elems==null || elems.size()==0)
                return null;

        ListIterator pnodes = elems.listIterator();

        while ( pnodes.hasNext() )
        {
              // process a constraint
              Element element = (Element)pnodes.next();

                // new constraint
                ValueConstraint vc = new ValueConstraint();
                // Used only to build a target XPath when the element carries no targetXPath child.
                String targetTag = null;
                String targetRestr = null;

                // elements
                NodeList plist = element.getChildNodes();
                for ( int i = 0; i < plist.getLength(); i++ )
                {
                        Node cnode = plist.item(i);

                        // Text, comment and other non-element children are skipped so the casts
                        // below are safe.
                        if ( cnode.getNodeType() != Node.ELEMENT_NODE)
                                continue;

                        Element child = (Element)plist.item(i);

                        // process child
                        String tag = child.getTagName();
                        // Name and description are set only when a value is found, so a missing
                        // name keeps "" and the final check drops the constraint.
                        if ( tag.equals("name") )
                        {
                        String name = ConstraintUtils.getValue(child);
                        if ( name != null )
                        vc.setName(name);
                        }
                        else if ( tag.equals("descr") )
                        {
                        String descr = ConstraintUtils.getValue(child);
                        if ( descr != null )
                        vc.setDescription(descr);
                        }
                        else if ( tag.equals("targetTag") )
                        {
                        targetTag = ConstraintUtils.getValue(child);
                        }
                        else if ( tag.equals("targetAttr") )
                        {
                        String tAttr = ConstraintUtils.getValue(child);
                        vc.setTargetAttr(tAttr);
                        }
                        else if ( tag.equals("targetXPath") )
                        {
                        String tXPath = ConstraintUtils.getValue(child);
                        vc.setTargetXPath(tXPath);
                        }else if(tag.equals("targetRestr"))
                        {
                                targetRestr = ConstraintUtils.getValue(child);
                        }
                        else if ( tag.equals("filter") )
                        {
                        String filter = ConstraintUtils.getValue(child);
                        vc.setFilter(filter);
                        }else if ( tag.equals("tokenizer") )
                        {
                        String tokenizer = ConstraintUtils.getValue(child);
                        if(tokenizer == null)
                                tokenizer = "";
                        vc.setTokenizer(tokenizer);
                        }
                        else if ( tag.equals("source") )
                        {
                        // source
                        String srcExpr = ConstraintUtils.getValue(child);
                        if ( srcExpr != null )
                        vc.setSourceExpr(srcExpr);
                        // type
                        String typeClef = child.getAttribute("type");
                        // getAttribute returns "" for a missing attribute; the encoded result is
                        // checked against -1 in the final check.
                        vc.setSourceType(ConstraintUtils.encodeType(typeClef));
                        }
                        else if ( tag.equals("externalDoc") )
                        {
                        String edoc = ConstraintUtils.getValue(child);
                        if ( edoc != null ) vc.setExternalDoc(edoc);
                        }
                        else if(tag.equals("helpDoc")){
                                vc.helpDoc = ConstraintUtils.getValue(child);
                        }else if(tag.equals("counter")){
                                // A missing or malformed number leaves saveCounter at -1.
                                String num = child.getAttribute("number");
                                try{
                                        vc.saveCounter = Integer.parseInt(num);
                                }catch (NumberFormatException nfe){}
                        }
                        else if(tag.equals("templates")){
               // Matches children by node name only; text nodes are named "#text" under DOM, so
               // just "item" elements add templates.
               NodeList clef = child.getChildNodes();
               for(int j=0; j<clef.getLength(); j++){
                   Node n = clef.item(j);

                   if(n.getNodeName().equals("item")){
                       String tmp = ConstraintUtils.getValue(n);
                       if(tmp!=null)
                           vc.getTemplates().add(tmp);
                   }
               }

                        }
                        else if(tag.equals("extendedSource")){
                                String useExtS = child.getAttribute("active");
                                // Only an exact "y" enables the extended source; any other value,
                                // including a missing attribute, disables it.
                                if(useExtS.equals("y"))
                                        vc.setUseExtendedSource(true);
                                else
                                        vc.setUseExtendedSource(false);

                                NodeList clef = child.getChildNodes();
                                for(int j=0; j<clef.getLength(); j++){
                                        Node n = clef.item(j);

                                        if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("extEntry"))
                                        {
                                                Element elem = (Element)n;
                                                String attr = elem.getAttribute("mode");

                                                // Entries with any other mode are dropped; mode
                                                // "excl" with text "a" is stored as "ea".
                                                if(attr.equals("incl") || attr.equals("excl") || attr.equals("restr")){
                                                        // add element, prefixed with the mode's first char
                                                        String entry = ConstraintUtils.getValue(n);
                                                        if(entry != null)
                                                                vc.getExtendedSource().add("" + attr.charAt(0) + entry);
                                                }
                                        }
                                }
                        }
                }

        // Attributes are read after the children, and getAttribute gives "" when absent, so trim
        // and equals cannot meet null here.
        String showB = element.getAttribute("showBefore");
        vc.showBefore = showB.trim().equals("y");

                String showA = element.getAttribute("showAfter");
                vc.showAfter = showA.trim().equals("y");

                String sIntersectCheck = element.getAttribute("skipICheck");
                vc.skipIntersectCheck = sIntersectCheck.trim().equals("y");

        String actv = element.getAttribute("active");
        vc.setActive(actv.trim().equals("y"));

        // type
        String gType = element.getAttribute("type");
        // Kept in encRes because the default exec mode and the final check both depend on it.
        int encRes = ConstraintUtils.encodeType(gType);
        vc.setConstraintType(encRes);

        // An empty or missing sep keeps the default ",".
        String sep = element.getAttribute("sep");
        if(sep.length() > 0)
                vc.sep = sep;

        // For example "0" becomes 1, "5" stays 5, "-3" is ignored and "x" is caught, leaving
        // insPos at -1 in the last two cases.
        String insPos = element.getAttribute("inspos");
        if(insPos.length() > 0){
                try{
                        int num = Integer.parseInt(insPos);
                        if(num == 0)
                                num++;
                        if(num > 0)
                                vc.insPos = num;
                }catch(Exception ex){ }
        }


        // checks/automatic creation.
        if(vc.getTargetXPath()==null || vc.getTargetXPath().trim().length()==0)
        {
        // build the target xpath from targetTag and targetRestr
        if(targetTag==null){
                // With neither targetXPath nor targetTag there is no target, so this constraint is
                // skipped and not added.
                continue;
        }

        // For targetTag "item" and targetRestr "@id" the result is
        // "/descendant-or-self::item/self::*[@id]".
        String targetXPath = "/descendant-or-self::" + targetTag;
        if(targetRestr != null)
                        targetXPath += "/self::*[" + targetRestr + "]";
        vc.setTargetXPath(targetXPath);
        }

                // Exec mode
                String emodeStr = element.getAttribute("mode");
                // Without a mode attribute, ALL_CHILDREN constraints validate and every other type
                // inserts.
                if(emodeStr.length()==0){
                        if(encRes != ALL_CHILDREN)
                                vc.setExecMode(INSERTION_MODE);
                        else
                                vc.setExecMode(VALIDATION_MODE);
                }
                else{
                        // An unrecognised mode gives -1 and is ignored, leaving the 200
                        // (VALIDATION_MODE) default.
                        short res = (short)ConstraintUtils.encodeType(emodeStr);
                        if(res!=-1)
                                vc.setExecMode(res);
                }


        // check
                if ( encRes == -1
                        || vc.getName().length() == 0
                        || ( encRes == SOME_ATTRIBUTES && vc.getTargetAttr() == null )
                        || vc.getSourceExpr().length() == 0
                        || vc.getSourceType() == -1
                        || ( vc.getSourceType() == EXTERNAL_DOC && vc.getExternalDoc() == null )
                        || (!ConstraintUtils.validateSource(vc.getSourceExpr(),
                                                                                vc.getSourceType(),
                                                                                " of constraint \"" + vc.getName() + "\"")) )
                        continue;

                // ok, add
        consts.add(vc);
        }
        // Only constraints that passed the check above are here: a known type, a non-empty name, a
        // target attribute for SOME_ATTRIBUTES, a non-empty source with a known type, an external
        // document name when needed, and a source accepted by ConstraintUtils.validateSource.
        return consts;
        }



        // setters and getters for extended source.
        public void setUseExtendedSource(boolean a){
        useExtendedSource = a;
        }

        /**
         * Stores the given Vector without copying it.
         */
        public void setExtendedSource(Vector v){
        extendedSource = v;
        }

        public Vector getExtendedSource(){
        return extendedSource;
        }

        public boolean isExtendedSourceEnabled(){
        return useExtendedSource;
        }

        // clone
        public ValueConstraint cloneConstraint(){
        // Starts from the six-argument constructor and then copies every remaining field, so a
        // field added to the class must also be copied here.
        ValueConstraint vc = new ValueConstraint(name,
                                                                                         description,
                                                                                         type,
                                                                                         targetXPath,
                                                                                         source,
                                                                                         sourceType);

        vc.saveCounter = saveCounter;
        vc.helpDoc = helpDoc;
        vc.showBefore = showBefore;
        vc.showAfter = showAfter;
        vc.skipIntersectCheck = skipIntersectCheck;
        vc.setActive(active);
        vc.setTargetAttr(attrName);
        vc.setExternalDoc(externalDoc);
        vc.setUseExtendedSource(useExtendedSource);
        if(extendedSource!=null)
                vc.setExtendedSource((Vector)extendedSource.clone());
        vc.setTokenizer(tokenizer);
        vc.setFilter(filter);
        vc.setUsingTemplates(useTemplates);
        if(templates!=null)
           vc.setTemplates((Vector)templates.clone());
                // execMode, sep and insPos are copied last; the constructor used above leaves them
                // at their field defaults.
                vc.setExecMode(execMode);
        vc.sep = sep;
        vc.insPos = insPos;

        return vc;

        }

}
