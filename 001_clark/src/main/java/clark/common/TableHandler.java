/*
 * Callbacks for row-level table edits: move up or down, insert, delete, change a cell, and a
 * last() query returning an int.
 */
package clark.common;

public interface TableHandler {
    public void up(int row);
    public void down(int row);
    public int last();
    public void insert(int row);
    public void delete(int row);
    public void change(int row, int col);
} // TableHandler
