/*
 * Adapts a Vector of ValueConstraint and ConstraintGroup objects to a Swing ListModel, turning
 * each entry into display text. Listeners are kept in a list created on the first add and dropped
 * when the last one is removed. The fire methods send CONTENTS_CHANGED, INTERVAL_REMOVED or
 * INTERVAL_ADDED events to them; since neither setData nor any other method fires on its own, code
 * that changes the Vector must call the matching fire method.
 */
package clark.constraints;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  A ListModel which it can manipulate the contents of the list.
 */
class LModel implements ListModel
{
  LinkedList llisteners;
  Vector data;

  LModel(Vector data)
    {
      this.data = data;
    }

  public int getSize()
    {
      return data.size();
    }
  public void setData(Vector data)
    {
      this.data = data;
    }
  public Object getElementAt(int n)
    {
      // A constraint shows its name with a non-blank description appended in parentheses after
      // three spaces; any other entry is cast to ConstraintGroup and shown as its name plus "
      // (group)".
      if (data.get(n) instanceof ValueConstraint)
      {
        String str = ((ValueConstraint)data.get(n)).getName();
        String desc = ((ValueConstraint)data.get(n)).getDescription();
        if (desc != null && desc.trim().length()>0)
          str = str + "   (" + desc +")";

        return str;
      }
      else
        return ((ConstraintGroup)data.get(n)).name + " (group)";
    }

  public void addListDataListener(ListDataListener ll)
    {
      if (llisteners == null)
        llisteners = new LinkedList();

      llisteners.add(ll);
    }
  public void removeListDataListener(ListDataListener ll)
    {
      if (llisteners == null)
        return;

      llisteners.remove(ll);

      // With the list reset to null, the fire methods return at once until a listener is added
      // again.
      if (llisteners.size()==0)
        llisteners = null;
    }
  public void fireDataChanged(int index)
    {
      fireDataChanged(index, index);
    }

  public void fireDataChanged(int start, int end)
    {
      if (llisteners == null)
        return;

      ListDataEvent ld = new ListDataEvent
          (this, ListDataEvent.CONTENTS_CHANGED, start, end);

      for (int i=0; i<llisteners.size(); i++)
      { ListDataListener ll = (ListDataListener)llisteners.get(i);
        ll.contentsChanged(ld);
      }
    }
  public void fireEntryRemoved(int index)
    {
      if (llisteners == null)
        return;

      ListDataEvent ld = new ListDataEvent
          (this, ListDataEvent.INTERVAL_REMOVED, index, index);

      for (int i=0; i<llisteners.size(); i++)
      { ListDataListener ll = (ListDataListener)llisteners.get(i);
        ll.intervalRemoved(ld);
      }
    }

  public void fireEntryAdded(int index)
    {
      if (llisteners == null)
        return;

      ListDataEvent ld = new ListDataEvent
          (this, ListDataEvent.INTERVAL_ADDED, index, index);

      for (int i=0; i<llisteners.size(); i++)
      { ListDataListener ll = (ListDataListener)llisteners.get(i);
        ll.intervalAdded(ld);
      }
    }
}
