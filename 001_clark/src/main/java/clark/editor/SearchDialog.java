/*
 * A modal Swing dialog that takes an XPath expression, typed or picked from a history list, and
 * runs it through the static searchNode, which other code can also call directly. searchNode takes
 * its context node from the tree selection, or else from the current document's root element, then
 * compiles and executes the expression. A scalar result is shown in a message box. A node set is
 * stored through SearchManager, and the "Next" menu command is issued to select its first match. A
 * node set that spans several documents is split with distributeResult and groupNodes, so the user
 * can spread the matches over those documents. The widgets are built in show, not in the
 * constructor, so show must run before any button or list event reaches the handlers.
 */
package clark.editor;

import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/*
 * Search dialog
 */
public class SearchDialog extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * Created in show, so it stays null until the dialog has been shown.
	 */
	private ClarkTextField m_searchField;
	public AtomicObject result;

    public boolean node = true;

	/**
	 * Rebuilt from the XPath history each time show runs.
	 */
	private JList m_list;
	private JCheckBox m_normalize;
	/**
	 * A menu bar placed in the button row, used as a pull-down button that holds the axes
	 * pictures.
	 */
	private JMenuBar m_helpButton;

	private Node current;

	public SearchDialog(Node c) {
	    super(ClarkEditor.clarkFrame, "Search", true);
		current = c;
		// Puts the top-left corner 300 px left of and 250 px above the screen centre; on a
		// 1920×1080 screen that is (660, 290).
		setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 300,
						Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 250));
	}

	/*
	 * Action handler
	 */
	public void actionPerformed(ActionEvent e) {
		// Comes from the Search button, which show also makes the default button, so pressing
		// Enter runs the same path.
		if (e.getActionCommand().equals("Search")) {

			// The history is updated before evaluation, so an expression that later fails to parse
			// is still recorded.
			ClarkEditor.SYSINFO.updateXPathHistory(m_searchField.getText());
			try {
			    ClarkEditor.clarkFrame.setStatus("Searching");
			    ClarkEditor.toolBar.updateSearch(m_searchField.getText());
				boolean found = SearchDialog.searchNode(m_searchField.getText());
				ClarkEditor.clarkFrame.clearStatus();
				// The dialog stays open when searchNode returns false (no current document,
				// invalid expression or null result), so the user can edit the expression and
				// retry.
				if (found) {
					dispose();
				}
			} catch (ParseException ex) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, ex.getMessage(), "Invalid XPath Expression", JOptionPane.ERROR_MESSAGE);
				ClarkEditor.clarkFrame.clearStatus();
			}
			return;

		} else if (e.getActionCommand().equals("Cancel")) {
			dispose();
			return;

		}
	}
	public void show() {
		// The history list is read afresh on every show, so entries added by earlier searches
		// appear here.
		m_list = new JList(ClarkEditor.SYSINFO.getXPathHistory());
		m_list.addListSelectionListener(this);
		JScrollPane listScroller = new JScrollPane(m_list);
		listScroller.setPreferredSize(new Dimension(250, 150));

		JPanel label = new JPanel();
		JLabel l = new JLabel("Search Expression : ");
		m_searchField = new ClarkTextField();
		m_searchField.setPreferredSize(new Dimension(250, 20));

		label.add(l);
		label.add(m_searchField);

		JPanel buttons = new JPanel();
		m_helpButton = new JMenuBar();
		initHelp(m_helpButton);
		buttons.add(m_helpButton);

		JButton b = new JButton("Search");
		// Enter in the text field triggers Search without clicking.
		getRootPane().setDefaultButton(b);
		b.addActionListener(this);
		buttons.add(b);
		b = new JButton("Cancel");
		b.addActionListener(this);
		buttons.add(b);

		// The string constraints are BorderLayout region names, the default layout of a JDialog
		// content pane.
		getContentPane().add("North",label);
		getContentPane().add("Center", listScroller);
		getContentPane().add("South", buttons);

		pack();
		super.show();
	}
	public void valueChanged(ListSelectionEvent e) {
		// Picking a history entry replaces the field's text, so the next Search runs that entry.
		m_searchField.setText((String)m_list.getSelectedValue());
	}

	/*
	 * Init DOM axes information sub-menu
	 */
	private void initHelp(JMenuBar menu) {

		// Each axis gets a submenu with one blank-labelled item carrying a picture, loaded by
		// relative file path, so the pictures appear only when the working directory contains
		// resources/pic.
		JMenu subMenu = new JMenu("Axes Info");

		JMenu childAx = new JMenu("child");
		childAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/child_ax.gif")));
		subMenu.add(childAx);

		JMenu ancAx = new JMenu("ancestor");
		ancAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/anc_ax.gif")));
		subMenu.add(ancAx);

		JMenu ancSelfAx = new JMenu("ancestor-or-self");
		ancSelfAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/anc_self_ax.gif")));
		subMenu.add(ancSelfAx);

		JMenu descAx = new JMenu("descendant");
		descAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/desc_ax.gif")));
		subMenu.add(descAx);

		JMenu descSelfAx = new JMenu("descendant-or-self");
		descSelfAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/desc_self_ax.gif")));
		subMenu.add(descSelfAx);

		JMenu follAx = new JMenu("following");
		follAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/foll_ax.gif")));
		subMenu.add(follAx);

		JMenu follSiblAx = new JMenu("following-sibling");
		follSiblAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/foll_sibl_ax.gif")));
		subMenu.add(follSiblAx);

		JMenu parentAx = new JMenu("parent");
		parentAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/parent_ax.gif")));
		subMenu.add(parentAx);

		JMenu precAx = new JMenu("preceding");
		precAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/prec_ax.gif")));
		subMenu.add(precAx);

		JMenu precSiblAx = new JMenu("preceding-sibling");
		precSiblAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/prec_sibl_ax.gif")));
		subMenu.add(precSiblAx);

		JMenu selfAx = new JMenu("self");
		selfAx.add(new JMenuItem(" ", new ImageIcon("resources/pic/self_ax.gif")));
		subMenu.add(selfAx);

		// Placing the submenu on the menu bar makes "Axes Info" drop down beside the Search and
		// Cancel buttons.
		menu.add(subMenu);
	}

    /**
     * Searches from the current selected node; if none is selected, the
     * root element of the current document is taken as the context node.
     * If nodes of documents other than the current one are returned, a
     * dialog offers the option of distributing the nodes in their
     * respective documents.
     * @param xpath String the XPath expression;
     *                     might be canonized or not.
     * @return boolean false if there is no current document, the expression
     *                 is invalid or gives no result, true otherwise.
     */
    public static boolean searchNode(String xpath) {

        // Returns before the cursor is changed, so no restore is needed on this path.
        if (ClarkEditor.clarkFrame.commandHandler.ensureHasCurrent() == false) return false;

        Cursor cursor = ClarkEditor.clarkFrame.getCursor();
        // The previous cursor is kept so it can be put back after evaluation or after a parse
        // error.
        ClarkEditor.clarkFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // get the needed context node for the search
        Node current;
        TreePath path = ClarkEditor.clarkFrame.m_xmlTree.getSelectionModel().getSelectionPath();

        if (path != null) {
            // Tree path components are cast straight to DOM nodes, so the selected tree node is
            // itself the context node.
            current = (Node)path.getLastPathComponent();
        } else {
            current = ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement();
        }

        AtomicObject atom;
        try {
            // The expression is compiled and then executed against the chosen context node; both
            // steps can raise ParseException.
            atom = MainXPath.executeCanonical(MainXPath.compile(xpath), current);
        } catch (ParseException e) {
            // return the old cursor
            ClarkEditor.clarkFrame.setCursor(cursor);
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(), "Invalid XPath Expression", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (atom == null) {
            return false;
        }

        // return the old cursor
        ClarkEditor.clarkFrame.setCursor(cursor);

        String returnedValue = null;

        // The type code selects the display: 1 is a node set held as a LinkedList, 3 a number held
        // as a Double, and anything else is shown through toString.
        switch (atom.getType()) {

            case 1 : // node set
                LinkedList nodes = (LinkedList)atom.getTarget();
                // An empty node set still counts as a valid search, so true is returned and the
                // calling dialog closes.
                if (nodes.size() == 0) {
                    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                                  "No nodes selected by XPath expression:\n" +
                                                   "'" +xpath+ "'.",
                                                  "Search results",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return true;
                }

                // check if all the found nodes belong to the same document
                LinkedList other = distributeResult(current.getOwnerDocument(), nodes);
                // All matches are in the current document; answering No or closing the confirm box
                // stores a null result at position -1 and leaves the selection alone.
                if (other.size() == 0) {
                    int res = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                                     "Search returned " + nodes.size() + " match(s)." +
                                                     "\nSelect first one?",
                                                     "Search results",
                                                     JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.INFORMATION_MESSAGE);
                    if (res != JOptionPane.YES_OPTION) {
                        SearchManager.setSearchResult(null, xpath, -1 /*pos*/, null /*filter*/); // reset
                        return true;
                    }
                } else {
                    // Builds one summary line per other document with its description and match
                    // count. The Hashtable's enumeration order sets the line order.
                    Hashtable byDoc = groupNodes(other);
                    String s = "";
                    Enumeration doci = byDoc.keys();
                    while (doci.hasMoreElements()) {
                        Document doc = (Document)doci.nextElement();
                        LinkedList docNodes = (LinkedList)byDoc.get(doc);
                        String desc = ClarkEditor.MEMORY.getDocumentDescription(ClarkEditor.MEMORY.getDocumentIndex(doc));
                        s = s + "   document '" + desc + "'   : " + docNodes.size() + " matches\n";
                    }
                    // The "current document" count is nodes.size() after removal, so it covers
                    // only the matches left in the context node's document.
                    int res = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                                                     "Search returned nodes not belonging to the current document:" +
                                                     "\n   current document: " + nodes.size() + " matches;\n" +
                                                      s +
                                                     "Please, press button:\n" +
                                                     "   <Yes> to distribute the results in the other documents and select the first;\n" +
                                                     "   <No> to select the first result in the current document;\n" +
                                                     "   <Cancel> to close this dialog.",
                                                     "Search results",
                                                     JOptionPane.YES_NO_CANCEL_OPTION,
                                                     JOptionPane.INFORMATION_MESSAGE);
                    // Cancel and closing the window both reset the current document's result.
                    if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                        SearchManager.setSearchResult(null, xpath, -1, null); // reset
                        return true;
                    }
                    // On Yes, each other document gets its own list starting at position 0. On No,
                    // those matches are dropped and only the current document's list is kept.
                    if (res == JOptionPane.YES_OPTION) {
                        // distribute the results in the other documents
                        SearchManager.updateDocumentSearchResult(xpath, byDoc);

                        // select the first document in the tree
                        ClarkEditor.clarkFrame.selectFirstResults(byDoc);
                    }
                }
                // Position -1 makes the following "Next" step to index 0, so the first match is
                // selected.
                SearchManager.setSearchResult(nodes, xpath, -1, null);
                // nodes can be empty here when every match was in another document; then no "Next"
                // is issued for the current document.
                if (nodes.size() != 0) {
                    ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("Next");
                }
                return true;

            case 3 : // number
                Double d = (Double)atom.getTarget();
                // Integral values drop the fraction: 4.0 shows as "4", 2.5 as "2.5". Values
                // outside int range fail the comparison, so 1e10 shows as "1.0E10".
                if (d.intValue() == d.doubleValue()) {
                  returnedValue = "" + d.intValue();
                } else {
                  returnedValue = "" + d.doubleValue();
                }
                break;

            default :
                returnedValue = atom.getTarget().toString();
                break;
        }

        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Search Returned:\n" + returnedValue,
                                      "Search results",
                                      JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    /**
    * Deletes the nodes which don't belong to the argument doc
    * from the given nodes <b>list</b>.
    * @param doc   Document
    * @param list  LinkedList nodes (Node)
    * @return LinkedList nodes removed from the list
    * @updates list
    */
    private static LinkedList distributeResult(Document doc, LinkedList list) {
        // Matches are collected first and removed in a second pass, because removing through the
        // list while its iterator is open would break the iteration. Documents are compared by
        // reference.
        LinkedList toRemove = new LinkedList();
        for (ListIterator i = list.listIterator(); i.hasNext(); ) {
            Node n = (Node)i.next();
            if (n.getOwnerDocument() != doc) {
                toRemove.add(n);
            }
        }
        for (ListIterator i = toRemove.listIterator(); i.hasNext(); ) {
            list.remove(i.next());
        }
        return toRemove;
    }

    /**
    * Makes a distribution of the nodes in their respective docs.
    * @param list  LinkedList (Node)
    * @return Hashtable (Document => LinkedList(Node)).
    */
    private static Hashtable groupNodes(LinkedList list) {
        // The keys are owner documents. Each list keeps the nodes in input order.
        Hashtable r = new Hashtable();
        for (ListIterator i = list.listIterator(); i.hasNext(); ) {
            Node n = (Node)i.next();
            LinkedList docNodes = (LinkedList)r.get(n.getOwnerDocument());
            if (docNodes == null) {
                docNodes = new LinkedList();
                r.put(n.getOwnerDocument(), docNodes);
            }
            docNodes.add(n);
        }
        return r;
    }
}
