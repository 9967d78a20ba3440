/*
 * Reads a user-chosen text file and builds a DOM whose type_hierarchy root holds nested element
 * nodes. Parsing starts after a line equal to "type_hierarchy" and stops at a line ".". Each
 * nonblank line, with % comments removed, becomes an element with a sequential id, a name, and
 * feature children parsed from name:appr tokens. Indent width decides nesting: a deeper line
 * becomes a child, an equal one a sibling, and a shallower one climbs the recorded levels.
 */
package clark.trale.hierarchy;

import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.io.RandomAccessFile;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/** Imports a Type Hierarchy document from the specific format.
 *  Generates an approriate "type_hierarchy" document according to "type_hierarchy.dtd"
 */
public class HierarchyLoader {
 /**
  * Static counter shared by parseLine calls. It is reset to zero at the start of each import.
  */
 private static int id=0;

 public static Node importHierarchy () throws Exception {
   JFileChooser chooser=new JFileChooser (".");
   // Returns null if the user cancels the chooser.
   if (chooser.showDialog (ClarkEditor.clarkFrame,"Open")!=JFileChooser.APPROVE_OPTION) return null;
   RandomAccessFile input=new RandomAccessFile (chooser.getSelectedFile(),"r");
   try {
   int lineCounter=1;
   String currentLine=input.readLine();
   // Lines before the marker are skipped. The marker is compared after trimming.
   while (currentLine!=null && !currentLine.trim().equals ("type_hierarchy")) {
    currentLine=input.readLine(); 
    lineCounter++;
   }
   if (currentLine==null) throw new Exception ("No type hierarchy found!");
   Hashtable levels=new Hashtable();
   id=0;
   currentLine=input.readLine();
   lineCounter++;
   Document document=Loader.getEmptyDocument();
   Node root=document.createElement ("type_hierarchy");
   document.appendChild (root); 
   Node currentParent=root;
   Node nextNode;
   // Starting at -1 ensures the first type line, at any indent, is appended to the root.
   int currentLevel=-1;
   int currentIndent;
   Integer temp;
   while (currentLine!=null) {
    currentLine=cutComments (currentLine);
    if (currentLine.trim().length()==0) {
     currentLine=input.readLine();
     lineCounter++;
     continue;
    } 
    if (currentLine.trim().equals (".")) {
      // Success returns the type_hierarchy element, not the first type.
      return document.getDocumentElement();
    }
    // The indent is measured on the untrimmed line, after comment removal.
    currentIndent=getIndent (cutIndent (currentLine));
    nextNode=parseLine (currentLine.trim(),document,lineCounter);
    // Records each node's indent so the upward climb below can compare against it.
    levels.put (nextNode,new Integer (currentIndent));
    if (currentIndent==currentLevel) {
     // A sibling of a root-level type would be a second top-level type, so only one is allowed.
     if (currentParent.getParentNode()==root)
      throw new Exception ("More than one root detected at line "+lineCounter+"!");
     else 
      currentParent.getParentNode().appendChild (nextNode);      
    } else {
      if (currentIndent > currentLevel) 
       currentParent.appendChild (nextNode);
      else {
        // Example: indents 0, 2, 4, then 2. The climb goes from the 4-node to the 2-node, stops
        // because 2 is not less than 2, and appends to that node's parent, making the new line a
        // sibling of the 2-node. Reaching the root finds no level entry and throws.
        do {
         currentParent=currentParent.getParentNode();
         temp=(Integer) levels.get (currentParent);
         if (temp==null) throw new Exception ("Error in compiling at line "+lineCounter+"!");
        }
        while (currentIndent < temp.intValue()); 
        if (currentParent.getParentNode()==root) {
         throw new Exception ("More than one root detected at line "+lineCounter+"!");
        } else 
         currentParent.getParentNode().appendChild (nextNode);
      }
    }
    // The new node becomes the reference point for the next line.
    currentParent=nextNode;
    currentLevel=currentIndent;
    currentLine=input.readLine();
    lineCounter++;
   }
   // The loop only ends here when the file ran out before the "." line.
   if (currentLine==null) throw new Exception ("Unexpected end of file!");
   return null;
   } finally {
    // The file is closed on every exit path, including exceptions.
    input.close();
   }
 }

 /**
  * The caller passes a trimmed line. The first token is the type name and each later
  * space-separated token is a feature, e.g. "sign phon:list synsem:synsem" gives name "sign" with
  * two feature children.
  */
 private static Element parseLine (final String line,Document document,int lineCounter) throws Exception {
   Element type=document.createElement ("element");
   type.setAttribute ("id",id+"");
   id++;
   String line1=line.replace ('\t',' ');
   int position=line1.indexOf (' ');
   if (position==-1) {
    type.setAttribute ("name",line1);
    return type;
   }
   type.setAttribute ("name",line1.substring (0,position));
   int start;
   int end;
   do {
    start=position;
    while (start<line1.length() && (line1.charAt (start)==' ' || line1.charAt (start)=='\t')) start++;
    if (start==line1.length())        break;

    end=line1.indexOf (' ',start);
    if (end==-1) {
     parseFeature (type,line1.substring (start),lineCounter);  
     break;
    } else parseFeature (type,line1.substring (start,end),lineCounter);
    position=end;
   } while (position < line1.length()); 
   return type;
 } 

 private static void parseFeature (Element type,final String line,int lineCounter) throws Exception {
   // A feature token needs exactly one colon, not at either end, so "a:", ":b" and "a:b:c" are all
   // rejected.
   int position=line.indexOf (':');
   if (position==-1 || line.indexOf (':',position+1)!=-1
       || position==0 || position==line.length()-1) throw new Exception ("Invalid feature declaration at line "+lineCounter+"!");
   final Element feature=type.getOwnerDocument().createElement ("feature");
   feature.setAttribute ("name",line.substring (0,position));
   feature.setAttribute ("appr",line.substring (position+1,line.length()));
   type.appendChild (feature);
 }

 private static String cutComments (final String line) {
   // Everything from the first % to the end of the line is dropped.
   int position=line.indexOf ('%');
   if (position != -1) 
    return line.substring (0,position);
   else 
    return line;
 }

 /**
  * Returns only the leading spaces and tabs.
  */
 private static String cutIndent (final String line) {
  int i=0;
  while (i < line.length() && 
         (line.charAt (i)==' ' || line.charAt (i)=='\t')) i++;
  return line.substring (0,i);
 } 

 private static int getIndent (String line) {
  int indent=0;
  for (int i=0;i < line.length();i++) {
   // A tab always adds 8, with no tab-stop alignment, so " \t" measures 9.
   if (line.charAt (i) == '\t') indent += 8;
   else indent++; 
  }
  return indent;
 }
}
