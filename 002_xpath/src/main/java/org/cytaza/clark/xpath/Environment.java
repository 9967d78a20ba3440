/*
 * Keeps one static list of named variable bindings for the whole program. setVariable registers a
 * name with its expression node, evalVariable computes and caches the value against a context
 * node, and getVariable returns that cached value. Lookups scan the list by exact name, and a name
 * can be bound only once until clear() empties the list.
 */
package org.cytaza.clark.xpath;

import java.util.LinkedList;
import java.util.ListIterator;

import org.w3c.dom.Node;

public class Environment 
{
     static LinkedList variables=new LinkedList();

     static public void clear()
     {
    	 variables.clear();
     }
     static public AtomicObject getVariable(String varName) throws ParseException
     {
      Entry en= findEntry(varName);
      if (en==null) throw new ParseException("Undefined variable : "+varName);
      return en.value; 
     }
     static private Entry  findEntry(String varName)
     {
       ListIterator it=variables.listIterator();
       Entry en;
       while (it.hasNext())
       {
    	 en=(Entry) it.next();  
    	 if (en.name.equals(varName)) return (en);
       }
       return null;
     }
     
     static public  void setVariable(String varName,GeneralNode ref)
     {
    	if (findEntry(varName)!=null) 
    		throw new ParseException("Duplicate variable definition: "+varName);
    	Entry en=new Entry(varName,ref);
    	variables.add(en);
     }
     
     static public void evalVariable(String varName, Node node)
     {
       Entry en= findEntry(varName);
       if (en==null)  throw new ParseException("Undefined variable : "+varName);
       // The value is computed only once; later calls reuse the cache even with a different node,
       // and atomic entries arrive already filled by Entry.
       if (en.value ==null) 
       { en.value=org.cytaza.clark.xpath.MainXPath.executeCanonical(en.reference,node);
       }
       return;
     }
     
     static public short getVarType(String varName)
     {
    	Entry en= findEntry(varName);
        if (en==null)  throw new ParseException("Undefined variable : "+varName);
        return en.reference.getReturnType();
     }
     
     
}
