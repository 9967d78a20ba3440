/*
 * Integer constants shared by the multi-apply classes: tool identifiers (1 to 15, plus 101 for
 * multi-query) that SIProvider maps to names and capability flags, and pairs of option values for
 * query form, output layout and how results are written.
 */
package clark.multiApply;

public class MDefs
{
	/************************************************************
	 ***************** Query TYPES **********************
	 ************************************************************/

	public static final int DIALOG_CONCORDANCE = 1;
	public static final int DIALOG_CONSTRAINTS = 2;
	public static final int DIALOG_EXTRACT = 3;
	public static final int DIALOG_GRAMMAR = 4;
	public static final int DIALOG_GRAMMAR_GROUP = 5;
	public static final int DIALOG_INSERT_ATTRIBUTE = 6;
	public static final int DIALOG_INSERT_CHILD = 7;
	public static final int DIALOG_INSERT_PARENT = 8;
	public static final int DIALOG_INSERT_SIBLING = 9;
	public static final int DIALOG_REMOVE = 10;
	public static final int DIALOG_RENAME = 11;
	public static final int DIALOG_REPLACE = 12;
	public static final int DIALOG_SORT = 13;
	public static final int DIALOG_STATISTIC = 14;
	public static final int DIALOG_XSLT = 15;
	public static final int DIALOG_MULTIQUERY = 101;

	public static final int STANDART = 1;
	public static final int EXTENDED = 2;

	/**
	 * Separate keeps one output per input; united gives the single union result that
	 * DocPanelHIModelFile puts in row 0.
	 */
	public static final int OUTPUT_SEPARATE = 1;
	public static final int OUTPUT_UNITED = 2;
	
	/**
	 * MODE_CREATENEW is the mode in which validOutPuttoTree skips its name checks when erasing.
	 */
	public static final int MODE_OVERWRITE = 1;
	public static final int MODE_CREATENEW = 2;
}
