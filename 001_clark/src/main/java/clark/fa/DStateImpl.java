/*
 * Models one state of a deterministic automaton as linked objects: a Hashtable maps each symbol to
 * the next state, beside a final flag, a numeric id and an object handed back when matching ends
 * here. showAutomat walks every state reachable from this one, prints each arc, then lists the ids
 * of the final states.
 */
package clark.fa;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class DStateImpl implements DState {

    /**
     * Adding an arc for a symbol that already has one replaces its target.
     */
    Hashtable nexts = new Hashtable();

    boolean isFinal = false;

    Object returnObject;

    int id;

    public DStateImpl() {
        // An id of -1 marks a state with no number yet; reproduce also returns such states.
        id = -1;
        returnObject = null;
    }

    public DStateImpl(int id) {

        this.id = id;
        returnObject = null;
    }

    public DState getNext(Object symbol) {
        // Returns null when no arc carries this symbol.
        return ((DState) nexts.get(symbol));
    }

    public DState[] getNexts() {
        DState[] toReturn;
        Object[] arcs = getArcs();
        // Each target lands at the same index as its symbol in the array from getArcs.
        toReturn = new DState[arcs.length];

        for (int i = 0; i < arcs.length; i++)
            toReturn[i] = getNext(arcs[i]);

        return toReturn;
    }

    public Object[] getArcs() {
        return (nexts.keySet().toArray());
    }

    public void addNext(Object of, DState news) {
        nexts.put(of, news);
    }

    public void removeNext(Object of) {
        nexts.remove(of);
    }

    public int getID() {
        return (id);
    }

    public void setID(int id) {
        this.id = id;
    }

    public boolean isFinal() {
        return (isFinal);
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public DState reproduce() {
        // Builds a fresh state with id -1, no arcs, not final and no return object; nothing of
        // this state is carried over.
        return (new DStateImpl());
    }

    public Object getReturnObject() {
        return (returnObject);
    }

    public void setReturnObject(Object val) {
        returnObject = val;
    }

    public String toString() {
        return String.valueOf(id);
    }

    public String toString(Set done) {
        // Marking this state before following its arcs stops the walk on cycles, and leaves done
        // holding every state reached.
        done.add(this);
        String asText = "";
        Object now;

        for (Enumeration eum = nexts.keys(); eum.hasMoreElements();) {
            now = eum.nextElement();
            // The text of each symbol must be non-empty, because the code of its first char is
            // printed after it.
            asText = asText + "From " + String.valueOf(this.id) +
                             " to " + nexts.get(now)
                             + " with " + now.toString() + "("
                             + (int) (now.toString().charAt(0)) + ")" + '\n';

            DState[] localNexts = getNexts();
            for (int i = 0; i < localNexts.length; i++)
                if (!done.contains(localNexts[i]))
                    asText = asText +
                                     ((DStateImpl) localNexts[i]).toString(done);
        }

        return (asText);
    }
    
    public String showAutomat() {
        // toString(u) must run before the loop below: it fills u with the reachable states, whose
        // final ids then print in HashSet order, not by id.
        Set u = new HashSet();
        String showedAutomat = "Starting from " + String.valueOf(id) + '\n' + toString(u);

        showedAutomat = showedAutomat + "Final :";
        for (Iterator i = u.iterator(); i.hasNext();) {
            DStateImpl now = (DStateImpl) i.next();
            showedAutomat = (now.isFinal() ? (showedAutomat + " " + String.valueOf(now.getID())) :
                                             showedAutomat);
        }
        showedAutomat = showedAutomat + '\n';
        return (showedAutomat);
    }

}
