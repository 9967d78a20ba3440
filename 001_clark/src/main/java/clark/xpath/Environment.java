/*
 * Keeps XPath variable bindings in a stack of scopes, each generation being a Vector of Entry
 * objects. createGeneration pushes a scope and removeGeneration pops it. Lookups search from the
 * newest scope down, so an inner name shadows an outer one. evalVariable evaluates a non-atomic
 * binding on demand and caches the AtomicObject that getVariable then returns. A shared instance
 * is available from getEnvironment.
 */
package clark.xpath;

import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.Vector;

public class Environment
{
    private LinkedList generations;
//the rightmost being the current one.
    private int currentGeneration = 0;
    private static Environment env = new Environment();
    public static Environment getEnvironment()
    {
	return env;
    }
    public Environment()
    {
        generations = new LinkedList();
        generations.add(new Vector());
	currentGeneration = 0;
    }

    public void reset()
    {
        if(generations == null)
        {
	    generations = new LinkedList();
	}
	else
	{
	    generations.clear();
	}
	generations.add(new Vector());
	currentGeneration = 0;
    }

    public int createGeneration()
    {
        generations.add(new Vector());
	currentGeneration = generations.size()-1;
	return currentGeneration;
    }

    /**
     * Requires generation to be below the current size, otherwise Error is thrown. The call
     * removes that generation and every newer one, then makes the one below it current. Example:
     * with generations 0, 1 and 2, removeGeneration(1) leaves only 0, and 0 becomes current.
     */
    public void removeGeneration(int generation)
    {
        if(generation >= generations.size())
	    throw new Error("Problem in variable environment!(removeGeneration)");
	while(generations.size() > generation)
	{
	    generations.removeLast();
	}
	currentGeneration = generation - 1;
    }

    public AtomicObject getVariable(String variableName)
    throws ParseException
    {
        Entry entry = findEntry(variableName);
	if(entry == null)
	{
	    throw new ParseException("Undefined variable : " + variableName);
	}
	// This is null when the variable is bound to a non-atomic node and evalVariable has not yet
	// run for it.
	return entry.value;
    }

    private Entry findEntry(String variableName)
    {
        for (int i = generations.size()-1; i >= 0; i--)
	{
	    Vector currentWorkGen = (Vector)generations.get(i);
	    Entry entry = findEntryInGeneration(variableName,currentWorkGen);
	    if(entry != null)
	    {
		return entry;
	    }
	}
	return null;
    }

    private Entry findEntryInGeneration(String variableName,
					Vector currentWorkGen)
    {
	for (int j = 0; j < currentWorkGen.size(); j++)
	{
	    Entry currentWorkEntry = (Entry)(currentWorkGen.get(j));
	    if (currentWorkEntry.name.equals(variableName))
	    {
		return currentWorkEntry;
	    }
	}
	return null;
    }

    public void setVariable(String variableName, GeneralNode node)
    {
        Vector currentWorkGen = (Vector)generations.get(currentGeneration);
	Entry currentWorkEntry =
	    findEntryInGeneration(variableName,currentWorkGen);

	if(currentWorkEntry != null)
	{
	    // Only the current generation is checked for duplicates. Reusing a name from an outer
	    // generation is therefore allowed and shadows it. The exception is thrown without a throws
	    // clause, so ParseException must be unchecked.
	    throw new ParseException("Duplicate variable definition: "
					       + variableName);
	}
	currentWorkGen.add(new Entry(variableName,node));
    }

    public void evalVariable(String variableName, Node contextNode)
    {
	Entry entry = findEntry(variableName);
	if(entry == null)
	{
	    throw new ParseException("Undefined variable : " + variableName);
	}
	// The value is evaluated once and cached. Later calls, even with a different context node,
	// keep the first result.
	if(entry.value == null)
	{
	    entry.value = MainXPath.executeCanonical(entry.reference,contextNode);
	}
    }

    public short getVarType(String varName)
    {
	Entry entry = findEntry(varName);
	if(entry == null)
	{
	    throw new ParseException("Undefined variable : " + varName);
	}
	return entry.reference.getReturnType();
    }
}
