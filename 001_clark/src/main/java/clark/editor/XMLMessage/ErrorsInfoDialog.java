/*
 * Shows, in a modal dialog over the editor frame, the validation messages for the nodes at the
 * given tree paths, read from Validator's current errors. The static XMLTree.errorMessagesSubtree
 * flag chooses between messages for the selected nodes only and messages for every invalid element
 * in their subtrees. The radio buttons flip that flag, rebuild the ErrorsInfoModel and swap it
 * into the list. The list's renderer colours each row from the mask stored at the same index in
 * the model.
 */
package clark.editor.XMLMessage;

import clark.editor.ClarkEditor;
import clark.editor.XMLTree.XMLTree;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.lib.SetsLib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreePath;

public class ErrorsInfoDialog extends JDialog implements ActionListener{
    private JList errorsList;
    private Vector errorStrings;
    ErrorsInfoModel model;
    private TreePath tp[];
    private Errors errors;
    
    public ErrorsInfoDialog(TreePath[] p) {
        super(ClarkEditor.clarkFrame, "Errors Info", true);
        tp = p;
        // Fetched once here; both model builders and any later mode switches read this same error
        // set.
        errors = Validator.getCurrentErrors();
        
        if(XMLTree.errorMessagesSubtree){
            initSubtreeModel();
        }
        else {
            initNoSubtreeModel();
        }
        
        // The model must exist before show() wraps it in the list; as the dialog is modal, the
        // constructor returns only after the dialog closes.
        show();
    }
    
    public void show(){
        getContentPane().setLayout(new BorderLayout());
    
        errorsList = new JList(model);
        errorsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        errorsList.setBackground(Color.white);
        errorsList.setCellRenderer(new DefaultListCellRenderer() {
            
            public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
            {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Reads the model field at paint time, so the colours follow a model that
                // actionPerformed has swapped in.
                setForeground(XMLMessage.getMaskColor(model.getColorMask(index)));
                return c;
            }
        });
        JScrollPane scrollPane = new JScrollPane(errorsList);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        
        getContentPane().add("Center", scrollPane);
        
        JPanel southPanel = new JPanel(new BorderLayout());
        JPanel optionsPal = new JPanel(new GridLayout(1, 2));
        optionsPal.setBorder(BorderFactory.createTitledBorder("Options"));
        
        ButtonGroup optionGrp = new ButtonGroup();
        JRadioButton option[] = new JRadioButton[2];
        
        // The initial selection comes from the static flag, so the dialog reopens in the last
        // chosen mode.
        option[0] = new JRadioButton("Selected Nodes", !XMLTree.errorMessagesSubtree) ;
        option[0].setActionCommand("nosubtree");
        option[0].addActionListener(this);
        optionGrp.add(option[0]);
        optionsPal.add(option[0]);
        
        option[1] = new JRadioButton("Subtree Nodes of Selected Nodes", XMLTree.errorMessagesSubtree) ;
        option[1].setActionCommand("subtree");
        option[1].addActionListener(this);
        optionGrp.add(option[1]);
        optionsPal.add(option[1]);
        
        JPanel buttonPal = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // With no action command set, the event carries the label "Close", which actionPerformed
        // tests for.
        JButton close = new JButton("Close");
        close.addActionListener(this);
        buttonPal.add(close);
        
        southPanel.add("North", optionsPal);
        southPanel.add("South", buttonPal);
        
        getContentPane().add("South", southPanel);
        
        pack();
        setLocationRelativeTo(ClarkEditor.clarkFrame);
        super.show();
    }
    
    private void initSubtreeModel(){
        LinkedList refs = new LinkedList();
        for(int i=0; i<tp.length; i++)
            refs.add((Node)tp[i].getLastPathComponent());
            
        LinkedList ordered = SetsLib.set_order(refs);
        
        LinkedList subtreeNodes = new LinkedList();
        
        String xp = "descendant-or-self::*";
        Object refForProcessing = null;
        Object result = null;
        // Each kept root is expanded with descendant-or-self::*, which gives the root element plus
        // all its element descendants; only the nodes that the error set reports invalid are kept.
        for(ListIterator li=getAllRootNodes(ordered).listIterator(); li.hasNext();){
            for(ListIterator inner=MainXPath.processXPath(xp,
                (Node)li.next()).listIterator(); inner.hasNext();){
                Node currentNode = (Node)inner.next();
                if(!errors.isValid(currentNode)){
                    subtreeNodes.add(currentNode);
                }
            }
        }
        
        // The model prepends each node's rows, so the display order is the reverse of this list's
        // order.
        model = getAllMessagesForNodes(SetsLib.set_reverse(subtreeNodes));
    }
    
    /**
     * Covers the selected nodes only, without their descendants, and skips those reported valid.
     */
    private void initNoSubtreeModel(){
        LinkedList refs = new LinkedList();
        for(int i=0; i<tp.length; i++){
            Node n = ((Node)tp[i].getLastPathComponent());
            if(!errors.isValid(n)) refs.add(n);
        }
        model = getAllMessagesForNodes(SetsLib.set_reverse(refs));
    }
    
    private ErrorsInfoModel getAllMessagesForNodes(LinkedList nodes){
        ErrorsInfoModel mdl = new ErrorsInfoModel();
        
        {
            for(ListIterator li = nodes.listIterator(); li.hasNext();){
                Node myRef = (Node)li.next();
                // 63 is 1+2+4+8+16+32, every category bit used by FilterOptionsDialog, so all
                // message kinds are fetched whatever the saved filter is; a null result means the
                // node has no messages.
                Object oo[][] = errors.getErrorsForNode(myRef, (short)63);
                if(oo != null){
                    mdl.addErrorsForNode(myRef, oo);
                }
            }
        }
        
        return mdl;
    }
    
    public void actionPerformed(ActionEvent event){
        if(event.getActionCommand().equals("Close")){
            dispose();
        }
        
        if(event.getActionCommand().equals("nosubtree")){
            // The flag is static, so this choice also sets the mode for dialogs opened later.
            XMLTree.errorMessagesSubtree = false;
            initNoSubtreeModel();
            errorsList.setModel(model);
        }
        
        if(event.getActionCommand().equals("subtree")){
            XMLTree.errorMessagesSubtree = true;
            initSubtreeModel();
            errorsList.setModel(model);
        }
    }
    
    /**
     * Keeps the first node, then each node that is not at or under the last kept one; e.g. [A,
     * A/b, A/b/c, D] gives [A, D]. The list must not be empty, since get(0) throws on an empty
     * list.
     */
    private LinkedList getAllRootNodes(LinkedList refs){
        LinkedList result = new LinkedList();
        
        Node prev = (Node)refs.get(0);
        
        result.add(prev);
        
        for(ListIterator li=refs.listIterator(1); li.hasNext();){
            Node current = (Node)li.next();
            if(!isParent(prev, current)){
                result.add(current);
                prev = current;
            }
        }
        return result;
    }
    
    /**
     * Returns true when current is candidate itself or one of its ancestors, found by walking
     * getParentNode up to null; e.g. (A, A/b) is true and (A/b, A) is false.
     */
    private boolean isParent(Node current, Node candidate){
        Node refParent = candidate;
        while(refParent != null){
            if(current == refParent) return true;
            else refParent = refParent.getParentNode();
        }
        return false;
    }
}
