package clark.constraints;

import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class is used to ease the
 * manipulation of the data used during the
 * constraint enforcing operations.
 */
public class ConstraintDataUtils
{
  /**
   * Method that filters given list of partial 
   * tokenized data according to templates represented
   * by the given CharFDA.
   * The filtering procedure is the following: every
   * Toke represents input for the CharFDA: the main value of the
   * Toke is used; if it is not accepted the category of the Toke
   * is used. If the char FDA doesn't accept any of these - the Toke is 
   * considered rejected and is removed from the list. 
   * Items that are not Toke's are left untouched.
   * @param list LinkedList - the list of extracted Toke's;
   * the method uses and modifies the list;
   * @param fda CharFDA
   */
  public static void filterWithTemplates(LinkedList list, CharFDA fda)
  {
    if (fda == null) return;
    MatrixEx ex = new MatrixEx(fda); 
    int state = -1;
    int freeState = -1;
    for ( int i = 0; i < list.size(); i++)
    {
      if (list.get(i) instanceof Toke)
      {
        Toke t = (Toke) list.get(i);
        state = ex.canMove(t.getValue(), '\u0003', '\u0006');
        if (state == -1) state = ex.canMove(t.getCat(), '\u0002', '\u0006');
        freeState = ex.getState();
        ex.setState(state);
        if (state==-1 ||!ex.isFinal())
        {
          //just remove this value it is not accepted
          list.remove(i);
          i--;
        }
        ex.setState(freeState);
      } 
    }
  }
  
  /**
   * Performs a tokenizing or filtering of the list of supplied nodes.
   * If necessary a tokenizing procedure (refers to attribute tokenizer or 
   * to a DTD tokenizer) - the elements on the list may be anything - elements, 
   * attributes, texts or values. If filtering is required (the filter name 
   * is supplied) then only Toke objects are filtered. Filtering is applied after
   * tokenizing.
   * @param toke_list LinkedList
   * @param dtdName String
   * @return LinkedList
   * @param cons ValueConstraint
   */
  public static LinkedList tokenizeNodes(LinkedList toke_list,
  String dtdName, ValueConstraint cons)
  {
    return tokenizeNodes(toke_list, dtdName, cons, true);
  }
  
  /**
   * this method is intended to ease the
   * exploitering of the programming logic -
   * works ready with attributes and documents
   * both.
   *
   * @param toke_list LinkedList
   * @param dtdName String
   * @param any boolean if false - the filtering will be omited
   * @return LinkedList
   * @param cons ValueConstraint
   */
  public static LinkedList tokenizeNodes(LinkedList toke_list,
  String dtdName, ValueConstraint cons, boolean any)
  {
    LinkedList rez = new LinkedList();
    boolean append2rez = (cons.getConstraintType() != 4);
    //if the flag is false do not append other nodes to rez
    String tokenizer = cons.getTokenizer();
    boolean unknown_tokenizer = (tokenizer != null) && 
        (tokenizer.length() == 0);  
    Tokenizer tokenizer_obj = (tokenizer==null) || unknown_tokenizer? null :
    					ClarkEditor.MEMORY.getTokenizer(tokenizer);
    //decide how to TOKENIZE given data
    //get the iterator
    ListIterator iter = toke_list.listIterator();
    //for every element
    while (iter.hasNext())
    {
      Object o = iter.next();
      //if the element is Node - it is XML element
      if (o instanceof Node)
      {
        Node n = (Node) o;
        switch (n.getNodeType())
	{
          case Node.ATTRIBUTE_NODE: 
          {
            if(tokenizer_obj!=null) //if tokenizer is supplied use it
              rez.addAll(tokenizer_obj.tokenize( ((Attr)n).getValue()));
            else
              //else use the attrib object (if data is attrib we know the owning node 
              //so we use DTD-pair tokenizer)
              if (unknown_tokenizer) 	
                rez.addAll( ClarkEditor.MEMORY.getDTDTokenizerForElement(dtdName,
            			n.getParentNode().getNodeName()).tokenize(((Attr)n).getValue()));
              //if no tokenizer name was supplied - use none - just WRAP the data
              else rez.add(new Toke(Toke.UNKNOWN, ((Attr)n).getValue()));
            break;
          }
  
          case Node.CDATA_SECTION_NODE:
          case Node.TEXT_NODE:
          case Node.COMMENT_NODE:
          {
            if(tokenizer_obj!=null) //see above
              rez.addAll(tokenizer_obj.tokenize( ((CharacterData)n).getData()) );
            else
              if (unknown_tokenizer) 	
                rez.addAll( ClarkEditor.MEMORY.getDTDTokenizerForElement(dtdName,
                  	n.getParentNode().getNodeName()).tokenize(((CharacterData)n).getData()));
                  //if no tokenizer name was supplied - use none - just WRAP the data	
              else rez.add(new Toke(Toke.UNKNOWN, ((CharacterData)n).getData()));
            break;
          }
		
          default: //adopt any other child nodes
            if (append2rez) rez.add(n);
	}//of switch
      } //of if the data is Node
      //otherwise data is Toke (pair string-category)
      else
        if (tokenizer_obj!=null) //if tokenizer is specified use it, otherwise forget it simply wrap the data in item
          rez.addAll(tokenizer_obj.tokenize(o.toString()));
        else
          rez.add(new Toke(Toke.UNKNOWN, o.toString()));
    }
  
    //if filtering of data is required apply the specified filter to the tokenized list
    if (any)
    {
      String filter_name = cons.getFilter();
      if (filter_name !=null && filter_name.length() > 0)
      {
        ClarkFilter filter = ClarkEditor.MEMORY.getFilter(filter_name);     
        if (filter!=null)
        {
          for(int i = 0; i < rez.size(); i++)
            if (rez.get(i) instanceof Toke)
              if( filter.filterToken(((Toke)rez.get(i)).getCat()) )
                {
                  rez.remove(i);
                  i--;
                }
        }  
      }
    }
  
    return rez;
  }
  
}
