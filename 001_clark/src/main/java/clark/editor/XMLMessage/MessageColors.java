/*
 * Maps a message mask to the colour that SYSINFO currently holds for that category, either
 * directly or by index into a list of masks.
 */
package clark.editor.XMLMessage;

import clark.editor.ClarkEditor;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

public class MessageColors implements Serializable{
    public static Vector colors;
    
    private LinkedList messageMasks;
    
    public MessageColors(LinkedList messageMasks){
        // The colours vector is static, so each new instance replaces the one shared by all
        // instances.
        colors = new Vector();
        this.messageMasks = messageMasks;
    }
    
    public Color getColor(int index){
        return getMaskClor(((Short)messageMasks.get(index)).shortValue());
    }
    
    /**
     * Only a single category bit matches; a combined mask such as 3 falls to default and returns
     * null.
     */
    public static Color getMaskClor(short mask){
        switch(mask){
            case 1:
                return ClarkEditor.SYSINFO.getElMislacedColor();
            case 2:
                return ClarkEditor.SYSINFO.getElUnknownColor();
            case 4:
                return ClarkEditor.SYSINFO.getElOthersColor();
            case 8:
                return ClarkEditor.SYSINFO.getAttrIDIDRefColor();
            case 16:
                return ClarkEditor.SYSINFO.getAttrOthersColor();
            case 32:
                return ClarkEditor.SYSINFO.getConstraintsColor();
            default:
                return null;
        }
    }

}
