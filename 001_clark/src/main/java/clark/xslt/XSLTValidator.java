package clark.xslt;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Validates an XSLT document: checks if all attributes and their values in the document are valid
 */
public class XSLTValidator 
{
  private Node errorNode;         // the node causing the error
  private String errorMessage;      // the error message

  /**
   * Validates an XSLT document.
   * @param xsltDoc the XSLT document to validate
   * @return true if all attributes and their values are valid and false otherwise
   */
  public  boolean validate(Document xsltDoc)
  {
      Element rootElem = xsltDoc.getDocumentElement();
      String rootName = rootElem.getNodeName();
      // Both prefixed and unprefixed root names are accepted; any other prefix is rejected.
      if (!rootName.equals("xsl:stylesheet") &&
          !rootName.equals("xsl:transform") &&
          !rootName.equals("stylesheet") &&
          !rootName.equals("transform"))
      {
         errorNode = rootElem;
         errorMessage = "Invalid transformation document! Root must be either 'stylesheet' or 'transform'!";
         return false;
      }
      return validateAux(rootElem);
  }

  // validates given XSLT rooted at sheetRoot
  private boolean validateAux(Element sheetRoot)
  {
     // iterate over 'template'-elements and check each of them
     Element templateElem;
     // Checks stop at the first failure, so errorNode and errorMessage describe only that one
     // problem.
     for (ListIterator li=MainXPath.processXPath("descendant::template | descendant::xsl:template",sheetRoot).listIterator(); li.hasNext();)
     {
          templateElem = (Element)li.next();
          // testTemplate sets the message, and the failing template becomes the error node.
          if (!testTemplate(templateElem))
          {
             errorNode = templateElem;
             return false;
          }
     }  // end iterate over templates
     // test all 'apply-templates' elements
     if (!testAllWithSelect("apply-templates", sheetRoot)) return false;
     // test all 'for-each' elements
     if (!testAllWithSelect("for-each", sheetRoot)) return false;
     // test all 'copy-of' elements
     if (!testAllWithSelect("copy-of", sheetRoot)) return false;
     // test all 'value-of' elements
     if (!testAllWithSelect("value-of", sheetRoot)) return false;
     //test all 'if' elements
     Element elem;
     for (ListIterator li = MainXPath.processXPath("descendant::if | descendant::xsl:if", sheetRoot).listIterator(); li.hasNext();)
     {
         elem = (Element) li.next();
         // The test attribute of if is mandatory and must compile as XPath.
         if (!testSelect(elem,true,"test"))
         {
            errorNode = elem;
            return false;
         }
     }
     // test all 'sort' elements
     for (ListIterator li = MainXPath.processXPath("descendant::sort | descendant::xsl:sort", sheetRoot).listIterator(); li.hasNext();)
     {
         elem = (Element) li.next();
         if (!testSort(elem))
         {
            errorNode = elem;
            return false;
         }
     }
     return true;
  }

  // checks whether the values of the attribute 'select' for all elements with a given name
  // rooted at a given root are valid
  // 'required' specifies whether an XPath expression(i.e. value for attr. 'select' ) must be specified
  private boolean testAllWithSelect(String elemName, Element root)
  {
     LinkedList l = MainXPath.processXPath("descendant::" + elemName + " | descendant::xsl:" + elemName, root);
     // apply-templates may omit select; for-each, copy-of and value-of must have one.
     boolean required = !elemName.equals("apply-templates");        // is the XPath expression mandatory?
     for (ListIterator li = l.listIterator(); li.hasNext();)
     {
         Element elem = (Element)li.next();
         if (!testSelect(elem, required, "select"))
         {
            errorNode = elem;
            return false;
         }
     }
     return true;
  }

  private boolean testSort(Element sortElem)
  {
     // select
     String sel = sortElem.getAttribute("select");
     // Sort select is optional; only a present value is compiled.
     if (sel.length()>0 && !validateXPath(sel))
     {
        errorMessage = "Invalid value for attribute 'select'(XPath expression expected)!";
        return false;
     }
     // datatype
     String data = sortElem.getAttribute("data-type");
     // Only number and text are accepted; an empty value means the attribute is absent.
     if (data.length()>0 && !data.equals("number") && !data.equals("text"))
     {
       errorMessage = "Value '" + data + "' for attribute 'data-type' is not supported!";
       return false;
     }
     // order
     String order = sortElem.getAttribute("order");
     // An absent order is allowed; any value but ascending or descending fails.
     if (order.length()>0 && !order.equals("ascending") && !order.equals("descending"))
     {
       errorMessage = "Value '" + order + "' for attribute 'order' is not allowed!";
       return false;
     }
     return true;
  }


  private boolean testTemplate(Element templateElem)
  {
        String matchVal = templateElem.getAttribute("match");
        // An empty match counts as missing, since getAttribute gives an empty string for an absent
        // attribute.
        if (matchVal.length() == 0)  // MANDATORY attribute is missing
        {
           errorMessage = "A required attribute 'match' is missing!";
           return false;
        }
        if (!validateXPath(matchVal))
        {
           errorMessage = "Invalid value for attribute 'match' (XPath expression expected)!";
           return false;
        }
        // check "priority" attribute
        String prior = templateElem.getAttribute("priority");
        // Any string Float.parseFloat accepts, such as "-0.5" or "2e3", passes as a priority.
        if (prior.length() > 0 && !isNumber(prior) )
        {
           errorMessage = "Invalid value for attribute 'priority' (number expected)!";
           return false;
        }
        else return true;
  }// end testTemplate

  // Checks whether an elem has attribute with a given name which value is a valid XPath expression
  // @param attrName names the attribute whose value must be an XPath expression
  // @param mandatory specifies whether the attribute must be found within the elem
  private boolean testSelect(Element elem, boolean mandatory, String attrName)
  {
     String attrValue = elem.getAttribute(attrName);
     // An empty value is treated the same as an absent attribute.
     if (attrValue.length() == 0)
     {
         if (mandatory)
         {
           errorMessage = "A required attribute '"+ attrName + "' is missing!";
           return false;
         }
     }
     else   // the attribute has value --> check validity
     {
         if (!validateXPath(attrValue))
         {
            errorMessage = "Invalid value for attribute '" + attrName + "' (XPath expression expected)!";
            return false;
         }
     }
     return true;
  }

  private boolean isNumber(String s)
  {
     try{
        Float.parseFloat(s);
     }
     catch(NumberFormatException e){ return false; }
     return true;
  }
  // returns true if xpath denotes a valid Xpath expression
  private boolean validateXPath(String xpath)
  {
    try {
         // Only syntax is checked here; the expression's result type is not.
         MainXPath.compile(xpath);
         }
    catch (ParseException e) { return false; }
    return true;
  }

  /**
   * Both values are meaningful only after validate returned false, and keep the last failure
   * otherwise.
   */
  public Node getErrorNode(){ return errorNode; }
  public String getErrorMessage(){ return errorMessage; }

}
