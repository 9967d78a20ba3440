/*
 * Modal dialog that lists the saved queries of one tool, read from the group "Root : SYSTEM :
 * Queries : <tool>" and sorted, and applies the chosen one. Apply or a double-click disposes the
 * dialog, pauses 200 ms, then hands a single-query QueryShortcut, carrying the tool ID and the
 * context checkbox state, to QueryShortcutManager. Cancel only disposes.
 */
package clark.multiApply;

import clark.editor.ClarkEditor;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.internalFiles.DocumentManager;
import clark.shortcut.QueryShortcut;
import clark.shortcut.QueryShortcutManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class QueryChooser extends JDialog implements ActionListener, MouseListener
{
	private JList list;
	private JCheckBox useAsContexts;
	/**
	 * Resolved once from the tool name; an unknown name gives -1.
	 */
	private int toolID;

	public QueryChooser(String toolName)
	{
		super(ClarkEditor.clarkFrame, "Select a " + toolName + " Query", true);

		toolID = SIProvider.getToolID(toolName);

		useAsContexts = new JCheckBox("Use Selection As Context", false);
		list = loadListData(toolName);

		JPanel panelButtons = new JPanel();
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(this);
		panelButtons.add(btnApply);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(this);
		panelButtons.add(btnCancel);

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		p.add(useAsContexts, BorderLayout.NORTH);
		p.add(new JScrollPane(list), BorderLayout.CENTER);
		p.add(panelButtons, BorderLayout.SOUTH);

		getContentPane().add(p);

		setSize(300, 200);
		setLocationRelativeTo(getOwner());
	}

	private JList loadListData(String qType)
	{
		DocumentManager dm = DocumentManager.getManager();
		Vector all = dm.getDocsForGroup("Root : SYSTEM : Queries : " + qType);
		XMLTreeModelZ.sortStringList(all);
		JList list = new JList(all);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first query; with an empty list nothing is selected and Apply does
		// nothing.
		list.setSelectedIndex(0);
		list.addMouseListener(this);
		return list;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Relies on the action command, which defaults to the button text, so renaming a button
		// changes which branch runs.
		if (e.getActionCommand().equals("Cancel"))
		{
			dispose();
		}
		else if (e.getActionCommand().equals("Apply"))
		{
			String selectedQName = (String) list.getSelectedValue();
			if (selectedQName == null)
			{
				return;
			}
			dispose();
			
			try
			{
				// The pause runs on the event thread after dispose and before the query is
				// applied; an interruption is ignored.
				Thread.sleep(200);
			}
			catch (Exception ignored)
			{
				// do nothing
			}

			applyQuery(selectedQName);
		}
	}

	private void applyQuery(String querryName)
	{
		Vector queryNames = new Vector();
		queryNames.add(querryName);
		Vector toolNames = new Vector();
		// Query names and tool IDs go in parallel vectors, one entry each here.
		toolNames.add(new Integer(toolID));
		QueryShortcutManager.handleCommand(new QueryShortcut(queryNames, toolNames, useAsContexts.isSelected()));
	}

	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() > 1)
		{
			// A double-click on an empty list yields -1 and is ignored.
			int index = list.locationToIndex(e.getPoint());
			if (index == -1)
			{
				return;
			}
			String selectedQName = (String) list.getModel().getElementAt(index);
			dispose();
			
			try
			{
				Thread.sleep(200);
			}
			catch (Exception ignored)
			{
				// do nothing
			}

			applyQuery(selectedQName);
		}
	}

	/**
	 * The remaining mouse events are required by MouseListener and do nothing.
	 */
	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
