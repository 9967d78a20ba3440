/*
 * Compiles the categories of FSA tokenizers into a CharFDA and keeps a whole tokenizer hierarchy
 * consistent. compile first walks up the parent chain through getPreviousData, which fills two
 * tables with ancestor categories from the root down. It then checks and builds the chosen
 * tokenizer with compileTokenizer, and walks down through getSons and getNextData to rebuild every
 * descendant. The tables are passed in the same positional order to each helper, so the table that
 * generateNumbers fills is always the one received as NPAR. Compiled categories always go to the
 * one received as AVAIL.
 */
package clark.tokenizer;

import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.memory.Memory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 
 * The class compiles the tokenizers. It is set of functions
 **/

public class TokenizerCompiler
{

	/**
	 *Method to find the sons of a tokenizer
	 * returns a LinkedList<tokenizer>
	 */
	public static LinkedList getSons(Tokenizer tok, clark.memory.Memory MEMORY)
	{
		// Keeps every tokenizer in MEMORY whose parent is this exact object, compared by
		// reference, so only direct children are returned, or an empty list.
		Enumeration tokenizerNames = MEMORY.getTokenizersNames();
		LinkedList sons = new LinkedList();
		while (tokenizerNames.hasMoreElements())
		{
			Tokenizer tok2 =
				MEMORY.getTokenizer((String) (tokenizerNames.nextElement()));
			if (tok2.getParent() == tok)
				sons.add(tok2);
		}
		return sons;
	}
	/**
	 * Compiles the tokenizer using the categories of its parents,
	 * then recompiles all tokenizers derived from it.
	 * @return a status message describing the compilation result
	 */
	public static String compile(FSATokenizer tok, Memory MEMORY)
	{
		Hashtable AVAIL = new Hashtable();
		Hashtable NPAR = new Hashtable();
		try
		{
			// If any ancestor is not compiled, compile stops here and tok is left unchanged.
			getPreviousData(tok, AVAIL, NPAR, MEMORY);
		}
		catch (Exception e)
		{
			return "Problem with parent tokenizers:\n" + e.getMessage();
		}
		String currentCategory = null;
		LinkedList Cat = null;
		LinkedList RE = null;
		boolean problem = false;
		int catNumber = -1;
		StringBuffer message = new StringBuffer();
		//Check category names for empty names and names already used by the parents
		Cat = tok.getWCat();
		RE = tok.getVal();
		int i;
		for (i = 0; i < Cat.size(); i++)
		{
			currentCategory = (String) (Cat.get(i));
			currentCategory = currentCategory.trim();
			if (currentCategory.length()==0)
				break;
			if ((AVAIL.containsKey(currentCategory))
				|| (NPAR.containsKey(currentCategory)))
			{
				catNumber = i;
				break;
			}
			currentCategory = null;
		}
		if (currentCategory != null)
		{
			problem = true;
			if (currentCategory.length()==0)
				message.append("Empty category name on line "+(i+1)+"\n");
			else
				message.append(
					"Category name " + currentCategory + " already used in the hierarchy!\n");
		}

		if (!problem)
		{
			catNumber = -1;
			for (i = 0; i < Cat.size(); i++)
			{
				currentCategory = (String) (Cat.get(i));
				currentCategory = currentCategory.trim();
				if (currentCategory.length()==0)
					break;
				currentCategory = null;
			}
			if (currentCategory != null)
			{
				problem = true;
				catNumber = i;
				message.append("Empty category declaration on line "+(catNumber+1)+"\n");
			}
		}
		//Compile the tokenizer
		if (!problem)
		{
			try
			{
				// Besides building the combined automaton, this adds the tokenizer's categories to
				// the table passed as AVAIL, which the children then inherit.
				CharFDA AUTO = compileTokenizer(Cat, RE, AVAIL, NPAR, true);
				tok.setFA(AUTO);
				message.append("Tokenizer is successfully compiled.\n");
			}
			catch (Exception e)
			{
				problem = true;
				message.append(
					"Error during tokenizer compilation:\n"
						+ e.getMessage()
						+ "\n");
			}
		}
		// Descendants are visited even after a failure: problem is passed down so they are cleared
		// instead of compiled.
		LinkedList sons = getSons(tok, MEMORY);
		LinkedList failNames = new LinkedList();
		LinkedList failReason = new LinkedList();

		for (i = 0; i < sons.size(); i++)
		{
			// Each child gets shallow copies because compileTokenizer adds that child's categories
			// to a table, and siblings must not see each other's categories.
			getNextData(
				failNames,
				failReason,
				(Tokenizer) (sons.get(i)),
				problem,
				(Hashtable) (AVAIL.clone()),
				(Hashtable) (NPAR.clone()),
				MEMORY);
		}
		// Both lists get one entry per descendant whose own compilation threw; descendants cleared
		// only because an ancestor failed are not listed.
		if (failNames.size() > 0)
		{
			message.append("The following tokenizers were not compiled:\n");
			for (i = 0; i < failNames.size(); i++)
			{
				message.append(((String) (failNames.get(i))) + "\n");
			}
			message.append("\nReasons:\n");
			for (i = 0; i < failReason.size(); i++)
			{
				message.append(((String) (failReason.get(i))) + "\n");
			}
			return message.toString();
		}
		return message.toString();
	}

	/**
	 * Marks all tokenizers derived from the given one as not compiled
	 */
	public static void precakToks(Tokenizer tok, Memory MEMORY)
	{
		// problem true with null tables makes getNextData clear every descendant's automaton
		// recursively; the tables are never read on that path.
		LinkedList sons = getSons(tok, MEMORY);
		LinkedList failNames = new LinkedList();
		LinkedList failReason = new LinkedList();

		for (int i = 0; i < sons.size(); i++)
		{
			getNextData(
				failNames,
				failReason,
				(Tokenizer) (sons.get(i)),
				true,
				(Hashtable) null,
				(Hashtable) null,
				MEMORY);
		}

	}

	/**
	 * Function to compile a tokenizer
	 */
	public static CharFDA compileTokenizer(
		LinkedList Cat,
		LinkedList RE,
		Hashtable NPAR,
		Hashtable AVAIL,
		boolean createTable)
		throws Exception
	{
		// Copies are consumed so the caller's lists stay intact. RE runs parallel to Cat and must
		// be at least as long, or removeFirst throws NoSuchElementException.
		LinkedList CAT1 = new LinkedList();
		CAT1.addAll(Cat);
		LinkedList RE1 = new LinkedList();
		RE1.addAll(RE);
		LinkedList AUT = new LinkedList();
		Hashtable tempHashtable = new Hashtable();
		//Compile current tokenizer

		while (CAT1.size() != 0)
		{
			String currentName = (String) (CAT1.removeFirst()); //take a category 
			String currentRE = "(" + (String) (RE1.removeFirst()) + ")";
			//(for each category) lookup remaining categories for duplicate specifiers
			int idx = CAT1.indexOf(currentName);
			while (idx != -1)
			{
				CAT1.remove(idx);
				currentRE =
					currentRE + "|(" + (String) RE1.remove(idx) + ")"; //add as an alternative
				idx = CAT1.indexOf(currentName);
			}
			CharFDA currentFDA;
			try
			{
				currentFDA =
					new CharFDA(
						currentName,
						currentRE,
						NPAR,
						AVAIL,
						new TokenizerStringEnhancer());
			}
			catch (Exception e)
			{
				throw new Exception(
					"Error during compilation of category "
						+ currentName
						+ ":\n"
						+ e.getMessage()
						+ "\n");
			}
			tempHashtable.put(currentName, currentFDA);
			AUT.add(currentFDA);
		}
		// New categories enter AVAIL only after the loop, so while they compile CharFDA sees the
		// tables as they were on entry. With createTable false, extending the tables is the whole
		// job, as getPreviousData needs.
		AVAIL.putAll(tempHashtable);
		if (!createTable)
			return null;
		//Collect all available categories
		Enumeration categories = AVAIL.elements();
		while (categories.hasMoreElements())
		{
			AUT.add(categories.nextElement());
		}
			
		// Built from this tokenizer's automata plus every entry now in AVAIL; a root state of -1
		// means ambiguous categories, and a final MatrixEx means a type that may match empty
		// content.
		CharFDA MAIN = new CharFDA(AUT);
		if (MAIN.getRootState() == -1)
			throw new Exception("Ambiguous categories!");
		MatrixEx mainMatrix = new MatrixEx(MAIN);
		if (mainMatrix.isFinal())
			throw new Exception(
				"Type "
					+ mainMatrix.getReturnObject()
					+ " may have empty content!\n");
		return MAIN;
	}

	public static void getPreviousData(
		Tokenizer currentTok,
		Hashtable NPAR,
		Hashtable AVAIL,
		clark.memory.Memory MEMORY)
		throws Exception
	{
		// Recursion reaches the primitive ancestor first, which must be a TokeManager and fills
		// NPAR. Each compiled ancestor below it then adds its categories to AVAIL in root-to-leaf
		// order.
		Tokenizer parent = currentTok.getParent();
		//This is primitive tokenizer
		if (parent.isPrimitive())
		{
			((clark.tokenizer.TokeManager) parent).generateNumbers(NPAR);
		}
		else
			//parent is not a primitive tokenizer
			{
			//collect the categories of the parent
			if (parent.isCompiled())
			{
				getPreviousData(parent, NPAR, AVAIL, MEMORY);
				compileTokenizer(
					parent.getWCat(),
					parent.getVal(),
					NPAR,
					AVAIL,
					false);
			}
			else
				throw new Exception(
					"Tokenizer " + parent.getName() + " is not compiled!\n");
		}
	}

	public static void getNextData(
		LinkedList CompileFailedNames,
		LinkedList CompileFailedReasons,
		Tokenizer currentTok,
		boolean problem1,
		Hashtable NPAR,
		Hashtable AVAIL,
		Memory MEMORY)
	{
		// Sons are collected first, so the subtree is visited depth-first, parent before children;
		// the casts require every descendant to be an FSATokenizer.
		LinkedList sons = getSons(currentTok, MEMORY);
		boolean problem = problem1;
		//Try to compile current tokenizer
		if (!problem)
		{
			try
			{
				CharFDA AU =
					compileTokenizer(
						currentTok.getWCat(),
						currentTok.getVal(),
						NPAR,
						AVAIL,
						true);
				((FSATokenizer) currentTok).setFA(AU);
			}
			catch (Exception e)
			{
				problem = true;
				CompileFailedReasons.add(
					currentTok.getName() + ": " + e.getMessage());
				CompileFailedNames.add(currentTok.getName());
			}
		}
		// After a failure, whether its own or inherited, the automaton is nulled and children get
		// problem true with null tables, so the whole subtree ends uncompiled. Otherwise each
		// child gets fresh copies that include this tokenizer's categories.
		if (problem)
		{
			((FSATokenizer) currentTok).setFA(null);
			while (sons.size() != 0)
			{
				getNextData(
					CompileFailedNames,
					CompileFailedReasons,
					(Tokenizer) (sons.removeFirst()),
					true,
					null,
					null,
					MEMORY);
			}
		}
		else
		{
			while (sons.size() != 0)
			{
				getNextData(
					CompileFailedNames,
					CompileFailedReasons,
					(Tokenizer) (sons.removeFirst()),
					false,
					(Hashtable) NPAR.clone(),
					(Hashtable) AVAIL.clone(),
					MEMORY);
			}
		}

	}

}
