package clark.loader;

import clark.dtd.DTD;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Prints a compiled DTD back as DTD text (element, attribute list, entity and processing
 * instruction declarations) that DTDImpl compiles again.
 */
public class DTDPrinter {

    private PrintStream out;
    private short encoding;
    private HashMap table;

    /**
     * @param encoding the codes of DOMPrinter.export
     * @param table the reverse char table for encoding 0, or null
     */
    public DTDPrinter(PrintStream out, short encoding, HashMap table) {
        this.out = out;
        this.encoding = encoding;
        this.table = table;
    }

    /**
     * Writes the declarations of the DTD to the stream (no DOCTYPE around them).
     */
    public void write(DTD dtd) throws Exception {
        // No byte order mark is written here, since export never writes one.
        DOMPrinter.export(out, getDTDDefinitions(dtd).toString(), encoding, table);
    }

    /**
     * Builds the declarations of the DTD, one a line: ELEMENT and its ATTLIST for each element,
     * then the entities (without the five predefined ones) and the processing instructions.
     */
    public static StringBuffer getDTDDefinitions(DTD dtd) throws Exception {
        StringBuffer buffer = new StringBuffer();

        ListIterator tags = dtd.getAllTags();
        while (tags.hasNext()) {
            String tag = (String)tags.next();
            // Elements are written in the order getAllTags returns them, each followed by its
            // ATTLIST.
            buffer.append("<!ELEMENT " + tag + " " + dtd.getRegularExpression(tag) + ">\r\n");
            addAttributesInBuffer(buffer, dtd, tag);
        }

        Enumeration entities = dtd.getEntities();
        while (entities.hasMoreElements()) {
            String name = (String)entities.nextElement();
            // The predefined entities need no declaration in XML, so they are left out.
            if (name.equals("lt") || name.equals("gt") || name.equals("amp") ||
                name.equals("apos") || name.equals("quot"))
                continue;
            buffer.append("<!ENTITY " + name + " " + quote(dtd.getReplacementText(name)) + ">\r\n");
        }

        Enumeration pis = dtd.getPINames();
        while (pis.hasMoreElements()) {
            String target = (String)pis.nextElement();
            LinkedList values = dtd.getPIValues(target);
            // A target with several values gives one processing instruction per value.
            for (int i = 0; i < values.size(); i++)
                buffer.append("<?" + target + " " + values.get(i) + "?>\r\n");
        }
        return buffer;
    }

    /**
     * One ATTLIST for the element, with one attribute a line; nothing when it has none.
     */
    private static void addAttributesInBuffer(StringBuffer buffer, DTD dtd, String tag)
        throws Exception {
        String[] attributes = dtd.getAttributes(tag);
        // A null or empty list gives no ATTLIST at all.
        if (attributes == null || attributes.length == 0)
            return;
        buffer.append("<!ATTLIST " + tag);
        for (int i = 0; i < attributes.length; i++) {
            String def = dtd.getAttributeDefault(tag, attributes[i]);
            // #REQUIRED and #IMPLIED stay bare; "#FIXED v" and a plain value get quotes
            if (def.startsWith("#FIXED"))
                def = "#FIXED " + quote(def.substring(7));
            else if (!def.startsWith("#"))
                def = quote(def);
            buffer.append("\r\n  " + attributes[i] + " " +
                          dtd.getAttributeTypeText(tag, attributes[i]) + " " + def);
        }
        buffer.append(">\r\n");
    }

    /**
     * Quotes a value with '"', or with '\'' when it holds '"'; when it holds both, '"' is
     * written as the char reference the DTD reader expands.
     */
    private static String quote(String value) {
        // 'a"b' is written in single quotes; a value with both kinds, like a"b'c, becomes
        // "a&#34;b'c".
        if (value.indexOf('"') == -1)
            return "\"" + value + "\"";
        if (value.indexOf('\'') == -1)
            return "'" + value + "'";
        StringBuffer b = new StringBuffer("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') b.append("&#34;");
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /**
     * The file name suggested when a DTD is exported: the DTD name without its variant suffix
     * "(n)" (as in "x.dtd(2)"), ending in ".dtd".
     */
    public static String getCanonicalName(String dtdName) {
        String name = dtdName.trim();
        if (name.endsWith(")")) {
            int open = name.lastIndexOf('(');
            if (open > 0) {
                // At least one char must sit between the parentheses, so "x.dtd()" keeps its
                // suffix; open > 0 keeps "(2)" from becoming an empty name.
                boolean digits = open + 1 < name.length() - 1;
                for (int i = open + 1; i < name.length() - 1; i++)
                    if (!Character.isDigit(name.charAt(i))) digits = false;
                if (digits)
                    name = name.substring(0, open).trim();
            }
        }
        // The check ignores case, so "X.DTD" is returned unchanged.
        if (!name.toLowerCase().endsWith(".dtd"))
            name = name + ".dtd";
        return name;
    }
}
