/*
 * Serializable binary tree node holding an int key, a balance count and an attached object, with
 * left and right child links. It only stores and exposes these values; any ordering or rebalancing
 * is up to the callers.
 */
package clark.fa;

import java.io.Serializable;

public class AVLMatrix implements Serializable
{
  private int value;
  private int balance;
  private Object returnObject;
  private AVLMatrix left = null;
  private AVLMatrix right = null;

  /**
   * Children start null, so a new node is a leaf until setLeft or setRight links it.
   */
  public AVLMatrix(int value, int balance, Object returnObject)
  {
    this.value = value;
    this.balance = balance;
    this.returnObject = returnObject;
  }

  public int getBalance()
  {
    return (balance);
  }

  public int getValue()
  {
    return (value);
  }

  public Object getObject()
  {
    return (returnObject);
  }

  public AVLMatrix getLeft()
  {
    return (left);
  }

  public AVLMatrix getRight()
  {
    return (right);
  }

  public void setBalance(int b)
  {
    balance = b;
  }

  public void setValue(int value)
  {
    this.value = value;
  }

  public void setObject(Object o)
  {
    returnObject = o;
  }

  public void setLeft(AVLMatrix left)
  {
    this.left = left;
  }

  public void setRight(AVLMatrix right)
  {
    this.right = right;
  }
}
