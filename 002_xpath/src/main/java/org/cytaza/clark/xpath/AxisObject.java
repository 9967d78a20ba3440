package org.cytaza.clark.xpath;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

import org.w3c.dom.Node;

/** 
 * Objects of this class are implemented for each Step Expression in an XPath Expression
 * According to which Axis is used as first step during the evaluation of the Step Expr. one of 
 * the evaluation methods in the Axis Class is called.
 */
public class AxisObject extends GeneralNode implements Serializable
{
	/**
	 *  For each step several predicates can be met and we keep a  
	 *  Linked List with them as a field for the object.
	 *  The object holds an operation for the Axis
	 *  NodeTest is an instance of the NodeTest Class
	 */
	private short axisOp;
	private NodeTest nodetest;
	private LinkedList predicates;
	//This variable holds a reference to the next axis to be evaluated 
	private AxisObject nextAxis;	
	//static field is used for context node storage
	private static Node contextNode;
	//auxiliary fields used during predicate evaluation
	private static int proximityPosition = 1;
	private static int contextSize = 1;	
	private static boolean dependent=false;
	
	public AxisObject(short axisOp, NodeTest ntest, LinkedList predicates, AxisObject nextAxis)
	{
		this.axisOp=axisOp;
		this.nodetest=ntest;
		this.predicates=predicates;
		this.nextAxis=nextAxis;
	}
	
	//creates a step which takes its nodes from a node-set variable
	public AxisObject(String var, AxisObject nextAxis){
		// Code 18 marks a variable step: the node test carries the variable name and no predicates
		// apply.
		this.axisOp=18;
		this.nodetest=new NodeTest((short)0, null, var);
		this.predicates=null;
		this.nextAxis=nextAxis;
	}
	
	public AxisObject()
	{
		this.predicates=null;
	}

	public void setNextAxis(AxisObject ao){
		this.nextAxis=ao;
	}
	
	public void setAxisOp(short axisOp){
		this.axisOp=axisOp;
	}
	
	public void setPredicates(LinkedList ll){
		this.predicates=ll;
	}
	
	public void setNodeTest(NodeTest ntest){
		this.nodetest=ntest;
	}
	
	private void setContextSize(int i){
		this.contextSize = i;
	}
	
	private void setProximityPosition(int i){
		this.proximityPosition = i;
	}
	
	private void setContextNode(Node n){
		this.contextNode = n;
	}
	
	public short getAxisOp(){
		return this.axisOp;
	}
	
	public short getNodeType(){
		return 15;
	}
	
	public NodeTest getNodeTest()
	{
		return this.nodetest;
	}
	
	/* Gets the current context size 
	 * @return an int - the size of the context node list
	 * Used with position() or last() - and, thus context dependent
	 * Called by Funct class
	 */
	public static int getContextSize()
	{
		return contextSize;	
	}
	
	/* Gets the current context position 
	 * @return an int - the position of the node in the context node list
	 * Used with position() - and, thus context dependent
	 * Called by Funct class
	 */
	public static int getProximityPosition()
	{
		// Asking for the position marks the current predicate as context dependent, which forces
		// evaluation for every node.
		dependent=true;
		return proximityPosition;		
	}
	
	public static void setUsesContext()
	{
		dependent=true;
	}
	
	/*
	 * Depending on predicates evaluation needs, this function evaluates the axis and the
	 * predicate according to a given context node 
	 * It also evaluates the following (next) axis if such exists
	 */
	public AtomicObject eval(Node context) throws org.cytaza.clark.xpath.ParseException {
		//a step always depends on its context node
		dependent=true;
		// Because of the flag above, a predicate that contains a path is evaluated for every node
		// rather than only the first.
		LinkedList ll;
		if(axisOp==18){
			String var= nodetest.getValue(context);
			AtomicObject aux=Environment.getVariable(var);
			//check the returned result- only node-sets are permitted
			if(aux.getType()!=1)
				throw new org.cytaza.clark.xpath.ParseException
					("Invalid variable value type:expected node-set (variable '"+var+").");
			// The variable's own list is used as the step result, without copying.
			ll=(LinkedList)aux.getTarget();
		}
		else{				
			//first evaluate the axis
			ll=Axis.aXEval(axisOp, nodetest, context);	
		
			//if the list is empty, there is no need to continue the evaluation
			if (ll.size() == 0) 
				return new AtomicObject((short) 1, ll);
		
			//stores the initial context size and prox. position
			int tmpSize = contextSize;
			int tmpProx = proximityPosition;
			Node tmpContext = contextNode;
			/*
			 *  the resulting node-set may now be reduced by each predicate
			 */
			if(predicates != null){
				ListIterator it = predicates.listIterator();
				while (it.hasNext()) {
					if (ll.size() == 0) 
						break;
					//now we should set the current node list information
					contextSize = ll.size();
					proximityPosition = 1;
					GeneralNode predicate = (GeneralNode) it.next();
					// dependent is cleared for each predicate so its evaluation can report whether
					// it used the position or the context. The outer value is restored afterwards.
					boolean tmp=dependent;
					dependent=false;	
					contextNode = (Node)ll.getFirst();
					//first predicate evaluation is done separately from the others
					//additional variable dependent is used to check whether results for 
					//all nodes from the nodelist are needed - for now 
					//if dependent is true we evaluate also the remaining nodes
					ListIterator llit=ll.listIterator();
					contextNode = (Node)llit.next();
					// When the predicate is dependent, evalFirstNode has already advanced
					// proximityPosition to 2.
					LinkedList result = evalFirstNode(predicate, ll);		
					//if the predicate depends on the context we should evaluate every node
					if(dependent){
						while((llit.hasNext())){
							contextNode = (Node)llit.next();
							AtomicObject predRes = predicate.eval(contextNode);
							switch(predRes.getType()){
								case 2: if(((Boolean)predRes.getTarget()).booleanValue())
										{ result.add(contextNode); }
									break;
								// A numeric predicate keeps the node whose position equals its
								// truncated value, e.g. 2.9 selects position 2.
								case 3:	if(((Double)predRes.getTarget()).intValue() == proximityPosition)
										{ result.add(contextNode); }
									break;
								default:	if(BoolFunctions.getBoolean(predRes))
										{ result.add(contextNode); }
									break;	
							}
							proximityPosition++;
						}
					}
					ll=result;
					dependent=tmp;
				}
			}
			//now we set back the variable values for context size and position 
			contextNode = tmpContext;
			contextSize = tmpSize;
			proximityPosition = tmpProx;
		}//else
		//we should check if it is the end of the Path Expression 
		//or we need to evaluate the next Axis
		if(ll.size() != 0){
			LinkedList rr=new LinkedList();
			if (nextAxis == null) {
				//last step of the path: its nodes are the result
				return new AtomicObject((short) 1,ll);
			}			
			ListIterator li = ll.listIterator();
			while(li.hasNext()){
				//evaluate the next step for each resulting node
				AtomicObject ao = nextAxis.eval((Node)li.next());
				LinkedList aux= (LinkedList) ao.getTarget();
				// Results are concatenated per context node, so the same node can appear more than
				// once here.
				rr.addAll(aux);
			}				
			if (nextAxis.axisOp != 12 ||
				nextAxis.axisOp != 10 ||
				nextAxis.axisOp != 13 ||
				nextAxis.axisOp != 11) {
				//if new Step Expr follows we obey the W3C decison for 
				//ordering the results of each step expression
				rr=Funct.clear(rr);
			}
			return new AtomicObject((short) 1,rr);
		}else{
			return new AtomicObject((short) 1,ll);
		}
	}
	
	/** manipulates the result from the evaluation of a predicate according the position() used 
	 * with the first node - logically combining them
	 * tree structure: X= [P1 [P2 [... [Pn] ] 
	 * result = rn = "contextNode"[n-th predicate]
	 * we evalute the first operand- the result can be a BooleanType so this is the
	 * case where the predicate should be evaluated for all other nodes from the nodelist
	 * after this operator evaluation returns NumberType we check if its value is equal
	 * to the position:proximityPosition of the node
	 */
	private LinkedList evalFirstNode(GeneralNode predicate, LinkedList ll) throws org.cytaza.clark.xpath.ParseException{
		LinkedList result = new LinkedList();
			
		AtomicObject predRes=predicate.eval(contextNode);
			//now we have to evaluate the type and to apply the predicate logic
		if(predRes.getType()!= 3){
			predRes.setTarget(new Boolean(BoolFunctions.getBoolean(predRes))); 
			predRes.setType((short) 2);
		}
		
		//we should analyze if the context is used in the predicate to avoid further evaluations
		if(!dependent){
			// A context-independent true keeps the whole list; false leaves it empty.
			if(predRes.getType() == 2){
				if(((Boolean)predRes.getTarget()).booleanValue())
					result=ll;
			}
			else {
				// A context-independent number selects that 1-based position from the whole list,
				// e.g. 2 on five nodes keeps the second. Values below 1 or above the size, or NaN
				// (0 as int), give an empty result.
				int numb=((Double)predRes.getTarget()).intValue();
				if(numb<=ll.size() && numb > 0)
					result.add((Node)ll.get(numb-1));
			}
		}	
		else {
			// In the dependent case only the first node is judged here; eval handles the rest.
			if(predRes.getType() == 2 && 
					((Boolean)predRes.getTarget()).booleanValue()){
					result.add(contextNode);
			}
			else if(predRes.getType() == 3 &&
					((Double)predRes.getTarget()).intValue() == proximityPosition){
					result.add(contextNode);
			}
			proximityPosition++;
		}
		return result;		
	}

	public boolean checkNodeListResult() {
		return true;
	}

	public short getReturnType() {
		return 1;
	}
	
}//end class
