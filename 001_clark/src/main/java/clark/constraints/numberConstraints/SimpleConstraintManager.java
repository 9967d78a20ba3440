/*
 * Table model that holds number constraints as five parallel column Vectors (context, XPath,
 * minimum, maximum, active flag), all indexed by row. Edits go through setValueAt, which checks
 * the XPath and limit text and keeps the old value when that check fails. Row insertion and
 * deletion change all five Vectors together and tell listeners. The model keeps at least one row
 * by adding a blank row after the last one is deleted.
 */
package clark.constraints.numberConstraints;

import clark.editor.ClarkEditor;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

public class SimpleConstraintManager extends AbstractTableModel
                                    implements Serializable{

    /**
     * Every Vector must have the same length, because the row count comes from data[0] alone.
     */
    Vector[] data; //[ContextVector, XPathVector, MinLimit (String), MaxLimit (String), UseIt (Boolean)]


    /**
     * One inactive row whose context is the document element, with empty XPath and limits.
     */
    public SimpleConstraintManager(){
        data = new Vector[5];
        for(int i=0;i<data.length;i++)
            data[i] = new Vector();
        data[0].add("/self::*");
        data[1].add("");
        data[2].add("");
        data[3].add("");
        data[4].add(new Boolean(false));
    }

    /**
     * Uses the given array directly; its five Vectors must have equal lengths.
     */
    public SimpleConstraintManager(Vector[] data){
        this.data = data;
    }

    public int getColumnCount(){ return data.length; }
    public int getRowCount(){ return data[0].size(); }
    public Object getValueAt(int row, int column){
        // A row past the end reads as an empty string rather than throwing.
        if(row>=data[0].size()) return "";
        return data[column].get(row);
    }

    public Class getColumnClass(int column){
        switch(column){
            case 0:
            case 1:
                return stringClass==null?(stringClass=classForName("java.lang.String")):stringClass;
            case 2:
            case 3:
                return stringClass==null?(stringClass=classForName("java.lang.String")):stringClass;
            default:
                return booleanClass==null?(booleanClass=classForName("java.lang.Boolean")):booleanClass;
        }
    }

    public String getColumnName(int column){
        switch(column){
            case 0: return "Context";
            case 1: return "XPath";
            case 2: return "Minimum Size";
            case 3: return "Maximum Size";
            case 4: return "Use It?";
            default: return "";
        }
    }

    public boolean isCellEditable(int row, int column){
        return true;
    }

    public void insertRowAt(int r){
        if(r == -1) return;
        // Inserts the same blank inactive row that the no-argument constructor creates.
        data[0].add(r,"/self::*");
        data[1].add(r,"");
        data[2].add(r,"");
        data[3].add(r,"");
        data[4].add(r,new Boolean(false));

        fireTableRowsInserted(r,r);
    }

    public void deleteRowAt(int r){
        if(r==-1) return;
        data[0].remove(r);
        data[1].remove(r);
        data[2].remove(r);
        data[3].remove(r);
        data[4].remove(r);

        fireTableRowsDeleted(r,r);
        // Replaces the last deleted row so the table never becomes empty.
        if(data[0].size()==0)insertRowAt(0);
    }

    public void setValueAt(Object value, int row, int column){
        switch(column){
            case 0:
            // A blank context resets to "/self::*" without compiling; any other context or XPath
            // is kept only if MainXPath compiles it.
            case 1: if(column==0 && value.toString().trim().length()==0)
                        data[0].setElementAt("/self::*",row);
                    else{
                        try{ MainXPath.compile((String)value); }
                        catch(ParseException pex){
                            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                "Invalid XPath expression at row "+(row+1)+", column "+(column+1)+" :\n"+
                                    pex.getMessage() );
                            return;
                        }
                        data[column].setElementAt(value,row);
                    }
                    return;

            case 2:
            // An empty limit passes, because parseValue turns it into an open bound. Text that is
            // neither a number nor an XPath leaves the old value in place.
            case 3: if(NumberConstraintsUtils.parseValue(value.toString().trim(),column==2)!=null)
                        data[column].setElementAt(value.toString().trim(),row);
                    else
                        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                            "Wrong expression at row "+(row+1)+
                            " column "+(column+1)+
                            ".\nThe old value will be restored.");
                    return;
            default: data[column].setElementAt(value,row);
        }
    }

    public void clearListeners(){
        // Drops every registered table listener by replacing the list.
        listenerList = new EventListenerList();
    }


	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing core class is raised as an Error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

//Statics to deal with the compatibility
    static Class stringClass;
    /**
     * Filled lazily on the first getColumnClass call and then reused.
     */
    static Class booleanClass;

}
