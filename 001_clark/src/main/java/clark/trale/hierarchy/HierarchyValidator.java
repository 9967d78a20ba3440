/*
 * Checks a type hierarchy document that already passed its DTD. It collects messages for a type
 * nested inside an ancestor of the same name, repeated child type names or feature names under one
 * type, and feature appr values that name no type in the document. Every problem is shown in one
 * dialog, and the result is true only when none were found.
 */
package clark.trale.hierarchy;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/** This system validates the current type hierarchy document according to some rules:
 *  1/ R1: No recursive definitions of different levels
 *  2/ R2: Each type may occur only once in each content model
 */

public class HierarchyValidator {

 public static boolean validateTree (Long docId,ClarkEditor editor) {
  // Stops at once unless the document uses the type_hierarchy DTD and has no recorded errors.
  if (!ClarkEditor.MEMORY.getDocumentDTDName (docId).equals ("type_hierarchy") || 
      ClarkEditor.MEMORY.getDocumentErrors (docId).hasErrors()) {
   HierarchyValidator.showError ("The current document is not valid according to "+
                    "DTD \"type_hierarchy\"!\nFurther process will be terminated.",
                    "Not Valid Document");
   return false;
  }
  LinkedList elements=MainXPath.processXPath ("descendant::element",ClarkEditor.MEMORY.getDocument (docId).getDocumentElement());
  if (elements.size()==0) {
   HierarchyValidator.showError ("No types found in the hierarchy!","No Types");
   return false;
  }
  Vector messages=new Vector();
  Element temp;
  Vector typenames=new Vector();
  HashSet set=new HashSet();
  LinkedList contexts;
  ListIterator iter=elements.listIterator(); 
  while (iter.hasNext()) {
   temp=(Element) iter.next();
   typenames.add (temp.getAttribute ("name"));
   // One set is reused per type and cleared before the child check and again before the feature
   // check, so the two name spaces never collide.
   set.clear();
   contexts=MainXPath.processXPath ("ancestor::element[@name = \""+temp.getAttribute ("name")+"\"]",temp);
   if (contexts.size() > 0) {
    messages.add ("Recursive definition of type \""+temp.getAttribute ("name")+"\"!");
   }
   LinkedList contexts2=MainXPath.processXPath ("child::element",temp); 
   String elName; 
   ListIterator iter2=contexts2.listIterator();
   while (iter2.hasNext()) {
     elName=((Element)iter2.next()).getAttribute ("name");
     if (!set.add (elName))
       messages.add ("Type \""+temp.getAttribute ("name")+"\"(id "+temp.getAttribute ("id")+
                          ") has subelement named \""+elName+"\" more than once in its content!");
   }
   set.clear();
   contexts2=MainXPath.processXPath ("child::feature",temp); 
   iter2=contexts2.listIterator();
   while (iter2.hasNext()) {
     elName=((Element)iter2.next()).getAttribute ("name");
     if (!set.add (elName))
       messages.add ("Type \""+temp.getAttribute ("name")+"\"(id "+temp.getAttribute ("id")+
                          ") has a feature named \""+elName+"\" defined more than once!");
   }
  }
  Object[] names=typenames.toArray();
  // Sorting is required for the binarySearch below. Duplicate type names do not affect the lookup.
  Arrays.sort (names);
  Element feature;
  iter=MainXPath.processXPath ("descendant::feature",ClarkEditor.MEMORY.getDocument (docId).getDocumentElement()).listIterator();
  while (iter.hasNext()) {
    feature=(Element)iter.next();
    // A negative result means the appr value matches no type name anywhere in the document.
    if (Arrays.binarySearch (names,feature.getAttribute ("appr"))<0)
      messages.add ("Feature \""+feature.getAttribute("name")+"\" of type \""+
                    ((Element)feature.getParentNode()).getAttribute ("name")+
                    "\" has an incorrect appropriateness definition!");
  }
  if (messages.size()>0) {
   String result="The following errors were detected:";
   for (int i=0;i<messages.size();i++)
    result=result+"\n     "+messages.get (i);
   JOptionPane.showMessageDialog (editor,result,"Checking Completed",JOptionPane.INFORMATION_MESSAGE);
 }
  return (messages.size()==0);
 }

private static void showError (String message,String title) {
 JOptionPane.showMessageDialog (ClarkEditor.clarkFrame,message,title,JOptionPane.ERROR_MESSAGE);
}

}
