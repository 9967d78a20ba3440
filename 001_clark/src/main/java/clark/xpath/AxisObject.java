package clark.xpath;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class represents one step in an Xpath expression.
 * It includes an axis, a NodeTest and sometimes one or more predicates
 * 
 *X Path Grammar Bnf rule for step :
 * [4]   	Step 	   ::=   	AxisSpecifier NodeTest (Predicate)* | AbbrStep
 * [12]   	AxisSpecifier    ::=   	AxisName '::' | '@'?
 */
public class AxisObject extends GeneralNode implements Serializable
{
	private short axisOp;  //numerical value representing the axis type 
	private NodeTest nodetest;
	GeneralNode fco;
	LinkedList predicates;
	
	/**points to the next AxisObject for example for Xpath:
	* child::root/child::book/attribute::id, the second AxisObject has
	* "/child::book" that points to attribute AxisObject
	*
	*/
	AxisObject nextAxis;
	
	/**
	* The position of the node currently examined in the context node list
	* (value of position()) and the total number of nodes in that list
	* (value of last()), for example in "//book[position() < last()]"
	*/
	private static int proximityPosition = 1;
	/**
	 * These are static, so every AxisObject shares one position()/last() pair; eval saves and
	 * restores them around each step's predicates.
	 */
	private static int contextSize = 1;
	
	/** This static flag is set when a predicate uses the context (for example
	* through position() or lang()). A predicate that does not depend on the
	* context is evaluated only once, for the first node of the node list.
	*/
	private static boolean dependent;
	
	
	/** This is a constructor method creating an AxisObject*/	
	public AxisObject(short axisOp, NodeTest nodetest, LinkedList predicates, AxisObject nextAxis)
	{
	    this.axisOp = axisOp;
		this.nodetest = nodetest;
		this.predicates = predicates;
		this.nextAxis = nextAxis;
	}
	/**
	 * This is a constructor method that returns an AxisObject for a
	 * variable reference, based on its name
	 * 
	 * @param value
	 * @param nextAxis
	 */
	public AxisObject(String value, AxisObject nextAxis){
	    // 18: variable reference
	    axisOp = 18;
	    // For a variable reference the name is kept as the nodetest value and read back through
	    // getValue in eval.
	    nodetest = new NodeTest((short)0,null, value);
	    predicates = null;
	    this.nextAxis = nextAxis;    
	}

	/***
	 * This constructor method is used to assign an AxisObject with an GeneralNode
	 * retrieved from an expression. It is used for example as a base
	 * for an absolute path expression.
	 */
	public AxisObject(GeneralNode node) {
	    // 20: filter expression as context
	    axisOp = 20;
	    // The filter expression is evaluated in place of an axis lookup and must return a
	    // node-set, because its target is cast to LinkedList.
	    fco = node;    
	}

	/**
	 * Creates an empty AxisObject
	 */
	public AxisObject(){
		predicates = null;
	}
	
	/**
	* Set next axis
	*/
	public void setNextAxis(AxisObject next)
	{
		this.nextAxis = next;
	}

	/**
	*  Function that sets axis' type.
	*/
	public void setAxisOp(short axisOp)
	{
		this.axisOp = axisOp;
	}

	/**
	*  Function that sets predicate of the object.
	*/
	public void setPredicates(LinkedList predicates)
	{
		this.predicates = predicates;
	}

	/**
	*  Function that sets nodetest of the object.
	*/
	public void setNodeTest(NodeTest nodetest)
	{
		this.nodetest = nodetest;
	} 
	
	
	/**
	*  Function that returns the axis type of the object
	*/
	public short getAxisOp()
	{
		return axisOp;
	} 
	
	/**
	*  Function that returns type of the object
	*/
	public short getNodeType()
	{
		return Defs.AXIS_OP;
	}
	
	/**
	 * Function that returns nodetest of the AxisObject
	 */
	public NodeTest getNodeTest() {
		return nodetest;
	} 
	
	/**
	 * Function that returns the contextSize (the current number of nodes 
	 * in the context node list), that is, the value of the last() function 
	 * in an Xpath expression, for example if we have: "book/chapter[last()]” 
	 * it returns the total number of chapters.
	 */
	public static int getContextSize()
	{
	    return contextSize;
	}
	
	/**
	 * Function that returns the proximity position of the node currently
	 * examined within a predicate, that is, the value of the position() function.
	 * For example in expression "para[position()=2]" (select the second para 
	 * child element of the context node) it returns the position of a node in Xpath.
	 * Calling it marks the predicate as context dependent.
	 */
	public static int getProximityPosition() {
	    // Reading position() is what marks a predicate as context dependent, so a predicate that
	    // uses it is evaluated again for each node.
	    dependent = true;
	    return proximityPosition;
	}
	
	/**
	 * This static method is used only to change the value of the
	 * dependent static variable
	 * in order to signify that we have an XPath expression with a predicate
	 * that is context sensitive
	 */
	public static void setUsesContext() {
	    dependent = true;
	}

	
	/**The eval(context) method, evaluates the subtree that consists of AxisObject(s),
	* Predicates and NodeTest(s) for the given context node and returns
	* the resulting node-set
    */

	public AtomicObject eval (Node contextNode) throws ParseException
	  {
		// This is set so that a step used inside an outer predicate makes that predicate count as
		// context dependent.
		dependent = true;
		LinkedList result;
				
        switch (axisOp) {
            // variable reference: the variable must hold a node-set
            case Defs.VARIABLE_AXIS:
            	String name = nodetest.getValue(contextNode);
            	AtomicObject aobj = Environment.getEnvironment().getVariable(name);
            	// An undefined variable gives a null here and a NullPointerException; a value of
            	// any other type raises a ParseException.
            	if(aobj.getType()!=1)
            		throw new ParseException("Invalid variable value type:expected node-set (variable '"+ name +").");
            	result = (LinkedList) aobj.getTarget();
            	break;
            // document kept in memory, looked up by its description
            case Defs.DOCUMENT_AXIS:
            	result = new LinkedList();
                //what we return is only the root element of the document
            	String filePath=nodetest.getValue( contextNode);
            	Document doc = ClarkEditor.MEMORY.getDocumentByDescription(filePath);
            	if ( doc==null)
            	    return new AtomicObject((short)1, result); 
            	result.add( doc.getDocumentElement() ); 
            	break;
            default:
                if ( fco==null )               
                    result = Axis.aXEval(axisOp, nodetest, contextNode);
                else
                    result = (LinkedList)fco.eval(contextNode).getTarget();                   
            	
                //if result is empty return it at once!
                if (result.size() == 0) {
                    // With an empty list, the predicates and the next step are skipped and
                    // contextSize and proximityPosition are left unchanged.
                    return new AtomicObject((short)1, result);
                }
	
                // save current context and proximity position references into a temporary
                // variable   
                int reCS = contextSize;
                // Predicates of nested steps overwrite the shared position and size, so the outer
                // values are restored after this step's predicates.
                int rePos = proximityPosition;
	
                // predicates are examined one by one!
                if (predicates!=null) {
                    ListIterator predicateIterator = predicates.listIterator();                    
                    
                    // iterate through each predicate model!
                    while (predicateIterator.hasNext()) {
                        // if node list has elements
                        if (result.size()!=0) {
                            // set the total number of node list nodes
                            contextSize = result.size();
                            // set its proximity position index to "1"
                            proximityPosition = 1;
                            GeneralNode expr = (GeneralNode)predicateIterator.next();
                            // The outer flag is saved so that a predicate independent of the
                            // context does not clear a dependency already set by an enclosing
                            // expression.
                            boolean prev =  dependent;
                            
                            dependent = false;                           
                            // evalFirstNode evaluates the first node, moves proximityPosition to 2
                            // when the predicate is dependent, and sets dependent if the predicate
                            // reads the context.
                            LinkedList resultAux = evalFirstNode(expr, result);
                           
                            //if the predicate depends on the context, evaluate it for
                            //each of the remaining nodes as well
                            if (dependent) {
                                
                                // the first node has already been evaluated: skip it
                                ListIterator resultIterator = result.listIterator(1);
                                
                                // The remaining nodes are tested in list order; proximityPosition
                                // moves in step, so after the first node it matches the index plus
                                // one.
                                while (resultIterator.hasNext()) {                                    
                                    
                                    Node nextNode = (Node)resultIterator.next();
                                    
                                    // evaluate node according to current predicate model and certain position
                                    AtomicObject atomicObject = expr.eval(nextNode);
                                    // check if predicate is a reference to the position or not
                                    switch (atomicObject.getType()) {
                                    	
                                        case 2:
                                            // add node to the result node list ONLY if the correspondind predicate value is true
                                            if (((Boolean)atomicObject.getTarget()).booleanValue()) {    	                                
                                                resultAux.add(nextNode);
                                                
                                            }
                                            break;
                                        case 3:
                                            // add node to the result node list if proximity position
                                            // matches the corresponding predicate value
                                            if (((Double)atomicObject.getTarget()).intValue() == proximityPosition) {
                                                
                                                resultAux.add(nextNode);                                                                                                    
                                            }
                                            break;
                                        default:
                                            // every other return type means the predicate will be casted to boolean automatically:
                                            if (BoolFunctions.getBoolean(atomicObject)) {                                            
                                                resultAux.add(nextNode);                                                
                                            }
                                            break;
                                    }
                                    // increase the value of proximity position for the next node
                                    proximityPosition++;

                                }
                            }
                            // Each predicate filters the output of the previous one, so in [1][1]
                            // the second predicate sees a list of size one.
                            result=resultAux;                                
                            dependent = prev;
                        }
                        else {
                            // the result node list is empty: don't touch it anymore
                            break;
                        }
                    }
                }

                // restore original context and proximity position of this path expression and go ON!
                contextSize = reCS;
                proximityPosition = rePos;
                
                break;
        }

		
		// if result node list is empty the method returns immediate at this point!
		if (result.size()!=0) {

			// create a temporary node list for the results of the next step
			LinkedList tempNodeList = new LinkedList();			
			
			if (nextAxis==null) {
				// Without a further step the filtered list is the result of the path, so no
				// duplicates are removed.
				return new AtomicObject((short)1, result);
			}
			
			// listIterator to iterate through each node in the result node list
            ListIterator resultListIterator = result.listIterator();
			// iterate through each node
			while(resultListIterator.hasNext()) {
				// call next Path expression by passing the next node as a new context
				tempNodeList.addAll((LinkedList)nextAxis.eval((Node)resultListIterator.next()).getTarget());
			}
			
			// 12, 10, 13, 11: child, parent, self and attribute axes
			if ( ( nextAxis.axisOp!=12) ||  
		             ( nextAxis.axisOp !=10) || 
		             ( nextAxis.axisOp !=13) || 
		             ( nextAxis.axisOp !=11))
			    tempNodeList = Funct.clear(tempNodeList);
			
			return new AtomicObject((short)1, tempNodeList);
		}			
		
		return new AtomicObject((short)1, result);
	 
	}


	/**
	 * Evaluate Predicate on the first Node (of the NodeList).
	 * 
	 * <pre>
	 * If the predicate does not depend on the context and evaluates
	 * to true, then the whole NodeList is returned, if false an empty list.
	 * If it evaluates to a number, the node at that position is returned.
	 * Otherwise the first node is returned if it satisfies the predicate.
	 * </pre>
	 */
	private LinkedList evalFirstNode(GeneralNode expr, LinkedList list) throws ParseException {		
		LinkedList resultAux = new LinkedList(); 
		
		Node first = (Node)list.getFirst();
        //get predicate value
		AtomicObject ret = expr.eval(first);
		// Anything other than a number is changed into a boolean in place; this changes the object
		// the predicate returned, which can be a constant leaf.
		if (ret.getType() != 3)
		    {
		    ret.setTarget(new  Boolean(BoolFunctions.getBoolean(ret)));
		    ret.setType((short)2);
		    }
		
		// if NOT context dependent return node  OR the whole node-list.
		if (!dependent) {
		//if the EVALUATED VALUE OF THE predicate is Boolean
			// return NodeList - otherwise return node
			if (ret.getType()==2)
				
				// return the whole list if the value is true
					if (  ((Boolean)ret.getTarget()).booleanValue() ) return list;
					else return resultAux;
			else if (ret.getType()==3) {
				// The number is truncated, and positions outside 1..size give an empty list, so
				// [0] and [NaN] select nothing.
				int position = ((Double)ret.getTarget()).intValue();
				
				// return the requested node if position matches an input node
				// otherwise return an empty list
				if ((position<=list.size())&&(position>0))
				    resultAux.add((Node) list.get(position-1));
				return resultAux;
			}
		} else {
				
				// if ret value is boolean return  
            if (ret.getType()==2) {
					// return current node if the value is true
					if ((Boolean)ret.getTarget()) 
						resultAux.add(first);
				
				} else if (ret.getType()==3) {
					// check if the number matches the current position
					if (((Double)ret.getTarget()).intValue()==proximityPosition) {
							resultAux.add(first);
					}
				}
				// The first node holds position 1; the increment lets the caller's loop continue
				// from position 2.
				proximityPosition++;
			}	
            return resultAux;
	    }
	

	public boolean checkNodeListResult() {
		return true;
	}

	public short getReturnType() { return (short)1; }
}
