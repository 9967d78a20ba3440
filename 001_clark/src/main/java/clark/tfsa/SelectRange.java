/*
 * Immutable pair of DOM nodes, each with an offset, marking the two ends of a selection.
 */
package clark.tfsa;

import clark.w3c.dom.Node;

public class SelectRange 
{

 /*****************************************************************************
  * member variables
  *****************************************************************************/

 // the two nodes that spawn the range
 private Node node1;
 private Node node2;

 // the two positions on the two nodes
 private int  pos1;
 private int  pos2;

 /*****************************************************************************
  * Constructor
  *****************************************************************************/
 public SelectRange(Node node1, int pos1, Node node2, int pos2) {
   // Arguments come as node-offset pairs, node1 with pos1 and then node2 with pos2; nothing checks
   // for null nodes or offsets out of range.
   this.node1 = node1;
   this.pos1 = pos1;
   this.node2 = node2;
   this.pos2 = pos2;
 }


 /*****************************************************************************
  * Access functions
  *****************************************************************************/ 
 public Node getNode1(){
   return node1;
 } 

 public Node getNode2(){
   return node2;
 }

 public int getPos1() {
   return pos1;
 }

 public int getPos2() {
   return pos2;
 }

 /*****************************************************************************
  * String representation
  *****************************************************************************/ 
 public String toString() {
	 // Joins node1, pos1, node2 and pos2 with single spaces, using each node's own toString.
	 return node1+" "+pos1+" "+node2+" "+pos2;
 }
}
