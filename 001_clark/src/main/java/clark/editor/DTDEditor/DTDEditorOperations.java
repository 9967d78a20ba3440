/*
 * Validates name edits from the DTD editor's element, attribute and entity tables and applies them
 * to the editor's name lists. For elements, the edits also go to the element-to-attribute-rows
 * table and the attribute chooser. Each public add method wraps a private checker that throws an
 * Exception on a bad name. The wrapper shows its message in a dialog, reselects and focuses the
 * edited cell, and returns false so the caller can keep the old value. An empty new name deletes
 * the old one, an empty old name adds a new entry, and anything else is a rename. Names are kept
 * in case-insensitive sorted order by insertStringInSortedList.
 */
package clark.editor.DTDEditor;

import clark.validator.Validator;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/** this class contain only the operations that can done over element, 
 * attributes and entities
 */

public class DTDEditorOperations
{
    /**
     * Editor whose tables, lists, hashtable and chooser are read and changed in place by every
     * method here.
     */
    DTDEditor dtdEditor = null;

    DTDEditorOperations(DTDEditor editor)
    {
        dtdEditor = editor;
    }

    /**
     * Returns true when the edit was applied or changed nothing, false after the error dialog.
     */
    public boolean addElement(String _newName,String _oldName)
    {	
        try
        {
            addInElementsList(_newName,_oldName);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(dtdEditor,e.getMessage(),
                                "Error",JOptionPane.INFORMATION_MESSAGE);
            // Puts the selection back on the cell being edited so the user can correct the
            // rejected name.
            int	col = dtdEditor.ellTable.getEditingColumn();
            int	row = dtdEditor.ellTable.getEditingRow();
            dtdEditor.ellTable.changeSelection(row,col,false,false);
            dtdEditor.ellTable.requestFocus();
            return false;
        }
    }

    private void addInElementsList(String newName, String oldName)throws Exception
    {
        // An unchanged name needs no work; this also covers both names being empty.
        if (newName.equals(oldName))
            return;
        if (newName.equals(""))
        {
            //remove(oldName) requires a String, not an int
            dtdEditor.elementsList.remove(oldName);
            // Dropping the hashtable entry also discards all attribute rows stored for that
            // element.
            dtdEditor.elementsHashtable.remove(oldName);
            dtdEditor.attrChooser.removeItem(oldName);
            return;
        }
        // Checks run in order: duplicate name, then tag syntax (testTagname returns -1 for a valid
        // name), then the reserved name xml in any letter case.
        if (dtdEditor.elementsList.contains(newName))
            throw new Exception("There is element with name "+
                        newName +" in the table!");
        if (Validator.testTagname(newName)!=-1)
            throw new Exception("Element name "+newName+" is not valid!");
        if (newName.equalsIgnoreCase("xml"))
            throw new Exception("Tag name cannot be with name xml!");

        if (oldName.equals(""))
        {
            //update adding;
            this.insertStringInSortedList(dtdEditor.elementsList,newName);
            dtdEditor.attrChooser.addItem(newName);
            // A new element starts with one attribute row of three empty strings (name, type,
            // default); hasAllAttributes and addAttributesInBuffer skip that row while it is the
            // only one.
            Vector tempElements =new Vector();
            Vector tempAttr = new Vector();
            tempAttr.add("");
            tempAttr.add("");
            tempAttr.add("");
            tempElements.add(tempAttr);
            dtdEditor.elementsHashtable.put(newName,tempElements);
        }
        else
            renameElementInList(newName,oldName);
    }

    /**
     * Moves the name to its new sorted position; the chooser index is the list index plus one, so
     * the chooser stays offset by one entry from elementsList.
     */
    public void renameElementInList(String newName, String oldName)
    {
        dtdEditor.elementsList.remove(oldName);
        insertStringInSortedList(dtdEditor.elementsList,newName);
        int tempIndex = dtdEditor.elementsList.indexOf(newName);
        dtdEditor.attrChooser.removeItem(oldName);
        dtdEditor.attrChooser.insertItemAt(newName,tempIndex+1);

        //update the hashtable of elements
        if(dtdEditor.elementsHashtable!=null)
        {
            // The attribute rows are rekeyed from the old name to the new one so they follow the
            // renamed element.
            Vector temp = (Vector)dtdEditor.elementsHashtable.get(oldName);
            dtdEditor.elementsHashtable.remove(oldName);
            dtdEditor.elementsHashtable.put(newName,temp);
        }
    }

    public boolean addAttribute (String newName, String oldName,
                                int row, int col)
    {
        try
        {
            addInAttributeList(newName,oldName,row,col);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(dtdEditor,e.getMessage(),
                                "Error",JOptionPane.INFORMATION_MESSAGE);
            int	tcol = dtdEditor.attrResults.getEditingColumn();
            int	trow = dtdEditor.attrResults.getEditingRow();
            dtdEditor.attrResults.changeSelection(trow,tcol,false,false);
            dtdEditor.attrResults.requestFocus();
            return false;
        }
    }

    /**
     * Names are checked for uniqueness against the one attributesList, and the new name is also
     * written into the edited row through updateAttributes.
     */
    private void addInAttributeList(String newName, String oldName,
                                int row, int col)throws Exception
    {
        if (newName.equals(oldName))
            return;
        if (newName.equals(""))
        {
            dtdEditor.attributesList.remove(oldName);
            return;
        }

        if (dtdEditor.attributesList.contains(newName))
            throw new Exception("There is attribute with name "+
                        newName +" in the table!");
        if (Validator.testTagname(newName)!=-1)
            throw new Exception("Attribute name "+
                        newName +" is not valid!");
        if (oldName.equals(""))
        {
            //update adding;
            updateAttributes(newName,row,col);
            insertStringInSortedList(dtdEditor.attributesList,newName);
        }
        else
        {
            updateAttributes(newName,row,col);
            dtdEditor.attributesList.remove(oldName);
            insertStringInSortedList(dtdEditor.attributesList,newName);
        }
    }

    /**
     * attributePointer holds the rows of the element currently shown; row and col index into it,
     * and one cell is overwritten.
     */
    public void updateAttributes (String newValue, int row, int col)
    {
        Vector pointer = (Vector)dtdEditor.attributePointer.get(row);
        pointer.set(col,newValue);
    }

    public boolean addEntity(String newName, String oldName,
                    int row, int col)
    {
        try
        {
            addInEntityList(newName,oldName,row,col);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(dtdEditor,e.getMessage(),
                                "Error",JOptionPane.INFORMATION_MESSAGE);
            int	tcol = dtdEditor.entityInfo.getEditingColumn();
            int	trow = dtdEditor.entityInfo.getEditingRow();
            dtdEditor.entityInfo.changeSelection(trow,tcol,false,false);
            dtdEditor.entityInfo.requestFocus();
            return false;
        }
    }

    private void addInEntityList(String newName, String oldName,
                                int row, int col) throws Exception
    {
        if (newName.equals(oldName))
            return;
        if (newName.equals(""))
        {
            dtdEditor.entitiesList.remove(oldName);
            return;
        }
        // Names in entityStandart, the default entities, cannot be reused.
        if (dtdEditor.entityStandart.contains(newName))
            throw new Exception("Cannot use default entity name! Try another one.");
        if (dtdEditor.entitiesList.contains(newName))
            throw new Exception("There is entity with name "+
                newName +" in the table!");
        if (Validator.testTagname(newName)!=-1)
        throw new Exception("Entity "+
                newName +" is not valid!");
        if (oldName.equals(""))
            insertStringInSortedList(dtdEditor.entitiesList,newName);
        else
        {
            dtdEditor.entitiesList.remove(oldName);
            insertStringInSortedList(dtdEditor.entitiesList,newName);
        }
    }

    /**
     * Linear insert before the first item that sorts after newItem ignoring case; for example,
     * inserting "banana" into [apple, Cherry] stops at index 1 and gives [apple, banana, Cherry].
     * Case-insensitive equals land after the existing item, and an empty list just appends.
     */
    void insertStringInSortedList(LinkedList list, String newItem)
    {
        for (int i = 0; i < list.size(); i++)
            if (((newItem.toLowerCase()).
                    compareTo(((String)list.get(i)).toLowerCase())) < 0)
            {
                list.add(i,newItem);
                return;
            }
        list.add(newItem);
    }
}
