package clark.dtd;

import clark.fa.MatrixEx;
import clark.fa.StringEnhancer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class implements the interface DTD on top of the elements,
 * entities and PIs read by DTDIO, making that information easier
 * to query.
 */
public class DTDImpl implements DTD, Serializable {
  LinkedList elements;
  private Hashtable entities;
  int longestEntityLength= 4;
  public Hashtable pi;
  String docType;
  static int totaln= 0, totala= 0;
  public static final StringEnhancer se= new DTDStringEnhancer();
  
  /*collect every arc sequence reachable from the given MatrixEx, stopping
  each path at an epsilon ('\u0001') arc, which contributes an empty string.
  */
  private LinkedList getArcsAux(MatrixEx ex){
    char[] list=ex.getArcs();
    LinkedList arcs=new LinkedList();
    for(int i=0;i<list.length;i++){
      if(list[i]!='\u0001'){
        MatrixEx base=ex.reproduce();
        base.setState(ex.getNext(list[i]));
        LinkedList newArcs=getArcsAux(base);
        ListIterator iterator=newArcs.listIterator();
        while(iterator.hasNext()){
          String newa=(String)iterator.next();
          arcs.add(""+list[i]+newa);
        }
      }
      else
        arcs.add("");   //the epsilon arc ends the path
    }
    return arcs;
  }
  
  /*get the possible arcs from a given MatrixEx: first follow its epsilon
  move, then collect the arc sequences reachable from there.
  */
  private LinkedList getArcs(MatrixEx ex){
      //1. get to the epsilon
    int eindex=ex.getNext('\u0001');
    if (eindex==-1) return new LinkedList();
                        //no epsilon move: return NO arcs.
      //2. collect the arcs from that state
    MatrixEx base=ex.reproduce();
    base.setState(eindex);
    return getArcsAux(base);
  }
  
  /*given a list of arcs, move a new matrix for de with all of them.
    Return the matrix in state -1 if it can not move with one of those arcs,
    otherwise the matrix in the state reached after moving with the arcs
    (or as soon as it accepts #ANY).
   */
  private MatrixEx moveWith(LinkedList arcs, DTDElement de){
    MatrixEx base=new MatrixEx(de.getFDA());
    //base is built on the base of the rules.
    ListIterator arc=arcs.listIterator();
    while(arc.hasNext()){
      String a=(String)arc.next();
      if(base.canMove("#ANY",'\u0001')!=-1) return base;
      if(base.canMove(a,'\u0001')!=-1){
        base.setState(base.canMove(a,'\u0001'));
      }
      else{
        base.setState(-1);
        break;
      }
    }
    return base;
  }
  
  public LinkedList getElements(){ return elements; }
  
  public int getTagsCount(){ return elements.size(); }
  
  private String checkListFromState(ListIterator L2, MatrixEx base, DTDElement de){
    while(L2.hasNext()){
      String a=(String)L2.next();
      if(base.canMove("#ANY",'\u0001')!=-1) return "";
          //n + a = n
      if(base.canMove(a,'\u0001')!=-1){
        base.setState(base.canMove(a,'\u0001'));
      }
      else{
        return "Can't move with "+a+". Must be one of"+getArcs(base).toString()+".";
      }
    }
    if(!base.isFinal())
      return "Content not finished!";
    return "";
  }

  /**
   * Check if the given LinkedList given follows the declaration
   * of DTDElement declared with name type.
   */
  private String checkList(String type, ListIterator L2){
    if(type.compareTo("#PCDATA")==0){
      if(L2.hasNext()) return "#PCDATA has children?!";
      else return "";
    }
    MatrixEx base=null;
    ListIterator i=elements.listIterator();
    DTDElement de=null;
    while(i.hasNext()){
      de=(DTDElement)i.next();
      if(de.getType().compareTo(type)==0){
        base=new MatrixEx(de.getFDA());
        break;
      }
    }
    if(base==null){
      return "Element \""+type+"\" not found!";
    }
    while(L2.hasNext()){
      String a=(String)L2.next();
      if(base.canMove("#ANY",'\u0001')!=-1) return "";
      if(base.canMove(a,'\u0001')!=-1){
        base.setState(base.canMove(a,'\u0001'));
      }
      else{
        return "Can't move with "+a+". Must be one of"+getArcs(base).toString()+".";
      }
    }
    if(!base.isFinal())
      return "Content not finished checking type "+type+"!";
    return "";
  }
  
  /**
   * returns the first DTDElement with name nameElement, null
   * if no element with that name can be found.
   */
  public DTDElement getElement(String nameElement){
    ListIterator i=elements.listIterator();
    DTDElement de=null;
    while(i.hasNext()){
      de=(DTDElement)i.next();
      if(de.getType().compareTo(nameElement)==0){
        return de;
      }
    }
    return null;
  }
    
  public void setDOCTYPE(String dt){ docType= dt; }
  
  LinkedList convert(ListIterator i){
    LinkedList l2=new LinkedList();
    while(i.hasNext()) l2.add(i.next());
    return l2;
  }
  
  String list2string(ListIterator i){
    String s="(";
    while(i.hasNext()) s= s+" "+ (String)i.next();
    return s.trim()+")";
  }
  
  /**
   * Check if the given list of elements follows the rules of the
   * DTDElement with name nameElement. Exceptional is the case nameElement
   * equals #PCDATA, which is a leaf.
   * @return the elements from the first one that could not be matched on,
   *    or an exhausted iterator if all matched.
   * @throw Exception if some error is found.
   */
  public ListIterator checkValidity(String nameElement, ListIterator list) throws Exception{
      if(nameElement.compareTo("#PCDATA")==0){ 
          return list;
      }
      DTDElement de=getElement(nameElement);
      if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
      if(de.getRegularExpression().equals("EMPTY") && list.hasNext()) throw new Exception("Element \""+nameElement+"\" must be EMPTY!");
      MatrixEx base=new MatrixEx(de.getFDA());
      int nextState=-1;
      while(list.hasNext()){
        String a=(String)list.next();
        if(base.canMove("#ANY",'\u0001')!=-1) return (new LinkedList()).listIterator();
        nextState=base.canMove(a,'\u0001');
        if(nextState!=-1){
            base.setState(nextState);
        }
        else{
          LinkedList discarded=new LinkedList();
          discarded.add(a);
          while(list.hasNext()){
            discarded.add(list.next());
          }
          return discarded.listIterator();
        }
      }
      if(!base.isFinal())
        throw new Exception("Content not finished checking type "+nameElement+"!");
      return list;
  }

  /**
   * Tests taking a choice (arc) from one state of dtd
   * to another.
   */
  public ListIterator choice(String nameElement, ListIterator L2)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element "+nameElement+" not found!");
    MatrixEx nand=new MatrixEx(de.getFDA());
    if(nand.canMove("#ANY",'\u0001')!=-1) return getAllTags();
    nand=moveWith(convert(L2),de);
    if(nand.getState()==-1) throw new Exception("Invalid path!");
    return getArcs(nand).listIterator();
  }
  
  /**
   * Check that the list of attributes follows the declaration of
   * the DTDElement with name nameElement.
   *    @return the pairs {name, default value} of the attributes with default
   *    values that were not specified in the given list.
   *    @throw Exception if an attribute value is wrong or a #REQUIRED attribute is missing.
   */
  public ListIterator checkAttributes(String nameElement, ListIterator i) throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element "+nameElement+" not found!");
    LinkedList required=de.getRequiredAttributes();
    LinkedList _default=de.getDefaultAttributes();
    while(i.hasNext()){
      String []pair=(String [])i.next();
      required.remove(pair[0]);
          //remove this attribute from the list because it is already 
          //specified by user.
      _default.remove(pair[0]);
      String error=de.checkAttribute(pair[0],pair[1]);
          //the attribute value went wrong.
      if(error!=null) throw new Exception(error);
    }
    if(required.size()>0) throw new Exception("#REQUIRED attributes missing! "+list2string(required.listIterator()));
    ListIterator defaultList=_default.listIterator();
    LinkedList pairList=new LinkedList();
    while(defaultList.hasNext()){
      String [] pairHelper=new String[2];
      pairHelper[0]=(String)defaultList.next();
      pairHelper[1]=de.getDefaultValue(pairHelper[0]);
      pairList.add(pairHelper);
    }
    return pairList.listIterator();
  }
  
  /**
   @return the required attributes of this DTDElement. May be an 
    empty LinkedList if there are no required attributes.
   */
  public LinkedList getRequiredAttributes(String nameElement){
    DTDElement de=getElement(nameElement);
    if(de==null) return new LinkedList();
    return de.getRequiredAttributes();
  }

   /**
   @return true if exists an attribute named attributeName defined
    for the DTDElement nameElement, false otherwise.
   */
  public boolean isAttributeDefined(String nameElement, String attributeName){
    DTDElement de=getElement(nameElement);
    if(de==null) return false;
    return de.existAttribute(attributeName)!=null;
  }
  
      //this is a special recursion used to answer getPossiblePaths(de,L1,L2).
  private boolean recConcat(DTDElement de, MatrixEx hypotheticNand, LinkedList visited, LinkedList list, LinkedList L2){
        //check if L2 is possible from this position.
    String err=checkListFromState(L2.listIterator(), hypotheticNand.reproduce(), de);
    if(err.length()==0){
      list.add("");
      return true;
    }
        //use recursion: expand paths
        visited.add( new Integer(hypotheticNand.getState()) );
        ListIterator i=getArcs(hypotheticNand).listIterator();
        boolean morePaths=false;
        while(i.hasNext()){
            String arc=(String)i.next();
            int arcState=hypotheticNand.canMove(arc,'\u0001');
            MatrixEx nextNand=hypotheticNand.reproduce();
            nextNand.setState(arcState);
            if(!visited.contains(new Integer(nextNand.getState()))){
                LinkedList sublist=new LinkedList();
                if(recConcat(de,nextNand,visited,sublist,L2)){
                    ListIterator is=sublist.listIterator();
                    while(is.hasNext()){
                        String newa=(String)is.next();
                        list.add(arc+" "+newa);
                    }
                    morePaths=true;
                }
            }
        }
        visited.remove(new Integer(hypotheticNand.getState()));
        return morePaths;
    }
  
  /**
   * returns a list of all the different paths from L1 to L2
   * @throw Exception if an error happens that makes impossible
    to find a solution
   */
  public ListIterator getPossiblePaths(String nameElement, ListIterator L1, ListIterator L2)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    LinkedList list=new LinkedList();
        //the analysis can only continue if the FDA is not ANY
    if((new MatrixEx(de.getFDA()).canMove("#ANY", '\u0001')!=-1)){
      list.add("");
      return list.listIterator();
    }
    MatrixEx nand=moveWith(convert(L1),de);
    if(nand.getState()==-1) throw new Exception("Left path not possible!");
    boolean success=recConcat(de,nand,new LinkedList(),list,convert(L2));
    if(success)
        return list.listIterator();
    else
        return (new LinkedList()).listIterator();
  }

  /**
   * Returns the arcs possible after L1 from which L2 can still be followed.
   */
  public ListIterator getValidElements(String ReName, ListIterator L1, ListIterator L2)throws Exception{
    DTDElement de=getElement(ReName);
    if(de==null) throw new Exception("Element \""+ReName+"\" not found!");
    MatrixEx nand=new MatrixEx(de.getFDA());
        //the analysis can only continue if the FDA is not ANY
    if(nand.canMove("#ANY", '\u0001')!=-1) return getAllTags();
    LinkedList newElements=new LinkedList();
    nand=moveWith(convert(L1),de);
    if(nand.getState()==-1) throw new Exception("Left path not possible!");
    LinkedList possibleArcs=getArcs(nand);
    LinkedList finalList=new LinkedList();
    LinkedList currentL2=convert(L2);

    ListIterator i=possibleArcs.listIterator();
    while(i.hasNext()){
      String currentArc=(String)i.next();
      int arcState=nand.canMove(currentArc,'\u0001');
      MatrixEx nextMatrix=nand.reproduce();
      nextMatrix.setState(arcState);
      String ret=checkListFromState(currentL2.listIterator(),nextMatrix,de);
      if(ret.length()==0){
	finalList.add(currentArc);
      }
    }
    return finalList.listIterator();
      
  }
    
    /**
     * Given a state FDA for the regular expression related to DTDElement nameElement
     * and for ListIterator L1, returns the list of possible arcs from here, as
     * a subset of getAllTags.
     */
    public ListIterator getPossibleElements(String ReName, ListIterator L1, ListIterator L2)throws Exception{
      DTDElement de=getElement(ReName);
      if(de==null) throw new Exception("Element \""+ReName+"\" not found!");
      MatrixEx nand=new MatrixEx(de.getFDA());
        //the analysis can only continue if the FDA is not ANY
      if(nand.canMove("#ANY", '\u0001')!=-1) return getAllTags();
      LinkedList newElements=new LinkedList();
      nand=moveWith(convert(L1),de);
      if(nand.getState()==-1) throw new Exception("Left path not possible!");
      LinkedList possibleArcs=getArcs(nand);
      LinkedList currentL2=convert(L2);
      LinkedList finalList=new LinkedList();
      ListIterator i=possibleArcs.listIterator();
      while(i.hasNext()){
	finalList.add((String)i.next());
      }
      return finalList.listIterator();
    }

    /**
     * Looks for the ways to stick L1 and L2 together as the content of eName.
     *
     *   @param eName is the name of an DTD element where the search is desired.
     *     It must exist or an exception is thrown.
     *   @param L1 is a ListIterator that represents the preceding elements.
     *   @param L2 is a ListIterator that represents the following elements.
     *   @return The list of int pairs {k, m} such that dropping the last k elements
     *     of L1 and the first m elements of L2 gives a valid content for eName.
     *     If eName accepts #ANY, only {0, 0} is returned. The result may be empty
     *     but is not null.
     */
    public  ListIterator stick(String eName, ListIterator L1, ListIterator L2)throws Exception{
        if(getElement(eName)==null) throw new Exception("Element \""+eName+"\" not found!");
        int [] n=new int[2];
        n[0]=0; n[1]=0;
        //ANY content accepts everything.
        if(new MatrixEx(getElement(eName).getFDA()).canMove("#ANY", '\u0001')!=-1){
            LinkedList all=new LinkedList();
            all.add(n);
            return all.listIterator();
        }
        //conversion
        LinkedList l1=convert(L1);
        LinkedList l2=convert(L2);
        LinkedList monotonicResult=new LinkedList();
        int minList1=2147483647, minList2=2147483647;
        while(n[0]+n[1]<=l1.size()+l2.size()){
            if(n[0]==-1) { n[0]=n[1]; n[1]=0; }
            else if(n[0]>=minList1 && n[1]>=minList2){n[0]--; n[1]++;}
            else{
                LinkedList sticked=new LinkedList();
			//first from left
                ListIterator l1i=l1.listIterator();
                int j=l1.size()-n[0];
                while(j>0){
                    sticked.add(l1i.next());  j--;
                }
			//now from right
                int r=1;
                l1i=l2.listIterator();
                while(l1i.hasNext()){
                    if(r>n[1])
                        sticked.add(l1i.next());
                    else
                        l1i.next();
                    r++;
                }
			//result
                if(checkList(eName,sticked.listIterator()).compareTo("")==0){
                        //non-minimal solutions are trimmed off
                    monotonicResult.add(n);
                    if(n[0]<minList1) minList1=n[0];
                    if(n[1]<minList2) minList2=n[1];
                        //the stored pair must not be changed by the next steps
                    int a=n[0],b=n[1];
                    n=new int[2];
                    n[0]=a;
                    n[1]=b;
                }
                n[0]--; n[1]++;
            }
        }
        return monotonicResult.listIterator();
    }

    public ListIterator getPossibleValidParents(ListIterator x){
      LinkedList elem=new LinkedList();
      LinkedList possible=new LinkedList();
      while(x.hasNext()){
        elem.add(x.next());
      }
      ListIterator i=elements.listIterator();
      while(i.hasNext()){
        ListIterator supposed=null;
        boolean notValid=false;
        DTDElement de=(DTDElement)i.next();
        try{
          supposed=checkValidity(de.getType(),elem.listIterator());
        }catch(Exception newE){
          notValid=true;
        }
        if(!notValid){
          //exception didn't happen.
          if(!supposed.hasNext()) {
            possible.add(de.getType());
          }
        }
      }
      return possible.listIterator();
    }
    
    public LinkedList getPossibleParents(LinkedList x){
      ListIterator i=getAllTags();
      LinkedList possible=new LinkedList();
      while(i.hasNext()){
        String next=(String)i.next();
        LinkedList supposed=new LinkedList();
        try{
          getPParent(getRegularExpression(next),supposed);
        }
        catch(Exception ex){
        }
        boolean valid=true;
        for(int j=0;j<x.size() && valid==true;j++){
          if(supposed.indexOf(x.get(j))==-1) valid=false;
        }
        if(valid)
          possible.add(next);
      }
      return possible;
    }
    
    private void getPParent(String re, LinkedList supposed){
      if(re.length()==0) return;
      int depth=0;
      int divideIndex=-1, i=0;
      for(i=0;i<re.length();i++){
        if(re.charAt(i)=='"' || re.charAt(i)=='\''){
          char quoteC=re.charAt(i);
          i++;
          while(i<re.length() && re.charAt(i)!=quoteC) i++;
        }
        else{
          if(depth==0 && re.charAt(i)=='|') break;
          if(depth==0 && re.charAt(i)==',') divideIndex=i;
          if(re.charAt(i)==')') depth--;
          if(re.charAt(i)=='(') depth++;
        }
      }
      if(i==re.length() && divideIndex>=0) i=divideIndex;
      if(i<re.length()){
        //proceed by first &left
        getPParent(re.substring(0,i),supposed);
        getPParent(re.substring(i+1),supposed);
        return;
      }
      if(i==re.length() && (re.charAt(i-1)!=')' && re.charAt(i-1)!='+' && re.charAt(i-1)!='*' && re.charAt(i-1)!='?')){
        //proceed by testing for the element
        supposed.add(re);
      }
      else if(re.charAt(i-1)==')'){
        getPParent(re.substring(1,i-1),supposed);
      }
      else{
        getPParent(re.substring(0,i-1),supposed);
      }
    }

    public boolean isEmpty(String nameElem)throws Exception{
      DTDElement de=getElement(nameElem);
      if(de==null) throw new Exception("Element \""+nameElem+"\" not found!");
      return de.getRegularExpression().equals("EMPTY");
    }
  
  /**
   * @return a ListIterator with the possible arcs of this DTD;
   * that is, a list of the same size as elements, and where each
   * element is the corresponding type.
   */
  public ListIterator getAllTags(){
    LinkedList L2=new LinkedList();
    ListIterator i=elements.listIterator();
    while(i.hasNext()) L2.add(((DTDElement)i.next()).getType());
    return L2.listIterator();
  }
  
  /**
   * @return a LinkedList with the possible arcs of this DTD;
   * that is, a list of the same size as elements, and where each
   * element is the corresponding type.
   */
  public LinkedList getAllTagsLL(){
    LinkedList L2=new LinkedList();
    ListIterator i=elements.listIterator();
    while(i.hasNext()) L2.add(((DTDElement)i.next()).getType());
    return L2;
  }

  /**
   * @return a ListIterator with the possible arcs of this DTD;
   * that is, a list of the same size as elements, and where each
   * element is the corresponding type.
   * This function makes the iteration slower and it is only
   * intended for special cases where alhabetically sorted
   * information is needed.
   */
  public ListIterator getAllTagsSorted(){
    LinkedList L2=new LinkedList();
    ListIterator i=elements.listIterator();
    while(i.hasNext()) insertElementInList(L2, ((DTDElement)i.next()).getType());
    return L2.listIterator();
  }
  
  /**
   * Add a String element (following the alphabetic order,
   * ignoring case) in a LinkedList.
   */
  public static void insertElementInList(LinkedList L, String element){
    int i=-1;
    ListIterator m=L.listIterator();
    while(m.hasNext()){
      i++;
      if(element.compareToIgnoreCase((String)m.next())<0){
        L.add(i,element);
        return;
      }
    }
    L.add(element);
  }
  
  
  /**
   * @return a ListIterator with the possible arcs of this DTD;
   * that is, a list of the same size as elements, and where each
   * element is the corresponding type. The elements with type EMPTY
   * in their content-specs are not included in the result.
   */
  public ListIterator getAllNonEmptyTags(){
    LinkedList L2=new LinkedList();
    ListIterator i=elements.listIterator();
    while(i.hasNext()) {
      DTDElement de=(DTDElement)i.next();
      if(de.getRegularExpression().equals("EMPTY")) continue;
      L2.add(de.getType());
    }
    return L2.listIterator();
  }
  
  /**
   *  if the DTDElement is not found, throw exception.
   *  @return the regular expression of in the form of text
   *  of DTDElement nameElement.
   */
  public String getRegularExpression(String nameElement)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    return de.getRegularExpression();
  }
  
  /**
   * @return the declared DOCTYPE for this DTD in the form of a 
		String.
   */
  public String getDOCTYPE(){ return docType; }
  
  /**
   * If the DTDElement is not found, throw exception.
   * @return an array of strings with the names of the declared attributes of some element.
   */
  public String[] getAttributes(String nameElement)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    Attribute[] list=de.getAllAttributes();
    if(list==null) return null;
    String names[]=new String[list.length];
    for(int i=0;i<list.length;i++){
      names[i]=list[i].getName();
    }
    return names;
  }

  /**
   * If the DTDElement is not found, throw exception.
   * The result will be sorted as per the orden asociated by compareToIgnoreCase.
   * @return an array of strings with the names of the declared attributes of some element.
   */
  public String[] getAttributesSorted(String nameElement)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    Attribute[] list=de.getAllAttributes();
    if(list==null) return null;
    LinkedList tmp=new LinkedList();
    for(int i=0;i<list.length;i++){
      insertElementInList(tmp, list[i].getName());
    }
    String names[]=new String[list.length];
    int c=0;
    ListIterator in=tmp.listIterator();
    while(in.hasNext()){
      names[c++]=(String)in.next();
    }
    
    return names;
  }
  
  /**
   * Throw exception if the element is unknwon or has no such attribute.
   * @return the type of the attribute nameAttribute of the 
   * DTDElement nameElement. See the codes of Attribute to compare
   * with the result.
   */
  public short getAttributeType(String nameElement, String nameAttribute)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    Attribute a=de.existAttribute(nameAttribute);
    if(a==null) throw new Exception("Element \""+nameElement+"\" has no attribute named \""+nameAttribute+"\"!");
    return a.getType();
  }
  
  public String getAttributeTypeText(String nameElement, String nameAttribute){
    return getElement(nameElement).existAttribute(nameAttribute).getTypeText();
  }
  
  public String getAttributeDomain(String nameElement, String nameAttribute){
    return getElement(nameElement).existAttribute(nameAttribute).getDomain();
  }

  /**
   * Throw exception if the element is unknwon or has no such attribute.
   * @return the default value of the attribute nameAttribute of the 
   * DTDElement nameElement.
   */
  public String getAttributeDefault(String nameElement, String nameAttribute)throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    Attribute a=de.existAttribute(nameAttribute);
    if(a==null) throw new Exception("Element \""+nameElement+"\" has no attribute named \""+nameAttribute+"\"!");
    return a.getDefault();
  }
  
  /**
   @return true is the DTDElement with nameElement is already declared.
    returns false otherwise.
   */
  public boolean isElementDeclared(String nameElement){
    return getElement(nameElement)!=null;
  }
  
  /**
   * Returns the result of checking S as value for attribute nameAttribute of
   * DTDElement nameElement.
   *  @throw Exception if the element was not found or the attribute does not
   *    exist.
   */
  public String isValidValueForAttribute(String nameElement, String nameAttribute, String S) throws Exception{
    DTDElement de=getElement(nameElement);
    if(de==null) throw new Exception("Element \""+nameElement+"\" not found!");
    Attribute a=de.existAttribute(nameAttribute);
    if(a==null) throw new Exception("Element \""+nameElement+"\" has no attribute named \""+nameAttribute+"\"!");
    return a.check(S);
  }
    
  /**
   * Get list of names of all entities.
   * The list content is a String object, the name.
   */
  public Enumeration getEntities(){ return entities.keys(); }
  
  /**
   * Return true if the given entity name was declared in DTD.
   * The entity name should be without the "prefix & and suffix ;".
   */
  public boolean isEntityDeclared(String name){ return entities.containsKey(name); }
  
  /**
   * Return the value (replacement string) for the given entity,
   * without expansion of the value.
   * The entity name should be without the "prefix & and suffix ;".
   * If the entity is not defined returns null.
   */
  public String getReplacementText(String name){ return (String)entities.get(name); }
  
  /**
   * Replace all entities included on the given string with the 
   * corresponding value. If any entity is not defined then 
   * this function will not change it.
   */
  public String expandEntities(String value){
    StringBuffer result= new StringBuffer("");
    int i, k;
    char c;
    String entName, rpValue;
    
    for (i= 0; i < value.length(); ++i) {
      c= value.charAt(i);
      if (c != '&') result.append(c);
      else {
        k= i+1;
        while (k < value.length() && value.charAt(k) != ';') ++k;
        if (k >= value.length()) result.append(value.substring(i));
        else {
          entName= value.substring(i+1,k);
          rpValue= getReplacementText(entName);
          if (rpValue == null) {
            result.append("&"+ entName+ ";");
          }
          else result.append(rpValue);
        }
        i= k;
      }
    }
    return result.toString();
  }
  
  public int getEntitiesMaxLength(){ return longestEntityLength; }
  
  public void updateEntitiesMaxLength(int value){
    if (value > longestEntityLength) longestEntityLength= value;
  }
  
  /**
   * @return an enumeration object containing all the PI names
   *  defined for this DTD
   */
  public Enumeration getPINames(){ return pi.keys(); }
  
  /**
   * @return the linked list of PI values associated with PIElement,
   * or an empty list if there are none.
   */
  public LinkedList getPIValues(String PIElement){
    LinkedList l=(LinkedList)pi.get(PIElement);
    if(l==null) return new LinkedList();
    return l;
  }
  
  public DTDImpl(String sourceFileT, short sourceType) throws Exception{
    DTDIO.init();
    DTDIO.readDataWithoutDoctype(sourceFileT, sourceType);
      //initialize the local pointer a the returned array of elements
    elements=DTDIO.elements;
    docType= DTDIO.docType;
    entities= DTDIO.entities;
    pi= DTDIO.PIs;
  }
  
  public DTDImpl(String sourceFileT) throws Exception{
    DTDIO.init();
    DTDIO.parseDTD(new StringBuffer(sourceFileT));
      //initialize the local pointer a the returned array of elements
    elements=DTDIO.elements;
    docType= DTDIO.docType;
    entities= DTDIO.entities;
    pi= DTDIO.PIs;
  }
  
  public DTDImpl(){
    DTDIO.init();
        //initialize the local pointer a the returned array of elements
    elements= DTDIO.elements;
    docType= DTDIO.docType;
    entities= DTDIO.entities;
    pi= DTDIO.PIs;
  }
  
  /**
   * Transform a ListIterator contained elements
   * into an array of strings (of the same length).
   */
  public String[] list2array(ListIterator li){
    LinkedList l= convert(li);
    String []array=new String[l.size()];
    for(int i=0;i<l.size();i++){
      array[i]=(String)l.get(i);
    }
    return array;
  }
  
  /**
   * Shows the information of this DTD in a dialog box.
   *
   * @return the result of the dialog.
   */
  public String showInfoDialog(String title, String docType) {
    return (new DTDInfoDialog(this, title, docType)).showDialog();
  }
}
