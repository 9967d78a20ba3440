package clark.constraints;

import clark.editor.ClarkEditor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 *  Given a list of parents, returns a list with the names of the element nodes
 *  allowed by the active value constraints which apply to those parents.
 */

public class ParentConstrainer
{
  /**
   * @param parents A list which contains the parent nodes selected at the parent
   * project view panel ([node]).
   * @param child A string that has the form [namespace]:[localName] which constitutes
   * the name of child.
   * @return The list with the allowed parents' names, according to the active
   * value constraints, or null if no constraint restricts them.
   */
  public static LinkedList getConstrainedParents(LinkedList parents, String child)
    {
      // Returns null when there are no constraints or no parents.
      Vector constraints = ClarkEditor.MEMORY.getValueConstraints();

      if (constraints==null || constraints.size()==0 || parents.size()==0)
        return null;

      LinkedList allowedParents = null;

      for (int i=0; i<constraints.size(); i++)
      {
        // get every active constraint of type 1
        ValueConstraint vc = (ValueConstraint)(constraints.get(i));
        // Only active constraints of type 1 are considered.
        if (!vc.isActive() || vc.getConstraintType()!= 1)
          continue;

        LinkedList targets = null;

        // nodes addressed by the constraint's target
        targets = UniversalProcessor.retrieveSource(null, 1,
            vc.getTargetXPath());
        // A constraint applies only to parents found among these nodes. If it targets none, it is
        // skipped.
        if (targets.size()==0)
          continue;

        LinkedList lattr = null;
        GeneralNode xpath = null;

        // try to compile XPath but only if necessary
        // invoke the evaluation for each source node

        Document qdoc = ((Node)parents.get(0)).getOwnerDocument();

        switch(vc.getSourceType())
        {
          case 101:
            lattr = ConstraintUtils.compileExternalSource(vc, qdoc);
          break;
          case 102:
            lattr = ConstraintUtils.compileXMLSource(vc, qdoc);
          break;
          default: // XPATH
          {
            try{
              xpath = MainXPath.compile(vc.getSourceExpr());
            }
            catch(clark.xpath.ParseException pe) {
              // A source expression that fails to parse skips this constraint silently.
              continue;
            }
          }
        }// end switch

        if (lattr!=null)
          ConstraintUtils.filterData(lattr, vc.getConstraintType());

        for (int nn=0; nn<parents.size(); nn++) // parents.size() > 0
        {
          Node node = (Node)parents.get(nn);

          // do the parents TRIGGER the application of current constraint?
          if (targets.indexOf(node)==-1)
            continue;

          // For type 100 the expression is evaluated per parent. Only a result of type 1 replaces
          // lattr.
          if (vc.getSourceType()==100)
          {
            AtomicObject value = xpath.eval(node);
            if (value.getType()==1){
              lattr = (LinkedList)value.getTarget();
              ConstraintUtils.filterData(lattr, vc.getConstraintType());
            }
              // otherwise lattr remains the same that it was previously
              // set due to the possibly defined "external" or "xml document source"
          }

          // A missing or empty name list does not narrow the result.
          if (lattr==null || lattr.size()==0)
            continue;

          // Names are intersected across every matching parent of every applicable constraint. The
          // result stays null if none applied.
          allowedParents = intersectLists(allowedParents, lattr);
        }
      }

      return allowedParents;
    }

  // keep only the names which also appear among the element names of the given nodes
  private static LinkedList intersectLists(LinkedList constraintsFromNodesOfthis,
    LinkedList nodesOfthis)
    {
      // The first list seeds the result as a new list of names.
      if (constraintsFromNodesOfthis == null)
        return toStrings(nodesOfthis);

      LinkedList parentsByThis = toStrings(nodesOfthis);

      // The accumulated list is narrowed in place: ["a","b","c"] against nodes named b, c and d
      // leaves ["b","c"].
      for (ListIterator li = constraintsFromNodesOfthis.listIterator();
          li.hasNext(); )
      {
        Object attr = li.next();
        if (!parentsByThis.contains(attr))
          li.remove();
      }

      return constraintsFromNodesOfthis;
    }

  // names of the element nodes in the list
  private static LinkedList toStrings(LinkedList nodesOfthis)
    {
      LinkedList parentsByThis = new LinkedList();

      for (ListIterator lli = nodesOfthis.listIterator(); lli.hasNext();)
      {
        Node attr = (Node)lli.next();
        // Non-element nodes contribute no name.
        if (attr.getNodeType()==Node.ELEMENT_NODE)
          parentsByThis.add(attr.getNodeName());
      }

      return parentsByThis;
    }
}
