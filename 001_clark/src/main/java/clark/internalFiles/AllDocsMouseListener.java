package clark.internalFiles;

import clark.sort.SortChild;
import clark.sort.keys.SortKey;
import clark.w3c.dom.Element;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Catches mouse clicks on the header of the table and sorts
 * the model accordingly.
 */
public class AllDocsMouseListener extends MouseAdapter {

  private FileManager manager;
  private JTable table;

  AllDocsMouseListener(FileManager manager, JTable table) {
    this.manager = manager;
    this.table = table;
  }

  /**
   * Header clicks only. The clicked view column is mapped to the model column, so dragging columns
   * around does not change which key is sorted.
   */
  public void mouseClicked(MouseEvent e) {
    int index = ((JTableHeader) e.getComponent()).columnAtPoint(e.getPoint());

    // no column at the clicked point
    if (index == -1) {
      return;
    }

    // map the "visual" index to the "model" index
    int modelIndex = table.convertColumnIndexToModel(index);

    // build the sort order
    sortColumn(modelIndex);
  }

  /**
   * sortBy must be 0 to 3, one per flag in the "ord" attribute. The flags persist on the index
   * element, so each column keeps its direction between clicks.
   */
  private void sortColumn(int sortBy) {
    Element index = DocumentManager.getManager().getIndex();

    // The last child of the index is treated as the element whose "file" children are the table
    // rows.
    Element fileDes = (Element) index.getLastChild();
    String o = fileDes.getAttribute("ord");

    boolean order[] = new boolean[4];

    // if the attribute is not found order lowtohigh
    // if its invalid reset it
    if (o.equals("") || o.length() < 4) {
      order[0] = true;
      order[1] = true;
      order[2] = true;
      order[3] = true;
    } else {
      order[0] = (o.charAt(0) == 'A');
      order[1] = (o.charAt(1) == 'A');
      order[2] = (o.charAt(2) == 'A');
      order[3] = (o.charAt(3) == 'A');

      // switch the order of the clicked column
      order[sortBy] = !order[sortBy];
    }
    // save the new order
    fileDes.setAttribute("ord", "" + (order[0] ? 'A' : 'D') + (order[1] ? 'A' : 'D') + (order[2] ? 'A' : 'D') + (order[3] ? 'A' : 'D'));

    // at all times sorting by DN
    SortKey dnKey = new SortKey("dn/text()");
    // the dn is sorted by the selected order
    dnKey.setOrder(order[0]);
    dnKey.setNormalize(true);
    dnKey.setTrim(true);

    SortKey tKey = new SortKey("attribute::t");
    tKey.setOrder(order[1]);
    tKey.setNumber(true);

    SortKey pKey = new SortKey("attribute::p");
    pKey.setOrder(order[2]);

    SortKey dtdKey = new SortKey("dtd/text()");
    dtdKey.setOrder(order[3]);
    dtdKey.setNormalize(true);

    // The name key always comes last, so rows that tie on the chosen column are ordered by name.
    LinkedList sortOrder = new LinkedList();
    switch (sortBy) {
      case 0:
        // sort by name
        sortOrder.add(dnKey);
        break;
      case 1:
        // sort by type & name
        sortOrder.add(tKey);
        sortOrder.add(dnKey);
        break;
      case 2:
        // sort by path & name
        sortOrder.add(pKey);
        sortOrder.add(dnKey);
        break;
      case 3:
        // sort by dtd & name
        sortOrder.add(dtdKey);
        sortOrder.add(dnKey);
        break;
    }

    SortChild child = new SortChild();
    child.stopUndo();

    try {
      child.sort(null, fileDes, "file", sortOrder);
    } catch (Exception ex) {
      // A failed sort is only printed; the table is still reloaded below.
      ex.printStackTrace();
    }

    // The selected document is remembered by its column-0 name, because the reload can move it to
    // a different row.
    String selectedDoc = null;
    if (table.getSelectedRow() != -1) {
      selectedDoc = (String) table.getValueAt(table.getSelectedRow(), 0);
    }

    // reload the table data
    manager.loadAllDocsTableData(table);
    manager.needsUpdate = true;

    // restore selection
    if (selectedDoc != null) {
      int indexSel = manager.findIndexInTable(selectedDoc);
      if (indexSel != -1) {
        table.setRowSelectionInterval(indexSel, indexSel);
      }
    }
  }
}
