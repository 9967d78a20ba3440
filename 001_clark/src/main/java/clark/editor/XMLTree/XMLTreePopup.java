package clark.editor.XMLTree;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.XMLTable.XMLTable;
import clark.internalFiles.DocumentManager;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Implements the popup for the navigation tree.
 **/
public class XMLTreePopup extends JPopupMenu {
	
	private boolean areQueryFlagsUpdated = false;
	private boolean areAttrLoaded = false;
	private JComponent invoker;
	
	/**
	 * @param sl - action listener for popup commands
	 * @param flags - flags for availability of popup commands
	 */
	public XMLTreePopup(ActionListener sl, boolean[] flags, JComponent invoker) {
		//flags description (true enables):
		//0 - "Delete Subtree", "Delete Node", "Cut"
		//1 - sibling insertions, "Paste As Sibling", "Invoke XSLT"
		//2 - child insertions, "Paste As Child"
		//3 - "Paste As Sibling", "Paste As Child"
		//4 - "Info"
		//5 - "Set Attribute"
		//6 - "Errors Info"
		this.invoker = invoker;
		// Enabling of each item comes from allowsCommand, so the flag indices listed above must
		// match the checks there.
		add(makeItem(sl, "Delete Subtree", flags));
		add(makeItem(sl, "Delete Node", flags));
		addSeparator();
		add(initAttrMenu(sl, flags[5]));
		addSeparator();
		add(makeItem(sl, "Insert Element Child", flags));
		add(makeItem(sl, "Insert Element Sibling", flags));
		addSeparator();
		add(makeItem(sl, "Insert Text Child", flags));
		add(makeItem(sl, "Insert Text Sibling", flags));
		add(makeItem(sl, "Insert Comment Child", flags));
		add(makeItem(sl, "Insert Comment Sibling", flags));
		addSeparator();
		add(makeItem(sl, "Insert Parent", flags));
		addSeparator();
		add(makeItem(sl, "Rename", flags));
		addSeparator();
        // The query menu and attribute loading need the selection of an XMLTree, so other invokers
        // get no query menu.
        if (invoker instanceof XMLTree) {
			add(initQueryMenu(sl));
			addSeparator();
		}
		add(makeItem(sl, "Copy", flags));
		add(makeItem(sl, "Cut", flags));
		add(makeItem(sl, "Paste As Child", flags));
		add(makeItem(sl, "Paste As Sibling", flags));
		addSeparator();
		add(initExtendedMenu(sl, flags));
	}
	
	/**
	 * @param ac - action listener for popup commands
	 * @return less important menu items 
	 */
	private JMenu initExtendedMenu(ActionListener ac, boolean[] flags) {
		
		JMenu menu = new JMenu("More ...");
		menu.setDelay(0);
		menu.add(makeItem(ac, "Info", flags));
		menu.add(makeItem(ac, "Errors Info", flags));
		menu.add(makeItem(ac, "Trim Text Nodes", flags));
		menu.addSeparator();
		menu.add(makeItem(ac, "Expand Subtree", flags));
		menu.add(makeItem(ac, "Collapse Subtree", flags));
		menu.addSeparator();
		menu.add(makeItem(ac, "RegExpr. Constraints", flags));
		menu.add(makeItem(ac, "Invoke XSLT", flags));
		
		return menu;
	}
		
	/**
	 * Creates a new menu item. Sets the enable/disable flag according to
	 * the given flags.
	 * @param ac - action listener for popup commands
	 * @param label - item's label and command
	 * @param flags - flags for availability of popup commands
	 * @return a new JMenuItem configured according to command availability
	 */
	private ZMenuItem makeItem(ActionListener ac, String label, boolean[] flags) {
				
		ZMenuItem item = null;
		if (label.startsWith("Insert ")) {
			// "Insert " is dropped from the visible text, but the full label stays the action
			// command.
			item = new ZMenuItem(label.substring("Insert ".length()));
			item.setActionCommand(label);	
		} else {
			item = new ZMenuItem(label);
		}
		item.addActionListener(ac);
		item.setEnabled(allowsCommand(label, flags));
		KeyStroke ks = ClarkEditor.shortcutManager.getKeyStroke(label);
		if (ks != null) 
			item.setAccelerator(ks);
		
        return item;
	}
    
    public static boolean allowsCommand(String label, boolean[] flags) {
        
		// The order of checks matters: the exact paste labels must be tested before the " Sibling"
		// and " Child" suffix rules, which would otherwise match them with only one flag. Labels
		// with no rule are always enabled.
		if (label.equals("Delete Subtree"))
			return flags[0];
		
		if (label.equals("Delete Node"))
			return flags[0];
		
		if (label.equals("Paste As Child"))
			return flags[2] && flags[3];
			
		if (label.equals("Paste As Sibling"))
			return flags[1] && flags[3];
			
		if (label.endsWith(" Sibling")) 
			return flags[1];
			
		if (label.endsWith(" Child"))
			return flags[2];
		
		if (label.equals("Invoke XSLT"))
			return flags[1];
			
		if (label.equals("Info"))
			return flags[4];
		
		if (label.equals("Cut"))
			return flags[0];
		
		if (label.equals("Errors Info"))
			return flags[6];
		
		return true;
    }
	
	/**
	 * @param ac - action listener for popup commands
	 * @param flag - enable attributes list?
	 * @return "Attribute Menu" - list of attributes that can be assigned to the
	 * selected node(s)
	 */
	private JMenu initAttrMenu(ActionListener ac, boolean flag) {
		
		JMenu menu = new JMenu("Set Attribute");
				
		// A disabled menu gets no mouse listener, so attributes are never loaded for it.
		if (!flag) {
			menu.setEnabled(false);
			return menu;
		}

		menu.setDelay(0);
		menu.addSeparator();
		// This item sits last; loaded attribute names are inserted at index 0, above the
		// separator.
		JMenuItem item_last = new JMenuItem("%% user defined %%");
		item_last.addActionListener(ac);
		menu.add(item_last);
				
		// Attributes are loaded lazily when the pointer first enters the menu, not when the popup
		// is built.
		menu.addMouseListener(
			new MouseAdapter() {

				public void mouseEntered(MouseEvent evt) {

					loadAttributes((JMenu) evt.getSource());
				}

			});
			
		return menu;
	}
	
	private JMenu initQueryMenu(ActionListener ac) {
		
		JMenu menu = new JMenu("Apply Query ...");
		menu.setDelay(0);
		menu.add(makeQueryItem("Concordance", ac));
		menu.add(makeQueryItem("Constraints", ac));
		menu.add(makeQueryItem("Extract", ac));
		menu.add(makeQueryItem("Grammar", ac));
		menu.add(makeQueryItem("InsertAttribute", ac));
		menu.add(makeQueryItem("InsertChild", ac));
		menu.add(makeQueryItem("InsertParent", ac));
		menu.add(makeQueryItem("InsertSibling", ac));
		menu.add(makeQueryItem("MultiQuery", ac));
		menu.add(makeQueryItem("Remove", ac));
		menu.add(makeQueryItem("Rename", ac));
		menu.add(makeQueryItem("Sort", ac));
		menu.add(makeQueryItem("Statistics", ac));
		menu.add(makeQueryItem("TextReplace", ac));
		menu.add(makeQueryItem("XSLT", ac));
		menu.addMouseListener(
			new MouseAdapter() {
			
				public void mouseEntered(MouseEvent evt) {

					updateQueryFlags((JMenu) evt.getSource());
				}
			
				});
		return menu;
	}

	
	/**
	 * @param menu - attribute list that is loaded
	 * 
	 * General note: This method does its work only once for each 
	 * XMLTreePopup object.
	 */
	final void loadAttributes(JMenu menu) {
		
		// The flag is set before the selection is checked, so an empty or mixed selection still
		// prevents any later load for this popup.
		if (areAttrLoaded) return;
        if (!(invoker instanceof XMLTree)) return;
		
		areAttrLoaded = true;
		final int MAX_SIZE = 11;
		// The submenu is hidden while items are added and shown again at the end, so it opens with
		// its full contents.
		menu.setPopupMenuVisible(false);
		DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(
				ClarkEditor.MEMORY.getCurrent());

		TreePath[] selectionPaths = ((XMLTree) invoker).getSelectionPaths();
        
        if (selectionPaths == null || selectionPaths.length == 0)
            return;

		LinkedList list = new LinkedList();
		for (int i = 0; i < selectionPaths.length; i++) {
		    Node node = (Node) selectionPaths[i].getLastPathComponent();
		    if (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE)
					list.add(node);
				else
					return; //do not load the attrs if a non-element node is selected
			}
		}
		
		list = XMLTable.getNewAttrsForNodes(list, dtd);		
		
		// Names are taken from the end of the list and each is put at index 0, so the menu keeps
		// the list order.
		while (list.size() > 0) {
			
			String name = (String) list.removeLast();
			ZMenuItem item = new ZMenuItem(name);
			item.addActionListener((XMLTree) invoker);
			item.setActionCommand("attr:" + name);
			item.setForeground(Color.blue);
			menu.add(item, 0); 

			// With MAX_SIZE 11, once the menu has more than 11 items and names remain, a separator
			// and a "show all" item are put at indices 10 and 11 and loading stops.
			if (menu.getItemCount() > MAX_SIZE && list.size() > 0) {
				
				ZMenuItem showAll = 
					new ZMenuItem(" %% show all... %%");
				showAll.addActionListener(ClarkEditor.clarkFrame.m_xmlAttribTable);
				showAll.setActionCommand("Add Attribute");
				menu.add(new JSeparator(), MAX_SIZE - 1);
				menu.add(showAll, MAX_SIZE);
				break;
			}
		}
		
		menu.setPopupMenuVisible(true);	
	}
	
	final void updateQueryFlags(JMenu menu) {

		// Runs only once per popup, on first mouse entry into the query menu.
		if (areQueryFlagsUpdated) return;
		areQueryFlagsUpdated = true;
		DocumentManager manager = DocumentManager.getManager();
		
		for (int i=0; i<menu.getItemCount(); i++) {
			// A query item is enabled only when its group under "Root : SYSTEM : Queries : " holds
			// at least one document, so item texts must match the group names.
			boolean flag = manager.getDocsForGroup(
				"Root : SYSTEM : Queries : " + menu.getItem(i).getText()).size() > 0;
			menu.getItem(i).setEnabled(flag);
		}
	}
	
	private ZMenuItem makeQueryItem(String label, ActionListener ac) {
		
		ZMenuItem item = new ZMenuItem(label);
		// The "q:" prefix marks query commands apart from the plain popup commands.
		item.setActionCommand("q:" + label);
		item.addActionListener(ac);
		return item;
	}
}
