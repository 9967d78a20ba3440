/*
 * Turns an XPath expression string into a tree of GeneralNode objects for later evaluation, using
 * recursive descent over substrings. parseExpression strips leading variable bindings and passes
 * the rest to parsePredicate. From there, one method per precedence level runs down through and,
 * equality, relational, additive, multiplicative, unary and union to path expressions, which are
 * either primary expressions or location paths split into steps. Predicates on those steps recurse
 * back into parsePredicate. Two pieces of state are shared: the static Defs.lastNodeType, the node
 * kind the previous step selects, and the Environment singleton holding bound variables.
 */
package clark.xpath;

import java.util.LinkedList;
import java.util.Vector;

/**
 *Class for parsing XPath expressions and constructing the respective internal representations (object for evaluation of the expression) using a recursive descent parser.
 **/
public class TreeConstructor {

	/**
	 * Keeps no fields; parse state lives in Defs.lastNodeType and the Environment.
	 */
	public TreeConstructor() {	
	}

	/**
	 * Analyzes a whole XPath expression: leading variable bindings "{name := expr}", each
	 * registered in the current environment generation so that "$name" parses in what follows,
	 * then the main expression with the full grammar (or, and, comparisons, arithmetic, unions,
	 * paths and function calls). With bindings it returns a MultipleVarObject.
	 **/
	public GeneralNode parseExpression(String x)throws ParseException {
		String x1=x.trim();
		Vector names=new Vector();
		Vector values=new Vector();
		while (x1.startsWith("{")){
			// The group ends at the brace that closes the first one.
			int br_c=0;
			int i;
			// br_c becomes 1 on the opening brace at index 0, and the loop stops where it drops
			// back to 0, so in "{a := {b := 1} $b} $a" the nested group stays inside the value
			// bound to a.
			for (i=0;i<x1.length();i++){
				char c=x1.charAt(i);
				if (c=='{') br_c++;
				if (c=='}') br_c--;
				if (br_c==0) break;
			}
			// Reaching the end means the opening brace was never closed, as in "{a := 1".
			if (i==x1.length())
				throw new ParseException("Incorrect Variable Binding: expected '}' in '"+Funct.expandVariables(x1)+"'.");
			String group=x1.substring(1,i);
			// The first ':=' splits name from value, so a later ':=' stays with the value.
			int ind=group.indexOf(":=");
			if (ind==-1)
				throw new ParseException("Incorrect Variable Binding: expected ':=' in '"+Funct.expandVariables(group)+"'.");
			String name=group.substring(0,ind).trim();
			// Both "{a := 1}" and "{$a := 1}" bind the name a.
			if (name.startsWith("$")) name=name.substring(1).trim();
			if (name.length()==0||name.indexOf(" ")!=-1||name.indexOf("/")!=-1||name.indexOf("[")!=-1)
				throw new ParseException("Incorrect Variable Binding: expected variable name in '"+Funct.expandVariables(group)+"'.");
			String value=group.substring(ind+2).trim();
			if (value.length()==0)
				throw new ParseException("Incorrect Variable Binding: expected variable value for '"+name+"'.");
			// The value goes through parseExpression again, so it may start with bindings of its
			// own and may use names bound by earlier groups.
			GeneralNode node=parseExpression(value);
			// Registering before the next group is read lets later groups and the main expression
			// refer to $name, because a reference is checked against the Environment when it is
			// parsed.
			Environment.getEnvironment().setVariable(name,node);
			names.add(name);
			values.add(node);
			x1=x1.substring(i+1).trim();
		}
		if (x1.startsWith("}"))
			throw new ParseException("Incorrect Variable Binding: expected '{'.");
		// Checked on the whole remaining text, so a brace anywhere in the main expression, even
		// inside a quoted string, is rejected.
		if (x1.indexOf('{')!=-1||x1.indexOf('}')!=-1)
			throw new ParseException("Incorrect Variable Binding: bindings not allowed in expression.");
		if (x1.length()==0){
			if (names.size()>0) throw new ParseException("Incorrect Variable Binding: no main expression.");
			throw new ParseException("Empty Expression!");
		}
		// The main expression starts at the lowest precedence level, or.
		GeneralNode main=parsePredicate(x1);
		// parsePrimaryExpression returns null for an empty pair of parentheses, so a main
		// expression of "()" ends here.
		if (main==null) throw new ParseException("Empty Expression!");
		// Without bindings the plain tree is returned, with no MultipleVarObject around it.
		if (names.size()==0) return main;
		return new MultipleVarObject(names,values,main);
	}

	/**
	 * Analyzes and builds the respective representation of an XPath Union expression and returns (GeneralNode) type
	 **/
	public GeneralNode parseUnionExpression(String sxpat)throws ParseException {
		if (sxpat.trim().length()==0) throw new ParseException("Empty Union Expresion!");

		// A bar at either end would leave an empty operand once the text is split.
		if (sxpat.trim().startsWith("|")||sxpat.trim().endsWith("|")) throw new ParseException("Invalid Union Expresion \""+Funct.expandVariables(sxpat)+"\" !");
		
		// "a | b | c" yields three strings for genUTree; with no bar the text is parsed as one
		// path expression, without the node-set check genUTree makes.
		LinkedList l1=Funct.toke(sxpat,"|");
		if (l1.size()>1) return genUTree(l1);
		return parsePathExpression(sxpat);
	}
	
	/**
	 * Consumes the list from the front and nests to the right: "a|b|c" becomes BinaryObject(1, a,
	 * BinaryObject(1, b, c)). Every operand must report a node-set result through
	 * checkNodeListResult.
	 */
	public GeneralNode genUTree(LinkedList l)throws ParseException{	
		if (l.size()==1){
			GeneralNode n = parsePathExpression((String)l.get(0));
			if (!n.checkNodeListResult())
				throw new ParseException("An operand in Union Expression does not produce a node-set.");
			return n;			
		}
		GeneralNode n1 = parsePathExpression((String)l.removeFirst());
		if (!n1.checkNodeListResult())
			throw new ParseException("An operand in Union Expression does not produce a node-set.");		
		GeneralNode n2 = genUTree(l);
		return new BinaryObject((short)1,n1,n2);
	}
	
	/**
	 * Analyzes and builds the respective representation of an XPath General Path Expression and returns (GeneralNode) type
	 **/
	public GeneralNode parsePathExpression(String x)throws ParseException{
		// Each path starts with the kind node() gives (code 4), so parseStep sees no kind left
		// over from an earlier path or predicate.
		Defs.lastNodeType= new NodeTest((short)4,null,null);
			
		if (x.trim().length()==0) throw new ParseException("Empty Path Expresion!");
		
		if (Funct.filterE(x.trim())) return parsePrimaryExpression(x.trim());
		
		return	parseLocationPath(x.trim());
	}
	
	
	public GeneralNode parseLocationPath(String x)throws ParseException{
		
		if (x.length()==0) throw new ParseException("Empty Relative Location Path!");
		
		// "//" alone becomes a single step with axis code 6 and a node() test, the same step
		// parseStep builds for the empty step between two slashes.
		if (x.trim().equals("//"))
					return 	new AxisObject((short)6, 
								           new NodeTest((short)4,null,null),
								           null,
								           null);
		// "//a/b" becomes a root step (code 14), then the code-6 node() step, then the steps of
		// "a/b". The casts hold because parseStep always returns an AxisObject.
		if (x.startsWith("//")){
				
			AxisObject y=(AxisObject)parseRelativeLocationPath(x.trim().substring(2));
			AxisObject x1 = new AxisObject((short)6, 
										   new NodeTest((short)4,null,null), 
										   null,
										   y);
			
			return  new AxisObject((short)14, 
					   new NodeTest((short)4,null,null), 
					   null,
					   x1);
		}	
		// A single leading slash adds the root step before the relative path; "/" alone leaves an
		// empty relative path, which parseRelativeLocationPath rejects.
		if (x.charAt(0)=='/')
					return 	new AxisObject((short)14, 
								           new NodeTest((short)4,null,null),
								           null,
								           (AxisObject)parseRelativeLocationPath(x.trim().substring(1)));
		
		// A path may start with a variable whose name runs up to the first '/', so "$v//a" has
		// name v and continues with the code-6 step and then a.
		if (x.charAt(0)=='$'){		
				int ind=x.indexOf('/');
				String varn;
				if (ind==-1) varn=x.substring(1);
				else varn=x.substring(1,ind);
				if (varn.indexOf(" ")!=-1||varn.indexOf("[")!=-1||varn.indexOf(":")!=-1)
					throw new ParseException ("Invalid variable name: '"+varn+"'.");
				// Only variables whose Environment type is 1 are accepted, which the error message
				// calls a node-set.
				if (Environment.getEnvironment().getVarType(varn)!=1)throw new ParseException ("Invalid variable value type for '"+varn+"':expected node-set.");
				AxisObject y=null;
				if (ind!=-1){
					// "$v/" with nothing after the slash is rejected.
					if (ind==x.length()-1)
						throw new ParseException ("Invalid Location Path: " +x);
					if(x.charAt(ind+1)=='/')
						y=new AxisObject((short)6,
						 		new NodeTest((short)4,null,null),
						 		null,
						 		(AxisObject)parseRelativeLocationPath(x.substring(ind+2).trim()));
					else 
						y=(AxisObject)parseRelativeLocationPath(x.substring(ind+1).trim());
				}
				// The variable step carries its name and the chain of steps after it, or null for
				// a bare "$v".
				return new AxisObject(varn,y);
		}
		
		return parseRelativeLocationPath(x);
			
	}	
	
	/**
	 * Builds the step chain left to right: the first step is parsed before the rest, so the
	 * Defs.lastNodeType set by one step is what the next is checked against. The list is consumed;
	 * an empty list gives the null end of the chain.
	 */
	public GeneralNode genAxTree(LinkedList l)throws ParseException{	
		if (l.size()==0) return null;
		AxisObject n1 = (AxisObject)parseStep((String)l.removeFirst());
		AxisObject n2 = (AxisObject)genAxTree(l);
		n1.setNextAxis(n2);
		return n1;
	
	}

	
	public GeneralNode parseRelativeLocationPath(String x)throws ParseException{
		
		if (x.trim().length()==0) throw new ParseException("Expected at least one Step!");
		
		
		// A relative path may neither start nor end with '/'; the end check uses the untrimmed
		// text.
		if (x.trim().startsWith("/")||x.endsWith("/"))	throw new ParseException("Invalid Relative Location Path \""+Funct.expandVariables(x)+"\" !");
		
		LinkedList l0=Funct.toke(x.trim(),"/");
			
		for (int i=0;i<l0.size();i++)l0.set(i,((String)l0.get(i)).trim());
		
		// A single step is parsed from the original untrimmed text.
		if (l0.size()==1) return parseStep(x);
		
		
		// After splitting and trimming, "a//b" gives "a", "", "b". One empty entry stands for '//'
		// and becomes a code-6 step in parseStep, while an empty first entry or two empty entries
		// in a row, as in "a///b", are rejected.
		if (((String)l0.get(0)).length()==0)  throw new ParseException("Invalid Relative Location Path \""+Funct.expandVariables(x)+"\" !");	
		for (int i=0;i<l0.size()-1;i++)
			if (((String)l0.get(i)).length()==0&&((String)l0.get(i+1)).length()==0)throw new ParseException("Invalid Relative Location Path \""+Funct.expandVariables(x)+"\" !");
					
		return genAxTree(l0);
		
	}
	
	/**
	 * Parses one step into an AxisObject and updates Defs.lastNodeType to the kind it selects,
	 * which the following step is checked against.
	 */
	public GeneralNode parseStep(String x)throws ParseException{	
	
		// The empty step comes from "//". It becomes a code-6 node() step unless the previous step
		// recorded kind 10, which is rejected.
		if (x.length()==0){
			if (Defs.lastNodeType.getType()==10)
				throw new ParseException("This XPath Expresion selects 0 nodes for any context!");
			Defs.lastNodeType= new NodeTest((short)4,null,null);
			return 	new AxisObject((short)6, 
			                       new NodeTest((short)4,null,null), 
			                       null,
			                       null);
		}
		// Variable references are handled only at the start of a location path, by
		// parseLocationPath.
		if (x.charAt(0)=='$')
			throw new ParseException("Variables are ONLY allowed in the begining of LocationPaths ("+x+").");
		
				
		int ind=x.indexOf("::");
		// An explicit axis counts only when '::' comes before the first '[', so a '::' inside a
		// predicate does not make this an axis step.
		if (ind!=-1&&((ind<x.indexOf("["))||x.indexOf("[")==-1)){
			
			AxisObject y=new AxisObject();
			y.setAxisOp(Defs.getAxisCode(x.substring(0,ind).trim()) );
			// Axis code 0 means the name was not recognised; code 17 is rejected as selecting
			// nothing.
			if (y.getAxisOp()==0)
				throw new ParseException("Invalid Axis Name \""+Funct.expandVariables(x.substring(0,ind))+"\" !");
			if (y.getAxisOp()==17) 
				throw new ParseException("This XPath Expresion selects 0 nodes for any context!");
			// The node test runs from after '::' up to the first predicate bracket, or to the end.
			int ind1=Funct.getFirst(x,"[");
			String x2;
			if (ind1!=-1) x2=x.substring(ind+2,ind1).trim();
			else x2=x.substring(ind+2,x.length()).trim();
				
			y.setNodeTest(getNodeTestCode(x2));
			// "*" stands for the axis' principal node kind: attributes or namespaces on those axes,
			// elements on the others.
			if (x2.equals("*") && y.getAxisOp()!=11 && y.getAxisOp()!=9) y.setNodeTest(new NodeTest((short)5,null,null));
			// Code 0 from getNodeTestCode marks an invalid test, including a text(...) or
			// attribute(...) whose argument failed to parse.
			if (y.getNodeTest().getType()==0) 
				throw new ParseException("Invalid Node Test \""+Funct.expandVariables(x2)+"\" !");
			
			if (ind1!=-1)y.setPredicates(predToke(x.substring(ind1,x.length())));
			
			return y;
		}
		// Abbreviated syntax: x2 is the part before any predicate.
		int ind1=Funct.getFirst(x,"[");
		String x2;
		if (ind1==-1) 
			x2=x.trim();
		else 
			x2=x.substring(0,ind1).trim();
		AxisObject y;
		// An empty test or a lone '@' has nothing to select.
		if (x2.length()==0||x2.equals("@")) 
			throw new ParseException("Invalid Node Test \""+Funct.expandVariables(x2)+"\" !");	
		else	
			if (x2.indexOf("(")!=-1){
				// A kind test such as "text()" or "comment()" uses the default code-12 axis, the
				// same one a plain name uses.
				NodeTest nt=getNodeTestCode(x2);
				if (nt.getType()==0) 
					throw new ParseException("Invalid Node Test \""+Funct.expandVariables(x2)+"\" !");
				else 
					y= new AxisObject((short)12,nt,null,null);
			}
			else 
			if (x2.equals("..")){ 
				// ".." gets axis 10 and records kind 5, the code element() gives.
				Defs.lastNodeType = new NodeTest((short)5,null,null);
				y=new AxisObject((short)10, 
		                       new NodeTest((short)4,null,null), 
		                       null,
		                       null);
			}else 
					if (x2.equals(".")){ 
						// "." gets axis 13 and records the node() kind 4.
						Defs.lastNodeType = new NodeTest((short)4,null,null);
						y=new AxisObject((short)13, 
			                       new NodeTest((short)4,null,null), 
			                       null,
			                       null);
				}
			else 
		 	if (Defs.lastNodeType.getType()==5||Defs.lastNodeType.getType()==4)
				if (x2.startsWith("@")) 
					if (x2.equals("@*")){
						// Reached only if the previous step recorded kind 5 or 4. After kind 6
						// from "@id" or kind 1 from "text()", a following name step throws, as in
						// "@id/x". "@*" takes axis 11 with the attribute() test 6.
						Defs.lastNodeType = new NodeTest((short)6,null,null);
						y=new AxisObject((short)11, 
				                       new NodeTest((short)6,null,null), 
				                       null,
				                       null);
					   
					}
					else{
						// "@id" keeps the name after '@' in a code-7 name test on axis 11 and
						// records the attribute kind 6.
						Defs.lastNodeType = new NodeTest((short)6,null,null);			
						y=new AxisObject((short)11, 
							       new NodeTest((short)7,x2.substring(1,x2.length()),null), 
							       null,
								   null);
					}
				else 
					if (x2.equals("*")){
							// A bare "*" uses test 5 on the default axis and records kind 4.
							Defs.lastNodeType = new NodeTest((short)4,null,null);
							
							y=new AxisObject((short)12, 
								       new NodeTest((short)5,x2,null), 
								       null,
									   null);
					}
					else{
						// A plain name uses name test 7 and records kind 5.
						Defs.lastNodeType = new NodeTest((short)5,null,null);
						y=new AxisObject((short)12, 
			                       new NodeTest((short)7,x2,null), 
			                       null,
			                       null);
					}
		  	else throw new ParseException("This XPath Expresion selects 0 nodes for any context!");

		
		// Predicates start at the first '[' and must run to the end of the step.
		if (ind1!=-1)y.setPredicates(predToke(x.substring(ind1,x.length())));
	
		return y;
	}

	public LinkedList predToke(String x) throws ParseException{
		if (x.endsWith("]")==false) throw new ParseException("Invalid Predicates List \""+Funct.expandVariables(x)+"\" !");
		// "[]" counts as no predicates rather than an error.
		if (x.equals("[]")) return null;
		LinkedList l=new LinkedList(),l1;	
		l1=Funct.toke(x.substring(1,x.length()-1),"][");
		if (l1.size()==0) throw new ParseException("Invalid Predicates List \""+Funct.expandVariables(x)+"\" !");
		for (int i=0;i<l1.size();i++){
			// Empty pieces are skipped rather than rejected.
			if (((String)l1.get(i)).length()==0) continue;
			// Parsing a predicate can reset Defs.lastNodeType, since parsePathExpression does.
			// Saving and restoring it keeps the next step checked against this step's kind, not
			// the predicate's.
			NodeTest t=Defs.lastNodeType; 
			l.add(parsePredicate((String)l1.get(i)));
			Defs.lastNodeType=t; //this nodeType does not affect this context.
		}
		if (l.size()==0) return null;
		return l;
	}

	/**
	 * Lowest precedence level, code 11. The left part is parsed again at this level and the right
	 * at the and level, so the or found by TypeAnalizer.opIndex becomes the root of this subtree.
	 */
	public GeneralNode parsePredicate(String x) throws ParseException{		
		int op_index=TypeAnalizer.opIndex(x,"or");
		if (op_index==-1) return parseAndExpr(x);
		String exp1=x.substring(0,op_index).trim();
		String exp2=x.substring(op_index+2).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid OR expression. Missing left operand!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid OR expression. Missing right operand!");
		return  new BinaryObject((short)11,parsePredicate(exp1), parseAndExpr(exp2));
	}
		
	/**
	 * Same scheme for and, code 10; the right operand starts three characters after the match.
	 */
	public GeneralNode parseAndExpr(String x) throws ParseException{
		int op_index=TypeAnalizer.opIndex(x,"and");
		if (op_index==-1) return parseEqualityExpr(x);
		String exp1=x.substring(0,op_index).trim();
		String exp2=x.substring(op_index+3).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid AND expression. Missing left operand!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid AND expression. Missing right operand!");
		return  new BinaryObject((short)10,parseAndExpr(exp1), parseEqualityExpr(exp2));
	}

	
	/**
	 * Finds '=' with TypeAnalizer.relIndex. A '!' just before it makes the operator != (code 5)
	 * instead of = (code 4). For "a != b" the index points at '=', i is 1, and the left operand is
	 * "a".
	 */
	public GeneralNode parseEqualityExpr(String x) throws ParseException{
		int op_index=TypeAnalizer.relIndex(x,"=");
		int i=0;
		if (op_index==-1) return parseRelationalExpr(x);
		int op;
		if (x.charAt(op_index-1)=='!') {op=5; i++;}
		else op=4;
		String exp1=x.substring(0,op_index-i).trim();
		String exp2=x.substring(op_index+1).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid equality expression. Missing left operand for " +"\""+x.substring(op_index-i,op_index+1)+"\"!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid equality expression. Missing right operand for " +"\""+x.substring(op_index-i,op_index+1)+"\"!");		

		return  new BinaryObject((short)op,parseEqualityExpr(exp1),parseRelationalExpr(exp2));
	}
		
	/**
	 * Takes the later of the '>' and '<' positions. '>' gives code 8 and '<' code 6; a following
	 * '=' turns these into 9 and 7 and widens the operator to two characters, so "a <= b" splits
	 * into "a" and "b" with code 7.
	 */
	public GeneralNode parseRelationalExpr(String x) throws ParseException{
		int op_index=TypeAnalizer.relIndex(x,">");
		int op_index1=TypeAnalizer.relIndex(x,"<");
	
		if (op_index<op_index1) op_index=op_index1;
		if (op_index==-1) return parseAdditiveExpr(x);
		int op;
		int i=1;
		
		if (x.charAt(op_index)=='>') op=8;
		else op=6;	
		
		// A comparison sign at the very end has no right operand; this check also keeps
		// charAt(op_index+1) in range.
		if (op_index>=x.length()-1) 
			throw new ParseException("Invalid relational expression. Missing right operand for " +"\""+x.charAt(op_index)+"\"!");
		
		if (x.charAt(op_index+1)=='=') {i++;if (op==8) op=9; else op=7;}
		String exp1=x.substring(0,op_index).trim();
		String exp2=x.substring(op_index+i).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid relational expression. Missing left operand for " +"\""+x.substring(op_index,op_index+i)+"\"!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid relational expression. Missing right operand for " +"\""+x.substring(op_index,op_index+i)+"\"!");
						
		return  new BinaryObject((short)op,parseRelationalExpr(exp1),parseAdditiveExpr(exp2));
	}

	/**
	 * '+' is located with relIndex and '-' with opIndex, and the later one is split on: the left
	 * side is parsed at this level, the right at the multiplicative level.
	 */
	public GeneralNode parseAdditiveExpr(String x) throws ParseException{
		String x1=x.trim();
		int op_index=TypeAnalizer.relIndex(x1,"+");
		int op_index2=TypeAnalizer.opIndex(x1,"-");
		if (op_index<op_index2) op_index=op_index2;
		if (op_index==-1) return parseMultiplicativeExpr(x1);
		char op;
		// A '-' chosen at position 0 has no left operand, so "-x" is parsed as a unary minus.
		if (op_index==0 && x1.charAt(0)=='-'){
			return parseUnaryExpr(x1);
		}
		op=x1.charAt(op_index);
		int op_code;
		// Code 2 is addition and 3 subtraction, so "5 - 3" gives BinaryObject(3, 5, 3).
		if (op=='+') op_code=2; else op_code=3; 
		String exp1=x1.substring(0,op_index).trim();
		String exp2=x1.substring(op_index+1).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid additive expression. Missing left operand for " +"\""+op+"\"!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid additive expression. Missing right operand for " +"\""+op+"\"!");
		return  new BinaryObject((short)op_code,parseAdditiveExpr(exp1),parseMultiplicativeExpr(exp2));
	}
		
	public GeneralNode parseMultiplicativeExpr(String x) throws ParseException{
		String x1=x.trim();
		int op_index1;
		int op_index2;
		int op_index3;
		int op_index;
		int lop_code;
		int lgth=1;
		String op;
		
		op_index1=TypeAnalizer.opIndex(x1,"*");
		op_index2=TypeAnalizer.opIndex(x1,"div");
		op_index3=TypeAnalizer.opIndex(x1,"mod");
		
		// the operator found last wins
		op_index=op_index1;
		// Of '*', "div" and "mod" the largest index is kept, and lgth records the operator length:
		// 1 for '*', 3 for the words.
		if (op_index1<op_index2) {op_index=op_index2;op="div";lgth=3;}
		if (op_index<op_index3) {op_index=op_index3;op="mod";lgth=3;}
		
		if (op_index==-1) return parseUnaryExpr(x1);	
		
		// op is re-read from the text, so the assignments above matter only for lgth.
		op=x1.substring(op_index,op_index+lgth);
		
		// Codes are div 13, mod 12 and '*' 14. "6 div 2" splits at index 2 into "6" and "2".
		if (op.equals("div")) lop_code=13;
		else if (op.equals("mod")) lop_code=12;
					 else lop_code=14;
		String exp1=x1.substring(0,op_index).trim();
		String exp2=x1.substring(op_index+lgth).trim();
		if (exp1.length()==0) 
			throw new ParseException("Invalid multiplicative expression. Missing left operand for " +"\""+op+"\"!");
		if (exp2.length()==0) 
			throw new ParseException("Invalid multiplicative expression. Missing right operand for " +"\""+op+"\"!");
		return  new BinaryObject((short)lop_code,parseMultiplicativeExpr(exp1), parseUnaryExpr(exp2));
	}

	public GeneralNode parseUnaryExpr(String x) throws ParseException{
		String x1=x.trim();
		if (x1.length()==0) throw new ParseException("Invalid Expression");
		// Each leading '-' adds one UnaryObject with code 3, so "--x" nests two of them.
		if (x1.charAt(0)=='-')
			return new UnaryObject((short)3,parseUnaryExpr(x1.substring(1,x1.length())));
		return parseUnionExpression(x1);
	}
		
	/**
	 * Handles variables, parenthesised expressions, string literals, numbers and function calls.
	 * The text must be exactly one of these, with nothing after its closing character.
	 */
	public GeneralNode parsePrimaryExpression(String x)throws ParseException{
		String x1=x.trim();
		int index;
		 if (x1.charAt(0)=='$') {//Variables
			 x1=x1.substring(1,x1.length()).trim();
			 // Names wrapped in "##" return the node stored in the Environment itself. Other names
			 // must be defined (type other than -1) and become a VariableObject looked up by name.
			 if (x1.startsWith("##")&&x1.endsWith("##"))
				 return Environment.getEnvironment().getVariable(x1);
			 else 
			 if (Environment.getEnvironment().getVarType(x1)!=-1)
				 return new VariableObject(x1);
			 throw new ParseException("Variable '"+x1+"' not defined!");
		 }
		 // Counts parentheses to find the one matching the first. It must be the last character,
		 // or "Invalid suffix!" is thrown. "()" yields null; anything else is parsed with the full
		 // grammar from the or level.
		 if (x1.charAt(0)=='(') { //Sub-Predicates 
			 int br_c=1;
			 for (int i=1;i<x1.length();i++){
				 char c=x1.charAt(i);
				 if (c=='(') br_c++;
				 if (c==')') br_c--;
				 if (br_c==0){ 
					 if (i<x1.length()-1) throw new ParseException("Invalid suffix!");
					 x1=x1.substring(1,i).trim();
					 if (x1.length()==0) return null;
					 return parsePredicate(x1);
				 }
			 }
			 throw new ParseException("Expected ')' in "+x1+"!");
		 }
		 if (x1.charAt(0)=='\''){//Literal
			 // A literal ends at the first matching quote, with no escape. That quote must be the
			 // last character, and the text between the quotes becomes a code-4 atomic value.
			 for (index=1;index<x1.length();index++){
				 if (x1.charAt(index)=='\'') break;
			 }
			 if (index==x1.length()) throw new ParseException("Expected ''' ...");
			 if (index<x1.length()-1) throw new ParseException("Invalid expression!");	
			 return new AtomicObject((short)4,x1.substring(1,index));
		 }
		 if (x1.charAt(0)=='"'){//Literal
			 for (index=1;index<x1.length();index++){
				 if (x1.charAt(index)=='"') break;
			 }
			 if (index==x1.length()) throw new ParseException("Expected '\"' ...");	
			 if (index<x1.length()-1) throw new ParseException("Invalid expression!");
			 return new AtomicObject((short)4,x1.substring(1,index));
		 }
		 //Numbers	 
			if ((x1.charAt(0)>='0'&&x1.charAt(0)<='9')||x1.charAt(0)=='-'){
				// Text starting with a digit or '-' is converted through
				// NumberFunctions.getNumber. A NaN or infinite result is a parse error; any other
				// becomes a code-3 atomic value.
				Double dd=NumberFunctions.getNumber(new AtomicObject((short)4,x1));
				if (dd.isNaN()||dd.isInfinite()) throw new ParseException("Can't convert expression to a number");		
				return new AtomicObject((short)3,dd);
			}
		 //Functions
		 { 
			 // Anything else must be a function call of the form name(args).
			 index=x1.indexOf('(');
			 if (index==-1){
				 throw new ParseException("Invalid atomic expression");
			 }
			 int br_c=1;
			 String wrd="";
			 char quote=0;
			 // Function names are lower-cased before lookup, so "F(a)" and "f(a)" name the same
			 // function.
			 String fName=x1.substring(0,index).trim().toLowerCase();
			 index++;
			 LinkedList args = new LinkedList();
			 while (index<x1.length()){
				 	char cc=x1.charAt(index);
					// Inside quotes every character, including ',' and parentheses, is copied into
					// the current argument, so "concat('a,b', x)" has two arguments.
					if (quote!=0||cc=='\''||cc=='"'){
						if (quote==0) quote=cc; else if (cc==quote) quote=0;
						wrd=wrd+cc;index++;
						continue;
					}
					if (cc==')'){
						br_c--;
						if (br_c==0){
							// As for a parenthesised expression, text after the closing one is an
							// error rather than dropped.
							if (index<x1.length()-1) throw new ParseException("Invalid suffix!");
							// The last argument is added if non-empty. "f()" has none, while
							// "f(a,)" leaves an empty last argument after a comma and is rejected.
							if (wrd.trim().length()>0) args.add(parsePredicate(wrd.trim()));
							else {
								if (args.size()>0) throw new ParseException("Illegal expression in arguments of function '"+fName+"'.");
							}
							// Code 0 means no such function.
							short fCode=Defs.getFunctionCode(fName);
							if (fCode==0) throw new ParseException("Unknown function '"+fName+"'.");
							FunctionCallObject ret=new FunctionCallObject(fCode,(short)args.size());
							// Executor.testArgumets checks the argument list for this function
							// before the arguments are stored in the call object.
							Executor.testArgumets(fCode,fName,args);		
							for (short l=0;l<(short)args.size();l++) ret.setArgument(l,(GeneralNode)args.get(l));
							args.clear();	
							return ret;
						}
						else{ index++;wrd=wrd+cc;}
					}
					else 
						if (cc=='('){br_c++;index++;wrd=wrd+cc;}
						else 
							if (cc==','&&br_c==1) {
								// Only a comma at depth 1 separates arguments; in "f(g(a, b), c)"
								// the inner comma is at depth 2 and stays in g's text.
								if (wrd.trim().length()>0){
									args.add(parsePredicate(wrd.trim()));
								}
								else throw new ParseException("Illegal expression in arguments of function '"+fName+"'.");
								wrd="";
								index++;
								}
							else {
								wrd=wrd+cc;index++;
							}
			 }
			 // The closing parenthesis was never found.
			 if (index==x1.length()) throw new ParseException("Expected ')' ..."); 
		}	
		return null;	
	}
	
	/**
	 * Maps node-test text to a NodeTest, code 0 when invalid. As a side effect it records in
	 * Defs.lastNodeType the node kind the test selects.
	 */
	public NodeTest getNodeTestCode(String x){
		// "*" gives the node() code 4 and leaves Defs.lastNodeType unchanged. Text without '(' is
		// a name test (code 7) and records kind 5.
		if (x.endsWith("()")==false) if (x.equals("*")) return  new NodeTest((short)4,null,null); else if(x.indexOf("(")==-1) {
				Defs.lastNodeType = new NodeTest((short)5,null,null);
				return  new NodeTest((short)7,x,null);
			}
			else 
				if ((x.toLowerCase().startsWith("text("))&&x.endsWith(")")){
					// For text(...) with arguments, s0 is the text between the parentheses. An
					// argument of one character or less skips the try block and reaches the checks
					// below, which return code 0.
					String s0=x.substring(5,x.length()-1);	
					GeneralNode n1;
					Defs.lastNodeType = new NodeTest((short)1,null,null);
					if (s0.length()>1) try{
						LinkedList l0=Funct.toke(s0,",");	
						// Two arguments are a match mode, which must be one of "1" to "4", and a
						// pattern. The result is a code-10 test holding the pattern node and the
						// mode.
						if (l0.size()==2){
							String arg2=(String)l0.get(1);
							// A pattern written "$##...##" takes the target of that Environment
							// variable as a string atom. Any other pattern is parsed as
							// "string(pattern)", so text(1,a) holds the tree for string(a).
							if (arg2.startsWith("$##")&&arg2.endsWith("##")){
								Object pattern=Environment.getEnvironment().getVariable(arg2.substring(1)).getTarget();
								n1= new AtomicObject((short)4,pattern);
							}	
							else 
								n1=parsePathExpression("string("+arg2+")");
							String matchMode=((String)l0.get(0)).trim();
							if (matchMode.equals("1")||matchMode.equals("2")||matchMode.equals("3")||matchMode.equals("4")) 
								return  new NodeTest((short)10,n1,matchMode);
							else return  new NodeTest((short)0,null,null);
						}
						// A single argument is the pattern alone, with no match mode.
						if (l0.size()==1){ 
							String arg2=(String)l0.get(0);
							if (arg2.startsWith("$##")&&arg2.endsWith("##")){
								Object pattern=Environment.getEnvironment().getVariable(arg2.substring(1)).getTarget();
								n1= new AtomicObject((short)4,pattern);
							}
							else 
								n1=parsePathExpression("string("+arg2+")");								
							return  new NodeTest((short)10,n1,null);
						}
						return  new NodeTest((short)0,null,null);
						}catch (ParseException e){
							// A parse failure in the pattern gives code 0 instead of an exception,
							// so parseStep reports an invalid node test.
							return  new NodeTest((short)0,null,null);
						}	
				}
				
				else 
					if ((x.toLowerCase().startsWith("attribute("))&&x.endsWith(")")){
						// attribute(...) records kind 5. Without '=' the argument is a name and
						// gives code 8; "attribute(id=x)" splits at the first '=' into name "id"
						// and value "x".
						Defs.lastNodeType = new NodeTest((short)5,null,null);
						String s2=x.substring(10,x.length()-1);
						int index=s2.indexOf("=");
						if (index==-1)
							return new NodeTest((short)8,s2,null);
					
						String name=s2.substring(0,s2.indexOf("="));
						String value=s2.substring(s2.indexOf("=")+1,s2.length());
						// An empty name is invalid.
						if(name.length()==0) return  new NodeTest((short)0,null,null);
						try{
							// A name written "$##...##" is replaced by the target of that
							// Environment variable.
							if (name.startsWith("$##")&&name.endsWith("##"))
								name=(String)Environment.getEnvironment().getVariable(name.substring(1,name.length())).getTarget();
						}catch (ParseException e){
							return  new NodeTest((short)0,null,null);
						}
						// An empty value falls back to the code-8 name-only test.
						if (value.length()==0) return  new NodeTest((short)8,name,null);
						GeneralNode n3;
						try{
							// The value is either the target of a "$##...##" variable or the tree
							// for "string(value)". The result is code 9 holding the name and the
							// value node.
							if (value.startsWith("$##")&&value.endsWith("##")){
								n3=new AtomicObject((short)4,Environment.getEnvironment().getVariable(value.substring(1)).getTarget());
							}
							else
								n3=parsePathExpression("string("+value+")");
						}catch (ParseException e){
							return  new NodeTest((short)0,null,null);
						}
						return  new NodeTest((short)9,name,n3);
					}
					else 
						return  new NodeTest((short)0,null,null);
		// Plain kind tests match case-insensitively, and each sets Defs.lastNodeType to the code
		// it returns: text() 1, element() 5, attribute() 6, node() 4, comment() 2,
		// processing-instruction() 3.
		x=x.toLowerCase();
		if (x.equals("text()")) {
			Defs.lastNodeType = new NodeTest((short)1,null,null);
			return  new NodeTest((short)1,null,null);
		}
		if (x.equals("element()")) {
			Defs.lastNodeType = new NodeTest((short)5,null,null);
			return  new NodeTest((short)5,null,null);
		}
		if (x.equals("attribute()")){
			Defs.lastNodeType = new NodeTest((short)6,null,null);
			return  new NodeTest((short)6,null,null);
		}
		if (x.equals("node()")) {
			Defs.lastNodeType = new NodeTest((short)4,null,null);
			return  new NodeTest((short)4,null,null);
		}
		if (x.equals("comment()")) {
			Defs.lastNodeType = new NodeTest((short)2,null,null);
			return  new NodeTest((short)2,null,null);
		}
		if (x.equals("processing-instruction()")){
			Defs.lastNodeType = new NodeTest((short)3,null,null);
			return  new NodeTest((short)3,null,null); 
		}
		// Any other text ending in "()" is invalid.
		return  new NodeTest((short)0,null,null);
	}

}
