/*
 * List model for the errors dialog. Three parallel lists hold, index for index, the message text
 * prefixed with the element's tag, the node the message belongs to, and its Short mask. The newest
 * rows come first, and the lists are cut back once they pass forty rows.
 */
package clark.editor.XMLMessage;

import clark.w3c.dom.Node;

import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class ErrorsInfoModel extends AbstractListModel{
    LinkedList data;
    LinkedList ref;
    LinkedList allMasks;
    
    private int MAX_MESSAGES = 20;
    private int COUNT_TO_REMOVE = 9;
    
    public ErrorsInfoModel(){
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
    
    /**
     * Row 0 of the array holds message texts and row 1 their masks. The loop runs over the masks,
     * so row 0 must be at least as long. Each row is prepended, so a node's last message lands at
     * index 0.
     */
    public void addErrorsForNode(Node ref1, Object[][] errorIndexStrings){
        // attribute node: refer to the owning element
        if(ref1.getNodeType() == Node.ATTRIBUTE_NODE) ref1 = ref1.getParentNode();
        
        for(int i=0; i<errorIndexStrings[1].length; i++){
            ref.addFirst(ref1);
            data.addFirst(addErrorPrefix(ref1) + errorIndexStrings[0][i]);
            allMasks.addFirst(errorIndexStrings[1][i]);
        }
        
        if(errorIndexStrings[1].length > 0)
            fireIntervalAdded(this, 0, errorIndexStrings[1].length - 1);
        
        // Trims only when there are more than 40 rows, then cuts back to the newest 20; e.g. 41
        // rows lose indices 20 to 40.
        if(data.size() > MAX_MESSAGES * 2){
            int maxIndex = data.size();
            data.subList(MAX_MESSAGES, maxIndex).clear();
            ref.subList(MAX_MESSAGES, maxIndex).clear();
            allMasks.subList(MAX_MESSAGES, maxIndex).clear();
            
            fireIntervalRemoved(this, MAX_MESSAGES, maxIndex - 1);
        }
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
    
    /**
     * An index beyond the masks prints a notice and returns 0 instead of throwing.
     */
    public short getColorMask(int index){
        if(index >= allMasks.size()) {
            System.out.println("Error in clark.editor.XMLMessage.XMLListModel!!!"); 
            return (short)0;
        }
        return ((Short)allMasks.get(index)).shortValue();
    }
    
    /**
     * E.g. an element named book gives "<book> "; other node types get no prefix.
     */
    private String addErrorPrefix(Node ref1){
        // element node
        if(ref1.getNodeType() == Node.ELEMENT_NODE)
            return "<"+ref1.getNodeName()+"> ";
        // attribute node
        if(ref1.getNodeType() == Node.ATTRIBUTE_NODE)
            return "<"+ref1.getParentNode().getNodeName()+" "+ref1.getNodeName()+"> ";
            
        return "";
    }
        
}
