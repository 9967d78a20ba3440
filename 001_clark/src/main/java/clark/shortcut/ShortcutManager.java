/*
 * Maps key-plus-modifier codes to shortcut actions, reads the map from an XML file and writes it
 * back, and runs the matching action when a key is pressed. The constructor loads the map. If the
 * file can't be read, a default set is built and written straight back. keyPressed packs the event
 * into the same integer code used as the table key and looks it up. It hands a match to execute,
 * which routes it by type to the tree, the attribute table, the menu handler or the query handler.
 * The keymap table is the state that loading, saving, lookup and execution share.
 */
package clark.shortcut;

import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.KeyStroke;

public class ShortcutManager extends KeyAdapter{

    /**
     * Keys are Integer codes built by makeCode; values are ShortCut objects, and type 5 entries
     * are QueryShortcut instances.
     */
    private Hashtable keymap = new Hashtable();
    private static final String fileName = "keymap.mem";

    public ShortcutManager(){
       loadMap();
    }

    private void loadMap(){
        Document doc = null;

        try{
           // Any failure here, including a missing file on first run, counts as no saved map:
           // defaults are installed and saved so the next start finds a file.
           doc = Loader.loadDocumentAux(fileName, null, (short) 2, false);
        }catch(Exception e){
            
           keymap = initShortcuts();  //this is first init!
           saveMap();
           return ;
        }
        Element root = doc.getDocumentElement();
        // Each matching key element is one entry with numeric type and key attributes; an empty
        // result leaves the map empty rather than filling in defaults.
        LinkedList list = MainXPath.processXPath("/key", root);
        if(list.size() == 0)
          return ;

         short type;
         int key;
         ShortCut tempShortCut;

         // A malformed entry, such as a bad number or wrong cast, is dropped by the catch below
         // without stopping the rest; a repeated key value overwrites the earlier entry at the
         // put.
         for(ListIterator iter = list.listIterator(); iter.hasNext(); ){
          try{
             root = (Element) iter.next();
             type = Short.parseShort(root.getAttribute("type"));
             key = Integer.parseInt(root.getAttribute("key"));

             tempShortCut = null;

             if(type == 5){
                 // Reusing list does no harm because the outer loop already holds its own
                 // iterator; a query entry with no query children is skipped.
                 list = MainXPath.processXPath("query", root);
                 if(list.size() == 0)
                   continue;

                 Vector queries = new Vector();
                 Vector qTypes = new Vector();
                 for(ListIterator iter1 = list.listIterator(); iter1.hasNext(); ){
                   Element query = (Element) iter1.next();
                   //query value
                   String temp = query.getAttribute("name");
                   // Queries with a blank name, or a tool attribute that doesn't parse as an int,
                   // are skipped in full, so queries and qTypes stay the same length and index i
                   // pairs them.
                   if(temp.trim().length() == 0)
                     continue;
                   //query type
                   Integer tempInteger = null;
                   try{
                     int qType = Integer.parseInt(query.getAttribute("tool"));
                     tempInteger = new Integer(qType);
                   }catch(Exception e){
                   }
                   if(tempInteger == null)
                     continue;

                   queries.add(temp);
                   qTypes.add(tempInteger);
                 }

                 //context
                 boolean useWithContext = root.getAttribute("context").equals("y");
                 // Built even when every query child was skipped, in which case both vectors are
                 // empty; context is on only for the exact value y.
                 tempShortCut = new QueryShortcut(queries, qTypes, useWithContext);

             }else{

                 // Every other type needs a non-blank comm attribute naming the command.
                 String comm = root.getAttribute("comm");
                 if(comm.trim().length() == 0)
                  continue;
                 tempShortCut = new ShortCut(type, comm);
             }

             if(tempShortCut == null)
              continue;

             keymap.put(new Integer(key), tempShortCut);

          }catch(Exception e){
              continue;
          }
         }
    }

    /**
     * Rebuilds the whole document from the table on each call, so entries removed from keymap drop
     * out of the file.
     */
    public void saveMap(){

        Document doc = Loader.getEmptyDocument();

        Element root = doc.createElement("keymap");
        doc.appendChild(root);

        Element node;

        Integer key;
        ShortCut shortCut;
        for(Enumeration keys = keymap.keys(); keys.hasMoreElements(); ){
            key = (Integer) keys.nextElement();
            shortCut = (ShortCut) keymap.get(key);

            node = doc.createElement("key");
            node.setAttribute("type", "" + shortCut.getType());
            node.setAttribute("key", key.toString());

            // Query shortcuts store their queries as child elements, pairing name and tool by
            // index; context is written only when set, and loadMap reads it as false when absent.
            if(shortCut.getType() == 5){
                Vector queries = ((QueryShortcut)shortCut).getQueries();
                Vector qTypes = ((QueryShortcut)shortCut).getQTypes();

                Element node1;
                for(int i = 0; i < queries.size(); i++){
                    node1 = doc.createElement("query");
                    node1.setAttribute("name", queries.get(i).toString());
                    node1.setAttribute("tool", qTypes.get(i).toString());
                    node.appendChild(node1);
                }

                if(((QueryShortcut)shortCut).isContextUse())
                   node.setAttribute("context", "y");

            }else
              node.setAttribute("comm", shortCut.getCommand());

            root.appendChild(node);
        }

        try{
          // A write failure is silently ignored and the in-memory map is unaffected.
          DOMPrinter.printDOM(root, fileName, null, null, (short) 2, true);
        }catch(Exception e){

        }

    }

    public Hashtable getShortcuts(){
        return keymap;
    }

    /**
     * Returns the KeyStroke of the first non-query shortcut with this command, splitting its code
     * back into key and modifiers. Hashtable order is unspecified, so if two keys share a command
     * either may come back. Returns null when none matches.
     */
    public KeyStroke getKeyStroke(String command){
        Enumeration keys = keymap.keys();
        Integer code;
        ShortCut shortCut;
        while(keys.hasMoreElements()){
            code = (Integer) keys.nextElement();
            shortCut = (ShortCut) keymap.get(code);
            if(shortCut.getType() == 5)
              continue;
            if(shortCut.getCommand().equals(command))
               return KeyStroke.getKeyStroke(decodeKey(code.intValue()), decodeMods(code.intValue()));
        }
        return null;
    }

    public void keyPressed(KeyEvent e){
        // Only keys pressed with at least one modifier are looked up.
        if(e.getModifiers() == 0)
            return;
        int code = makeCode(e.getKeyCode(), e.getModifiers());
        ShortCut shortCut = (ShortCut) keymap.get(new Integer(code));
        if(shortCut == null)
            return;

        execute(shortCut);
        // Marks the event consumed so later handlers can tell it was already used.
        e.consume();
    }

    /**
     * Modifiers go in the high 16 bits and the key code in the low 16. For Ctrl+N, VK_N is 78 and
     * CTRL_MASK is 2, giving (2 << 16) | 78 = 131150. decodeMods and decodeKey split that back
     * into 2 and 78.
     */
    public static int makeCode(int keyCode, int modifiers){
        return (modifiers << 16) | keyCode;
    }
    public static int decodeMods(int key){
        return key >> 16;
    }
    public static int decodeKey(int key){
        return key & 0xffff;
    }

    /**
     * Type 0 goes to the tree, 2 to the attribute table, 1 to the menu handler and 5 to the query
     * handler; any other type does nothing. Menu commands other than Keyboard Switch run only
     * while the frame has a focused component, and the break at that check leaves the switch.
     */
    public void execute(ShortCut shortCut){

        switch(shortCut.getType()){
          case 0: ClarkEditor.clarkFrame.m_xmlTree.handleCommand(shortCut.getCommand()); break;
          case 2: ClarkEditor.clarkFrame.m_xmlAttribTable.handleCommand(shortCut.getCommand()); break;
          case 1: if(!shortCut.getCommand().equals("Keyboard Switch")){
                                          if(ClarkEditor.clarkFrame.getFocusOwner() == null)
                                            break;
                                       }
          ClarkEditor.clarkFrame.commandHandler.handleMenuCommand(shortCut.getCommand()); break;
          case 5: QueryShortcutManager.handleCommand((QueryShortcut) shortCut);
        }
    }

    /**
     * Default bindings used when no keymap file can be loaded; each one is a menu-type (1)
     * command.
     */
    public static Hashtable initShortcuts(){
        Hashtable fill = new Hashtable();
        fill.put(new Integer(makeCode(KeyEvent.VK_N, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "New"));
        fill.put(new Integer(makeCode(KeyEvent.VK_O, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Open"));
        fill.put(new Integer(makeCode(KeyEvent.VK_S, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Save"));
        fill.put(new Integer(makeCode(KeyEvent.VK_F4, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Close"));
        fill.put(new Integer(makeCode(KeyEvent.VK_R, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "ReImport"));
        fill.put(new Integer(makeCode(KeyEvent.VK_X, KeyEvent.ALT_MASK)), new ShortCut((short) 1, "Exit"));
        fill.put(new Integer(makeCode(KeyEvent.VK_Z, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Undo"));
        fill.put(new Integer(makeCode(KeyEvent.VK_F, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Search"));
        fill.put(new Integer(makeCode(KeyEvent.VK_F3, 0)), new ShortCut((short) 1, "Next"));
        fill.put(new Integer(makeCode(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK)), new ShortCut((short) 1, "Previous"));
        fill.put(new Integer(makeCode(KeyEvent.VK_L, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Compile DTD"));
        fill.put(new Integer(makeCode(KeyEvent.VK_T, KeyEvent.CTRL_MASK)), new ShortCut((short) 1, "Text Replace"));

        return fill;
    }
}
