package clark.loader;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

/**
 * The settings used when documents are exported: which layout breaks the lines, whether the
 * lines are indented by depth and by how many spaces, and whether the DTD is printed inside the
 * document. Stored in sysinfo.ini as the element "exportOptions".
 */
public class ExportOptions {

    /** 0 = None, 1 = DTD Layout, 2 = Current Document Layout. */
    public int layoutUsage;
    /** Indent each line by the depth of its node. */
    public boolean useOffsets;
    /** Spaces per level of depth (0..10). */
    public int spacesCount;
    /** Print the DTD as the internal subset of the DOCTYPE. */
    public boolean printDTD;

    public ExportOptions() {
        // Defaults are no layout, no offsets, four spaces per level and no DTD. loadData keeps
        // these for any attribute it cannot use.
        this(0, false, 4, false);
    }

    public ExportOptions(int layoutUsage, boolean useOffsets, int spacesCount, boolean printDTD) {
        this.layoutUsage = layoutUsage;
        this.useOffsets = useOffsets;
        this.spacesCount = spacesCount;
        this.printDTD = printDTD;
    }

    /**
     * Builds the "exportOptions" element that loadData reads back.
     */
    public Element toDOM(Document doc) {
        Element el = doc.createElement("exportOptions");
        el.setAttribute("layoutUsage", Integer.toString(layoutUsage));
        // Booleans are written as "true" or "false". loadData maps only "true" to true, so any
        // other non-empty text reads back as false.
        el.setAttribute("useOffsets", ""+useOffsets);
        el.setAttribute("spacesCount", Integer.toString(spacesCount));
        el.setAttribute("printDTD", ""+printDTD);
        return el;
    }

    /**
     * Reads the values written by toDOM; a missing or unparsable value keeps the current one.
     */
    public void loadData(Element el) {
        try {
            // A missing attribute gives text that parseInt rejects, so the exception leaves the
            // current value in place. spacesCount is taken as parsed, with no range check.
            layoutUsage = Integer.parseInt(el.getAttribute("layoutUsage"));
        } catch (Exception e) {}
        try {
            spacesCount = Integer.parseInt(el.getAttribute("spacesCount"));
        } catch (Exception e) {}
        String s = el.getAttribute("useOffsets");
        // Empty text means the attribute was not written, so the field keeps its value instead of
        // becoming false.
        if (s != null && s.length() > 0)
            useOffsets = s.equals("true");
        s = el.getAttribute("printDTD");
        if (s != null && s.length() > 0)
            printDTD = s.equals("true");
    }

    public String toString() {
        return "layoutUsage=" + layoutUsage + " useOffsets=" + useOffsets +
               " spacesCount=" + spacesCount + " printDTD=" + printDTD;
    }
}
