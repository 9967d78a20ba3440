package clark.fa;

import clark.tfsa.BuildTFSA;
import clark.tfsa.GrammarException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/** the Finite Deterministic Automaton - represented
 with an array, a root location and an AVLMatrix representing
 the return objects. The matrix allow for a fast
 computation of these objects and encodes the dynamic variables.
 The arc matrix has 2 rows: in the first row the scanned char
 is recorded in the second row is the location of the resulted
 state. By case the arc is recorded at the start whereas the char
 is recorded at the end - these different basis is to be able to
 parse the matrix both ways.
 */

public class CharFDA implements Serializable{

    public static final char ELEMENT_PRESUF='\u0001';
    public static final char TOKEN_CATEGORY_PRESUF='\u0002';
    public static final char TOKEN_VALUE_PRESUF='\u0003';
    public static final char SKIP_KEY_ARC_SYMBOL='\u0004';
    public static final char BORDER_ARC_SYMBOL='\u0005';
    public static final char ANY_ARC_SYMBOL='\u0006';
    public static final char ELEMENT_START_END='\u0007';
    public static final char FIRST_VISIBLE_CHAR='\b';
    public static final char WILDCARD_ANY='%';
    public static final char WILDCARD_QUESTION='@';
    public static final char WILDCARD_PLUS='#';
    public static final char SYMBOL_SKIP_SYMBOL='^';
    public static final char SYMBOL_SKIP_KEY='_';
    public static final char SYMBOL_PREFIX_VARAIBLE='&';

    private int[][] arcsA;        // the arc table
    private AVLMatrix returnObjects= new AVLMatrix(-1, 0, null);    // the return objects
    private int rootState=-1;     // the root state location

    private Hashtable variables;

    public CharFDA(int[][] arcs, AVLMatrix ro, int rS, Hashtable v){
	arcsA=arcs;
	returnObjects=ro;
	rootState=rS;
	variables=v;
    }

    public CharFDA(String str, LinkedList l)
	throws Exception{
	int i=0;
	boolean[] flag= new boolean[1];
	flag[0]=false;
	GrammarTreeNode grammar= new GrammarTreeNode();
	grammar.setUserObject("|");
	for(;i!=l.size();i++){
	    String aux= (String)l.get(i);
	    if (!aux.startsWith("\"")) aux="\""+aux;
	    if (!aux.endsWith("\"") && !aux.endsWith("^\"")) aux+="\"";
	    GrammarTreeNode gram= BuildTFSA.analyseVariableValue(str, aux, flag);
	    BuildTFSA.checkForEmptyVariableValues(str, gram, aux);
	    grammar.add(gram);
	}
	if (i==1) grammar= grammar.getFirstChild();
	StateImpl nfa= new StateImpl();
	ConstructAutomat.constructAutomat(grammar, nfa, CharFDAUtils.initCounter());
	CharacterState[] fda=null;
	CharacterState ro= new CharacterState();
	fda= CharFDAMain.determinize(nfa, ro);
	CharFDAMain.minimize(fda, ro, this);
    }

    public CharFDA(String str, StringEnhancer en)
	throws Exception{

	GrammarTreeNode grammar= AnalyseCharFDA.
	    preprocessSimple(str, en, false);
	StateImpl nfa= new StateImpl();
	ConstructAutomat.constructAutomat
	    (
	     grammar,
	     nfa,
	     CharFDAUtils.initCounter()
	     );
	CharacterState[] fda=null;
	CharacterState ro= new CharacterState();
	fda= CharFDAMain.determinize(nfa, ro);
	CharFDAMain.minimize(fda, ro, this);
    }

    public CharFDA(String str, Object ro, StringEnhancer en, 
		   boolean skip) throws Exception{
	this(str, ro, en, skip, new Hashtable(), new Hashtable());
    }

    public CharFDA(String str, Object ro, StringEnhancer en, 
		   boolean skip, Hashtable constantDefinitions, 
		   Hashtable ranges)
	throws Exception{
	
	GrammarTreeNode grammar= AnalyseCharFDA.
	    preprocessWithAnyArc
	    (
	     PreProcess.ppcs(str),
	     en, true, skip, constantDefinitions
	     );
	StateImpl nfa= new StateImpl();
	ConstructAutomat.constructAutomat
	    (
	     grammar,
	     nfa,
	     CharFDAUtils.initCounter()
	     );
	CharacterState[] fda=null;
	CharacterState root= new CharacterState();
	fda= CharFDAMain.determinize(nfa, ANY_ARC_SYMBOL+"", root);
	CharFDAMain.minimize(fda, root, this);
	setReturnObject(ro);
	setVariables(ranges);
    }

    public CharFDA(String ro, String str, Hashtable tokenizers,
		   Hashtable variableSymbols, StringEnhancer en)
	throws Exception {

	GrammarTreeNode grammar= AnalyseCharFDA.
	    preprocessWithAnyArc
	    (
	     PreProcess.ppcsSimple(str),
	     en, tokenizers, variableSymbols
	     );
	StateImpl nfa= new StateImpl();
	ConstructAutomat.constructAutomat
	    (
	     grammar,
	     nfa,
	     tokenizers, variableSymbols,
	     CharFDAUtils.initCounter()
	     );
	CharacterState[] fda=null;
	CharacterState root= new CharacterState();
	fda= CharFDAMain.determinize(nfa, ANY_ARC_SYMBOL+"", root);
	CharFDAMain.minimize(fda, root, this);
	setReturnObject(ro);
    }

    public CharFDA(Object[] str, Object[] ro, StringEnhancer en, 
		   boolean skip) throws Exception{
	this(str, ro, en, skip, null, null,
	     new Hashtable(), new Hashtable());
    }

    public CharFDA(Object[] str, Object[] ro, StringEnhancer en, 
		   boolean skip, Hashtable constantDefinitions,
		   Hashtable ranges)
	throws Exception{
	this(str, ro, en, skip, null, null, constantDefinitions, ranges);
    }

    public CharFDA(Object[] str, Object[] ro, StringEnhancer en, 
		   boolean skip, Hashtable tokenVar,
		   LinkedList minimizeList,
		   Hashtable constantDefinitions, Hashtable ranges)
	throws Exception{
	DStateImpl nfa= new DStateImpl(0);
	int lastState=1;
	int[] stateId= CharFDAUtils.initCounter();
	stateId[0]=str.length;
	int[] current=CharFDAUtils.initCounter();
	int i=0;
	try{
	    for(;i<str.length;i++){
		StateImpl oneDFA= new StateImpl();
		GrammarTreeNode grammar= AnalyseCharFDA.
		    preprocessWithAnyArc
		    (
		     PreProcess.ppcs((String)str[i]),
		     en, false, skip, constantDefinitions
		     );
		ListIterator it= ConstructAutomat.constructAutomat
		    (
		     grammar,
		     oneDFA,
		     current
		     ).listIterator();
		while(it.hasNext()) ((State)it.next()).setReturnObject(ro[i]);
		current[0]=lastState;
		CharFDAUtils.addFDA(nfa, oneDFA, tokenVar, current, stateId);
		lastState=current[0];
	    }
	}
	catch(Exception exc){
	    throw new GrammarException(exc.getMessage(), i, -1);
	}
	CharacterState[] ch=null;
	CharacterState root=null;
	current[0]=lastState;
	DState[] ds= new DState[current[0]];
	CharFDAUtils.putInArray(nfa, 0, ds);
	ch= new CharacterState[current[0]];
	for(int j=0; j<current[0]; j++)
	    ch[j]= new CharacterState(ds[j].getArcs().length);
	for(int j=0; j<current[0]; j++){
	    ch[j].setFinal(ds[j].isFinal());
	    ch[j].setReturnObject(ds[j].getReturnObject());
	    ch[j].setID(j);
	    Object[] arcs= ds[j].getArcs();
	    for(int k=0; k<arcs.length; k++)
		ch[j].addNext(
			      ((String)arcs[k]).charAt(0),
			      ch[(ds[j].getNext(arcs[k])).getID()]
			      );
	}
	root=ch[nfa.getID()];
	ds=null; nfa=null;
	CharFDAMain.minimize(minimizeList, ch, root, this);
	setVariables(ranges);
    }

    public CharFDA(LinkedList str)
	throws Exception{
	this(str, null, null, new Hashtable());
    }

    public CharFDA(LinkedList str, Hashtable ranks,
		   LinkedList minimalise, Hashtable ranges)
	throws Exception{
	StateImpl start= new StateImpl();
	int[] level= CharFDAUtils.initCounter();
	level[0]=str.size();
	int i=0;
	ListIterator it= str.listIterator();
	while(it.hasNext()){
	    i++;
	    MatrixEx m= new MatrixEx((CharFDA)it.next());
	    State aux= start.reproduce();
	    CharFDAUtils.turnToUndetermined(m, aux, new Hashtable());
	    Object[] arcs=aux.getArcs();
	    for(int j=0; j<arcs.length; j++){
		start.addNext(arcs[j], aux.getNexts(arcs[j])[0]);
	    }
	    if (aux.isFinal()) start.setFinal(true);
	    if (aux.getReturnObject()!=null)
		if (start.getReturnObject()!=null)
		    if (start.getReturnObject().
			equals(aux.getReturnObject())) 
			start.setReturnObject(aux.getReturnObject());
		    else {
			if (ranks==null) 
			    throw new Exception
				("Ambiguous Categories: "+
				 start.getReturnObject()+
				 " and "+aux.getReturnObject());
			else{
			    LinkedList rank0=(LinkedList)
				ranks.get(start.getReturnObject());
			    LinkedList rank1=(LinkedList)
				ranks.get(aux.getReturnObject());
			    if (rank1==null){
				LinkedList auxl= new LinkedList();
				if (rank0!=null) {
				    for(int l=0; l<rank0.size(); l++)
					if (rank0.get(l)!=aux.getReturnObject())
					    auxl.add(rank0.get(l));
				}
				else
				    auxl.add(start.getReturnObject());
				auxl.add(aux.getReturnObject());
				Integer catg= 
				    new Integer(level[0]);
				ranks.put(catg, auxl);
				start.setReturnObject(catg);
				level[0]++;
			    }
			    else
				if (rank0==null){
				    if (rank1.indexOf(start.getReturnObject())
					==-1)
					rank1.add(start.getReturnObject());
				}
				else
				    for(int l=0; l<rank0.size(); l++){
					Object yy= rank0.get(l);
					if (rank1.indexOf(yy)==-1) 
					    rank1.add(yy);
				    }
			}
		    }
	    else start.setReturnObject(aux.getReturnObject());
	}
	level[0]=str.size();
	CharacterState[] ch=null;
	CharacterState root=null;
	root= new CharacterState();
	ch= CharFDAMain.determinize(
			start, 
			ANY_ARC_SYMBOL+"", 
			ranks,
			level,
			root
			);
	CharFDAMain.minimize(minimalise, ch, root, this);
	setVariables(ranges);
    }

    public int getRootState(){
	return rootState;
    }

    public int[][] getArcs(){
	return arcsA;
    }

    public AVLMatrix getReturnObjects(){
	return returnObjects;
    }

    public Hashtable getVariables(){
	return variables;
    }

    public void setVariables(Hashtable v){
	variables=v;
    }

    public void setArcs(int[][] arcs){
	arcsA=arcs;
    }

    public void setRootState(int r){
	rootState=r;
    }

    private void setReturnObject(Object o){
	MatrixConstructor.setReturnObjectAux(returnObjects, o);
    }

}
