/*
 * Keeps an ordered list of highlight rules, each a display string, a compiled XPath and a color,
 * held in three parallel vectors that share one index. getColor(Node) runs the rules in order
 * against a node and returns the color of the first rule that matches. The add, replace and remove
 * methods change all three vectors at the same index, so the vectors always stay the same length.
 * cloneScheme gives an editor a separate list it can change without touching the stored scheme.
 */
package clark.editor.ColorManagement;

import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * ColorScheme holds information about what XPaths should be watched
 * and what colors they should be highlighted with.
 * 
 */
public class ColorScheme implements Serializable {
    /**
     * Index 0 holds the strings, 1 the GeneralNode objects and 2 the Color objects; record i is
     * the i-th element of each vector.
     */
    private Vector[] data;
    
    /**
     * 0 - String description
     * 1 - GeneralNode
     * 2 - Color
     */    
    public ColorScheme()    {
        data=new Vector[3];
        data[0]=new Vector();
        data[1]=new Vector();
        data[2]=new Vector();
    }

    /**
     * Return the color that the given node should be highlighted with.
     * In case more than one Xpath matches the current node the first 
     * one is chosen. 
     */
    public Color getColor(Node n)    {
        AtomicObject temp;
        for (int i=0; i<data[1].size(); i++)    {
            // Evaluates rule i with n as the context node. A node set matches when it is
            // non-empty, a boolean when it is true and a number when it is above zero, so a rule
            // yielding 0.0 passes to the next rule while 2.0 returns its color. A result of any
            // other type falls out of the switch, and the loop moves on.
            temp=MainXPath.executeCanonical((GeneralNode)data[1].get(i), n);
            switch (temp.getType())    {
                case 1: // node set
                    if (((LinkedList)temp.getTarget()).size()>0)    {
                        return (Color)data[2].get(i);
                    }else    {
                        continue;
                    }
                case 2: // boolean
                    if (((Boolean)temp.getTarget()).booleanValue())    {
                        return (Color)data[2].get(i);
                    }else    {
                        continue;                    
                    }
                case 3: // number
                    if (((Double)temp.getTarget()).doubleValue()>0d)    {
                        return (Color)data[2].get(i);
                    }else    {
                        continue;                    
                    }
            }//case
        }//for
        // Reached when there are no rules or none of them matches.
        return null;
    }
    
    public void addRecord(String gnS, GeneralNode gn, Color c)    {
        data[0].add(gnS);
        data[1].add(gn);
        data[2].add(c);
    }

    public void replaceRecord(int index, String gnS, GeneralNode gn, Color c)    {
        data[0].setElementAt(gnS, index);
        data[1].setElementAt(gn, index);
        data[2].setElementAt(c, index);
    }

    
    public void removeRecord(int index)    {
        data[0].remove(index);
        data[1].remove(index);
        data[2].remove(index);
    }

    public int getItemsCount()    {
        return data[0].size();
    }

    public String getXPath(int index)    {
        return (String)data[0].get(index);
    }

    public Color getColor(int index)    {
        return (Color)data[2].get(index);
    }


    /**
     * Returns the vector itself, so the caller sees later adds and removes.
     */
    public Vector getAllXPaths()    {
        return data[0];
    }
    
    /**
     * Only the vectors are new; the strings, compiled XPaths and colors are shared with this
     * scheme.
     */
    public ColorScheme cloneScheme()    {
        ColorScheme temp=new ColorScheme();
        for (int i=0; i<data[0].size(); i++)    {
            temp.addRecord((String)data[0].get(i), (GeneralNode)data[1].get(i), (Color)data[2].get(i));
        }
        return temp;
    }
}
