/*
 * Writes a TableModel to a text file and reads such a file back, using the line layout in the
 * class comment. readTable stores the result in static fields x, y and data, so there is one
 * shared table. getColumnCount, getRowCount and get return whatever was read last.
 */
package clark.editor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.table.TableModel;

/**
 * Format: Character-based
 * X (column count)
 * Y (row count)
 * followed by the X*Y cell values, one per line, column by column.
 */

public class TableSaver {

	static String data[][];
    static int x,y;

	public static void saveTable(TableModel dm, String fileName) throws IOException {

		FileOutputStream fos = new FileOutputStream(fileName, false);
		PrintStream out = new PrintStream(fos);

		int columns = dm.getColumnCount();
		int rows = dm.getRowCount();
		// The counts come first so readTable can size its array before reading cells.
		out.println(columns);
		out.println(rows);

		// column major print
		for (int X=0; X<columns; ++X)
			for (int Y=0; Y<rows; ++Y)
				out.println(dm.getValueAt(Y, X));

		out.close();
 	}

	public static void readTable(String aName) throws Exception {

		FileInputStream fis = new FileInputStream(aName);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));

		String line = null;

		line = br.readLine();
		if (line!=null)
			x = Integer.parseInt(line);
		else throw new Exception("Unexpected end of file!");
		line = br.readLine();
		if (line!=null)
			y = Integer.parseInt(line);
		else throw new Exception("Unexpected end of file!");

		// Cells are stored column first, data[column][row], matching the write order.
		data = new String[x][y];

		for (int X=0; X<x; ++X)
			for (int Y=0; Y<y; ++Y) {
				data[X][Y] = br.readLine();
				if (data[X][Y]==null)
					throw new Exception("Unexpected end of file! "+(x*y)+" records expected!");
			}

		br.close();
	}

    public static int getColumnCount() {
        return x;
    }

    public static int getRowCount() {
        return y;
    }

	public static String get(int x, int y) {
		// The parameters hide the static fields, and data is column first, so the first argument
		// picks the row: get(2, 0) returns the third value of the first column.
		return data[y][x];
	}
}
