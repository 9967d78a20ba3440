package clark.xpath;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.LinkedList;

/**
* This class implements the Core Function Library as they are defined in the W3C
* XPath recommendations for Boolean type functions. It provides static
* methods that implement these functions
*/

public class BoolFunctions {

    public static boolean getBoolean(AtomicObject obj){
        boolean r = false;
        
        switch(obj.getType()){
            // node-set
            case 1:
                LinkedList l = (LinkedList)obj.getTarget();
                if(l.size() > 0)
                    r = true;
            break;
            
            // boolean
            case 2:
                r = ((Boolean)obj.getTarget()).booleanValue();
                
            break;
            
            // number
            case 3:
                Double d = (Double) obj.getTarget();
                if(!d.isNaN()){
                    // Both zero and NaN count as false; any other number, including Infinity,
                    // counts as true.
                    if(d.doubleValue() != 0) r = true;
                }else{
                    r = false;
                }
            break;
            
            // string
            case 4:
                String s = (String)obj.getTarget();
                int len = s.length();
                if(len > 0) r = true;
            // Any type code outside 1 to 4 gives false.
            break;
        }
        
        return r;
    }


   
    // not function
    
    public static boolean not(Boolean b){
        return !b.booleanValue();
    }
   
    //returns true if the "xml:lang" property of the given node, or of its nearest
    //element ancestor that has one, matches the given language
    public static boolean lang(String lang, Node n){
        String nodeLang; 
    	// lang() depends on the context node, so calling it makes the surrounding predicate be
    	// evaluated for every node.
    	AxisObject.setUsesContext();
        
    	//only element nodes (type 1) are examined
    	if (n==null || (n.getNodeType()!=Node.ELEMENT_NODE ) )    		return false;
        
        while (n.getNodeType() == Node.ELEMENT_NODE) {
                nodeLang = ((Element)n).getAttribute("xml:lang");
                
                if (( nodeLang!=null)&&nodeLang.length()>0) {
                    // The comparison ignores case and trims only the argument; an exact language
                    // match or a sub-language match (the argument followed by a hyphen) is accepted.
                    String target = lang.trim();
                    return (nodeLang.compareToIgnoreCase(target)==0)
                        || (nodeLang.length() > target.length() && nodeLang.charAt(target.length()) == '-'
                            && nodeLang.regionMatches(true, 0, target, 0, target.length()));
                }
                else   //otherwise advance to the next level of the hierarchy tree!
                    n = n.getParentNode();  
        
        }
        

        return false;
        
    }
    
}
