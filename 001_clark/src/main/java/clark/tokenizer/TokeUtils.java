/*
 * Turns a list of DOM nodes into a flat list mixing tokens and elements: text and CDATA nodes are
 * tokenized, element nodes are passed through unchanged, and any other node type is dropped. A
 * filter then removes tokens by category.
 */
package clark.tokenizer;

import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 *  general utility functions for tokenization
 */
public class TokeUtils {
    /* Tokenizes a node list return a toke list */
    public static LinkedList tokenizeList(LinkedList nl,Tokenizer tok,ClarkFilter f,boolean norm) {
        LinkedList toklist=new LinkedList();
        ListIterator li=nl.listIterator();
        while(li.hasNext()) {
            Node node=(Node)li.next();
            switch(node.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    // With no tokenizer, each text node becomes one Toke of category UNKNOWN
                    // holding its whole text.
                    if(tok!=null) {
                        if(norm) toklist.addAll(tok.tokenizeNorm(((CharacterData)node).getData()));
                        else toklist.addAll(tok.tokenize(((CharacterData)node).getData()));
                    } else toklist.add(new Toke(Toke.UNKNOWN,((CharacterData)node).getData()));
                    break;
                 case Node.ELEMENT_NODE:
                    toklist.add(node);
                    break;
            }
        }
        if(f!=null) {
            for(int i=0;i<toklist.size();i++) {
                Object o=toklist.get(i);
                if(o instanceof Toke) {
                    String cat=((Toke)o).getCat();
                    if(f.filterToken(cat)) {
                        toklist.remove(i);
                        // Steps back after a removal so the entry shifted into slot i is checked
                        // too; e.g. removing index 2 of 5 moves the old index 3 into index 2.
                        i--;
                    }
                }
            }
        }
        return toklist;
    }
}
