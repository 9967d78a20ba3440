package clark.multiApply;

import clark.w3c.dom.Document;

import java.util.LinkedList;

/**
 * Common interface of the document processors.
 */
public interface ClarkProcessor {
	/**
	 * Values taken by setResultMode.
	 */
	static final public int CONTEXT_SOURCE = 1;
	static final public int DIRECT_SOURCE = 2;

	/**
	 * Process one xml file
	 */
	public boolean processDoc(Document doc, String docName, String dtdName);

	/**
	 * Process current xml file
	 */
	public boolean processCurrentDoc(LinkedList ll) throws Exception;

	/**
	 * return the result from the last process
	 */
	public Document getResult();

	/**
	 * set result mode (CONTEXT_SOURCE or DIRECT_SOURCE)
	 */
	public void setResultMode(int i);

	/**
	 * clear data
	 */
	public void clearData();

	/**
	 * return information about the result
	 */
	public String getResultMessage();

	/**
	 * return msg after running all files for the last time.
	 */
	public String getFinalResultMessage();

	/**
	 * parse the stylesheet or query
	 */
	public void parseDOM(Document doc) throws Exception;
	
	/** Runs processor in silent mode when true */
	public void setSilentMode(boolean mode);
}
