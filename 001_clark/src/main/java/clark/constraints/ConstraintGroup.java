package clark.constraints;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class represents a named group
 * of constraints - they are processed as
 * a unit. The group refers to its constraints
 * by their names.
 */
public class ConstraintGroup implements Serializable
{
  /**
   * The symbolic name of the group. 
   * A string that allows the user to distinguish
   * between different groups
   */
  public String name; //global group name
  /**
   * Vector of strings. Each of the values
   * within the vector holds the name of a value-constraint.
   */
  public Vector constNames; //names of the value_constraints within the group
  /**
   * XPath expression giving the context of the
   * member constraints.
   */
  public String contextXPath; //XPath expression for each group
  
  /**
   * Constructor - creates a value-ConstraintGroup with 
   * the given name, vector of string referencing the
   * value-constraints that form it and an XPath expression.
   * @param name String - the name of the ConstraintGroup
   * @param names Vector - the list of the names of the constraints that
   * belong to this group.
   * @param xpath String - the XPath expression that creates the context
   * for the member constraints.
   */
  public ConstraintGroup(String name, Vector names, String xpath)
  {
    // Stores the vector itself, not a copy, so later changes to the caller's vector show up in the
    // group.
    this.name=name;
    constNames = names;
    contextXPath = xpath;
  }
  
  /**
   * Produces the DOM rep of the group within the 
   * given document. 
   * @param root Document
   * @return Element
   */
  public Element toDOM(Document root)
  {
    Element rez, tmp;
    // Builds a group element with one name, one context and one entry per member, the same shape
    // DOM2Groups reads back.
    rez = root.createElement("group");
    tmp = root.createElement("name");
    tmp.appendChild(root.createTextNode(name));
    rez.appendChild(tmp);
    //add the context for the group
    tmp = root.createElement("context");
    // The context text node is created even when contextXPath is null; nothing here checks it.
    tmp.appendChild(root.createTextNode(contextXPath));
    rez.appendChild(tmp);
    //insert the consts one by one as entrys
    if (constNames!=null)
      for (int i = 0; i< constNames.size(); i++)
      {
        tmp = root.createElement("entry");
        tmp.appendChild(root.createTextNode((String)constNames.get(i)));
        rez.appendChild(tmp);
       
      }
    return rez;
  }
  
  /**
   * This method considers an a node containing 
   * groups of the kind
   * 
   * <code>
   * <group>
   *   <name>group_name</name>
   *   <context>ppp</context>
   *   <entry>constraint name</entry>
   * </group>
   * </code>
   *
   * It returns a LinkedList of the ConstraintGroup objects
   * described as defined above. The return value
   * may be NULL if no group is found. Incomplete
   * group definitions are skipped.
   *
   * @param group Node
   * @return LinkedList
   */
  public static LinkedList DOM2Groups(Node group)
  {
    if (group == null) return null;
    LinkedList tmp_list=null;
    try
    {
      // Only group elements matched by this path are read; a parse error leaves the list null, so
      // the method returns null.
      tmp_list = MainXPath.processXPath("/group", group);
    }
    catch (ParseException p)
    {}
    // Null, not an empty list, signals that no group element was found.
    if (tmp_list == null || tmp_list.size() == 0) return null;	//there is no valid constraint
    LinkedList groups = new LinkedList(); //the bag
    ListIterator tmp_iter = tmp_list.listIterator(); //list of groups on the same level
    for ( ; tmp_iter.hasNext() ; )	//every cycle loads one group definition
    {
      Element first_group_el = (Element)tmp_iter.next();
      String c_name=null;
      String c_context=null;
      Vector constraints = new Vector();
      NodeList tags = first_group_el.getChildNodes(); //tags that occur -form loaded Const
      Element tmp;
      //load data
      for ( int counter = 0; counter < tags.getLength(); counter++)
      {
        // Whitespace and other non-element children between tags are skipped.
        if (tags.item(counter).getNodeType() != Node.ELEMENT_NODE) continue; //ignore any non-element
        tmp = (Element)tags.item(counter); 
        String name = tmp.getTagName();
        // A repeated name or context tag overwrites the earlier value, so the last one wins.
        if (name.equals("name")) c_name = ConstraintUtils.getValue(tmp);
        else if (name.equals("context")) c_context = ConstraintUtils.getValue(tmp);
        else if (name.equals("entry"))
        {
          String tmp_name = ConstraintUtils.getValue(tmp);//read the name of the constr in group
          // Empty or non-text entries are dropped, because getValue returns null for them.
          if (tmp_name!=null) constraints.add(tmp_name);	//add to the list of supplied groups
        }
      } //construct constr for every valid group representation
      // A group without a name, a context or at least one entry is skipped and never reported.
      if (c_name == null || c_context == null || constraints.size() == 0) continue; //ignore incomplete def of group
      groups.add(new ConstraintGroup(c_name, constraints, c_context));
    }
    return groups;
  }
}
