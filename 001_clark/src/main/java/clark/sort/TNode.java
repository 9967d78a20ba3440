package clark.sort;

/**
 * A node of the balanced (AVL) tree that SortChild builds while sorting. It holds an index into
 * the sorted nodes; SortChild does the rotations itself.
 */
public class TNode {

   private int value;
   private int balance;
   private TNode left;
   private TNode right;

   /**
    * @param value index of the sorted item
    * @param balance -1 left-heavy, 0 balanced, 1 right-heavy
    */
   public TNode(int value, int balance) {
      this.value = value;
      this.balance = balance;
   }

   public int getValue() {
      return value;
   }

   public void setValue(int value) {
      this.value = value;
   }

   public TNode getLeft() {
      return left;
   }

   public void setLeft(TNode left) {
      this.left = left;
   }

   public TNode getRight() {
      return right;
   }

   public void setRight(TNode right) {
      this.right = right;
   }

   public int getBalance() {
      return balance;
   }

   public void setBalance(int balance) {
      this.balance = balance;
   }

}
