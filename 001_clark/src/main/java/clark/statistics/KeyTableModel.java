/*
 * A key-table manager built with false that always reports six columns.
 */
package clark.statistics;

import clark.sort.KeyTableManager;

public class KeyTableModel extends KeyTableManager {

    public KeyTableModel() {
		super(false);
    }

    public int getColumnCount() {
		return 6;
    }

}
