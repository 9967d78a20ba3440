/*
 * Works on a type hierarchy document held by the editor. It opens the document in the editor
 * frame, builds indexTable mapping each type name to the feature names it declares or inherits,
 * derives per-instance feature bitmasks, and turns the table into value constraints.
 * collectFeatures must run first, because dumpMasks, decodeMask and compileConstraints read the
 * static indexTable it fills. In a mask, bit i stands for the feature at index i of that type's
 * name Vector.
 */
package clark.trale.hierarchy;

import clark.choosers.DTDChooser;
import clark.editor.ClarkEditor;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class HierarchyManager {
 /**
  * Static state filled by collectFeatures and shared by all callers.
  */
 public static Node 		root;	 
 public static Hashtable 	indexTable;

/** Open the document located in the node into the editor frame
 *  If ClarkEditor doesn't have an appropriate DTD the user is asked to
 *  choose some alternative one which can display the document
 */
 public static void showHierarchy (Node doc,String docName) {
  String DTDName="type_hierarchy";

  if (!ClarkEditor.MEMORY.hasDTD (DTDName)) {
   JOptionPane.showMessageDialog (ClarkEditor.clarkFrame,"An important DTD \"type_hierarchy\" is not compiled.\nPlease, compile it in order to proceed further steps.\nPlease select an alternative DTD to open the document anyway!","DTD Not Found",JOptionPane.WARNING_MESSAGE);
   // The user picks a replacement DTD. Cancelling returns null, and the document is then not
   // opened.
   DTDName=new DTDChooser ("Choose alternative DTD:").showDialog();
   if (DTDName==null) return;
  }
  String doctype=ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD (DTDName);
  // Inserts the whole owner document, whatever node inside it was passed.
  Long docID=ClarkEditor.MEMORY.insertDocument (doc.getOwnerDocument(),DTDName,doctype,docName);
  ClarkEditor.FRAME_ADAPTER.needsValidation=true;
  ClarkEditor.clarkFrame.showDocument (docID);
 }

 /**
  * For each element node, gathers feature names from the node itself and all element ancestors. A
  * type name that occurs several times merges into one Vector without duplicates. Example: sign
  * declares phon and its child word declares head, so word maps to phon and head.
  */
 public static Hashtable collectFeatures (Long docID) {
  root=ClarkEditor.MEMORY.getDocument (docID).getDocumentElement();
  LinkedList types=MainXPath.processXPath ("descendant::element",root);
  indexTable=new Hashtable(types.size());
  Element type;
  LinkedList features;
  Vector fnames;
  ListIterator iter=types.listIterator();
  while (iter.hasNext()){
   type=(Element) iter.next();
   fnames=(Vector)indexTable.get (type.getAttribute ("name")); 
   if (fnames==null)
    fnames=new Vector();
   features=MainXPath.processXPath ("ancestor-or-self::element/child::feature",type);
   ListIterator iter2=features.listIterator();
   while (iter2.hasNext()) {
    String newFName=((Element)iter2.next()).getAttribute ("name");
    if (!fnames.contains (newFName)) 
     fnames.add (newFName);
   } 
   indexTable.put (type.getAttribute ("name"),fnames);
  }
  return indexTable;
 }

 public static void dumpFeatures (Hashtable featuresTable) {
  System.out.println ("---------------start--------------------");
  Enumeration keys=featuresTable.keys();
  while (keys.hasMoreElements()) {
   String key=(String)keys.nextElement();
   System.out.println (key+" ---> "+featuresTable.get (key).toString());
  }
  System.out.println ("--------------- end --------------------");
 }

 /* Dumps type masks to the System.out
  */
 public static void dumpMasks (Long docId) {
  LinkedList instances=MainXPath.processXPath ("descendant::struc",ClarkEditor.MEMORY.getDocument (docId).getDocumentElement());
  ListIterator iter=instances.listIterator();
  while (iter.hasNext()) {
   Element instance=(Element) iter.next();
   // Uses indexTable, so collectFeatures must have run first.
   int mask=getMask (instance,indexTable);
   System.out.println (instance.getAttribute ("type")+" --mask--> "+
                       Integer.toBinaryString (mask));
   System.out.println ("Decoded: "+ HierarchyManager.decodeMask (mask,instance.getAttribute ("type"))); 
  }
 }

 /**
  * Returns -1 for an unknown type. ORs in one bit per feature, e.g. names [phon, head, comps] with
  * head and comps present gives binary 110, which is 6. A feature missing from names contributes
  * -1, which sets every bit.
  */
 public static int getMask (Element instance,Hashtable index) {
  Vector names=(Vector) index.get (instance.getAttribute ("type")); 
  if (names==null) return -1;
  LinkedList features=MainXPath.processXPath ("feature",instance);
  int mask=0;
  ListIterator iter=features.listIterator();
  System.out.print ("Features:");
  while (iter.hasNext()) {
    mask|=getMask4feature (((Element) iter.next()).getAttribute("fn"),names);
  }
  System.out.println ("]");
  return mask;
 }
 
 private static int getMask4feature (String fName,Vector names) {
  System.out.print (fName+", ");
  int position=names.indexOf (fName);  
  if (position==-1)
   return  -1;
  else
   return 1<<position;
 }


 public static Vector decodeMask (int mask,String typename) {
  Vector fnames=(Vector) indexTable.get (typename);
  if (fnames==null) return null;
  Vector result=new Vector();
  int i=0;
  while (mask>0) {
   // Example: mask 6 skips index 0 and adds names at indexes 1 and 2. A negative mask yields an
   // empty Vector because the loop needs mask > 0.
   if ((mask&1)>0) result.add (fnames.get (i));
   mask=mask>>1;
   i++;
  }
  return result;
 }

 /** Compiles the AVM validity constraints
  */
 public static void compileConstraints() {
   String message=null;
   if (indexTable == null) message="No Type Hierarchy compiled!";
   // Checked second, so a missing AVM DTD replaces the missing-hierarchy message when both apply.
   if (!ClarkEditor.MEMORY.hasDTD ("AVM")) message="A required DTD \"AVM\" not found!";
   if (message!=null) {
     JOptionPane.showMessageDialog (ClarkEditor.clarkFrame,message,"Error",JOptionPane.ERROR_MESSAGE);
    return;
   }
   Vector newConstraints=new HierarchyConstraintGenerator().generate(indexTable);
   // Null means the user chose Skip.
   if (newConstraints==null) return;
   Vector currentConstraints=ClarkEditor.MEMORY.getValueConstraints();
   // Appends to the existing constraints, so every run adds a further set without removing earlier
   // ones.
   currentConstraints.addAll (newConstraints);
   ClarkEditor.MEMORY.updateValueConstraints (currentConstraints);
   JOptionPane.showMessageDialog (ClarkEditor.clarkFrame,"Constraint compilation completed!","Results",JOptionPane.INFORMATION_MESSAGE);
  }

}
