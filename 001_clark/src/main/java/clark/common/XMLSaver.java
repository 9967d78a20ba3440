/*
 * Turns an object graph into DOM nodes for a caller-supplied Document. Each level becomes an
 * element named after the runtime class, with one child element per field declared by that class
 * itself, and the depth counter decides how far field values are followed.
 */
package clark.common;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Saves the non-static, non-transient fields of an object into a DOM tree,
 * recursing up to the given depth.
 */
public class XMLSaver {
    /**
     * At depth 0 a value becomes a text node of its toString; e.g. depth 1 with a private field
     * count = 3 gives <ClassName><count mod="private">3</count></ClassName>.
     */
    public static Node parseObject(Object oo, Document doc, int deep) {
        if (deep == 0)
            return doc.createTextNode(oo.toString());
        Class clazz = oo.getClass();
        Element e1 = doc.createElement(clazz.getName());
        Field[] field = clazz.getDeclaredFields();
        for (int i = 0; i < field.length; i++) {
            String item = field[i].getName();
            int modif = field[i].getModifiers();
            if (Modifier.isStatic(modif) || Modifier.isTransient(modif))
                continue;
            Element e2 = doc.createElement(item);
            e1.appendChild(e2);
            try {
                field[i].setAccessible(true);
                Object value = field[i].get(oo);
                // A null field leaves its element empty, though it still gets the "mod" attribute.
                if (value != null) {
                    e2.appendChild(parseObject(value, doc, deep - 1));
                }
            }
            catch (Exception ee) {
                // A failed read is only printed, leaving that field's element empty.
                System.out.println("Error: " + ee.getMessage());
            }
            e2.setAttribute("mod", Modifier.toString(modif));
        }
        return e1;
    }
} // XMLSaver
