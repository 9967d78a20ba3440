/*
 * Converts a nondeterministic character automaton into a deterministic one, then minimizes it and
 * writes the result into a CharFDA. determinize runs a subset construction: each deterministic
 * CharacterState stands for a set of source states and inherits their finality and return objects.
 * minimize takes the resulting array, whose IDs must match array positions. It refines a partition
 * of those states until it is stable, then lays each class out as a block of columns in the
 * two-row arc table. It also sets the root location.
 */
package clark.fa;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

/** main op for cahracter level automats 
 */

public class CharFDAMain{

    /**
     * Passes no skip key and no equivalence table, so two different return objects merged into one
     * state raise an "Ambiguous Categories" exception.
     */
    public static CharacterState[] determinize(State start,
					       CharacterState root)
	throws Exception {
	return determinize(start, null, null, 
			   CharFDAUtils.initCounter(), root);
    }

    public static CharacterState[] determinize(State start, 
					       Object skipKey,
					       CharacterState root)
	throws Exception {
	return determinize(start, skipKey, null,
			   CharFDAUtils.initCounter(), root);
    }

    /**
     * Queue-driven subset construction; ke[0] is the next integer to use as a merged category key
     * in equiv, and is advanced in place.
     */
    public static CharacterState[] determinize(State start, 
					       Object skipKey,
					       Hashtable equiv,
					       int[] ke,
					       CharacterState root)
	throws Exception {
	Set states= new HashSet();
	states.add(start);
	CoupleHolder ds= new CoupleHolder(states, root);
	LinkedList newStates= new LinkedList();
	LinkedList oldStates= new LinkedList();
	newStates.add(ds);
	while(newStates.size()>0){
	    Set auxs=((CoupleHolder)newStates.getFirst()).oldStates;
	    CharacterState newe=
		((CoupleHolder)newStates.getFirst()).newState;
	    // The set is moved to oldStates before its arcs are built, so an arc leading back to the
	    // same set finds this state instead of creating a duplicate.
	    oldStates.add(newStates.removeFirst());
	    Hashtable h= new Hashtable();
	    Iterator its= auxs.iterator();
	    while(its.hasNext()){
		State o= (State)its.next();
		if (o.isFinal()) newe.setFinal(true);
		if (o.getReturnObject()!=null)
		    if (newe.getReturnObject()==null)
			newe.setReturnObject(o.getReturnObject());
		    else
			if (!newe.getReturnObject().
			    equals(o.getReturnObject()))
			    if (equiv==null)
				throw new Exception
				    ("Ambiguous Categories: "+
				     newe.getReturnObject()+
				     " and "+o.getReturnObject());
			    else{
				// Conflicts are merged under a fresh Integer key: with newe holding "A", o holding
				// "B", no entries in equiv and ke[0]=5, equiv gets 5 mapped to [B, A], newe
				// returns 5 and ke[0] becomes 6.
				LinkedList rank0=(LinkedList)
				    equiv.get(o.getReturnObject());
				LinkedList rank1=(LinkedList)
				    equiv.get(newe.getReturnObject());
				if (rank1==null){
				    LinkedList auxl= new LinkedList();
				    if (rank0!=null) {
					for(int l=0; 
					    l<rank0.size(); l++)
					    if (rank0.get(l)!=newe.getReturnObject())
						auxl.add(rank0.get(l));
				    }
				    else
					auxl.add
					    (
					     o.getReturnObject()
					     );
				    auxl.add(newe.getReturnObject());
				    Integer catg= 
					new Integer(ke[0]);
				    equiv.put(catg, auxl);
				    newe.setReturnObject(catg);
				    ke[0]++;
				}
				else
				    if (rank1.indexOf
					(o.getReturnObject())==-1)
					rank1.add(o.getReturnObject());
			    }
		    
		// Groups the targets of every member state by arc label, so each label yields one target
		// set.
		Object[] arcs=o.getArcs();
		for(int u=0; u<arcs.length; u++){
		    Set val;
		    if (h.containsKey(arcs[u]))
			val=(Set)h.get(arcs[u]);
		    else {
			val= new HashSet();
			h.put(arcs[u], val);
		    }
		    State[] hs=o.getNexts(arcs[u]);
		    for(int b=0; b<hs.length; b++)
			val.add(hs[b]);
		}
	    }
	    // A state with a skipKey arc adds that arc's targets to every other label whose first char
	    // is at or above FIRST_VISIBLE_CHAR; labels for the control symbols below it are left
	    // alone.
	    if (skipKey!=null){
		its=auxs.iterator();
		while(its.hasNext()){
		    State o=(State)its.next();
		    State[] hs=o.getNexts(skipKey);
		    if (hs!=null){
			Enumeration it= h.keys();
			while(it.hasMoreElements()){
			    Object key= it.nextElement();
			    char c= key.toString().charAt(0);
			    if (!key.equals(skipKey) &&
				c>=CharFDA.FIRST_VISIBLE_CHAR){
				Set val=(Set)h.get(key);
				for(int b=0; b<hs.length; b++)
				    val.add(hs[b]);
			    }
			}
		    }
		}
	    }
	    // Arc capacity is set before the addNext calls; it counts every label, including the
	    // skipKey label itself.
	    newe.setArcCount(h.size());
	    Enumeration it= h.keys();
	    while(it.hasMoreElements()){
		Object o= it.nextElement();
		Set s=(Set)h.get(o);
		// A target set already seen, whether processed or still queued, reuses its state; only a
		// new set is queued.
		CharacterState newi=
		    CharFDAUtils.isDone(oldStates, s);
		if (newi==null)
		    newi=CharFDAUtils.isDone(newStates, s);
		if (newi==null){
		    ds=new CoupleHolder
			(s, new CharacterState());
		    newStates.add(ds);
		    newi=ds.newState;
		}
		newe.addNext(
			     ((String)o).charAt(0), 
			     newi
			     );
	    }
	}
	// IDs follow processing order, so the root gets 0 and each ID equals its array position, as
	// minimize requires.
	CharacterState[] A= new CharacterState[oldStates.size()];

	int i=0;
	ListIterator it= oldStates.listIterator();
	while(it.hasNext()){
	    A[i]=((CoupleHolder)it.next()).newState;
	    A[i].setID(i);
	    i++;
	}
	return A;
    }

    public static void minimize(CharacterState[] A, 
				CharacterState rs,
				CharFDA C){
	minimize(null, A, rs, C);
    }

    public static void minimize(LinkedList minimimalise, 
				CharacterState[] A, 
				CharacterState rs,
				CharFDA C){
    
	int[] partition= new int[A.length];
	ClassDescription[] classes= new ClassDescription[A.length];
	int nbClasses=0;
	Hashtable idFinal= new Hashtable();
	int idNoFinalState=-1;
	int idFinalState=-1;

	// Initial classes: all non-final states form one class, and final states without a return
	// object form another. Final states with a return object get one class per distinct (equals)
	// object. Class numbers follow first occurrence.
	for(int i=0; i<A.length; i++)
	    if (A[i].isFinal()){
		if (A[i].getReturnObject()==null)
		    if (idFinalState>=0)
			partition[i]=idFinalState;
		    else{
			idFinalState=nbClasses++; 
			partition[i]=idFinalState;
		    }
		else{
		    Long id=(Long)
			idFinal.get(A[i].getReturnObject());
		    if (id==null){
			id=new Long(nbClasses++);
			idFinal.put(A[i].getReturnObject(), id);
		    }
		    partition[i]=id.intValue();
		}
	    }
	    else
		if (idNoFinalState>=0)
		    partition[i]=idNoFinalState;
		else {
		    idNoFinalState=nbClasses++; 
		    partition[i]=idNoFinalState;
		}
    
	int[] nextPartition=null;
	while(true){
	    int nextID=nbClasses;
	    nextPartition= new int[A.length];

	    for(int i=0; i<A.length; i++) classes[i]=null;
      
	    // For each state, the first member of its class found sets the class signature: arc chars,
	    // the classes of the arc targets, finality and return object. A later member that differs
	    // goes to a matching new class created this round, or founds one.
	    for(int i=0; i<A.length; i++){
		char[] charTran=A[i].getArcs();
		CharacterState[] stab=A[i].getNexts();
		int[] auxTab=new int[charTran.length];
		for(int j=0; j<charTran.length; j++)
		    auxTab[j]=partition[stab[j].getID()];
		if (classes[partition[i]]==null){
		    classes[partition[i]]=new ClassDescription
			(
			 charTran,
			 auxTab, 
			 partition[i],
			 partition[i],
			 A[i].isFinal(),
			 A[i].getReturnObject()
			 );
		    nextPartition[i]=partition[i];
		}
		else 
		    if (!classes[partition[i]].
			theSame(charTran, auxTab, partition[i])){
			int j=nextID;
			while((classes[j]!=null) && (j<A.length)){
			    if (classes[j].theSame
				(charTran, auxTab, partition[i])){
				nextPartition[i]=classes[j].classID;
				break;
			    }
			    j++;
			}
			if (classes[j]==null){
			    classes[j]=new ClassDescription
				(
				 charTran,
				 auxTab, 
				 nbClasses,
				 partition[i],
				 A[i].isFinal(),
				 A[i].getReturnObject()
				 );
			    nextPartition[i]=nbClasses++;
			}
		    }
		    else nextPartition[i]=partition[i];
	    }
	    // Refinement stops when a round changes no state's class.
	    if (CharFDAUtils.theSamePartition(partition, nextPartition)){
		// Each class gets a run of columns starting at 1, one per arc or one if it has none. Arcs
		// of 2, 0 and 3 give offsets 1, 3 and 4 and a 2x7 table.
		int[] newNodeID= new int[nbClasses];
		int aux=1;
		for(int y=0; y<nbClasses; y++){
		    newNodeID[y]=aux;
		    int s=classes[y].arcs.length;
		    if (s==0) aux++;
		    else aux+=s;
		}
		int[][] arcs=new int[2][aux];
		for(int y=0; y<nbClasses; y++){
		    MatrixConstructor.createStateArcs
			(
			 arcs,
			 newNodeID,
			 newNodeID[classes[y].classID],
			 classes[y],
			 C.getReturnObjects(), minimimalise
			 );
		}
		// The root location is the first column of the root state's class.
		C.setRootState(newNodeID[partition[rs.getID()]]);
		C.setArcs(arcs);
		return;
	    }
	    partition=nextPartition;
	}
    }
}
