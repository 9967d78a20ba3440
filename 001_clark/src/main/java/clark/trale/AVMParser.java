/*
 * Builds DOM elements under a given node from a text form in which each expression is a bracketed
 * group led by a tag letter, then rewrites the result. parseStructure cuts the input into
 * top-level groups with getBrkExpr and dispatches on each group's first letter. The parse methods
 * recurse the same way, each consuming its own prefix from the StringBuffer it is handed, so that
 * buffer is the only parsing state. getNumber and getString are the token readers every parser
 * uses. transform runs on the finished tree, moving each top-level reentr element into the place
 * of its matching ref and then dropping the top-level tree elements.
 */
package clark.trale;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.List;
import java.util.ListIterator;

public class AVMParser {
    /**
     * The buffer wraps the whole input and is consumed from the front; transform must run after
     * parsing ends, since it searches the whole finished tree for reference targets.
     */
    public static void generateXMLFromAVM( String avm, Document d, Node root ) {
        parseStructure( new StringBuffer(avm), root );
        transform(root);
    }

    public static void transform( Node root ) {
        try {
            ListIterator itr1;
            List /*List of refs*/ reentrs = MainXPath.processXPath("reentr", root);
            for( itr1 = reentrs.listIterator(); itr1.hasNext(); ) {
                // Only reentr elements directly under root are found, which is where
                // parseStructure puts reentrancies read at top level; each is detached before the
                // search, so the target found can't lie inside its own subtree.
                Node reentr = root.removeChild( (Node)itr1.next() );
                // The query picks the first node whose target equals the reentrancy's id, e.g. id
                // "r3" matches a ref that parseRef gave target "r3", and the reentr node takes
                // that ref's place. If nothing matches, get(0) throws, the catch prints the trace,
                // and later reentrancies and the tree removal are skipped.
                String path = "descendant-or-self::attribute(target=\"";
                path += ((Element)reentr).getAttribute("id")+"\")[1]";
                List /*List of targets*/ targets = MainXPath.processXPath(path, root);
                Node targetP = ((Node)targets.get(0)).getParentNode();
                targetP.replaceChild( reentr, (Node)targets.get(0) );
            }
            // Tree elements at the top level are removed only after all reentrancies have been
            // placed.
            List /*List of trees*/ trees = MainXPath.processXPath("child::tree", root);
            for( itr1 = trees.listIterator(); itr1.hasNext(); ) {
                Node tree = (Node)itr1.next();
                tree.getParentNode().removeChild(tree);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseStructure( StringBuffer str, Node parent ) {
        StringBuffer part;
        // Each pass cuts one group off the front, so the loop ends when the input is used up;
        // getBrkExpr drops the first character unchecked, so the input must be groups back to
        // back.
        while( (str.length() > 0) ) {
            part = getBrkExpr(str);
            switch(part.charAt(0)) {
                case 'T': parseTree(part, parent);
                          break;
                case 'R': parseReentr(part, parent);
                          break;
                default: parseStructOrRelation(part, parent);
            }
        }
    }

    /**
     * Reads an id, a quoted label, an optional quoted arc label and link id digits; every group
     * left after them is parsed as a child tree of this tree, so the tree elements nest as deep as
     * the brackets.
     */
    private static void parseTree( StringBuffer str, Node parent ) {
        Element tree = (parent.getOwnerDocument()).createElement("tree");
        parent.appendChild(tree);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        // Characters 48 to 57 are '0' to '9', so one non-digit after the tag letter is dropped
        // before the number is read; e.g. after the tag, "x7..." loses the x and yields "7", while
        // "7..." is read directly. The same step recurs in the other parsers.
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        String id = getNumber(str);

        tree.setAttribute("id", id);
        String label = new String(getString(str));
        tree.setAttribute("label",label);
        // The arc label is optional and is detected only by a quote following the label.
        if( str.charAt(0) == '"' )
            tree.setAttribute("arclabel", new String(getString(str)));
        tree.setAttribute("linkid",getNumber(str));

        while( str.length() > 0 )
            parseTree( getBrkExpr(str), tree/*Not parent*/ );
    }

    /**
     * The number is skipped; the first group is the type, which parseType stores on the struc
     * element, and every later group is one feature.
     */
    private static void parseStruc( StringBuffer str, Node parent ) {
        Element struc = (parent.getOwnerDocument()).createElement("struc");
        parent.appendChild(struc);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        parseType(getBrkExpr(str), struc);
        while( str.length() > 0 )
            parseFV(getBrkExpr(str), struc);
    }

    private static void parseReentr( StringBuffer str, Node parent ) {
        Element reentr = (parent.getOwnerDocument()).createElement("reentr");
        parent.appendChild(reentr);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        // After the first number, one more character is dropped and the following digits become
        // the id, prefixed with "r" so it matches the target values written by parseRef.
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        str.deleteCharAt(0);
        String id = getNumber(str);
        reentr.setAttribute("id", "r"+id);
        parseStruct(getBrkExpr(str), reentr);
    }
    
    private static void parseFV( StringBuffer str, Node parent ) {
        Element sFV = (parent.getOwnerDocument()).createElement("feature");
        parent.appendChild(sFV);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);

        // The feature name is the quoted string; the next group is its value and may be any kind
        // parseStruct handles.
        sFV.setAttribute("fn", new String(getString(str)));

        parseStruct(getBrkExpr(str), sFV);
    }

    private static void parseRef( StringBuffer str, Node parent ) {
        Element ref = (parent.getOwnerDocument()).createElement("ref");
        parent.appendChild(ref);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);

        str.deleteCharAt(0);
        // The "r" prefix mirrors parseReentr's ids, which is how transform pairs a ref with its
        // reentr.
        ref.setAttribute("target", "r"+getNumber(str));
    }

    /**
     * Assumes str starts with the opening bracket, counts brackets up to the matching ')' and
     * returns what lies between, leaving str just past it; e.g. "(a(b)c)(d)" returns "a(b)c" and
     * leaves "(d)". Quoted strings are copied whole through getString and re-quoted, so brackets
     * inside quotes don't change the count.
     */
    public static StringBuffer getBrkExpr(StringBuffer str) {
        // Get the substrate which is metioned in the brackets
        StringBuffer substrate = new StringBuffer();
        char ch;
        int leftnumber = 1;
        str.deleteCharAt(0);
        // This is the first bracket
        while( leftnumber != 0 ) {
            ch = str.charAt(0);
            if( ch == '"') {
                substrate.append('"');
                substrate.append( getString(str) );
                substrate.append('"');
            }else {
                str.deleteCharAt(0);
                if( ch == '(' ) leftnumber++;
                if( ch == ')' ) leftnumber--;
                substrate.append(ch);
            }
        }
        // The loop appended the matching ')' before the count reached zero; this removes it.
        substrate.deleteCharAt(substrate.length()-1);

        return substrate;
    }

    private static void parseRelation( StringBuffer str, Node parent ) {
        Element relation = (parent.getOwnerDocument()).createElement("relation");
        parent.appendChild(relation);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        relation.setAttribute("functor", new String(getString(str)));

        // Each argument is parsed into a detached item element, then appended, so items keep input
        // order.
        while( str.length() != 0 ) {
            Element item = (parent.getOwnerDocument()).createElement("item");
            parseStruct(getBrkExpr(str),item);
            relation.appendChild(item);
        }
    }

    private static void parseFunction( StringBuffer str, Node parent ) {
        Element function = (parent.getOwnerDocument()).createElement("function");
        parent.appendChild(function);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);

        // The first group holds the type; the quoted functor follows it, then the argument groups.
        parseType(getBrkExpr(str), function);
        function.setAttribute("functor", new String(getString(str)));
        while( str.length() != 0 ) {
            Element item = (parent.getOwnerDocument()).createElement("item");
            parseStruct(getBrkExpr(str),item);
            function.appendChild(item);
        }
    }

    private static void parseConjunction( StringBuffer str, Node parent ) {
        Element conjunction = (parent.getOwnerDocument()).createElement("and");
        parent.appendChild(conjunction);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        // Members of a conjunction may be relations as well as structures.
        while( str.length() != 0 )
            parseStructOrRelation(getBrkExpr(str),conjunction);
    }

    private static void parseDisjunction( StringBuffer str, Node parent ) {
        Element disjunction = (parent.getOwnerDocument()).createElement("or");
        parent.appendChild(disjunction);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        while( str.length() != 0 )
            parseStructOrRelation(getBrkExpr(str),disjunction);
    }

    /**
     * Unlike the other parsers, the first character is dropped only if it is not a digit; the cast
     * requires parent to be an Element.
     */
    private static void parseType( StringBuffer str, Node parent ) {
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        ((Element)parent).setAttribute("type", new String(getString(str)));
    }

    private static void parseAny( StringBuffer str, Node parent ) {
        Element any = (parent.getOwnerDocument()).createElement("any");
        parent.appendChild(any);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        // The atom is stored as a text node, not as an attribute.
        Node atom = (any.getOwnerDocument()).createTextNode(new String(getString(str)));
        any.appendChild(atom);
    }

    private static void parseList( StringBuffer str, Node parent ) {
        Element list;
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        list = null;
        // The element name depends only on whether anything follows the number: nothing left gives
        // elist, any remaining group gives nelist.
        if( str.length() > 0 )
            list = (parent.getOwnerDocument()).createElement("nelist");
        else
            list = (parent.getOwnerDocument()).createElement("elist");
        parent.appendChild(list);
        while( str.length() != 0 ) {
            StringBuffer ne = getBrkExpr(str);
            // A group led by 'Z' goes through parseTail, which also produces a plain item, so the
            // output does not mark the tail apart.
            if( ne.charAt(0) == 'Z' ) parseTail(ne, list);
            else {
                Element little = (parent.getOwnerDocument()).createElement("item");
                parseStruct(ne, little);
                list.appendChild(little);
            }
        }
    }

    private static void parseSet( StringBuffer str, Node parent ) {
        Element set;
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        set = null;
        if( str.length() > 0 )
            set = (parent.getOwnerDocument()).createElement("neset");
        else
            set = (parent.getOwnerDocument()).createElement("eset");
        parent.appendChild(set);
        while( str.length() != 0 ) {
            StringBuffer ne = getBrkExpr(str);
            // A group led by 'Y' goes through parseRest, which likewise produces a plain item.
            if( ne.charAt(0) == 'Y' ) parseRest(ne, set);
            else {
                Element little = (parent.getOwnerDocument()).createElement("item");
                parseStruct(ne, little);
                set.appendChild(little);
            }
        }
    }

    private static void parseTail( StringBuffer str, Node parent ) {
        // The item is appended before its content is parsed into it.
        Element tail = (parent.getOwnerDocument()).createElement("item");
        parent.appendChild(tail);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        parseStruct(getBrkExpr(str), tail);
    }

    private static void parseRest( StringBuffer str, Node parent ) {
        Element rest = (parent.getOwnerDocument()).createElement("item");
        parent.appendChild(rest);
        str.deleteCharAt(0);
        char c = str.charAt(0);
        if( c < 48 || c > 57 ) str.deleteCharAt(0);
        getNumber(str);
        parseStruct(getBrkExpr(str), rest);
    }

    /**
     * 'D' marks a relation; only the top level, conjunctions and disjunctions call this, so
     * relations are accepted only there.
     */
    private static void parseStructOrRelation( StringBuffer str, Node parent ) {
        if( str.charAt(0) == 'D' )
            parseRelation(str, parent);
        else parseStruct(str, parent);
    }

    private static void parseStruct( StringBuffer str, Node parent ) {
        switch(str.charAt(0)) {
            case 'S' : parseStruc(str, parent); // Struct
                       break;
            case 'C' : parseConjunction(str, parent);
                       break;
            case 'O' : parseDisjunction(str, parent);
                       break;
            case 'F' : parseFunction(str, parent);
                       break;
            case 'A' : parseAny(str, parent);
                       break;
            case '#' : parseRef(str, parent);
                       break;
            case 'L' : parseList(str, parent);
                       break;
            case 'M' : parseSet(str, parent);
                       break;
            // A tag letter not listed here adds no element, so the group is dropped without error.
            default  : break;
        }
    }

    /**
     * Consumes leading digits and returns them; returns "" without touching str when the first
     * character is not a digit or str is empty.
     */
    public static String getNumber(StringBuffer str) {
        StringBuffer buffer = new StringBuffer();
        char ch;
        while( str.length() != 0 ) {
            ch = str.charAt(0);
            if( ch < 48 || ch > 57) break;
            buffer.append(ch);
            str.deleteCharAt(0);
        }
        return buffer.toString();
    }

    /**
     * Assumes str starts with the opening quote and reads up to the first quote not preceded by
     * '^'. The '^' is kept, so a string re-quoted by getBrkExpr parses to the same text again;
     * e.g. the input "a^"b" yields a^"b.
     */
    public static String getString(StringBuffer str) {
        char ch;
        if( str.charAt(0) == '"' && str.charAt(1) == '"') {
            str.deleteCharAt(0);
            str.deleteCharAt(0);
            return new String();
        }
        ch = str.charAt(0);
        StringBuffer buffer = new StringBuffer();
        char nextch; 
        str.deleteCharAt(0);
        nextch = str.charAt(0);
        str.deleteCharAt(0);
        while( !(nextch == '"') || ch == '^' )  {
            buffer.append(nextch);
            ch = nextch;
            nextch = str.charAt(0);
            str.deleteCharAt(0);
        }
        return new String(buffer);
    }
}
