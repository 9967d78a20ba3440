package clark.extract;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.LinkedList;

public class TextConc {  
      /**
       * Builds phrase as LC, I, RC children; everything appended is a deep clone, so the source
       * document s belongs to stays unchanged.
       */
      public static void constructTree(ConcordanceProcessor con, Document doc, Node s, int cnt, String LC, String RC, Node par) {
	Element phrase = con.createConcordanceElement(cnt);
	Element internal = doc.createElement("I");
	Element left = doc.createElement("LC");
	Element right = doc.createElement("RC");

	// set left, I, and right to be children of phrase
	phrase.appendChild(left);
	phrase.appendChild(internal);
	phrase.appendChild(right);
	    
	// construct the LC portion of the phrase element
	LinkedList list = constructLeft(s,LC);
	while( list.size() != 0 ) {
  	// clone the element and append the clone to the left node
		left.appendChild( ((Node)list.removeLast()).cloneNode(true) );
	}

	// construct the RC portion of the phrase element
	list = constructRight(s,RC);
	while( list.size() != 0 ) {
  	// clone the element and append the clone to the right node
		right.appendChild( ((Node)list.removeFirst()).cloneNode(true) );
	}

	// construct the "I" element
	internal.appendChild( s.cloneNode(true) );
    
	// append the concordance element to the parent
	par.appendChild(phrase);
	    
	return;
      }
    
    private static LinkedList constructLeft(Node s, String LC) {
	// An empty LC means all preceding elements, which can be the whole earlier document.
	if (LC.length()==0) return(MainXPath.processXPath("preceding::*",s));
	else return(MainXPath.processXPath(LC,s));
    }
    
    private static LinkedList constructRight(Node s, String RC) {
	if (RC.length()==0) return(MainXPath.processXPath("following::*",s));
	else return(MainXPath.processXPath(RC,s));
    }
}
