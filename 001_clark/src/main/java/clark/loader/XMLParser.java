package clark.loader;

import clark.charConverter.EncodingNames;
import clark.dtd.DTD;
import clark.dtd.DTDIO;
import clark.editor.ClarkEditor;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.w3c.dom.Text;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
* Is responsible for parsing both whole documents and string elements
* returned by the editor.
*/
public class XMLParser {
    /**
     * Set once the root element (or, for a fragment, the outermost node) is closed. Every parse
     * entry point resets it to false first.
     */
    public static boolean parseComplete = false;

    /**
     * Node that new children are appended to. Parsing state lives in static fields, so two parses
     * must never run at the same time.
     */
    private static Node current = null;
    /**
     * True for parseString, false for parse. It relaxes the rule that text must be followed by a
     * tag, and changes how completion is detected.
     */
    private static boolean fragmentParse;

    //-----------------------------------------------------------------------
    /**
     * if DTDs are enabled the elements of this document will be scanned to see if they contain
     * any entities. If so the entities text will replace them.
     */
    public static void expandEntitiesAndAttributes(Element el,DTD dtd) throws Exception {
        int i;
        NamedNodeMap attLst = el.getAttributes();

        //expand default attributes
        if ( ClarkEditor.SYSINFO.isSettingDefaults() ) {
            String[] tmp = dtd.getAttributes(el.getNodeName());
            if (tmp != null)
            for (i = 0; i < tmp.length; i++) {

                // Attributes already present are not defaulted, but their values are run through
                // the DTD entity expansion again.
                if (attLst.getNamedItem(tmp[i]) == null) {
                    //get the default value
                    String def = dtd.getAttributeDefault(el.getNodeName(),tmp[i]);
                    //get the real default value
                    if (def.startsWith("#FIXED")) {
                            // Skips the six characters of "#FIXED" plus one separator, then any
                            // further spaces. For example, "#FIXED yes" gives "yes".
                            int j = 7;
                            while (def.charAt(j) == ' ') j++;
                            // A default that still starts with '#' (such as #REQUIRED or #IMPLIED)
                            // carries no value, so no attribute is set for it.
                            def = def.substring(j);
                    }
                    //if a real value
                    if (!def.startsWith("#")) {
                        //expand entities ( if any )

                        el.setAttribute(tmp[i],dtd.expandEntities(def));
                    }
                }
                else
                    //expand any entities found
                    ((Attr)attLst.getNamedItem(tmp[i])).setValue(dtd.expandEntities(((Attr)attLst.getNamedItem(tmp[i])).getValue()));
            }
        }
        //end expand default attributes

        NodeList nLst = el.getChildNodes();
        if (nLst == null) return;


        for (i = 0; i < nLst.getLength(); i++) {
            //1 = element node
            if (nLst.item(i).getNodeType() == Node.ELEMENT_NODE) {
                expandEntitiesAndAttributes((Element)nLst.item(i),dtd);

            //3 = text node, 4 = CDATA section node
            } else if ( nLst.item(i).getNodeType() == Node.TEXT_NODE || nLst.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
                //expand entities in the text
                CharacterData tmpText = (CharacterData)nLst.item(i);

                // Text and CDATA nodes both have their data replaced by the DTD-expanded form.
                tmpText.setData(dtd.expandEntities(tmpText.getData()));
            }
        }
    }
//-----------------------------------------------------------------------


    /**
     * finds the row and position of a token, retured as a string
     */

    private static String findPosition(String data,int start,int end) {
        // Checks characters start..end inclusive. lastRow holds the index of the last newline
        // seen, so the position is 1-based. For example, in "ab\ncd" with end=4 there is a newline
        // at 2, giving line 2, position 2.
        int rows = 1, lastRow = -1;
        for (int i = start; i++ <= end; )
        if (data.charAt(i - 1) == '\n') {
				rows++;
				lastRow =  i-1;
        }
        return " at line "+rows+", position "+(end - lastRow);
    }

    //Finds the end of a declaration (DTD, Comment or PI)
    //returns the position after the end
    public static int findDTDDeclarationEnd(String rawXML,int start,Hashtable storePlace) throws Exception {
        int i,tmp;
        char c;
        //comment
        if (rawXML.substring(start).startsWith("<!--")) {
            i = rawXML.indexOf("-->",start);
            if (i == -1) throw new Exception("Comment"+findPosition(rawXML,0,start)+" not closed!");
            return i + 3;
        }
        //it is not a comment!
        
        
        
        //doctype declaration (can contain a DTD)
        if (rawXML.substring(start,start + 9).startsWith("<!DOCTYPE")) {
            i = start + 9;
            //skip to the root name
            while ( (rawXML.charAt(i) == ' ') || (rawXML.charAt(i) == '\t') ) i++;
            if ( (rawXML.charAt(i) == '>') || (rawXML.charAt(i) == ']') ||(rawXML.charAt(i) == '"') ||(rawXML.charAt(i) == '\'')) throw new Exception("Doctype declaration not valid"+findPosition(rawXML,start,i)+" !");
            tmp = i;
            while ( (rawXML.charAt(i) != ' ') && (rawXML.charAt(i) != '\t') && (rawXML.charAt(i) != '>') ) i++;
            if (storePlace != null) storePlace.put("DOCTYPE",rawXML.substring(tmp,i));
            //skip to the '[' or to '>'
            c = 'n'; //no char
            // Scans the external identifier. Quoted text is consumed whole, so a '[' or '>' inside
            // quotes does not end the scan.
            while ( (i < rawXML.length()) && (rawXML.charAt(i) != '[') && (rawXML.charAt(i) != '>') ) {
                if ( (rawXML.charAt(i) == '"') || (rawXML.charAt(i) == '\'') ) { c = rawXML.charAt(i); tmp = ++i; }
                while ( (c != 'n') && (i < rawXML.length()) ) {
                    if (rawXML.charAt(i) == c) {
                        c = 'n';
                        // Each quoted literal overwrites "DTD". After PUBLIC "p" "s", the stored
                        // value is the second literal, "s".
                        if (storePlace != null) storePlace.put("DTD",rawXML.substring(tmp,i));
                    }
                    else i++;
                }
                i++;
            }
            if (i >= rawXML.length()) throw new Exception("Doctype declaration not valid"+findPosition(rawXML,0,start)+" !");
            // tmp marks the start of the internal subset. Only whitespace may appear between its
            // declarations.
            if (rawXML.charAt(i) == '[') { i++; tmp = i; //start of the internal subset
                while ( (i < rawXML.length()) && (rawXML.charAt(i) != ']') ) {
                    while ( (i < rawXML.length()) && (rawXML.charAt(i) != '<') && (rawXML.charAt(i) != ']') ) { //search for a non-white character out of comments
                        if ( (rawXML.charAt(i) == ' ') || (rawXML.charAt(i) == '\n') || (rawXML.charAt(i) == '\t') || (rawXML.charAt(i) == '\r') ) i++;
                        else { throw new Exception("Invalid character"+findPosition(rawXML,0,start+i)+" !"); }
                    }
                    // Each declaration is handed to DTDIO, which returns the position after it.
                    if (rawXML.charAt(i) == '<') i = DTDIO.getDefinition(rawXML,i);
                }
                if ( (rawXML.charAt(i) == ']') && (storePlace != null) && (rawXML.substring(tmp,i).trim().length() > 0) ) {
                    // The compile prompt appears only when a storePlace is given and the subset is
                    // not blank.
                    if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"The system has detected a DTD in this document.\nIn order it to be used it must be compiled.\nDo you want to compile it now?","DTD Detected",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    Loader.compileDTD(rawXML.substring(tmp,i).trim(),storePlace);
                }
                i++;
                while ( (i < rawXML.length()) && (rawXML.charAt(i) != '>') ) i++; //skip to '>'
                if (i >= rawXML.length()) throw new Exception("Doctype declaration not valid"+findPosition(rawXML,0,start)+" !");
            }
            return i + 1;
        }   //end doctype declaration

        return DTDIO.getDefinition(rawXML,start);
    }

    /**
     * This method parses the XML header and performs general verifications. It parses all
     * the comments, doctype detclaration, processing instructions put before the root element definition.
     * @param rawXML the string read
     * @param storePlace the place where the processing instructions will be stored and the DOCTYPE information will be.
     * @returns the end of the header, that is the beginning of the root element
     */
    public static int parseHeader(String rawXML, Hashtable storePlace) throws Exception {
        int i = 0,tmp;
        while ( i < rawXML.length() ) {
            while ( (i < rawXML.length()) && (rawXML.charAt(i) != '<') ) {
                if ( (rawXML.charAt(i) == ' ') || (rawXML.charAt(i) == '\n') || (rawXML.charAt(i) == '\t') || (rawXML.charAt(i) == '\r') ) i++;
                else { throw new Exception("Invalid character "+findPosition(rawXML,0,i)+" !"); }
            }
            // The input ended with only prolog items, so there is no root element.
            if (i == rawXML.length()) throw new Exception("No document or wrong char encoding!"); //no element to be found
            //only comments, processing instructions and doctype declarations allowed
            if (rawXML.substring(i,i + 3).startsWith("<!")) { //comment or DTD
                i = findDTDDeclarationEnd(rawXML,i,storePlace); continue;
            }
            if (rawXML.substring(i,i + 3).startsWith("<?")) { //PI
                tmp = rawXML.indexOf("?>",i); //tmp = end of PI
                if (tmp == -1) throw new Exception("Processing Instruction"+findPosition(rawXML,0,i)+" not closed!");
                if (storePlace != null) {
                    // Finds the end of the PI target. A PI with no whitespace after its target is
                    // not stored.
                    int j = i + 2; while ( (rawXML.charAt(j) != ' ') && (rawXML.charAt(j) != '\t') && (j <= tmp) ) j++;
                    // The key keeps the leading "<?". For example, <?xml version="1.0"?> stores
                    // "<?xml" mapped to version="1.0".
                    if (j < tmp) storePlace.put(rawXML.substring(i,j).trim(),rawXML.substring(j + 1,tmp).trim());
                }
                i = tmp + 2; continue;
            } /*document root definition */
            break;
        }
        return i;
    }

//------------------------------------------- XML PARSING ------------------------------------------

    /*
     * Parses the data placed into raw XML format.
     */
    public static void parse(Document document,String rawXML,DTD dtd,int i) throws Exception {
        // Maps each open Element to its start offset (Long), used in nesting error messages.
        Hashtable storePlace = new Hashtable(); //used for locating unclosed tags

        current = document; //the document node is current. It does not have a parent!
        parseComplete = false;

        fragmentParse = false;

        while (i < rawXML.length()) {
            // The CDATA test must come before the '!' test, because "<![CDATA[" would otherwise be
            // treated as a comment.
            if ( rawXML.startsWith("<![CDATA[",i) ) { i = parseCDATA(i,rawXML,current); continue; }
            if (rawXML.charAt(i) != '<') { i = parsePCDATA(i,rawXML,current,dtd); continue; }

            //comment
            if (rawXML.charAt(i + 1) == '!') { i = skipComment(i,rawXML,current); continue; }

            //process instruction
            if (rawXML.charAt(i + 1) == '?') { i = skipPI(i,rawXML,current); continue; }

            //this is a regular tag
            i = parseTag(i,rawXML,storePlace,dtd);
            // Anything after the closing root tag is never read.
            if (parseComplete) break;
        }

        //the document is not finished
        if (current != document) {
            // Clears the static node even on failure, so no tree stays referenced.
            current = null;
            throw new Exception("Document not finished!");
        }

        current = null;
    }

    /**
     * skips comments. returns the position.
     */
    private static int skipComment(int i,String rawXML,Node current) throws Exception {
        // Searching from i+4 keeps the dashes of "<!--" from matching its own end.
        int tmp = rawXML.indexOf("-->",i + 4);
        if (tmp == -1) throw new Exception("Comment not closed"+findPosition(rawXML,0,i)+" !");
        //1 = element node
        if (current.getNodeType() == Node.ELEMENT_NODE) current.appendChild(current.getOwnerDocument().createComment(rawXML.substring(i + 4,tmp)));
        // Comments are kept only inside elements. At document level they are dropped.
        return tmp + 3;
    }

    /**
     * skips processing instructions. returns the position after the end.
     */
    private static int skipPI(int i,String rawXML,Node current) throws Exception {
        int tmp = rawXML.indexOf("?>",i + 1);
        if (tmp == -1) throw new Exception("Processing Instruction not closed"+findPosition(rawXML,0,i)+" !");
        return tmp + 2;
    }

    /**
     * takes a cdata section and appends it as data to the actual element
     */
    private static int parseCDATA(int i,String rawXML,Node current) throws Exception {
        int tmp;
        int j = i + 9;
        // 9 is the length of "<![CDATA[". The section content is taken verbatim, with no entity
        // expansion.
        tmp = rawXML.indexOf("]]>",j);
        if (tmp == -1) throw new Exception("CDATA section not closed"+findPosition(rawXML,0,j)+" !");
        //3 = text node
        if (current.hasChildNodes() && current.getLastChild().getNodeType() == Node.TEXT_NODE)
        ((Text)(current.getLastChild())).appendData(rawXML.substring(j,tmp));
        else current.appendChild(current.getOwnerDocument().createTextNode(rawXML.substring(j,tmp)));
        // The CDATA content becomes plain text, merged into a preceding text node if there is one.
        return tmp + 3;
    }

    /**
     * parses character data.
     * entities are expanded through the dtd if there is one, otherwise
     * the standard entities are transformed to the corresponding character.
     * The element then is appended to the current document.
     */
    private static int parsePCDATA(int i,String rawXML,Node current,DTD dtd) throws Exception {
        int j = i;

        //search for the end of the PCDATA
        while ( (j < rawXML.length()) && (rawXML.charAt(j) != '<') ) j++;
        // In a full parse, text must be followed by a tag. A fragment may end in text.
        if ( (j == rawXML.length()) && (!fragmentParse) ) throw new Exception("Text not closed"+findPosition(rawXML,0,i)+" !");

        // Whitespace-only runs are discarded, so indentation between tags creates no nodes. Other
        // runs keep their surrounding whitespace.
        String data = rawXML.substring(i,j);

        //return immediately if the data consists only of white characters
        if (data.trim().length() == 0) return j;

        // Without a DTD, only the five predefined entities are replaced.
        if (dtd != null) data = dtd.expandEntities(data);
        else data = expandBasicEntities(data);

        //3 = text node
        if (current.hasChildNodes() && current.getLastChild().getNodeType() == Node.TEXT_NODE)
        ((Text)(current.getLastChild())).appendData(data);
        else current.appendChild(current.getOwnerDocument().createTextNode(data));

        return j;
    }

    /**
     * Example: for "<a x='1'/>" at 0, the '>' is at 9 and j drops to the '/' at 8. The name is "a"
     * and x="1". The method returns 10, just past the tag.
     */
    private static int parseTag(int i,String rawXML,Hashtable storePlace,DTD dtd) throws Exception {
        Long startTag = new Long(i);
        char c;//used for parsing the attributes

        /*************************** scan tag *****************************/
        //finds the closing '>'. skips text within (") or (')
        int j = i + 1;//staring after '<'
        c = 'n'; //can be "', or n
        // A '>' inside a quoted attribute value does not end the tag. Only the quote that opened a
        // value closes it.
        while ( (j < rawXML.length()) && ( (c != 'n') || (rawXML.charAt(j) != '>') )) {
            if ( (rawXML.charAt(j) == '"') || (rawXML.charAt(j) == '\'') ) {
                if (c == rawXML.charAt(j)) c = 'n';
                else if (c == 'n') c = rawXML.charAt(j);
            }
            j++;
        }
        if (j == i + 1) throw new Exception("Invalid element"+findPosition(rawXML,0,i)+" - <> !");
        if (j == rawXML.length()) throw new Exception("Element not closed"+findPosition(rawXML,0,i)+" !");

        // A trailing '/' marks an empty element. j moves onto it so the attribute scan stops
        // before it.
        boolean inline = ( rawXML.charAt(j - 1) == '/');
        if (inline) j--;

        // This catches "</>", where dropping the '/' leaves nothing between the brackets.
        if (j == i + 1) throw new Exception("Invalid element"+findPosition(rawXML,0,i)+" - </> !");

        /***************************** started scaning ****************************/
        int k = i + 1; //position with the tag name cointaining end tag tag name and attributes

        //find the tags name
        while ( (k < j) &&  (!isXMLSpace(rawXML.charAt(k)))) k++;

        //test the tag name
        String startString = rawXML.substring(i + 1,k);
        // Any whitespace ends the name. An end tag's '/' is removed before the check, and any result
        // other than -1 rejects the name.
        if (((startString.charAt(0) == '/') ? Validator.testTagname(startString.substring(1)) : Validator.testTagname(startString)) !=-1) throw new Exception("Invalid tag name '" + startString +"'"+findPosition(rawXML,0,i)+" !");

        while ( (k < j) && isXMLSpace(rawXML.charAt(k))) k++; //look for the attributes. skip white space.

        //scan attributes
        int beginAtt = k;
        LinkedList attToAdd = new LinkedList();
        while (beginAtt != j) {

            while ( (k != j) && (rawXML.charAt(k) != '=') ) k++;
            if (k == j) throw new Exception("Invalid attribute"+findPosition(rawXML,0,beginAtt)+" !");

            String attName = rawXML.substring(beginAtt,k).trim();
            if (attName.length() == 0) throw new Exception("Invalid attribute name"+findPosition(rawXML,0,beginAtt)+" !");

            k++;
            while (rawXML.charAt(k) == ' ') k++;
            int tmp = k;

            //take the value, if it is in quotes
            if ( (rawXML.charAt(k) == '"') || (rawXML.charAt(k) == '\'') ) {
                c = rawXML.charAt(k);
                k++;
                tmp++;

                while ( (k != j) && (rawXML.charAt(k) != c) ) k++;
                if (k == j) throw new Exception("Attribute value not closed "+findPosition(rawXML,0,tmp)+" !");
            }
            //only one word
            else while ( (k != j) && (rawXML.charAt(k) != ' ') ) k++;

            //inserts the attribute into the element
            String value = rawXML.substring(tmp,k);

            if (dtd != null) value = dtd.expandEntities(value);
            else value = expandBasicEntities(value);

            // beginAtt moves past the closing quote or separating space. If the value ran to the
            // tag end, it stays at j, which ends the loop.
            beginAtt = (k == j) ? k : k + 1;

            //skip if the next ones are spaces
            while ( isXMLSpace(rawXML.charAt(beginAtt)) ) beginAtt++;

            Attr attrToAdd = current.getOwnerDocument().createAttribute(attName);
            attrToAdd.setValue(value);
            attToAdd.add(attrToAdd);
        }

        /************************* finished scanning tag *************************/

        /******************************* check for errorsz **********************/

    //closing tag
    if (rawXML.charAt(i + 1) == '/') {
        //the tag contains erroneous information

        if (attToAdd.size() > 0) throw new Exception("Attribute declaration must be in the opening tag"+findPosition(rawXML,0,(int)startTag.longValue())+" !");
        if (inline) throw new Exception("Invalid element declaration"+findPosition(rawXML,0,(int)startTag.longValue())+" !");

        // End tags must match the innermost open element exactly. The message also reports where
        // that element was opened.
        if (!startString.substring(1).equals(current.getNodeName())) throw new Exception("Invalid nesting of start and close tags"+findPosition(rawXML,0,(int)startTag.longValue())+" !\n Expected "+current.getNodeName()+" opened "+findPosition(rawXML,0,((Long)storePlace.get(current)).intValue())+" .");

        //return to the previous node
        storePlace.remove(current);
        current = current.getParentNode();
        // Completion returns the position of '>', not past it. The caller stops reading anyway.
        if ( ((!fragmentParse) && (current == current.getOwnerDocument())) || (fragmentParse && (current == null)) ) { parseComplete = true; return beginAtt; }
        return j + 1 ;
    }
    //end check for erroneous tag
    /***************************** finished checking the tag *******************/

    /**************************** adding the tag ************************/

    //append the tag to the document
        Element tmpEl = current.getOwnerDocument().createElement(startString);

        // Records the start offset for nesting and unclosed-element messages.
        storePlace.put(tmpEl,startTag);

        current.appendChild(tmpEl);

        //add the attributes to the element
        Attr tmpAtt;
        ListIterator attIterator = attToAdd.listIterator();
        while (attIterator.hasNext()) {
        // A non-null return means an attribute of that name was already set, which is a duplicate
        // in the tag.
        tmpAtt = tmpEl.setAttributeNode((Attr)(attIterator.next()));
            if (tmpAtt != null) throw new Exception("Attribute "+tmpAtt.getNodeName()+" already declared"+findPosition(rawXML,0,beginAtt)+" !");
        }

    /*
     * If DTDs are enabled, expand attributes. elements expand on request.
     */
    if (dtd != null) expandAttributes(tmpEl,dtd);

        // Only non-empty elements become current. An empty root element completes a full parse at
        // once.
        if (inline == false) current = tmpEl; //this is a new current node
        else if ( (fragmentParse == false) && (current == current.getOwnerDocument()) ) {  parseComplete = true; return beginAtt; }

        // Steps from the '/' onto the '>', so the return value points past the tag.
        if (inline) j++;

    //continue parsing after the tag
        return j + 1;
    }
//-----------------------------------------------------------------------

    /**
     * Parse a fragment of a document.
     * Throws an exception if there is an error somewhere
     */
    public static DocumentFragment parseString(Document document,String rawXML,DTD dtd) throws Exception {
        int i = 0;
        Hashtable storePlace = new Hashtable(); //used for locating unclosed tags
        DocumentFragment newDF = document.createDocumentFragment();
        current = newDF;
        parseComplete = false;

        fragmentParse = true;

        while (i < rawXML.length() && (!parseComplete)) {
            if ( rawXML.startsWith("<![CDATA[",i) ) { i = parseCDATA(i,rawXML,current); continue; }
            if (rawXML.charAt(i) != '<') { i = parsePCDATA(i,rawXML,current,dtd); continue; }
            //comment
            if ( rawXML.startsWith("<!--",i) ) { i = skipComment(i,rawXML,current); continue; }
            //process instruction
            if ( rawXML.startsWith("<?",i) ) { i = skipPI(i,rawXML,current); continue; }
            //this is a regular tag
            i = parseTag(i,rawXML,storePlace,dtd);
        }

        //the document is not finished
        if (current != newDF) {
            // Reports the raw character offset of the unclosed element, not a line and position.
            throw new Exception(current.getNodeName()+" not closed! (started at "+storePlace.get(current)+").");
        }

    return newDF;
    }
//-----------------------------------------------------------------------

    /**
     * Sets the default attribute values declared in the DTD on the element.
     */
    public static void expandAttributes(Element tmpEl,DTD dtd) {
        // Values already in the tag were expanded during scanning. Only missing ones are defaulted
        // here.
        if (dtd == null) return;
        String tmp[];
        int i;
    NamedNodeMap attLst = tmpEl.getAttributes();

    //expand default attributes
     if ( ClarkEditor.SYSINFO.isSettingDefaults() ) {
        // Any exception from the DTD lookup ends defaulting silently, possibly after some
        // attributes were already set.
        try { tmp = dtd.getAttributes(tmpEl.getNodeName());
            if (tmp == null) return;
           for (i = 0; i < tmp.length; i++) {
               if (attLst.getNamedItem(tmp[i]) == null) {
                  //get the default value
                  String def = dtd.getAttributeDefault(tmpEl.getNodeName(),tmp[i]);
                  //get the real default value
                  if (def.startsWith("#FIXED")) {
                      int j = 7;
                      while (def.charAt(j) == ' ') j++;
                      def = def.substring(j);
                  }
                  if (!def.startsWith("#")) {//value
                      //expand entities if any
                      tmpEl.setAttribute(tmp[i],dtd.expandEntities(def));
                  }
               }
               //else already set
           }
        }catch (Exception e) { /*do nothing*/ }
   }
   //end expand default attributes
    }
//-----------------------------------------------------------------------

    private static boolean isXMLSpace(char ch) {
        return (ch == ' ') || (ch == '\t') || (ch == '\n') || (ch == '\r');
    }

    private static String expandBasicEntities(String s) {
        StringBuffer buff = new StringBuffer(s.length());
        // Single pass, so "&amp;lt;" becomes "&lt;", not "<". For example, "a&lt;b&x" gives
        // "a<b&x".
        int i = s.indexOf('&');//init
        while (i != -1) {
            buff.append(s.substring(0,i));//add to string before &
            s = s.substring(i);//remove that part of the string

            if (s.startsWith("&amp;")) {
                buff.append('&');
                s = s.substring("&amp;".length());
            }else if (s.startsWith("&apos;")) {
                buff.append('\'');
                s = s.substring("&apos;".length());
            }else if (s.startsWith("&quot;")) {
                buff.append('"');
                s = s.substring("&quot;".length());
            }else if (s.startsWith("&lt;")) {
                buff.append('<');
                s = s.substring("&lt;".length());
            }else if (s.startsWith("&gt;")) {
                buff.append('>');
                s = s.substring("&gt;".length());
            }else {
                // An unrecognised reference, including numeric ones, keeps its '&' and the rest of
                // its text unchanged.
                buff.append('&');
                s = s.substring(1);
            }
            i = s.indexOf('&');
        }
        buff.append(s);
        return buff.toString();
    }

    //can be also used as a boolean
    private static int detectEncoding(byte[] buffer) {
        int i = 0;
        do {
            if ((buffer[i] != ' ') && (buffer[i] != '\t') && (buffer[i] != '\n') && (buffer[i] != '\r')) break;
            i++;
        }while (i != buffer.length);

        if (i == buffer.length) return -1;//only white space

        // The first non-white bytes must be "<?xml", case-insensitive. Otherwise no encoding is
        // declared.
        if (buffer[i] != '<' || buffer[i + 1] != '?' || (buffer[i + 2] != 'x' && buffer[i + 2] != 'X') || (buffer[i + 3] != 'm' && buffer[i + 3] != 'M') || (buffer[i + 4] != 'l' && buffer[i + 4] != 'L')) return -1;//no proper PI

        for (int end = i + 5;end < buffer.length - 1;end++) {
            if (buffer[end] == '?' && buffer[end + 1] == '>') {
                int j;
                //the whole declaration, from '<?xml' to '?>'
                String buff = new String(buffer,i,end - i + 2);
                // At most one space is accepted on each side of '='. With more, the result is -1.
                j = buff.indexOf("encoding") + 8;
                if (buff.charAt(j) == ' ') j++;
                if (buff.charAt(j) != '=') return -1;
                j++;
                if (buff.charAt(j) == ' ') j++;
                if (buff.charAt(j) == '"' || buff.charAt(j) == '\'');
                else return -1;
                // The value must close with the same quote that opened it. For example,
                // encoding="UTF-8" looks up "UTF-8".
                int quoteEnd = buff.indexOf(buff.charAt(j),j + 1);
                if (quoteEnd < 0) return -1;

                new EncodingNames();
                return EncodingNames.getCode(buff.substring(j + 1,quoteEnd));
            }
        }
        return -1;
    }
//-----------------------------------------------------------------------

}
