package clark.statistics;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Non-modal window with the result of the statistics: each value with its count, the element and
 * word totals, the words counted and the documents used.
 */
public class HashOutPut extends JDialog implements ActionListener {

	/**
	 * @param c the word and element counts
	 * @param cwords the counted values (CWord), in key order
	 * @param docNames the names of the documents used
	 */
	public HashOutPut(WordCounting c, LinkedList cwords, LinkedList docNames) {
		super(ClarkEditor.clarkFrame, "Statistics Result", false);

		JPanel tables = new JPanel(new GridLayout(1, c.getTokenizer() == null ? 1 : 2));

		Object[][] data = new Object[cwords.size()][];
		for (int i = 0; i < cwords.size(); i++) {
			CWord w = (CWord) cwords.get(i);
			data[i] = new Object[] { w.getWord(), new Integer(w.getCounter()) };
		}
		tables.add(makeTable("Values", data, new Object[] { "Value", "Count" }));

		if (c.getTokenizer() != null) {
			LinkedList words = c.getWords();
			Object[][] wdata = new Object[words.size()][];
			for (int i = 0; i < words.size(); i++) {
				CWord w = (CWord) words.get(i);
				wdata[i] = new Object[] { w.getWord(), w.getLabel(), new Integer(w.getCounter()) };
			}
			tables.add(makeTable("Words (" + c.getTokenizer().getName() + ")", wdata,
					new Object[] { "Word", "Category", "Count" }));
		}

		JPanel totals = new JPanel(new GridLayout(0, 1));
		totals.add(new JLabel("Elements: " + c.getElNumber()));
		totals.add(new JLabel("Values: " + cwords.size()));
		if (c.getTokenizer() != null)
			totals.add(new JLabel("Words: " + c.getWordNumber()));

		JList docs = new JList(docNames.toArray());
		JScrollPane docScroll = new JScrollPane(docs);
		docScroll.setPreferredSize(new Dimension(250, 80));
		docScroll.setBorder(BorderFactory.createTitledBorder("Documents"));

		JPanel info = new JPanel(new BorderLayout());
		info.add("West", totals);
		info.add("Center", docScroll);

		JButton close = new JButton("Close");
		close.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(close);

		JPanel all = new JPanel(new BorderLayout());
		all.add("North", info);
		all.add("Center", tables);
		all.add("South", buttons);
		setContentPane(all);
		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
	}

	private JScrollPane makeTable(String title, Object[][] data, Object[] columns) {
		JTable table = new JTable(data, columns) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(350, 300));
		scroll.setBorder(BorderFactory.createTitledBorder(title));
		return scroll;
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
