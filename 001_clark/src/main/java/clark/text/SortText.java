/*
 * Sorts a list of DOM nodes by their paths from SetsLib.generatePath. Each node's path is stored
 * at the same index as the node, and nodes are inserted into an inherited tree through
 * SortChild.insert, which compares them with compare. The tree is then read back into the caller's
 * list. sort also returns an insertion index for a selected node within the sorted list.
 */
package clark.text;

import clark.sort.SortChild;
import clark.sort.TNode;
import clark.w3c.dom.Node;
import clark.xpath.lib.SetsLib;

import java.util.LinkedList;
import java.util.ListIterator;

public class SortText extends SortChild {
      
      public SortText() {}
      
      /**
       * The values are int[] paths, so the order is that of SetsLib.comparePaths.
       */
      public int compare(int i1, int i2) {
            int[] first = (int[]) values[i1];
            int[] second = (int[]) values[i2];
            return SetsLib.comparePaths(first, second);
      }
      
      // selectedNode may be null !!! -> insert as first or last depending on isFirst
      public int sort(LinkedList nodes, Node selectedNode, boolean isFirst) {
            // The list must not be empty, because the first node is taken with removeFirst. After
            // the loop the caller's list is empty until returnn fills it again in sorted order.
            this.nodes = new Object[nodes.size()];
            this.values = new Object[nodes.size()];
            
            TNode root = new TNode(0,0);
            Node root2 = (Node) nodes.removeFirst();
            this.nodes[0] = root2;
            this.values[0] = SetsLib.generatePath(root2);
            
            int count = 1;
            while (nodes.size()!= 0) {
                  Node root1 = (Node) nodes.removeFirst();
                  this.nodes[count] = root1;
                  this.values[count] = SetsLib.generatePath(root1);
                  insert(root, count);
                  count++;
            }
            int[] counter = new int[1];
            counter[0] = 0;
            returnn(root, nodes);
            
            // With no selected node, the position is 0 for isFirst and the last index otherwise.
            if (selectedNode == null) 
                  return isFirst? 0 : nodes.size()-1;
            
            LinkedList vals = new LinkedList();
            // The values are read in the same traversal order as the nodes, so findPos can walk
            // both lists in step.
            returnv(root, vals);
            return findPos(isFirst, SetsLib.generatePath(selectedNode), vals, nodes);
      }
      
      /**
       * Returns the index of the first path equal to selpath. Otherwise it uses the first path
       * that selpath compares greater than. Example: at i=2 that gives 1 when firstPos is true and
       * 2 when it is false; at i=0 it falls back to 0 or the last index.
       */
      public int findPos(boolean firstPos, int[] selpath, LinkedList values, LinkedList nodes) {
            int i=0;
            ListIterator vit = values.listIterator();
            for (ListIterator nit = nodes.listIterator(); nit.hasNext(); ) {
                  nit.next();
                  int[] path = (int[]) vit.next();
                  int res = SetsLib.comparePaths(selpath, path);
                  if (res == 0) return i;
                  if (res > 0) return i==0? (firstPos?0 : nodes.size()-1) : firstPos? i-1 : i; 
                  else i++;
            }
            return firstPos? 0 : nodes.size()-1;
      }
      
      /**
       * Visits the right subtree first, then the node, then the left subtree. This reverses a
       * left-to-right in-order walk.
       */
      private void returnn(clark.sort.TNode root, LinkedList list) {
            if (root==null) return;
            returnn(root.getRight(), list);
            list.add(this.nodes[root.getValue()]);
            returnn(root.getLeft(), list);
      }
      
      private void returnv(clark.sort.TNode root, LinkedList lista) {
            if (root==null) return;
            returnv(root.getRight(), lista);
            lista.add(this.values[root.getValue()]);
            returnv(root.getLeft(), lista);
      }
}
