/*
 * Compiles XPath strings into GeneralNode trees and evaluates them against a DOM context node.
 * Before parsing, filterQMarks lifts each double-quoted literal into a string variable in the
 * shared Environment and replaces it with a $ reference, so the parser never sees quotes. compile
 * resets the Environment and Defs.lastNodeType first, while processInternalXPath runs between
 * createGeneration and removeGeneration instead. execute and toList turn results into lists, and
 * traceTree prints a tree recursively.
 */
package clark.xpath;

import clark.w3c.dom.Node;

import java.util.LinkedList;

/**
 * Implemetation of XPath: main class.
 */

public class MainXPath {
	public static GeneralNode compile(String XPath) throws ParseException{
		// Resetting comes first, so the literal variables that filterQMarks registers on the next
		// line are set after the reset.
		clear();
		// Counting starts at 1, and generateVarID moves past any name already defined.
		XPath=MainXPath.filterQMarks(XPath,1);
		TreeConstructor treeConstruct = new TreeConstructor();
		return treeConstruct.parseExpression(XPath);
	}
	/** Parsing the XPath expression and execution according to the given context node.
	 * If the XPath expression is not valid, ParseException will occur.
	 * @return AtomicObject result
	 * @throws ParseException
	 */
	public static AtomicObject processInternalXPath(String XPath, Node context) throws ParseException{
		Environment env = Environment.getEnvironment();
		int generation_id = env.createGeneration();
		XPath=MainXPath.filterQMarks(XPath,1);
		TreeConstructor treeConstruct = new TreeConstructor();
		GeneralNode xe = treeConstruct.parseExpression(XPath);
		AtomicObject result = xe.eval(context);
		env.removeGeneration(generation_id);
		return result;
	}
/** Parsing the XPath expression and execution according to the given context node.
	 * If the XPath expression is not valid, ParseException will occur.
	 * @return Linked List
	 * @throws ParseException
	 */
	public static LinkedList execute(GeneralNode xe, Node context) throws ParseException{
		AtomicObject result = xe.eval(context);
		// Type 1 is the node-set type, matching the node-list case in toList. Any other result
		// type is rejected here.
		if (result.getType()!= 1)
			throw new ParseException("XPath expression not evaluated as a node set!");
		return (LinkedList)result.getTarget();
	}
	public static boolean checkRoot(GeneralNode xe){
		// Returns false only for an axis node whose axis operator is 14. Every other tree returns
		// true.
		if (xe.getNodeType()!= Defs.AXIS_OP)
			return true;
		if (((AxisObject)xe).getAxisOp() != 14)
			return true;
		return false;
	}
	/** Clearing the environment and resetting the last node type.
	 */
	static void clear(){
		Environment.getEnvironment().reset();
		Defs.lastNodeType = new NodeTest((short) 4, null, null);
	}
	public static LinkedList processXPath(String XPath, Node context) throws ParseException{
		return execute(compile(XPath), context);
	}
	public static AtomicObject processXPathCanonical(String XPath, Node context) throws ParseException{
		return compile(XPath).eval(context);
	}
	public static AtomicObject executeCanonical(GeneralNode xe, Node context){
		return xe.eval(context);
	}
	public static String filterQMarks(String XPath, int cnt) throws ParseException{
		String xps;
		// The rewritten string is scanned further from the same index. The inserted $##n##
		// reference holds no quote, so later literals are still found.
		for (int i=0;i<XPath.length();i++){
			if (XPath.charAt(i)=='"'){
				int j=i+1;
				xps = new String();
				while((j<XPath.length())&&(XPath.charAt(j)!='"')){
					// A caret followed by a quote yields a bare quote, and before any other
					// character the caret is kept. For example, with "x^"y" the literal becomes
					// x"y, and the quoted text becomes $##1## when 1 is free.
					if (XPath.charAt(j)=='^'){
						j++;
						if (XPath.charAt(j)!='"') xps = xps+'^';
						xps = xps+XPath.charAt(j);
						j++;
					}else{
						xps = xps+XPath.charAt(j);
						j++;
					}
				}
				// Running off the end of the string means no closing quote was found.
				if (j==XPath.length())
					throw new ParseException("Quotation is not closed!");
				cnt = generateVarID(cnt);
				String varName  = "##"+cnt+"##";
				Environment.getEnvironment().setVariable(varName, new AtomicObject((short) 4, xps));
				// The literal, both quotes included, is replaced by the variable reference.
				XPath = XPath.substring(0,i)+"$"+varName+XPath.substring(j+1);
			}
		}
		return XPath;
	}
	private static int generateVarID(int cnt){
		try{
			while(true){
				// Leaving this loop requires an exception, so the returned value is the first
				// counter whose lookup throws. With ##1## and ##2## defined and cnt 1, the result
				// is 3.
				Environment.getEnvironment().getVariable("##"+cnt+"##");
				cnt++;
			}
		}catch (Exception e){
			return cnt;
		}
	}
	/**
	 * Converts the result to the list representation.
	 * <BR> If the result was not a Node Set, the result is the single string representation.
	 */
	public static LinkedList toList(AtomicObject result){
		switch (result.getType()){
			case 1:return (LinkedList)result.getTarget();
			case 3:
				double algoParam2 = ((Double)result.getTarget()).doubleValue();
				LinkedList<String> retSized = new LinkedList<String>();
				// A Double of 3.0 gives "3" because its int value equals it, and 2.5 gives "2.5".
				if (((Double)result.getTarget()).intValue()==algoParam2)
					retSized.add(""+(((Double)result.getTarget()).intValue()));
				else
					retSized.add(""+(((Double)result.getTarget()).doubleValue()));
				return retSized;
			default:
				LinkedList<String> ret = new LinkedList<String>();
				ret.add(result.getTarget().toString());
				return ret;
		}
	}

	/** Writes the StdOut representation of the XPath tree of the given XPath object.
	 */
	public static void traceTree(GeneralNode xe){
		traceTree(xe,"");
	}
	static public void traceTree(GeneralNode xe, String space){
		// A null child, such as an unset argument slot, prints nothing.
		if (xe==null) return;
		switch (xe.getNodeType()){
			case Defs.FUNCTION_CALL:
				FunctionCallObject fco = (FunctionCallObject)xe;
				System.out.println(space+"FUNCTION name:"+fco.getName()+"\n");
				if (fco.getArguments()!=null){
					for (int i=0;i<fco.getArguments().length;i++){
						System.out.println(space+" argument "+(i+1)+":\n");
						traceTree(fco.getArguments()[i],space+"   ");
					}
				}
				break;
			case Defs.AXIS_OP:
				AxisObject ao = (AxisObject)xe;
				System.out.println(space+"AXIS "+Defs.decodeAxis(ao.getAxisOp())+"\n");
				// Predicates print between start and end markers, each one indented three more
				// spaces.
				if (ao.predicates!=null){
					System.out.println(space+"---predicates[\n");
					for (int i=0;i<ao.predicates.size();i++){
						traceTree((GeneralNode)ao.predicates.get(i), space + "   ");
					}
					System.out.println(space+"---] end predicates\n");
				}
				if (ao.nextAxis!=null){
					System.out.println(space+" next Axis:\n");
					traceTree(ao.nextAxis,space+"     ");
				}
				break;
			case Defs.MULTI_VAR_OBJECT:
                System.out.println(space + "MULTI VAR\n");
                        break;
			case Defs.VARIABLE_SYMBOL:
				System.out.println(space+"VARIABLE name:"+((VariableObject)xe).getVarName()+"\n");
				break;
			case Defs.ATOMIC_SYMBOL:
				System.out.println(space+"ATOMIC type:"+((AtomicObject)xe).getType()+" value:"+((AtomicObject)xe).getTarget()+"\n");
				break;
			// Any node type not matched above is treated as a BinaryObject, and its operator name
			// is decoded from the node type itself.
			default:
				BinaryObject bo = (BinaryObject)xe;
				System.out.println(space+"BINARY op:"+Defs.decodeOperator(bo.getNodeType())+"\n");
				System.out.println(space+" left:\n");
				traceTree(bo.left, space + "   ");
				System.out.println(space+" right:\n");
				traceTree(bo.right,space+"   ");
		}
	}
}
