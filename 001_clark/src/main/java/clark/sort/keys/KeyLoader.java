/*
 * Reads and writes key definitions as key elements of a DOM document. readKey always builds a
 * table-sort key from the element's attributes, fixing unknown tokenizers and prefixes and noting
 * each fix in the errors buffer, then migrates the key to the requested mode. writeKey emits only
 * the attributes that the key's mode carries, so a simple key written out comes back with default
 * options.
 */
package clark.sort.keys;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

public class KeyLoader {

   public static ClarkKey readKey(Element element,byte mode,StringBuffer errors) {

      String tokenizerName = element.getAttribute("tokenizer");
      // A tokenizer name the lookup cannot resolve falls back to [NoTokenizer]; only names other
      // than blank, No Tokenizer and [NoTokenizer] are reported.
      if (ClarkEditor.MEMORY.getTokenizer(tokenizerName) == null) {
         if (tokenizerName.trim().length()>0 && 
             !tokenizerName.equals("No Tokenizer") && 
             !tokenizerName.equals("[NoTokenizer]")) {
             errors.append("tokenizer \"" + tokenizerName + "\" was not found and it was replaced with [NoTokenizer]");
         }
         tokenizerName = "[NoTokenizer]";
      }
      
      String prefix = element.getAttribute("prefix").trim();
      if (prefix.length()!=0 && !prefix.equals("LC") && !prefix.equals("I") && !prefix.equals("RC")) {
         errors.append("the prefix \""+prefix + "\" is incorrect and it is removed");
         prefix = "";
      }
      
      // A flag is true only for the exact trimmed value y, and order is ascending unless it reads
      // desc. A missing or misspelled attribute therefore means ascending with every flag off. The
      // expr attribute is not trimmed here.
      return new TableSortKey(
            prefix,
            element.getAttribute("expr"),
            !element.getAttribute("order").trim().equals("desc"),
            element.getAttribute("reverse").trim().equals("y"),
            element.getAttribute("trim").trim().equals("y"),
            element.getAttribute("number").trim().equals("y"),
            element.getAttribute("normalize").trim().equals("y"),
            tokenizerName
      ).migrate(mode);
   }
   
   public static Element writeKey(ClarkKey key,Document doc) {
      Element k = doc.createElement("key");
      k.setAttribute("expr", key.getKey());

      // modes: 0 sort, 1 grammar, 2 simple, 3 table sort
      switch(key.getMode()) {
         case 2: break;
         case 0: {
            SortKey sk = (SortKey)key;
            k.setAttribute("order", sk.getOrder()?"asc":"desc");
            k.setAttribute("trim", sk.getTrim()?"y":"n");
            k.setAttribute("number", sk.getNumber()?"y":"n");
            k.setAttribute("reverse", sk.getRev()?"y":"n");
            k.setAttribute("normalize", sk.getNormalize()?"y":"n");
            k.setAttribute("tokenizer", sk.getTokenizer());
            break;
         }
         case 1: {
            GrammarKey sk = (GrammarKey)key;
            k.setAttribute("normalize", sk.getNormalize()?"y":"n");
            k.setAttribute("tokenizer", sk.getTokenizer());
            break;
         }
         case 3: {
            TableSortKey sk = (TableSortKey)key;
            k.setAttribute("prefix", sk.getPrefix());
            k.setAttribute("order", sk.getOrder()?"asc":"desc");
            k.setAttribute("trim", sk.getTrim()?"y":"n");
            k.setAttribute("number", sk.getNumber()?"y":"n");
            k.setAttribute("reverse", sk.getRev()?"y":"n");
            k.setAttribute("normalize", sk.getNormalize()?"y":"n");
            k.setAttribute("tokenizer", sk.getTokenizer());
            break;
         }
      }

      return k;
   }
}
