package clark.loader;

import clark.charConverter.CharManager;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.editor.XMLText.XMLFrame;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.ProcessingInstruction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Writes a DOM tree as XML text that XMLParser reads back.
 * Encoding codes are those of DefaultFileFilter: 0 = ASCII/8-bit (through the char corrector),
 * 1 = UTF-8, 2 = UTF-16BE, 3 = UTF-16LE. The UTF-16 forms start with a byte order mark.
 * The layout (line breaks and line offsets) comes from the export options of SYSINFO.
 */
public class DOMPrinter {

    /**
     * Every line break of the output is CRLF, whatever the platform.
     */
    private static final String NEW_LINE = "\r\n";

    /**
     * Prints the tree to a file. Unless noWarn is set, an existing file is replaced only after
     * the user agrees; declining returns without writing.
     * @param root an Element, a Document (its leading processing instructions become the header)
     *             or any other node
     * @param dtdName the DTD written as SYSTEM literal of the DOCTYPE, or null
     * @param docType the DOCTYPE name, or null
     */
    public static void printDOM(Node root, String fileName, String dtdName, String docType,
                                short encoding, boolean noWarn) throws Exception {
        File destFile = new File(fileName);
        if (!noWarn && destFile.exists()) {
            int result = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                        "File "+destFile.getName()+" already exists!"+
                                        "\nReplace existing file?","Warning",JOptionPane.YES_NO_OPTION);
            // Closing the dialog counts as declining, since only YES goes on to write.
            if (result != JOptionPane.YES_OPTION)
                return;
        }

        // The whole text is built before the file is opened, so a failure leaves an old file
        // untouched.
        String text = getXML(root, dtdName, docType, encoding);

        // Opening the stream truncates an existing file, which is why the text is complete before
        // this point.
        FileOutputStream fos = new FileOutputStream(destFile);
        // PrintStream never throws on write errors; export reads them back through checkError.
        PrintStream ps = new PrintStream(fos);
        try {
            write(ps, text, encoding);
        } finally {
            ps.close();
            fos.close();
        }
    }

    /**
     * Prints the tree to the stream, with the same output as the file form.
     */
    public static void printDOM(Node root, PrintStream out, String dtdName, String docType,
                                short encoding) throws Exception {
        // The stream is left open; the caller owns it.
        write(out, getXML(root, dtdName, docType, encoding), encoding);
    }

    /**
     * Writes a raw string in the given encoding, with no byte order mark, so it can be called
     * several times on one stream. For encoding 0 a non-null table (from
     * CharManager.getReverseTable) maps the chars to bytes.
     */
    public static void export(PrintStream out, String text, short encoding, HashMap table)
        throws Exception {
        byte[] bytes;
        switch (encoding) {
        case 1:
            bytes = text.getBytes("UTF-8");
            break;
        case 2:
            // The BE and LE charsets add no byte order mark, unlike "UTF-16", so repeated calls
            // put no stray marks inside the text.
            bytes = text.getBytes("UTF-16BE");
            break;
        case 3:
            bytes = text.getBytes("UTF-16LE");
            break;
        default:
            // 8-bit text: the reverse table of the char corrector, or else the same default
            // charset that XMLReader reads 8-bit files with.
            if (table != null)
                bytes = CharManager.uni2ascii(text, table);
            else bytes = text.getBytes();
        }
        out.write(bytes, 0, bytes.length);
        // checkError flushes and reports any failure since the stream was made, not only for this
        // write.
        if (out.checkError())
            throw new Exception("Error while writing the data!");
    }

    //-----------------------------------------------------------------------

    /**
     * The BOM first for UTF-16, then the text.
     */
    private static void write(PrintStream out, String text, short encoding) throws Exception {
        HashMap table = null;
        // The mark is written once, before the text: FE FF for big-endian, FF FE for
        // little-endian.
        if (encoding == 2)
            out.write(new byte[] {(byte)0xfe, (byte)0xff}, 0, 2);
        else if (encoding == 3)
            out.write(new byte[] {(byte)0xff, (byte)0xfe}, 0, 2);
        else if (encoding == 0) {
            // Corrector 0, or no SYSINFO at all, leaves the table null, so export falls back to
            // the default charset.
            int corrector = getCorrector();
            if (corrector > 0)
                table = CharManager.getReverseTable(corrector);
        }
        export(out, text, encoding, table);
    }

    private static int getCorrector() {
        if (ClarkEditor.SYSINFO == null) return 0;
        return ClarkEditor.SYSINFO.getCharCorrector();
    }

    /**
     * Builds the whole document text: XML declaration, DOCTYPE (with the DTD as internal subset
     * when the export options ask for it), the leading processing instructions of a Document
     * root, and the tree.
     */
    static String getXML(Node root, String dtdName, String docType, short encoding)
        throws Exception {
        StringBuffer buf = new StringBuffer();

        String encName;
        switch (encoding) {
        case 1:
            encName = "UTF-8";
            break;
        case 2:
        case 3:
            // Both UTF-16 codes declare plain "UTF-16"; the byte order mark gives the order.
            encName = "UTF-16";
            break;
        default:
            // The declared name comes from the same corrector that write uses to pick the byte
            // table, so the declaration and the bytes agree.
            encName = CharManager.getISOName(getCorrector());
        }
        buf.append("<?xml version=\"1.0\" encoding=\"").append(encName).append("\"?>").append(NEW_LINE);

        ExportOptions options = null;
        if (ClarkEditor.SYSINFO != null)
            options = ClarkEditor.SYSINFO.getExportOptions();
        if (options == null)
            options = new ExportOptions();

        // DOCTYPE
        if (dtdName != null) {
            if (docType == null)
                docType = getRootName(root);
            buf.append("<!DOCTYPE ").append(docType).append(" SYSTEM \"").append(dtdName).append('"');
            DTD dtd = null;
            // The internal subset is written only when printDTD is set and MEMORY holds the DTD;
            // otherwise only the SYSTEM reference is written.
            if (options.printDTD && ClarkEditor.MEMORY != null)
                dtd = ClarkEditor.MEMORY.getDTD(dtdName);
            if (dtd != null) {
                buf.append(" [").append(NEW_LINE);
                buf.append(DTDPrinter.getDTDDefinitions(dtd));
                buf.append(']');
            }
            buf.append('>').append(NEW_LINE);
        } else if (docType != null) {
            buf.append("<!DOCTYPE ").append(docType).append('>').append(NEW_LINE);
        }

        Printer printer = new Printer(buf, getLayout(root, dtdName, options), options);
        if (root.getNodeType() == Node.DOCUMENT_NODE) {
            // Nodes before the document element form the header; they are printed one a line.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                // The target check ignores case, so a child "XML" declaration is also dropped and
                // the output keeps only one declaration.
                if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
                    && ((ProcessingInstruction)n).getTarget().equalsIgnoreCase("xml"))
                    continue; // the declaration is already written
                printer.print(n, 0);
                buf.append(NEW_LINE);
                // Each top-level node ends its own line; endLine clears any pending break so the
                // next node starts without an empty line.
                printer.endLine();
            }
        } else {
            printer.print(root, 0);
            // A single node gets one trailing CRLF.
            buf.append(NEW_LINE);
        }
        return buf.toString();
    }

    private static String getRootName(Node root) {
        if (root.getNodeType() == Node.DOCUMENT_NODE) {
            Node el = ((Document)root).getDocumentElement();
            return (el == null) ? root.getNodeName() : el.getNodeName();
        }
        return root.getNodeName();
    }

    /**
     * The layout used by the export options: 1 = the layout of the DTD, 2 = the layout of the
     * document shown in the active frame (the DTD layout for any other document), 0 = none.
     * Only documents printed with a DTD name get a layout.
     */
    private static LayoutManager getLayout(Node root, String dtdName, ExportOptions options) {
        // Without a layout, no breaks or indents are written, only the markup itself.
        if (options.layoutUsage == 0 || dtdName == null || ClarkEditor.MEMORY == null)
            return null;
        try {
            if (options.layoutUsage == 2 && ClarkEditor.clarkFrame != null) {
                XMLFrame frame = ClarkEditor.clarkFrame.getActiveFrame();
                Document doc = (root.getNodeType() == Node.DOCUMENT_NODE) ?
                               (Document)root : root.getOwnerDocument();
                // The frame layout is used only when the active frame shows this very document
                // object; any other document falls back to the DTD layout.
                if (frame != null && frame.text != null && doc != null &&
                    ClarkEditor.MEMORY.getDocument(frame.text.getDocID()) == doc &&
                    frame.getLayoutManager() != null)
                    return frame.getLayoutManager();
            }
            // Any layoutUsage other than 0 and 2 also ends here.
            return ClarkEditor.MEMORY.getDTDLayoutManager(dtdName);
        } catch (Exception e) {
            // no layout available: the document is printed without one
            return null;
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Escapes text for element content. A '&' stays as it is only where it starts a reference
     * to an entity other than the five predefined ones (the parser keeps such references
     * unexpanded when nothing declares them), so the text reads back unchanged.
     */
    static String escape(String s, boolean attribute) {
        // The buffer is made only at the first char that needs a replacement; when none does, s
        // itself is returned.
        StringBuffer b = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep = null;
            switch (c) {
            case '&':
                // "&x;" stays as it is, "a & b" becomes "a &amp; b", and "&amp;" becomes
                // "&amp;amp;" so it reads back as the five chars it was.
                if (!isReference(s, i))
                    rep = "&amp;";
                break;
            case '<':
                rep = "&lt;";
                break;
            case '>':
                rep = "&gt;";
                break;
            // Quotes matter only in attributes, which are always written inside '"'; apostrophes
            // are never escaped.
            case '"':
                if (attribute)
                    rep = "&quot;";
                break;
            }
            if (rep != null && b == null) {
                b = new StringBuffer(s.length() + 16);
                // The chars before the first replacement are copied at once; every later char is
                // appended one by one.
                b.append(s.substring(0, i));
            }
            if (b != null) {
                if (rep != null) b.append(rep);
                else b.append(c);
            }
        }
        return (b == null) ? s : b.toString();
    }

    /**
     * True for "&name;" or "&#digits;" / "&#xhex;" at i, where name is not one of
     * amp, lt, gt, quot and apos.
     */
    private static boolean isReference(String s, int i) {
        int end = s.indexOf(';', i + 1);
        // A missing ';' (end is -1) or a ';' right after the '&' means there is no reference.
        if (end <= i + 1) return false;
        String name = s.substring(i + 1, end);
        // "&#65;" and "&#x41;" count as references. "&#;", "&#x;" and "&#X41;" do not, because
        // only a lower-case 'x' marks hex.
        if (name.charAt(0) == '#') {
            if (name.length() < 2) return false;
            int start = 1;
            boolean hex = (name.charAt(1) == 'x');
            if (hex) start = 2;
            if (start >= name.length()) return false;
            for (int k = start; k < name.length(); k++) {
                char c = name.charAt(k);
                if (!(Character.isDigit(c) || (hex && "abcdefABCDEF".indexOf(c) != -1)))
                    return false;
            }
            return true;
        }
        if (name.equals("amp") || name.equals("lt") || name.equals("gt") ||
            name.equals("quot") || name.equals("apos"))
            return false;
        char c = name.charAt(0);
        // The name runs to the first ';', so in "a & b; c" the name " b" fails here and the '&' is
        // escaped.
        if (!(Character.isLetter(c) || c == '_' || c == ':')) return false;
        for (int k = 1; k < name.length(); k++) {
            c = name.charAt(k);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '.' || c == '-'))
                return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------

    /**
     * Walks the tree. Layout breaks (bits 1-4 of the LayoutManager: before and after the start
     * tag, before and after the end tag) are collected as a pending new line, written before the
     * next tag or comment with the indent of its depth. A break next to text is dropped, because
     * the parser keeps white space that touches text.
     */
    private static class Printer {
        StringBuffer buf;
        LayoutManager lm;
        boolean useOffsets;
        int spaces;

        boolean newLine = false;
        boolean lastWasText = false;
        /** Nothing written yet on the current line, so a pending break is not needed. */
        boolean lineStart = true;

        Printer(StringBuffer buf, LayoutManager lm, ExportOptions options) {
            this.buf = buf;
            this.lm = lm;
            this.useOffsets = options.useOffsets;
            this.spaces = options.spacesCount;
        }

        private void breakLine() {
            // Breaks are recorded only when there is a layout.
            if (lm != null) newLine = true;
        }

        /** Starts markup: writes the pending break and the indent. */
        private void markup(int level) {
            // A break after text is dropped because the parser would keep it as content. A break
            // at the start of a line is also dropped, so no empty line is written.
            if (newLine && !lastWasText && !lineStart)
                buf.append(NEW_LINE);
            // The indent is level times spaces; for example, depth 3 with 2 spaces gives 6 spaces.
            if ((newLine || lineStart) && !lastWasText && useOffsets && lm != null)
                for (int i = level * spaces; i > 0; i--) buf.append(' ');
            newLine = false;
            lastWasText = false;
            lineStart = false;
        }

        private void text(String s) {
            // Text cancels a pending break, so a break before text is dropped.
            newLine = false;
            buf.append(s);
            lastWasText = true;
            lineStart = false;
        }

        /** Called after the caller ended the line itself. */
        void endLine() {
            newLine = false;
            lastWasText = false;
            lineStart = true;
        }

        void print(Node node, int level) throws Exception {
            switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                printElement(node, level);
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // CDATA is printed as text: the parser makes text of it anyway
                text(escape(((CharacterData)node).getData(), false));
                break;
            case Node.COMMENT_NODE:
                markup(level);
                buf.append("<!--").append(((CharacterData)node).getData()).append("-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                markup(level);
                // the space after the target is needed, or the header parser drops the PI
                buf.append("<?").append(((ProcessingInstruction)node).getTarget()).append(' ')
                   .append(((ProcessingInstruction)node).getData()).append("?>");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                // The reference is written back unexpanded and counts as text, so breaks around it
                // are dropped as well.
                text("&" + node.getNodeName() + ";");
                break;
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                // The children of a document or fragment are printed at the same depth as the
                // container.
                for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
                    print(n, level);
                break;
            case Node.ATTRIBUTE_NODE:
                // An attribute node on its own is printed as its escaped value only.
                text(escape(((Attr)node).getValue(), false));
                break;
            default:
                // document types, entities and notations have no place in the content
            }
        }

        private void printElement(Node node, int level) throws Exception {
            String name = node.getNodeName();
            // An element unknown to the layout gets index -1 and no breaks.
            int index = (lm == null) ? -1 : lm.getIndex(name);

            if (index >= 0 && lm.isOnNewLine(1, index)) breakLine();
            markup(level);

            buf.append('<').append(name);
            NamedNodeMap attrs = node.getAttributes();
            if (attrs != null) {
                // Attributes are written in the order of the map, each in double quotes.
                for (int i = 0; i < attrs.getLength(); i++) {
                    Attr attr = (Attr)attrs.item(i);
                    buf.append(' ').append(attr.getName()).append("=\"")
                       .append(escape(attr.getValue(), true)).append('"');
                }
            }

            // An empty element is written as "/>"; only the break after the end tag (bit 4)
            // applies to it.
            if (!node.hasChildNodes()) {
                buf.append("/>");
                if (index >= 0 && lm.isOnNewLine(4, index)) breakLine();
                return;
            }
            buf.append('>');
            if (index >= 0 && lm.isOnNewLine(2, index)) breakLine();

            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
                print(n, level + 1);

            if (index >= 0 && lm.isOnNewLine(3, index)) breakLine();
            // The end tag gets the same depth as the start tag, so when both start lines, they
            // line up.
            markup(level);
            buf.append("</").append(name).append('>');
            if (index >= 0 && lm.isOnNewLine(4, index)) breakLine();
        }
    }
}
