package clark.xslt;

import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

/*
 * <p>Title: Clark XML Editor</p>
 * <p>Description: Editor of XML documents</p>
 */

public class XSLTEngine {

  /**
   * Parallel arrays: nodes[i] holds the nodes matched by patterns[i]. Both are static and rebuilt
   * on every call, so concurrent or nested transformations share and overwrite them.
   */
  static Element []patterns = null;
  static LinkedList []nodes = null;
  static Document ans = null;

  /** Applies xslt to an xml file and return the result
  */

  public static Document process(Document source, Document xslt) throws Exception {

    // The result document is static so processNode and addNodesFromPattern can create output nodes
    // in it without passing it down.
    ans = Loader.getEmptyDocument();

    Element pelem = xslt.getDocumentElement();
    String root = pelem.getNodeName();
    // The root is accepted with or without the "xsl:" prefix; any other prefix fails the check
    // below.
    if(root.startsWith("xsl:")) root = root.substring(4);
    if(!root.equals("stylesheet") && !root.equals("transform"))
      throw new Exception("Invalid transformation document! \nRoot must be either 'stylesheet' or 'transform'!");

    loadPatterns(pelem,source);
    sortPatterns();

    Node start = processNode(source.getDocumentElement(),"");
    // Only the first child of the top fragment becomes the document element, because a document
    // holds a single root element and any later siblings are dropped.
    Node son = start.getFirstChild();
    if(son != null) ans.appendChild(son);

    if(ans.getDocumentElement() != null) ans.getDocumentElement().normalize();

    return ans;
  }

  /** Applies xslt only to an xml fragment and returns the result
  */

  public static DocumentFragment processToFragment(Node source, Document xslt) throws Exception {

    // Output nodes are created in the source's own document so the fragment can be spliced in
    // place of the source node.
    ans = source.getOwnerDocument();

    Element pelem = xslt.getDocumentElement();
    String root = pelem.getNodeName();
    if(root.startsWith("xsl:")) root = root.substring(4);
    if(!root.equals("stylesheet") && !root.equals("transform"))
      throw new Exception("Invalid transformation document! \nRoot must be either 'stylesheet' or 'transform'!");

    loadPatterns(pelem,source.getOwnerDocument());
    sortPatterns();

    return processNode(source,"");
  }

  /** Finds all patterns from the template document
  */

  private static void loadPatterns(Element templateDoc, Node source) throws Exception {

    NodeList patts = templateDoc.getChildNodes();
    if(patts == null) return;

    LinkedList pattInst = new LinkedList();
    // Templates are gathered last to first, so among equal priorities the template written later
    // in the stylesheet comes first and wins.
    for(int i = patts.getLength()-1; i >= 0; i--)
      if(patts.item(i).getNodeName().equals("template") ||
          patts.item(i).getNodeName().equals("xsl:template"))
        pattInst.add(patts.item(i));

    patterns = new Element[pattInst.size()];
    nodes = new LinkedList[pattInst.size()];
    int i = 0;
    ListIterator iter = pattInst.listIterator();
    while(iter.hasNext()){

      patterns[i] = (Element)iter.next();

      String xpath = patterns[i].getAttribute("match");
      // A bare "*" becomes self::node(), so after the prefix below it matches every node, not only
      // elements.
      if(xpath.equals("*")) xpath = "self::node()";
      // Each match pattern is evaluated once, up front, as a path from the source root, and a node
      // matches when it appears in the result list.
      // "/" names the root; processing starts at the document element, so it stands for that.
      if(xpath.equals("/")) xpath = "/*";
      else if(!xpath.startsWith("/")) xpath = "descendant-or-self::node()/"+xpath;
      // Never true here, because the prefix was already added above; a missing 'match' is caught
      // in getPatternPriority instead.
      if(xpath.length() == 0) throw new Exception("Template rule without 'match' attribute!");
      nodes[i] = MainXPath.processXPath(xpath,source);
      i++;
    }

    return;
  }

  /** Sorts array: 'patterns' to have the highest priority rules first
  */

  private static void sortPatterns() throws Exception {

    Element tempe;
    LinkedList templ;

    int i = 0;
    // Gnome sort on priority, descending. It steps back after each swap and only swaps strict
    // inequalities, so equal priorities keep the order from loadPatterns.
    while(i < patterns.length-1)
      if(getPatternPriority(patterns[i]) < getPatternPriority(patterns[i+1])){

        tempe = patterns[i]; patterns[i] = patterns[i+1]; patterns[i+1] = tempe;
        templ = nodes[i]; nodes[i] = nodes[i+1]; nodes[i+1] = templ;

        if(i > 0) i--;
        else i++;
      }
      else i++;

    return;
  }

  /** Returns match priority of a given pattern
  * @param pattern is the pattern to be evaluated
  * @return float value of the pattern priority rating [based on 'match' and 'priority' attributes]
  */

  private static float getPatternPriority(Element pattern) throws Exception {

    String priority = pattern.getAttribute("priority");
    // An explicit 'priority' must parse as a float, otherwise NumberFormatException propagates to
    // the caller. Without it every template gets 0.0.
    if(priority != null && priority.length() > 0) return Float.parseFloat(priority);

    if(pattern.getAttribute("match").length() == 0) throw new Exception("No match attribute in pattern!");

    return 0.0F;
  }

  /** Returns a DocumentFragment result from the application of XSLT on a node
  * @param node is the Node to be processed
  * @param mode Mode in which this node should be processed. Looks for rules with the specified mode attribute.
  * @return Node result the DocumentFragment of the application of the xml transformation rules on the node.
  */

  private static DocumentFragment processNode(Node node, String mode) throws Exception {

    DocumentFragment fragment = ans.createDocumentFragment();

    int i;
    // The first template whose mode equals the given one and whose match list contains the node
    // wins. A template with no 'mode' attribute matches only mode "".
    for(i = 0; i < patterns.length; i++)
      if(nodes[i] != null && patterns[i].getAttribute("mode").equals(mode)
          && nodes[i].contains(node) ) break;

    // No matching template yields an empty fragment, so the node contributes no output at all.
    if(i == patterns.length) return fragment;
    NodeList instructs = patterns[i].getChildNodes();
    if(instructs == null) return fragment;

    for(int j = 0; j < instructs.getLength(); j++)
      addNodesFromPattern(node,instructs.item(j),fragment);

    return fragment;
  }

  /** Adds the results from processing a pattern instruction.
  * @param context Node the instruction is applied to
  * @param inst Instruction to be processed and added to parent
  * @param parent complex output Node is the parent Node where results will be stored.
  */

  private static void addNodesFromPattern(Node context, Node inst, Node parent) throws Exception {

    if(inst.getNodeName().equals("apply-templates") ||
        inst.getNodeName().equals("xsl:apply-templates")) {

      String pattern = ((Element)inst).getAttribute("select");
      // With no 'select', only element children are processed; text children are not visited.
      if(pattern.length() == 0) pattern = "child::*";
      LinkedList found = MainXPath.processXPath(pattern,context);
      sortList(inst,found);
      ListIterator iter = found.listIterator();
      while(iter.hasNext()){

        DocumentFragment frag = processNode((Node)iter.next(),
                                            ((Element)inst).getAttribute("mode"));
        // The fragment is already owned by ans, and appending it moves its children into parent.
        parent.appendChild(Loader.adoptSubtree(ans,frag));
      }
    }

    else if(inst.getNodeName().equals("for-each") || inst.getNodeName().equals("xsl:for-each")){

      String pattern = ((Element)inst).getAttribute("select");
      if(pattern.length() == 0) throw new Exception("<for-each> without 'select' attribute!");
      LinkedList found = MainXPath.processXPath(pattern,context);
      sortList(inst,found);

      NodeList instructs = inst.getChildNodes();
      if(instructs == null) return;

      ListIterator iter = found.listIterator();
      while(iter.hasNext()){

        Node node = (Node)iter.next();
        DocumentFragment frag = ans.createDocumentFragment();
        for(int i = 0; i < instructs.getLength(); i++)
          if(!instructs.item(i).getNodeName().equals("sort") &&
              !instructs.item(i).getNodeName().equals("xsl:sort"))
            addNodesFromPattern(node,instructs.item(i),frag);
        parent.appendChild(frag);
      }
    }

    else if(inst.getNodeName().equals("if") || inst.getNodeName().equals("xsl:if")){

      String pattern = ((Element)inst).getAttribute("test");
      if(pattern.length() == 0) throw new Exception("<if> without 'test' attribute!");
      // The test is wrapped in boolean() so the result is always a Boolean; the cast relies on
      // that.
      if(( (Boolean) MainXPath.processXPathCanonical(
          "boolean("+pattern+")", context ).getTarget() ).booleanValue()){

        NodeList instructs = inst.getChildNodes();
        if(instructs == null) return;
        for(int i = 0; i < instructs.getLength(); i++)
          addNodesFromPattern(context,instructs.item(i),parent);
      }
    }

    else if(inst.getNodeName().equals("value-of") || inst.getNodeName().equals("xsl:value-of")){

      String pattern = ((Element)inst).getAttribute("select");
      if(pattern.length() == 0) throw new Exception("<value-of> without 'select' attribute!");
      Node val = ans.createTextNode(
                 (String)MainXPath.processXPathCanonical("string("+pattern+")",context).getTarget());
      parent.appendChild(val);

      NodeList instructs = inst.getChildNodes();
      if(instructs == null) return;
      for(int i = 0; i < instructs.getLength(); i++)
        addNodesFromPattern(context,instructs.item(i),val);
    }

    else if(inst.getNodeName().equals("copy-of") || inst.getNodeName().equals("xsl:copy-of")){

      String pattern = ((Element)inst).getAttribute("select");
      if(pattern.length() == 0) throw new Exception("<copy-of> without 'select' attribute!");
      Object val = MainXPath.processXPathCanonical(pattern,context).getTarget();
      if(val instanceof LinkedList){

        ListIterator iter = ((LinkedList)val).listIterator();
        while(iter.hasNext()){
          Node node = (Node)iter.next();
          // A document node cannot be inserted, so its root element is copied in its place.
          if(node.getNodeType() == Node.DOCUMENT_NODE)
            parent.appendChild(Loader.adoptSubtree(ans,((Document)node).getDocumentElement()));
          else parent.appendChild(Loader.adoptSubtree(ans,node));
        }
      }
      else parent.appendChild(ans.createTextNode(val.toString()));
    }

    else {

      Node newchild = null;
      if(inst.getNodeName().equals("copy") || inst.getNodeName().equals("xsl:copy")){

        // xsl:copy copies only the context node itself without its children; the instruction's
        // children then fill it.
        newchild = Loader.adoptSubtree(ans,context.cloneNode(false));
      }
      else newchild = Loader.adoptSubtree(ans,inst.cloneNode(false));
      parent.appendChild(newchild);

      NodeList instructs = inst.getChildNodes();
      if(instructs == null) return;
      for(int i = 0; i < instructs.getLength(); i++)
        addNodesFromPattern(context,instructs.item(i),newchild);
    }

    return;
  }

  /** Sorts a LinkedList, based on the xsl:sort rules, if any
  */

  public static void sortList(Node pattern, LinkedList list) throws Exception {

    NodeList nl = pattern.getChildNodes();
    if(nl == null) return;

    LinkedList rules = new LinkedList();
    for(int i = 0; i < nl.getLength(); i++){

      Node son = nl.item(i);
      if(son.getNodeName().equals("sort") || son.getNodeName().equals("xsl:sort"))
        rules.add(son);
    }

    if(rules.size() == 0) return;
    // Every xsl:sort child is passed to XSLTComparator together.
    Comparator c = new XSLTComparator(rules);

    Object []arr = list.toArray();

    int i = 0;
    // Insertion sort that moves elements whose comparison with the previous one is negative toward
    // the front. With a constant element order this is stable.
    while(i < arr.length-1){
      if(c.compare(arr[i],arr[i+1]) < 0) {

        Object temp = arr[i+1];
        arr[i+1] = arr[i];
        int j = i;
        while(j > 0 && c.compare(arr[j-1],temp) < 0) {
          arr[j] = arr[j-1];
          j--;
        }
        arr[j] = temp;

        i++;
      }
      else i++;
    }

    // The list is refilled in place so callers keep their own reference.
    list.clear();
    for(int j = 0; j < arr.length; j++) list.add(arr[j]);

    return;
  }

}
