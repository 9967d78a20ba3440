package clark.editor;

import clark.editor.XMLText.PosTree;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.extract.TextMatcher;
import clark.fa.CharFDA;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Node;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReplaceDialog extends JDialog implements ActionListener, ListSelectionListener, TopicPublisher
{
	private ClarkTextField replaceField;
	private ClarkTextField restrictionField;
	private ClarkTextField findField;
	public LinkedList result;
	private JList historyList;
	private JToggleButton normalize;
	private JLabel message;
	private static int counter = 0;

	public ReplaceDialog()
	{
		super(ClarkEditor.clarkFrame, "Text Replace", true);
		setLocation(new Point(20,200));
	}

	public void topicHandleResponse(ClarkEvent event, ClarkEvent response)
	{
	}

	public void actionPerformed(ActionEvent  ae)
	{
		if (ae.getActionCommand().equals("Find Previous"))
		{
			if (!searchPrev())
				message.setText("No items found");
			return;
		}
		if (ae.getActionCommand().equals("Find Next"))
		{
			if (!searchNext())
				message.setText("No items found");
			return;
		}
		if (ae.getActionCommand().equals("Replace All"))
		{
			if (ClarkEditor.clarkFrame.m_xmlTextArea.getSelectedText() != null)
			{
				ClarkEditor.clarkFrame.m_xmlTextArea.replaceSelection(replaceField.getText());
			}
			replaceAll();
			message.setText(counter+" occurrences replaced!");
			return;
		}
		if (ae.getActionCommand().equals("Replace"))
		{
			if (ClarkEditor.clarkFrame.m_xmlTextArea.getSelectedText() != null)
			{
				ClarkEditor.clarkFrame.m_xmlTextArea.replaceSelection(replaceField.getText());
			}
			return;
		}
		if (ae.getActionCommand().equals("Exit"))
		{
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
			dispose();
			return;
		}
	}

	public void valueChanged(ListSelectionEvent lse)
	{
		if (historyList.getSelectedValue() != null)
		{
			findField.setText((String)historyList.getSelectedValue());
		}
	}

	private void replaceAll()
	{
		counter = 0;
		String exp = findField.getText();
		if (exp.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Write propper grammmar expression!", "", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int caret = ClarkEditor.clarkFrame.m_xmlTextArea.getCaretPosition();
		PosTree index = ClarkEditor.clarkFrame.m_xmlTextArea.m_document.posTree;
		index = PosTree.getPosTree(index, caret);
		PosTree startIndex = (PosTree)index.getFirstLeaf();
		int close = index.getCloseStart();
		if ((close != -1) && (close == caret))
			startIndex = (PosTree)startIndex.getNextLeaf();

		int useRestriction = 0;
		if (restrictionField.getText().trim().length() != 0)
				useRestriction = 1;

		GeneralNode restrictionExp = null;
		if (useRestriction != 0) {
			try
			{
				restrictionExp = MainXPath.compile("self::*["+restrictionField.getText().trim()+"]");
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
					"Write propper grammmar expression!", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		CharFDA fda = TextMatcher.constructFDA(exp, '@', '#');

		if (fda == null)
			return;

		ClarkEditor.SYSINFO.updateTextHistory(exp);
		historyList.setListData(new Vector(ClarkEditor.SYSINFO.getTextHistory()));

		PosTree item = startIndex;

		while (item != null)
		{				
			if (item.isLeaf() && (item.node.getNodeType() == 3))
			{
				int count = -1;
				if (useRestriction != 0)
				try
				{
					count = MainXPath.execute(restrictionExp, item.node).size();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
						"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (count == 0)
				{
					item = (PosTree)item.getNextLeaf();
					continue;
				}

				String s = ((CharacterData)item.node).getData();

				int runStart = 0;
				if (item == index)
					runStart = caret - item.getOpenStartTrue();

				s = findAndReplaceInString(s, runStart, exp, item.node, fda);

				if (s.length() != 0)
				{
					Hashtable params =  new Hashtable();
					params.put("NODE", item.node);
					params.put("TEXT", s);

					ClarkEvent event = new ClarkEvent(2002, 0x14, true, this, params);

					ClarkEditor.EVENT_MANAGER.topicPublish(event);
				}
			}
			item = (PosTree)item.getNextLeaf();
		}

		// continue from the beginning of the document
		if (item == null)
		{
			item = (PosTree)((PosTree)index.getRoot()).getFirstLeaf();

			while (item != null && item != startIndex)
			{				
				if (item.isLeaf() && (item.node.getNodeType() == 3))
				{
					int count = -1;
					if (useRestriction != 0)
					try
					{
						count = MainXPath.execute(restrictionExp, item.node).size();
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
							"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
						return;
					}

					if (count == 0)
					{
						item = (PosTree)item.getNextLeaf();
						continue;
					}

					String s = ((CharacterData)item.node).getData();

					if (s.length() < exp.length())
					{
						item = (PosTree)item.getNextLeaf();
						continue;
					}

					int runStart = 0;
					if (item == index)
						runStart = caret - item.getOpenStartTrue();

					s = findAndReplaceInString(s, runStart, exp, item.node, fda);

					if (s.length() != 0)
					{
						Hashtable params =  new Hashtable();
						params.put("NODE", item.node);
						params.put("TEXT", s);

						ClarkEvent event = new ClarkEvent(2002, 0x14, true, this, params);

						ClarkEditor.EVENT_MANAGER.topicPublish(event);
					}
				}
				item = (PosTree)item.getNextLeaf();
			}
		}
	}

	private String findAndReplaceInString(String text, int start, String pattern, Node readerID, CharFDA fda)
	{
		Tokenizer tok;
			tok = ClarkEditor.MEMORY.getDTDTokenizerForElement(ClarkEditor.MEMORY.getDocumentDTDIndex(ClarkEditor.MEMORY.getCurrent()),
				readerID.getParentNode().getNodeName());

		LinkedList tokes = null;

		if (normalize.isSelected())
			tokes = tok.tokenizeNorm(text.substring(start));
		else
			tokes = tok.tokenize(text.substring(start));

		int[][] positions = TextMatcher.findPositions(tokes, fda, '\u0006');

		if (positions[0].length == 0) return "";

		counter += positions[0].length;

		StringBuffer result = new StringBuffer(text.substring(0,start));


		int pos_start = 0;
		for (int i=0; i<positions[0].length; i++)
		{
			if (i != 0)
				pos_start = positions[1][i-1]+1;

			for (int j=pos_start; j<positions[0][i]; j++)
				result.append(((Toke)tokes.get(j)).getValue());

			result.append(replaceField.getText());
		}

		for (int i=positions[1][positions[1].length-1]+1; i<tokes.size(); i++)
			result.append(((Toke)tokes.get(i)).getValue());

		return result.toString();
	}

	/**
	 * @return true if the text to search was found
	 */
	private boolean searchNext()
	{
		String exp = findField.getText();
		if (exp.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Write propper grammmar expression!", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int caret = ClarkEditor.clarkFrame.m_xmlTextArea.getCaretPosition();
		PosTree index = ClarkEditor.clarkFrame.m_xmlTextArea.m_document.posTree;
		index = PosTree.getPosTree(index, caret);
		PosTree startIndex = (PosTree)index.getFirstLeaf();
		int close = index.getCloseStart();
		if ((close != -1) && (close == caret))
			startIndex = (PosTree)startIndex.getNextLeaf();

		int useRestriction = 0;
		if (restrictionField.getText().trim().length() != 0)
			useRestriction = 1;

		GeneralNode restrictionExp = null;

		// compile restriction expression
		if (useRestriction != 0) {
			try
			{
				restrictionExp = MainXPath.compile("self::*["+restrictionField.getText().trim()+"]");
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(), "Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// search expression automaton
		CharFDA fda = TextMatcher.constructFDA(exp, '@', '#');

		if (fda == null)
			return false;

		ClarkEditor.SYSINFO.updateTextHistory(exp);
		historyList.setListData(new Vector(ClarkEditor.SYSINFO.getTextHistory()));

		PosTree item = startIndex;

		while (item != null)
		{
			if (item.suppressedByParent || !item.canBeVisible)
			{
				item = (PosTree)item.getNextLeaf();
				continue;
			}
			
			if (item.isLeaf() && (item.node.getNodeType() == 3))
			{
				int count = -1;
				if (useRestriction != 0)
				try
				{
					count = MainXPath.execute(restrictionExp, item.node).size();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
						"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (count == 0)
				{
					item = (PosTree)item.getNextLeaf();
					continue;
				}


				String s = ((CharacterData)item.node).getData();

				int runStart = 0;
				if (item == index)
					runStart = caret - item.getOpenStartTrue();

				TextRes res = findNextInString(s, runStart, item.node, fda);

				if (res.start != -1)
				{
					Hashtable params =  new Hashtable();
					params.put("NODE", item.node);

					ClarkEvent event = new ClarkEvent(2007, 0, true, ClarkEditor.clarkFrame.m_xmlTextArea.m_document, params);

					ClarkEditor.EVENT_MANAGER.topicPublish(event);
					ClarkEditor.clarkFrame.m_xmlTextArea.select(item.getOpenStartTrue()+res.start, item.getOpenStartTrue()+res.end);

					return true;
				}
			}

			item = (PosTree)item.getNextLeaf();
		}


		// continue from the beginning of the document
		if (item == null)
		{
			item = (PosTree)((PosTree)index.getRoot()).getFirstLeaf();

			while (item != null)
			{				
				if (item.suppressedByParent || !item.canBeVisible)
				{
					item = (PosTree)item.getNextLeaf();
					continue;
				}
				
				if (item.isLeaf() && (item.node.getNodeType() == 3))
				{
					int count = -1;
					if (useRestriction != 0)
					try
					{
						count = MainXPath.execute(restrictionExp, item.node).size();
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
							"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
						return false;
					}

					if (count == 0)
					{
						item = (PosTree)item.getNextLeaf();
						continue;
					}

					String s = ((CharacterData)item.node).getData();

					int runStart = 0;

					TextRes res = findNextInString(s, runStart, item.node, fda);

					if (res.start != -1)
					{
						Hashtable params =  new Hashtable();
						params.put("NODE", item.node);

						ClarkEvent event = new ClarkEvent(2007, 0, true, ClarkEditor.clarkFrame.m_xmlTextArea.m_document, params);

						ClarkEditor.EVENT_MANAGER.topicPublish(event);
						ClarkEditor.clarkFrame.m_xmlTextArea.select(item.getOpenStartTrue()+res.start, item.getOpenStartTrue()+res.end);

						return true;
					}
				}
				item = (PosTree)item.getNextLeaf();
			}
		}

		return false;
	}

	// return position of first occurence of text in string starting from `start'
	private TextRes findNextInString(String text, int start, Node readerID, CharFDA fda)
	{
				Tokenizer tok;
					tok = ClarkEditor.MEMORY.getDTDTokenizerForElement(ClarkEditor.MEMORY.getDocumentDTDIndex(ClarkEditor.MEMORY.getCurrent()),
						readerID.getParentNode().getNodeName());

			LinkedList tokes = null;

			if (normalize.isSelected())
				tokes = tok.tokenizeNorm(text.substring(start));
			else
				tokes = tok.tokenize(text.substring(start));

			int[][] positions = TextMatcher.findFirstPositions(tokes, fda, '\u0006');

			if (positions == null)
				return new TextRes(-1, 1);

			int t_start = 0;
			for (int i=0; i<positions[0][0]; i++)
			{
				t_start += ((Toke)tokes.get(i)).getValue().length();
			}

			int t_end = t_start;
			for (int i=positions[0][0]; i<=positions[1][0]; i++)
			{
				t_end += ((Toke)tokes.get(i)).getValue().length();
			}

			return new TextRes(start + t_start, start + t_end);
	}

	// return position of last occurence of text in string before `end'
	private TextRes findPreviousInString(String text, int end, Node readerID, CharFDA fda)
	{
				Tokenizer tok;
					tok = ClarkEditor.MEMORY.getDTDTokenizerForElement(ClarkEditor.MEMORY.getDocumentDTDIndex(ClarkEditor.MEMORY.getCurrent()),
						readerID.getParentNode().getNodeName());

			LinkedList tokes = null;

			if (normalize.isSelected())
				tokes = tok.tokenizeNorm(text.substring(0, end));
			else
				tokes = tok.tokenize(text.substring(0, end));

			int[][] positions = TextMatcher.findPositions(tokes, fda, '\u0006');

			if (positions[0].length == 0)
				return new TextRes(-1, 1);

			int start = positions[0][positions[0].length-1];
			int last = positions[1][positions[0].length-1];

			int t_start = 0;
			for (int i=last+1; i<tokes.size(); i++)
				t_start += ((Toke)tokes.get(i)).getValue().length();

			int t_end = t_start;
			for (int i=start; i<=last; i++)
				t_end += ((Toke)tokes.get(i)).getValue().length();

			return new TextRes(end - t_end, end - t_start);
	}

	// return true if the text to search was found
	private boolean searchPrev()
	{
		String exp = findField.getText();
		if (exp.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Write propper grammmar expression!", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String selected = ClarkEditor.clarkFrame.m_xmlTextArea.getSelectedText();

		int caret = ClarkEditor.clarkFrame.m_xmlTextArea.getCaretPosition()-1;
		if (selected != null)
		{
			if (selected.length() != 0)
				caret -= selected.length()-1;
		}

		if (caret<0) caret = 0;

		PosTree index = ClarkEditor.clarkFrame.m_xmlTextArea.m_document.posTree;
		index = PosTree.getPosTree(index, caret);


		PosTree startIndex = index;

		int useRestriction = 0;
		if (restrictionField.getText().trim().length() != 0)
			useRestriction = 1;

		GeneralNode restrictionExp = null;

		// compile restriction expression
		if (useRestriction != 0) {
			try
			{
				restrictionExp = MainXPath.compile("self::*["+restrictionField.getText().trim()+"]");
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(), "Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// search expression automaton
		CharFDA fda = TextMatcher.constructFDA(exp, '@', '#');

		if (fda == null)
			return false;

		ClarkEditor.SYSINFO.updateTextHistory(exp);
		historyList.setListData(new Vector(ClarkEditor.SYSINFO.getTextHistory()));

		PosTree item = startIndex;

		while (item != null)
		{
			if (item.suppressedByParent || !item.canBeVisible)
			{
				item = (PosTree)item.getPreviousLeaf();
				continue;
			}
			
			if (item.isLeaf() && (item.node.getNodeType() == 3))
			{
				int count = -1;
				if (useRestriction != 0)
				try
				{
					count = MainXPath.execute(restrictionExp, item.node).size();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
						"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (count == 0)
				{
					item = (PosTree)item.getPreviousLeaf();
					continue;
				}

				String s = ((CharacterData)item.node).getData();
				int end = s.length();
				if (item == index)
					end = caret - item.getOpenStartTrue();

				TextRes res = findPreviousInString(s, end, item.node, fda);

				if (res.start != -1)
				{
					Hashtable params =  new Hashtable();
					params.put("NODE", item.node);

					ClarkEvent event = new ClarkEvent(2007, 0, true, ClarkEditor.clarkFrame.m_xmlTextArea.m_document, params);

					ClarkEditor.EVENT_MANAGER.topicPublish(event);
					ClarkEditor.clarkFrame.m_xmlTextArea.select(item.getOpenStartTrue()+res.start, item.getOpenStartTrue()+res.end);

					return true;
				}
			}
			item = (PosTree)item.getPreviousLeaf();
		}


		// continue from the end of the document
		if (item == null)
		{
			item = (PosTree)((PosTree)index.getRoot()).getLastLeaf();

			while (item != null)
			{				
				if (item.suppressedByParent || !item.canBeVisible)
				{
					item = (PosTree)item.getPreviousLeaf();
					continue;
				}
				
				if (item.isLeaf() && (item.node.getNodeType() == 3))
				{
					int count = -1;
					if (useRestriction != 0)
					try
					{
						count = MainXPath.execute(restrictionExp, item.node).size();
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
							"Invalid XPath Expresion", JOptionPane.ERROR_MESSAGE);
						return false;
					}

					if (count == 0)
					{
						item = (PosTree)item.getPreviousLeaf();
						continue;
					}

					String s = ((CharacterData)item.node).getData();
					int end = s.length();

					TextRes res = findPreviousInString(s, end, item.node, fda);

					if (res.start != -1)
					{
						Hashtable params =  new Hashtable();
						params.put("NODE", item.node);

						ClarkEvent event = new ClarkEvent(2007, 0, true, ClarkEditor.clarkFrame.m_xmlTextArea.m_document, params);

						ClarkEditor.EVENT_MANAGER.topicPublish(event);
						ClarkEditor.clarkFrame.m_xmlTextArea.select(item.getOpenStartTrue()+res.start, item.getOpenStartTrue()+res.end);

						return true;
					}
				}
				item = (PosTree)item.getPreviousLeaf();
			}
		}

		return false;
	}

	public void show()
	{
		JPanel upper_panel = new JPanel(new BorderLayout());
		JPanel upperpanel = new JPanel(new FlowLayout());
		JLabel label = new JLabel("Replace : ");
		findField = new ClarkTextField();
		findField.setPreferredSize(new Dimension(250,20));
		upperpanel.add(label);
		upperpanel.add(findField);

		getContentPane().add("North", upperpanel);

		upperpanel = new JPanel(new FlowLayout());
		label = new JLabel("       with : ");
		replaceField = new ClarkTextField();
		replaceField.setPreferredSize(new Dimension(250,20));
		upperpanel.add(label);
		upperpanel.add(replaceField);

		upper_panel.add("North", upperpanel);

		upperpanel = new JPanel(new FlowLayout());
		label = new JLabel("Restriction : ");
		restrictionField = new ClarkTextField();
		restrictionField.setPreferredSize(new Dimension(250,20));
		upperpanel.add(label);
		upperpanel.add(restrictionField);
		upper_panel.add("Center", upperpanel);


		historyList = new JList();
		LinkedList hist = ClarkEditor.SYSINFO.getTextHistory();
		historyList.addListSelectionListener(this);
		historyList.setListData(new Vector(hist));

		JScrollPane listpane = new JScrollPane(historyList);
		listpane.setPreferredSize(new Dimension(300,100));
		upper_panel.add("South", listpane);

		JPanel bottompanel = new JPanel(new BorderLayout());
		upperpanel = new JPanel(new FlowLayout());
		JButton button;

		button = new JButton("Find Previous");
		button.addActionListener(this);
		upperpanel.add(button);

		button = new JButton("Replace");
		button.addActionListener(this);
		upperpanel.add(button);

		button = new JButton("Find Next");
		button.addActionListener(this);
		upperpanel.add(button);

		bottompanel.add("North", upperpanel);

		upperpanel = new JPanel(new FlowLayout());

		normalize = new JToggleButton("Normalize", false);
		upperpanel.add(normalize);

		button = new JButton("Replace All");
		button.addActionListener(this);
		upperpanel.add(button);

		button = new JButton("Exit");
		getRootPane().setDefaultButton(button);
		button.addActionListener(this);
		upperpanel.add(button);

		bottompanel.add("Center", upperpanel);

		message = new JLabel(" ");
		bottompanel.add("South", message);


		getContentPane().add("Center", upper_panel);
		getContentPane().add("South", bottompanel);

		pack();
		super.show();
	}
}
