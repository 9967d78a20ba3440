/*
 * Turns the loose tag stream from RTFReader into well-nested XML, then tidies the parsed DOM.
 * correctXML scans the text once and keeps a stack of open element names. Text or formatting
 * outside a paragraph opens a <p>; paragraph, head and trailer starts close and reopen the
 * formatting around them; close tags pop down to their match; anything still open is closed at the
 * end inside <body>. cleanGarbage, renameTags and correctHeaders then drop empty elements, turn
 * formatting tags into hi elements with a rend attribute, and move head and trailer to the ends of
 * each div.
 */
package clark.loader.rtf;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;

public class RTFUtils
{

	/**
	 * Read position in the string being corrected, shared by correctXML and readTag.
	 */
	static int index;

	/**
	 * Returns "" for blank input; otherwise the output starts with body and a div that is already
	 * on the stack.
	 */
	public static String correctXML(String data) throws Exception
	{
		if (data.trim().length() == 0)
			return "";

		StringBuffer out = new StringBuffer(data.length());

		Stack all = new Stack();
		all.push("div");

		index = 0;

		out.append("<body><div>");

		// Leading whitespace is skipped so it does not open a paragraph.
		while(data.charAt(index)==' '||data.charAt(index)=='\n' || data.charAt(index)=='\t' || data.charAt(index)=='\r')
			index++;

		while (index < data.length())
		{
			char ch = data.charAt(index);

			if (ch == '<')
			{
				index++;

				String tagname = readTag(data);

				if (tagname.equals("p"))
				{
					insertPara(all, out);
				}
				else if (tagname.equals("/p"))
				{
					insertCloseTag(all, "p", false, out);
				}
				else if (tagname.equals("/div"))
				{
					insertCloseTag(all, "div", false, out);
				}
				else if (tagname.equals("head"))
				{
					insertHeadTrail(all, "head", out);
				}
				else if (tagname.equals("/head"))
				{
					insertCloseTag(all, "head", false, out);
				}
				else if (tagname.equals("trailer"))
				{
					insertHeadTrail(all, "trailer", out);
				}
				else if (tagname.equals("/trailer"))
				{
					insertCloseTag(all, "trailer", false, out);
				}
				else if (tagname.endsWith("/"))
				{
					out.append('<');
					out.append(tagname);
					out.append('>');
				}
				else if (tagname.startsWith("/"))
				{
					tagname = tagname.substring(1);
					insertCloseTag(all, tagname, true, out);
				}
				else
				{
				
					if (all.size() == 0)
					{
						out.append("<div>");
						all.push("div");
					}
					// Formatting placed straight in a div first gets a paragraph, so inline tags
					// stay inside p.
					if (all.peek().equals("div"))
					{
						if (tagname.equals("bold") || tagname.equals("italics")
								|| tagname.equals("underlined"))
						{
							out.append("<p>");
							all.push("p");
						}
					}

					out.append('<');
					out.append(tagname);
					out.append('>');

					all.push(tagname);
				}

			}
			else
			{
				if (all.size() == 0)
				{
					all.push("div");
					out.append("<div>");
				}

				// Text placed straight in a div also starts a paragraph.
				if (all.peek().equals("div"))
				{
					all.push("p");
					out.append("<p>");
				}

				out.append(ch);
				index++;
			}
		}

		while (all.size() > 0)
		{
			out.append('<').append('/').append(all.pop()).append('>');
		}

		out.append("</body>");
		return out.toString();
	}

	/**
	 * Reads from index, which sits just after '<', up to '>' and returns the text between, e.g.
	 * "/bold"; throws if no '>' follows.
	 */
	private static String readTag(String sourceString) throws Exception
	{
		String tag = "";

		while (index < sourceString.length())
		{
			char ch = sourceString.charAt(index);
			if (ch == '>')
			{
				index++;
				return tag;
			}

			tag += ch;
			index++;
		}

		throw new Exception("Unexpected end of file!(RTFUtils)");
	}

	/**
	 * Closes everything above the innermost div and drops an open p. It then opens dt and reopens
	 * the formatting tags inside it in their original order, since the second stack reverses the
	 * pop order.
	 */
	private static void insertHeadTrail(Stack all, String dt, StringBuffer out)
	{
		if (all.size() == 0)
		{
			out.append("<div>");
			all.push("div");
		}

		Stack opened = new Stack();

		while (all.peek().equals("div") == false)
		{
			String tmpString = (String) all.pop();
			out.append('<').append('/').append(tmpString).append('>');

			if (tmpString.equals("p") == false)
				opened.push(tmpString);
		}

		out.append('<').append(dt).append('>');
		all.push(dt);

		while (opened.size() > 0)
		{
			String tmpString = (String) opened.pop();
			out.append('<').append(tmpString).append('>');
			all.push(tmpString);
		}
	}

	/**
	 * Same close-and-reopen pattern as insertHeadTrail, with a new p between.
	 */
	private static void insertPara(Stack all, StringBuffer out)
	{
		// inside a header or trailer a paragraph becomes a line break
		if ((all.search("head") != -1) || (all.search("trailer") != -1))
		{
			out.append("<lb/>");
			return;
		}
		if (all.size() == 0)
		{
			out.append("<div>");
			all.push("div");
		}
		Stack opened = new Stack();

		while (all.peek().equals("div") == false)
		{
			String tmpString = (String) all.pop();
			out.append('<').append('/').append(tmpString).append('>');
			if (tmpString.equals("p") == false)
				opened.push(tmpString);
		}

		out.append("<p>");
		all.push("p");

		while (opened.size() > 0)
		{
			String tmpString = (String) opened.pop();
			out.append('<').append(tmpString).append('>');
			all.push(tmpString);
		}
	}

	/**
	 * Does nothing if the tag is not open. Otherwise it pops and closes every element down to and
	 * including the tag; with reopenOut, the elements above it are reopened.
	 */
	private static void insertCloseTag(Stack all, String tagToClose,
			boolean reopenOut, StringBuffer out)
	{
		if (all.search(tagToClose) == -1)
			return;

		Stack opened = null;
		if (reopenOut)
		{
			opened = new Stack();
		}

		String tmpString;
		while (true)
		{
			tmpString = (String) all.pop();
			out.append('<').append('/').append(tmpString).append('>');

			if (reopenOut)
			{
				opened.push(tmpString);
			}

			if (tmpString.equals(tagToClose))
				break;

		}

		if (reopenOut)
		{
			// Drops the tag just closed so that it is not reopened.
			opened.pop();

			while (opened.size() > 0)
			{
				String tmp = (String) opened.pop();
				out.append('<').append(tmp).append('>');
				all.push(tmp);
			}
		}

	}

	/**
	 * Children are cleaned first, so elements emptied by the recursion can be removed too; empty
	 * elements other than lb are removed.
	 */
	public static void cleanGarbage(Node el)
	{
		NodeList list = el.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				cleanGarbage(list.item(i));
		}


		for (int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{

				if (node.getChildNodes().getLength() == 0)
				{

					String name = node.getNodeName();
					if (name.equals("lb") == false)
					{
						el.removeChild(node);
					}
				}

			}

		}

	}

	/**
	 * Replaces bold, italics and underlined children with hi elements carrying rend values such as
	 * "Bold". It collects the resulting elements and recurses into them after this level is done.
	 */
	public static void renameTags(Element el)
	{
		NodeList list = el.getChildNodes();
		LinkedList allTags = new LinkedList();


		for (int i = 0; i < list.getLength(); i++)
		{
			Node child = list.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element elem = (Element) child;
				String nodeName = elem.getNodeName();

				if (nodeName.equals("bold"))
					allTags.add(renameNode(el, elem, "Bold"));
				else if (nodeName.equals("italics"))
					allTags.add(renameNode(el, elem, "Italics"));
				else if (nodeName.equals("underlined"))
					allTags.add(renameNode(el, elem, "Underlined"));
				else
					allTags.add(elem);

			}

		}

		for (ListIterator it = allTags.listIterator(); it.hasNext();)
		{
			renameTags((Element) it.next());

		}

	}

	/**
	 * Moves el's children into a new hi element, puts that element where el was, and removes el.
	 */
	private static Element renameNode(Element parent, Element el, String newName)
	{
		Element newEl = el.getOwnerDocument()
				.createElement("hi");
		newEl.setAttribute("rend", newName);

		NodeList childNodes = el.getChildNodes();

		for (int j = 0; j < childNodes.getLength(); j++)
		{
			newEl.appendChild(childNodes.item(j));
		}

		Node nextSibling = el.getNextSibling();

		if (nextSibling == null)
			parent.appendChild(newEl);
		else
			parent.insertBefore(newEl, nextSibling);

		parent.removeChild(el);
		return newEl;
	}

	/**
	 * For each div in the tree, moves its head children to the front and its trailer children to
	 * the end.
	 */
	public static void correctHeaders(clark.w3c.dom.Node base)
	{
		for (ListIterator it1 = MainXPath.processXPath("//div", base).listIterator(); it1.hasNext();)
		{
			Node div = (Node) it1.next();

			for (ListIterator it = MainXPath.processXPath("head", div).listIterator(); it.hasNext();)
			{
				Node tmp = div.removeChild((Node) it.next());
				div.insertBefore(tmp, div.getFirstChild());
			}

			for (ListIterator it = MainXPath.processXPath("trailer", div).listIterator(); it.hasNext();)
			{
				Node tmp = div.removeChild((Node) it.next());
				div.appendChild(tmp);
			}
		}
	}

}
