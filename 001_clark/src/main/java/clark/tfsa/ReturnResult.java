/*
 * Expands a return-markup template by parsing it into a DOM fragment and replacing each occurrence
 * of the two-character marker backslash-w in its text nodes and attribute values. findTextNodes
 * collects the places holding the marker. filterEscapePrepare steps from marker to marker, turning
 * an escaped ^\w into a literal \w. The two getSurroundingFragment overloads splice in either a
 * deep copy of one node or a range of matched words, which stay as nodes in text but are flattened
 * by treeToString inside attributes.
 */
package clark.tfsa;

import clark.dtd.DTD;
import clark.fa.execute.AbstractWord;
import clark.loader.XMLParser;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Comment;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.w3c.dom.Text;

import java.util.LinkedList;
import java.util.ListIterator;

public class ReturnResult
{

  /**
   * Appends one item and returns the text node the next string should extend, so callers pass the
   * result back as _prev. An AbstractWord is unwrapped first. Elements and comments are
   * deep-copied and yield null, which makes the next string start a fresh text node. Anything else
   * must be a String. Example: "a", "b", <e/>, "c" gives text "ab", then <e/>, then text "c".
   */
  public static CharacterData dropSingle(Object _value, Node _fragment, CharacterData _prev, Document _doc) {
    if (_value instanceof AbstractWord) {
      _value = ((AbstractWord)_value).getWord();
    }
    if (_value instanceof Element || _value instanceof Comment) {
      // add it and...
      _fragment.appendChild(((Node)_value).cloneNode(true));
      // say that the last node is a comment/element, which will 
      // force to create a text node to be able to add another string
      return null;
    } 

    String value = (String)_value;
    if (_prev != null) {
      _prev.appendData(value);
      return _prev;
    } 
      
    Text tm = _doc.createTextNode(value);
    _fragment.appendChild(tm);
    return tm;
  }

  /**
   * Returns the offset of the next marker at or after _pos that has no '^' before it. Each
   * escaping '^' met on the way is cut out, the shortened string is stored in _escaped slot 0,
   * which must already exist, and the search resumes past that literal marker. Example: "a^\wb\w"
   * from 0 stores "a\wb\w" and returns 4.
   */
  private static int filterEscapePrepare(String _cur, String _marker, int _pos, LinkedList _escaped) 
  {
    int index = _cur.indexOf(_marker, _pos);
    if (index == -1 || index == 0) {
      return index; 
    }
    if (_cur.charAt(index - 1) != '^') {
      return index; 
    }
    _cur = _cur.substring(0, index - 1).concat( _cur.substring(index, _cur.length()) );
    _escaped.set(0, _cur);
    return filterEscapePrepare(_cur, _marker, index, _escaped);
  }

  /**
   * Replaces each unescaped marker in the parsed _markup with a deep clone of _node; the fragment
   * comes back unchanged when nothing holds the marker.
   */
  public static DocumentFragment getSurroundingFragment(String _markup, Node _node, Document _doc, DTD _dtd) throws Exception 
  {
    DocumentFragment fragment = XMLParser.parseString(_doc, _markup, _dtd);
    LinkedList tmp = new LinkedList();
    LinkedList escaped = new LinkedList();
    final String marker = "\\w";
    findTextNodes(fragment, marker, tmp);
    if (tmp.size() == 0) {
      return fragment;
    }
    int index;
    for (ListIterator it = tmp.listIterator(); it.hasNext(); ) {
      Node textNode = (Node)it.next();
      Node parent = textNode.getParentNode();
      DocumentFragment combine = _doc.createDocumentFragment();
      String cur = textNode.getNodeValue();
      int pos = 0;
      // Slot 0 of escaped carries the string with escapes removed, so cur must be reread from it
      // after each filterEscapePrepare call.
      escaped.addFirst(cur);
      index = filterEscapePrepare(cur, marker, 0, escaped);
      cur = (String)escaped.get(0);
      if (textNode.getNodeType() == Node.TEXT_NODE) {
        while (index != -1) {
          Node n = _node.cloneNode(true);

          if (index != pos) {
            combine.appendChild(_doc.createTextNode( cur.substring(pos, index) ));
          }
          // Text gathered before the marker is moved into the clone's leading text node, so "x\wy"
          // with _node <b>t</b> becomes <b>xt</b> followed by "y".
          Node tmp2 = n.getFirstChild();
          if (tmp2 != null && tmp2.getNodeType() == Node.TEXT_NODE) {
            Node last = combine.getLastChild();
            if (last != null && last.getNodeType() == Node.TEXT_NODE) {
              combine.removeChild(last);
              ((Text)tmp2).setData(last.getNodeValue() + tmp2.getNodeValue());
            }
          }
          combine.appendChild(n);
          // Escapes are only cut out beyond this point in cur, so pos and earlier offsets stay
          // valid.
          pos = index + marker.length();
          escaped.set(0, cur);
          index = filterEscapePrepare(cur, marker, index + 1, escaped);
          cur = (String)escaped.get(0);
        }
        if (pos != cur.length()) {
          Node last = combine.getLastChild();
          if (last != null && last.getNodeType() == Node.TEXT_NODE) {
            ((Text)last).setData(last.getNodeValue() + cur.substring(pos, cur.length()));
          } else {
            combine.appendChild(_doc.createTextNode( cur.substring(pos, cur.length()) ));
          }
        }
        // Inserting the fragment moves its children into parent in place of the original text
        // node.
        parent.insertBefore(combine, textNode);
        parent.removeChild(textNode);
      } else {
        // Attribute and comment values cannot hold nodes, so each marker becomes the serialised
        // children of _node.
        StringBuffer sb = new StringBuffer();
        while (index != -1) {
          if (pos != index) {
            sb.append(cur.substring(pos, index));
          }
          sb.append(treeToString(_node));
          pos = index + marker.length();
          escaped.set(0, cur);
          index = filterEscapePrepare(cur, marker, index + 1, escaped);
          cur = (String)escaped.get(0);
        }
        if (pos != cur.length()) {
          sb.append(cur.substring(pos, cur.length()));
        }
        if (textNode.getNodeType() == Node.ATTRIBUTE_NODE) {
          ((Attr)textNode).setValue(sb.toString());
        } else {
          ((Comment)textNode).setData(sb.toString());
        }
      }
    }  
    return fragment;
  }

  /**
   * Like the other overload, but each marker receives the words from _words[_pos] up to, not
   * including, _words[_end]; neighbouring strings merge through dropSingle.
   */
  public static DocumentFragment getSurroundingFragment(Document _doc, String _markup, DTD _dtd, AbstractWord[] _words, int _pos, int _end) throws Exception 
  {
    LinkedList escaped = new LinkedList();
    DocumentFragment fragment = XMLParser.parseString(_doc, _markup, _dtd);
    LinkedList tmp = new LinkedList();
    final String marker = "\\w";

    findTextNodes(fragment, marker, tmp);
    if (tmp.size() == 0) {
      return fragment;
    }
    int index;
    final int initialPos = _pos;
    for (ListIterator it = tmp.listIterator(); it.hasNext(); ) {
      Node textNode = (Node)it.next();
      Node parent = textNode.getParentNode();
      DocumentFragment combine = _doc.createDocumentFragment();
      CharacterData tm = null;
      String cur = textNode.getNodeValue();
      int pos = 0;
      destroy:
      {
        escaped.addFirst(cur);
        index = filterEscapePrepare(cur, marker, 0, escaped);
        cur = (String)escaped.get(0);
        if (textNode.getNodeType() != Node.ATTRIBUTE_NODE) {
          while (index != -1) {
            if (pos != index) {
              tm = dropSingle(cur.substring(pos, index), combine, tm, _doc);
            }
            for (; _pos < _end; ++_pos) {
              tm = dropSingle(_words[_pos], combine, tm, _doc);
            }
            // The inner loop advances _pos, so resetting it gives every marker the same word
            // range.
            _pos = initialPos;
            pos = index + marker.length();
            escaped.set(0, cur);
            index = filterEscapePrepare(cur, marker, index + 1, escaped);
            cur = (String)escaped.get(0);
          }
          if (pos != cur.length()) {
            dropSingle(cur.substring(pos, cur.length()), combine, tm, _doc);
          }
          parent.insertBefore(combine, textNode);
          parent.removeChild(textNode);
          break destroy;
        }
        // For attributes the words of each marker are built in a fresh fragment and flattened, so
        // elements among them become markup text in the value.
        StringBuffer sb = new StringBuffer();
        while (index != -1) {
          if (pos != index) {
            sb.append(cur.substring(pos, index));
          }
          for (; _pos < _end; ++_pos)
            tm = dropSingle(_words[_pos], combine, tm, _doc);
          sb.append(treeToString(combine));
          combine = _doc.createDocumentFragment();
          tm = null;
          _pos = initialPos;
          pos = index + marker.length();
          escaped.set(0, cur);
          index = filterEscapePrepare(cur, marker, index + 1, escaped);
          cur = (String)escaped.get(0);
        }
        if (pos != cur.length())
          sb.append(cur.substring(pos, cur.length()));
        ((Attr)textNode).setValue(sb.toString());
      }
    }
    return fragment;
  }

  /*
  * Collect the text nodes and attributes containing the term, DEPTH FIRST SEARCH
  *
  */
  public static void findTextNodes(Node _n, String _term, LinkedList _l) {
    // Pre-order walk in which an element contributes its matching attributes before its children;
    // only text, element and fragment nodes are examined. Non-elements give a null attribute map
    // in DOM, hence the null check.
    if (_n.getNodeType() == Node.TEXT_NODE) { 
      if (((CharacterData)_n).getData().indexOf(_term) != -1) {
        _l.add(_n); 
      }
    } else if (_n.getNodeType() == Node.ELEMENT_NODE || _n.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) { 
      NamedNodeMap nnm = _n.getAttributes();
      if (nnm != null) {
        for (int i = 0; i < nnm.getLength(); ++i) {
          Attr a = (Attr)nnm.item(i);
          if (a.getValue().indexOf(_term) != -1) {
            _l.add(a);
          }
        }
      }
      NodeList nl = _n.getChildNodes();
      if (nl == null) {
        return;
      }
      for (int i = 0; i < nl.getLength(); ++i) {
        findTextNodes(nl.item(i), _term, _l);
      }
    } 
  }

  /**
   * Serialises the children of _startTree, not the node itself; a node without children gives "".
   */
  public static String treeToString(Node _startTree) {
    StringBuffer sb = new StringBuffer();
    Node tmp = _startTree;
    if (_startTree.hasChildNodes()) {
      tmp = _startTree.getFirstChild();
      sb.append( treeToStringRecursive( tmp ) );
      while ((tmp = tmp.getNextSibling()) != null) {
        sb.append( treeToStringRecursive(tmp) );
      }
    }
    return sb.toString();
  }

  /**
   * Text is copied as it stands. An element becomes a start tag with name="value" pairs, its
   * children and an explicit end tag, e.g. <a x="1"></a>. Other node types give nothing.
   */
  public static StringBuffer treeToStringRecursive(Node _node) {
    if (_node.getNodeType() == Node.TEXT_NODE) {
      return new StringBuffer( _node.getNodeValue() );
    } else if (_node.getNodeType() == Node.ELEMENT_NODE) {
      StringBuffer sb = new StringBuffer();
      sb.append("<" + _node.getNodeName());
      NamedNodeMap nnm = _node.getAttributes();
      if (nnm.getLength() == 0) {
        sb.append(">");
      } else {
        for (int i = 0; i < nnm.getLength(); ++i) {
          Attr attr = (Attr)nnm.item(i);
          sb.append(" "); 
          sb.append(attr.getName()); 
          sb.append("=\""); 
          sb.append(attr.getValue());
          sb.append("\""); 
        }
        sb.append(">");
      }
      if (_node.hasChildNodes()) {
        Node tmp = _node.getFirstChild();
        sb.append( treeToStringRecursive( tmp ) );
        while ((tmp = tmp.getNextSibling()) != null) {
          sb.append( treeToStringRecursive(tmp) );
        }
      }
      sb.append("</").append(_node.getNodeName()).append(">");
      return sb;
    } else {
      return new StringBuffer();
    }
  }

}
