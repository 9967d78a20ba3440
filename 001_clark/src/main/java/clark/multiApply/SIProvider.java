/*
 * Static lookup tables keyed by the MDefs tool IDs: three capability flags per tool, a display
 * name, a file-name suffix, and the reverse map from name to ID. Unknown IDs fall through to
 * false, an empty name or -1. getToolID matches the names from getDefaultToolName
 * case-insensitively, so the two round-trip for all sixteen tools.
 */
package clark.multiApply;

public class SIProvider
{
	/**
	 * Returns false only for Concordance, Extract and Statistics, and for unknown IDs; every other
	 * listed tool disables the united output.
	 */
	public static boolean getDisableUnion(int toolID)
	{
		switch (toolID)
		{
			case MDefs.DIALOG_CONCORDANCE:
				return false;
			case MDefs.DIALOG_CONSTRAINTS:
				return true;
			case MDefs.DIALOG_EXTRACT:
				return false;
			case MDefs.DIALOG_GRAMMAR:
				return true;
			case MDefs.DIALOG_GRAMMAR_GROUP:
				return true;
			case MDefs.DIALOG_INSERT_ATTRIBUTE:
				return true;
			case MDefs.DIALOG_INSERT_CHILD:
				return true;
			case MDefs.DIALOG_INSERT_PARENT:
				return true;
			case MDefs.DIALOG_INSERT_SIBLING:
				return true;
			case MDefs.DIALOG_REMOVE:
				return true;
			case MDefs.DIALOG_RENAME:
				return true;
			case MDefs.DIALOG_STATISTIC:
				return false;
			case MDefs.DIALOG_REPLACE:
				return true;
			case MDefs.DIALOG_SORT:
				return true;
			case MDefs.DIALOG_XSLT:
				return true;
			case MDefs.DIALOG_MULTIQUERY:
				return true;
		}
		return false;
	}

	/**
	 * Returns false for Concordance, Extract, Statistics, XSLT, MultiQuery and unknown IDs, and
	 * true for the other listed tools.
	 */
	public static boolean getDisableDTD(int toolID)
	{
		switch (toolID)
		{
			case MDefs.DIALOG_CONCORDANCE:
				return false;
			case MDefs.DIALOG_CONSTRAINTS:
				return true;
			case MDefs.DIALOG_EXTRACT:
				return false;
			case MDefs.DIALOG_GRAMMAR:
				return true;
			case MDefs.DIALOG_GRAMMAR_GROUP:
				return true;
			case MDefs.DIALOG_INSERT_ATTRIBUTE:
				return true;
			case MDefs.DIALOG_INSERT_CHILD:
				return true;
			case MDefs.DIALOG_INSERT_PARENT:
				return true;
			case MDefs.DIALOG_INSERT_SIBLING:
				return true;
			case MDefs.DIALOG_REMOVE:
				return true;
			case MDefs.DIALOG_RENAME:
				return true;
			case MDefs.DIALOG_STATISTIC:
				return false;
			case MDefs.DIALOG_REPLACE:
				return true;
			case MDefs.DIALOG_SORT:
				return true;
			case MDefs.DIALOG_XSLT:
				return false;
			case MDefs.DIALOG_MULTIQUERY:
				return false;
		}
		return false;
	}

	/**
	 * Gives the same answers as getDisableUnion: only Concordance, Extract, Statistics and unknown
	 * IDs cannot overwrite.
	 */
	public static boolean canOverwrite(int toolID)
	{
		switch (toolID)
		{
			case MDefs.DIALOG_CONCORDANCE:
				return false;
			case MDefs.DIALOG_CONSTRAINTS:
				return true;
			case MDefs.DIALOG_EXTRACT:
				return false;
			case MDefs.DIALOG_GRAMMAR:
				return true;
			case MDefs.DIALOG_GRAMMAR_GROUP:
				return true;
			case MDefs.DIALOG_INSERT_ATTRIBUTE:
				return true;
			case MDefs.DIALOG_INSERT_CHILD:
				return true;
			case MDefs.DIALOG_INSERT_PARENT:
				return true;
			case MDefs.DIALOG_INSERT_SIBLING:
				return true;
			case MDefs.DIALOG_REMOVE:
				return true;
			case MDefs.DIALOG_RENAME:
				return true;
			case MDefs.DIALOG_STATISTIC:
				return false;
			case MDefs.DIALOG_REPLACE:
				return true;
			case MDefs.DIALOG_SORT:
				return true;
			case MDefs.DIALOG_XSLT:
				return true;
			case MDefs.DIALOG_MULTIQUERY:
				return true;
		}
		return false;
	}

	/**
	 * returns a sufix name for a given tool type
	 */
	public static String getExtensionSufix(int toolID)
	{
		// For example DIALOG_SORT gives "-sort-", which DocPanelHIModelFile.updateSuffixOutput
		// would turn "a.xml" into "a.xml-sort-"; an unknown ID gives "--".
		return "-" + getDefaultToolName(toolID).toLowerCase() + "-";
	}

	/**
	 * These names also form the query group "Root : SYSTEM : Queries : <name>" and the DTD name
	 * "<lowercase name>query.dtd" used elsewhere in this package.
	 */
	public static String getDefaultToolName(int toolType)
	{
		switch (toolType)
		{
			case MDefs.DIALOG_CONCORDANCE:
				return "Concordance";
			case MDefs.DIALOG_CONSTRAINTS:
				return "Constraints";
			case MDefs.DIALOG_EXTRACT:
				return "Extract";
			case MDefs.DIALOG_GRAMMAR:
				return "Grammar";
			case MDefs.DIALOG_GRAMMAR_GROUP:
				return "GrammarGroup";
			case MDefs.DIALOG_INSERT_ATTRIBUTE:
				return "InsertAttribute";
			case MDefs.DIALOG_INSERT_CHILD:
				return "InsertChild";
			case MDefs.DIALOG_INSERT_PARENT:
				return "InsertParent";
			case MDefs.DIALOG_INSERT_SIBLING:
				return "InsertSibling";
			case MDefs.DIALOG_REMOVE:
				return "Remove";
			case MDefs.DIALOG_RENAME:
				return "Rename";
			case MDefs.DIALOG_STATISTIC:
				return "Statistics";
			case MDefs.DIALOG_REPLACE:
				return "TextReplace";
			case MDefs.DIALOG_SORT:
				return "Sort";
			case MDefs.DIALOG_XSLT:
				return "XSLT";
			case MDefs.DIALOG_MULTIQUERY:
				return "MultiQuery";
			default:
				return "";
		}
	}

	public static int getToolID(String toolName)
	{
		// Comparison ignores case, so "sort" and "SORT" both give 13; the names are distinct, so
		// the order of the tests does not matter.
		if (toolName.equalsIgnoreCase("Statistics"))
		{
			return MDefs.DIALOG_STATISTIC;
		}
		else if (toolName.equalsIgnoreCase("Concordance"))
		{
			return MDefs.DIALOG_CONCORDANCE;
		}
		else if (toolName.equalsIgnoreCase("Extract"))
		{
			return MDefs.DIALOG_EXTRACT;
		}
		else if (toolName.equalsIgnoreCase("Sort"))
		{
			return MDefs.DIALOG_SORT;
		}
		else if (toolName.equalsIgnoreCase("TextReplace"))
		{
			return MDefs.DIALOG_REPLACE;
		}
		else if (toolName.equalsIgnoreCase("Remove"))
		{
			return MDefs.DIALOG_REMOVE;
		}
		else if (toolName.equalsIgnoreCase("Grammar"))
		{
			return MDefs.DIALOG_GRAMMAR;
		}
		else if (toolName.equalsIgnoreCase("GrammarGroup"))
		{
			return MDefs.DIALOG_GRAMMAR_GROUP;
		}
		else if (toolName.equalsIgnoreCase("Constraints"))
		{
			return MDefs.DIALOG_CONSTRAINTS;
		}
		else if (toolName.equalsIgnoreCase("Rename"))
		{
			return MDefs.DIALOG_RENAME;
		}
		else if (toolName.equalsIgnoreCase("XSLT"))
		{
			return MDefs.DIALOG_XSLT;
		}
		else if (toolName.equalsIgnoreCase("MultiQuery"))
		{
			return MDefs.DIALOG_MULTIQUERY;
		}
		else if (toolName.equalsIgnoreCase("InsertAttribute"))
		{
			return MDefs.DIALOG_INSERT_ATTRIBUTE;
		}
		else if (toolName.equalsIgnoreCase("InsertChild"))
		{
			return MDefs.DIALOG_INSERT_CHILD;
		}
		else if (toolName.equalsIgnoreCase("InsertParent"))
		{
			return MDefs.DIALOG_INSERT_PARENT;
		}
		else if (toolName.equalsIgnoreCase("InsertSibling"))
		{
			return MDefs.DIALOG_INSERT_SIBLING;
		}
		// Unmatched names give -1, which matches no tool constant and falls to the defaults in the
		// other lookups.
		return -1;
	}
}
