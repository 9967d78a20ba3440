package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;
import java.util.Vector;

/**
 MultipleVarObject represents expression, which should be evaluated with the distribution
 of variables defined in this object.
 */
public class MultipleVarObject
extends
GeneralNode
implements
Serializable
{
	private Vector[] bindings;
	private GeneralNode mainExpression;

	/** Constructor of MultipleVarObject.
	 * @param varNames Variable names
	 * @param varBindings Variables bindings
	 * @param mainExpression Main expression
	 */
	public
	MultipleVarObject(Vector varNames,
			Vector varBindings,
			GeneralNode mainExpression)
	{
		// Names and bindings are paired by index, so their sizes must match.
		if (varNames.size()!=varBindings.size()){
			throw new ParseException("Invalid MultipleVarObject!");
		}
		bindings = new Vector[2];
		bindings[0]=varNames;
		bindings[1]=varBindings;
		this.mainExpression = mainExpression;
	}

	/** Returns type of the node. Value 19 (multiple variables) is returned.
	 * @return 19
	 */
	public
	short
	getNodeType()
	{
		return Defs.MULTI_VAR_OBJECT;
	}

	/** Evaluates main expression in an Environment created by earlier adding the variables' defferences.
	 * @param context Context node
	 * @return Result of evaluating main expression
	 */
	public
	AtomicObject
	eval(Node context)
	throws
	ParseException
	{
		Environment env = Environment.getEnvironment();
		// The bindings live in a new generation that is removed after the main expression, so they
		// are visible only inside it.
		int generation_id = env.createGeneration();
		for (int i = 0; i<bindings[0].size(); i++)
		{
			env.setVariable((String)bindings[0].get(i),
					(GeneralNode)bindings[1].get(i));
			// Each variable is evaluated right after being set, in list order, so a later binding
			// can refer to an earlier one.
			env.evalVariable((String)bindings[0].get(i),
					context);
		}
		AtomicObject result = mainExpression.eval(context);
		env.removeGeneration(generation_id);
		return result;
	}
	public
	boolean
	checkNodeListResult()
	{
		return getReturnType() == 1;
	}

	/** Return the type of result.
	 * @return the type of result of the expression
	 */
	public
	short
	getReturnType()
	{
		// The result type is that of the main expression; the bindings do not change it.
		return mainExpression.getReturnType();
	}
}
