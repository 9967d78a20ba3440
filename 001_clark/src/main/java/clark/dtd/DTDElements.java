/*
 * Declares the element-level queries of a DTD, among them validity checks, choices of valid,
 * possible or parent elements, and listings of the declared tags. The interface is package-private
 * and becomes public only through the DTD interface that extends it. Most inputs and results are
 * ListIterators, though getPossibleParents uses LinkedList, and many methods declare a checked
 * Exception.
 */
package clark.dtd;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The interface containing the DTD functionality for
 * DTD tags.
 *
 */


interface DTDElements
{
	ListIterator checkValidity(String seqList, ListIterator tags) throws Exception;
	
	ListIterator choice(String elem, ListIterator seq)  throws Exception;
	
	ListIterator getPossiblePaths(String seqList, ListIterator path, ListIterator lastPathElement)  throws Exception;
	
	ListIterator stick(String seqList, ListIterator tags, ListIterator minimalPath)  throws Exception;
	
	ListIterator getValidElements (String seqList, ListIterator path, ListIterator lastPathElement)  throws Exception;
	
	ListIterator getPossibleElements(String seqList, ListIterator path, ListIterator lastPathElement)  throws Exception;
	
	ListIterator getPossibleValidParents(ListIterator elemList);

	LinkedList getPossibleParents(LinkedList elementList);
	
	boolean isEmpty(String elem)  throws Exception;
	
	boolean isElementDeclared(String elem);
	
	ListIterator getAllTags();
	
	ListIterator getAllTagsSorted();
	
	ListIterator getAllNonEmptyTags();
	
	String getRegularExpression(String childTag)  throws Exception;
	
	String getDOCTYPE();
	
	int getTagsCount();





}
