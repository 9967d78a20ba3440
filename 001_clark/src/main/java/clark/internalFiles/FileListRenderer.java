/*
 * Colours each file list row: rows the FileManager reports as groups are blue; other rows are
 * black when DocumentManager accepts the name as a valid document and red otherwise. Selected rows
 * get a yellow background.
 */
package clark.internalFiles;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

//##################################################
// Renderer for different types of nodes
//##################################################
class FileListRenderer extends DefaultListCellRenderer {
	FileManager manager;

	public FileListRenderer(FileManager man) {
		manager = man;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The default renderer supplies the row text; only the colours are overridden.
		Component icon =
				super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		if (manager.isAGroup(index))
			icon.setForeground(Color.blue);
		else
			icon.setForeground(DocumentManager.getManager().isValidDoc((String) value) ?
					Color.black : Color.red);

		icon.setBackground(isSelected ? Color.yellow : Color.white);
		return icon;
	}

}
