/*
 * Marker interface for a document fragment node, adding nothing beyond Node.
 */
package clark.w3c.dom;

public interface DocumentFragment extends Node{
	
}
