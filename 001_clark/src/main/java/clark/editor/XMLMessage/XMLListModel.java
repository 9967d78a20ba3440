/*
 * List model of validation messages, built from three parallel lists that hold, index for index,
 * the message texts, the element each belongs to and the Short masks. setErrors loads a filtered
 * batch from an Errors object. addErrorsForNode prepends rows and trims the lists once they pass
 * forty rows.
 */
package clark.editor.XMLMessage;

import clark.editor.ClarkEditor;
import clark.validator.Errors;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

public class XMLListModel extends AbstractListModel{
    LinkedList data;
    LinkedList ref;
    LinkedList allMasks;
    
    private int MAX_MESSAGES = 20;
    private int COUNT_TO_REMOVE = 9;
    
    public XMLListModel(){
        data = new LinkedList();
        ref = new LinkedList();
        allMasks = new LinkedList();
    }
   
    public Object getElementAt(int index){
        return data.get(index);
    }
    
    public int getSize(){
        return data.size();
    }
    
    public Node getReferenceAt(int index){
        return (Node)ref.get(index);
    }
    
    public int getIndexOfRef(Node ref1){
        return ref.indexOf(ref1);
    } 
    
    public void addErrorsForNode(Node ref1, Object[][] errorIndexStrings){
        // attribute node: refer to the owning element
        if(ref1.getNodeType() == Node.ATTRIBUTE_NODE) ref1 = ref1.getParentNode();
        
        // Row 0 holds the texts and row 1 the masks; unlike ErrorsInfoModel, no tag prefix is
        // added.
        for(int i=0; i<errorIndexStrings[1].length; i++){
            ref.addFirst(ref1);
            data.addFirst(errorIndexStrings[0][i]);
            allMasks.addFirst(errorIndexStrings[1][i]);
        }
        
        if(errorIndexStrings[1].length > 0)
            fireIntervalAdded(this, 0, errorIndexStrings[1].length - 1);
        
        // With more than 40 rows, cuts back to the newest 20 and notifies listeners of the removed
        // range.
        if(data.size() > MAX_MESSAGES * 2){
            int maxIndex = data.size();
            data.subList(MAX_MESSAGES, maxIndex).clear();
            ref.subList(MAX_MESSAGES, maxIndex).clear();
            allMasks.subList(MAX_MESSAGES, maxIndex).clear();
            
            fireIntervalRemoved(this, MAX_MESSAGES, maxIndex - 1);
        }
    }
    
    /**
     * Clearing first notifies listeners using the old size; a null argument leaves the model
     * empty.
     */
    public void setErrors(Errors err){
        this.clear();
        
        if(err == null) return;
        
        // Asks for at most MAX_MESSAGES entries that match the saved filter mask. The model then
        // holds the returned lists themselves, so later prepends and trims change those lists.
        LinkedList[] obj = err.getErrorNodes(MAX_MESSAGES, ClarkEditor.SYSINFO.getMask());
        ref = obj[0];
        data = obj[1];
        allMasks = obj[2];
        
        //change the attribute in returned ref list to be real parent
        for(ListIterator li = ref.listIterator(); li.hasNext();){
            Node n = (Node)li.next();
            if(n.getNodeType() == Node.ATTRIBUTE_NODE) 
                li.set(n.getParentNode());
        }
        
        if(data.size() > 0) 
            fireIntervalAdded(this, 0, data.size() - 1);
    }
    
    public void clear(){
        int maxIndex = data.size();
        if(maxIndex > 0){
            data.clear();
            ref.clear();
            allMasks.clear();
            
            fireIntervalRemoved(this, 0, maxIndex - 1);
        }
    }
    
    public short getColorMask(int index){
        if(index >= allMasks.size()) {
            System.out.println("Error in clark.editor.XMLMessage.XMLListModel!!!"); 
            return (short)0;
        }
        return ((Short)allMasks.get(index)).shortValue();
    }
        
}
