/*
 * Shows a modal table for editing number constraints, saves them to "numb_const.mem" and checks
 * them against the current document. Each constraint is a row: a context XPath, an XPath whose
 * numeric value is tested, a minimum and a maximum limit (a number or an XPath expression), and an
 * active flag. show loads the saved entries into a SimpleConstraintManager, and the buttons write
 * that model back to the file. Apply also evaluates each active row's expression at every context
 * node and passes matched and unmatched nodes to NCResultDialog.
 */
package clark.constraints.numberConstraints;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NumberConstraintManager extends JDialog
                                    implements ActionListener{

    NumberConstTable table;
    /**
     * Table model shared by show, the button handlers and applySimpleConstraints; Cancel and OK
     * set it to null, so it only lasts for one showing of the dialog.
     */
    SimpleConstraintManager constraints;

    /**
     * Modal, so show blocks until a button disposes the dialog.
     */
    public NumberConstraintManager(){
        super(ClarkEditor.clarkFrame,"Number Constraint Manager",true);
    }

    /**
     * Rebuilds the panel and reloads the saved constraints on every call, so edits that were not
     * saved are lost between showings.
     */
    public void show(){
        JPanel jp = new JPanel(new BorderLayout());

        constraints = loadConstraints();
        table = new NumberConstTable(constraints);
        // The four text columns share the same editor type, and the model's setValueAt checks each
        // committed value; the Boolean column keeps the table's default editor.
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
        table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
        table.setRowHeight(22);

        jp.add(new JScrollPane(table),BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        JButton applyButton = new JButton("Apply");
        this.getRootPane().setDefaultButton(applyButton);
        applyButton.addActionListener(this);
        // applySimpleConstraints reads the current document from ClarkEditor.MEMORY, so Apply
        // stays disabled while there is none.
        applyButton.setEnabled(ClarkEditor.MEMORY.getCurrent()!=null);
        buttonPanel.add(applyButton);

        JButton cb = new JButton("Cancel");
        cb.addActionListener(this);
        buttonPanel.add(cb);

        jp.add(buttonPanel,BorderLayout.SOUTH);

        getContentPane().add(jp);
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }


    public void actionPerformed(ActionEvent e){

		// Commits a cell that is still being edited, so a value typed just before a button press
		// reaches the model before it is saved or applied.
		if(table!=null){
			int r = table.getEditingRow();
			int c = table.getEditingColumn();
			if(table.isEditing() && r!=-1 && c!=-1 && table.getCellEditor(r,c)!=null){
				Object value = table.getCellEditor(r,c).getCellEditorValue();
				table.getModel().setValueAt(value,r,c);
				table.getCellEditor(r,c).stopCellEditing();
			}
		}


        if( e.getActionCommand().equals("Cancel") ){
			dispose();
			constraints = null;
            return;
        }

        if( e.getActionCommand().equals("OK") ){
            dumpConstraints( constraints );
			constraints = null;
            dispose();
            return;
        }

        // Saving happens before the check, so the check uses exactly what was written; the model
        // is not cleared here because applySimpleConstraints still reads it.
        if ( e.getActionCommand().equals("Apply") ){
            dumpConstraints(constraints);
            dispose();
            applySimpleConstraints();
            return;
        }
    }

    /**
     * Creates an array of GeneralNodes with the parsed values associated to the
     * column provided, to avoid parsing everything
     * while checking a constraint. Rows that are not in use get null.
     * @param column to be processed
     */
    private GeneralNode[] prepareLimits(int column){
        // One entry per model row, so an index here matches the row index used in
        // applySimpleConstraints.
        GeneralNode[] nodes = new GeneralNode[constraints.getRowCount()];
        for(int i=0;i<nodes.length;i++){
            if( ! ((Boolean)constraints.getValueAt(i,4)).booleanValue() ){
                nodes[i] = null;
                continue;
            }
            // Column 2 parses as a minimum, so an empty cell becomes -Double.MAX_VALUE, while an
            // empty maximum becomes Double.MAX_VALUE.
            Object obj = NumberConstraintsUtils.parseValue(
                            constraints.getValueAt(i,column).toString().trim(),
                            column==2 );
            // Type 3 wraps a number; evalExpression reads a type 3 target back as a Double, so
            // numeric limits skip XPath evaluation.
            if(obj instanceof Double)
                nodes[i] = new AtomicObject((short)3,obj);
            else
                nodes[i] = MainXPath.compile(obj.toString());
        }

        return nodes;
    }

    public void applySimpleConstraints(){
        Element root = ClarkEditor.MEMORY.getDocument(
                ClarkEditor.MEMORY.getCurrent()).getDocumentElement();

        // Indexes into each three-list result entry handed to NCResultDialog.
        final int matched=0,unmatched=1,constraint=2;
        Vector results = new Vector();

        GeneralNode[] minLim = prepareLimits(2);
        GeneralNode[] maxLim = prepareLimits(3);

        // Inactive rows and rows with a blank XPath produce no result entry.
        for(int i=0; i < constraints.getRowCount(); i++){
            if(!((Boolean)constraints.getValueAt(i,4)).booleanValue())
                continue;
            String context = (String) constraints.getValueAt(i,0);
            String xpath = (String) constraints.getValueAt(i,1);
            if(xpath==null || xpath.trim().length()==0)
                continue;
            GeneralNode xpathExpr = MainXPath.compile(xpath);
            LinkedList matchedNodes = new LinkedList();
            LinkedList notMatchedNodes = new LinkedList();

            // The context XPath is evaluated from the document element; each node found is tested
            // on its own.
            LinkedList contextList = MainXPath.processXPath(context, root);
            for(ListIterator lit=contextList.listIterator(); lit.hasNext();)
                checkConstForContext((Node)lit.next(),xpathExpr,minLim[i],maxLim[i],
                                matchedNodes,
                                notMatchedNodes);

            LinkedList cons = new LinkedList();
            cons.add(context);
            cons.add(xpath);
            cons.add(minLim[i]);
            cons.add(maxLim[i]);

            // Per row: matched nodes, unmatched nodes, and the constraint itself (context, xpath
            // and the compiled limits).
            LinkedList[] objList = new LinkedList[3];
            objList[ matched ] = matchedNodes;
            objList[ unmatched ] = notMatchedNodes;
            objList[ constraint ] = cons;
            results.add(objList);
        }

        if(results.size()==0){
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                "No active Number Constraints to apply!",
                                "Number Constraints Result",
                                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        new NCResultDialog(results).show();

    }

    /**
     * Method invoked by applySimpleConstraints, so it is assumed that the minLim
     * and maxLim expression provided are valid.
     */
    private void checkConstForContext(Node context,GeneralNode expr,
                        GeneralNode minLim, GeneralNode maxLim,
                        LinkedList matchedNodes, LinkedList notMatchedNodes){
        // Limits are evaluated at each context node, so an expression limit can differ from node
        // to node. A limit that yields NaN becomes unbounded on that side. For example, with min
        // NaN → -∞, max 10 and size 4, the node is matched.
        double min = NumberConstraintsUtils.evalExpression(context,minLim);
            if(Double.isNaN(min)) min = Double.NEGATIVE_INFINITY;
        double max = NumberConstraintsUtils.evalExpression(context,maxLim);
            if(Double.isNaN(max)) max = Double.POSITIVE_INFINITY;
        double size = NumberConstraintsUtils.evalExpression(context,expr);

        // A size that is not a number always fails. Both bounds are inclusive, so with min 3 and
        // size 3 the node is matched.
        if (   Double.isNaN(size)
            || size < min
            || size > max )

            notMatchedNodes.add(context);
        else
            matchedNodes.add(context);
    }


    /**
     * Loads the constraints for the application.
     */
    private SimpleConstraintManager loadConstraints(){

        Document dom = null;
        try{
            // Any failure while loading, such as a missing file, gives the default one-row model
            // instead of an error.
            dom = Loader.loadDocumentAux("numb_const.mem",null,(short)2,false);
        }
        catch(Exception e){ return new SimpleConstraintManager(); }

        return parseDom(dom);

    }

    private SimpleConstraintManager parseDom(Document dom){
        if( dom==null || dom.getDocumentElement()==null )
            return new SimpleConstraintManager();

        // Column indexes that match the layout of SimpleConstraintManager's data.
        final int cont=0,xp=1,minim=2,maxim=3,useit=4;

        Vector[] data = new Vector[5];
        for(int i=0;i<data.length;i++) data[i] = new Vector();

        for(ListIterator it = DOMUtils.pickChildren(dom.getDocumentElement()).listIterator();
            it.hasNext(); ){
            Node n = (Node)it.next();
            if( n.getNodeType() != Node.ELEMENT_NODE ) continue;

            Element el = (Element) n;
            if(!el.getTagName().equals("entry")) continue;

            String cnt = el.getAttribute("context");
            // An empty context means the document element itself.
            if(cnt.trim().length()==0)
                cnt="/self::*";
            String x = el.getAttribute("xpath");
            if(x.trim().length()==0)
                continue;
            boolean active = el.getAttribute("active").equalsIgnoreCase("y");
            Object min = NumberConstraintsUtils.parseValue(el.getAttribute("min"),true);
            Object max = NumberConstraintsUtils.parseValue(el.getAttribute("max"),false);

            // Entries whose limits parse as neither number nor XPath are dropped.
            if(min ==null || max==null) continue;
            // compareNumbers returns max compared with min. An entry is kept when max ≥ min or
            // when either limit is an expression. For example, min="10" and max="3" gives -1, so
            // that entry is dropped.
            if(NumberConstraintsUtils.compareNumbers(min,max)>=0){

                data[cont].add(cnt);
                data[xp].add(x);
                // The raw attribute text is stored, not the parsed value, so the table shows what
                // was saved.
                data[minim].add(el.getAttribute("min"));
                data[maxim].add(el.getAttribute("max"));
                data[useit].add(new Boolean(active));
            }

        }

        // An empty result gets the default blank row, so the table always has a row to edit.
        if(data[0].size()==0) return new SimpleConstraintManager();

        return new SimpleConstraintManager(data);

    }

    private void dumpConstraints(SimpleConstraintManager cons){

        Document dom = Loader.getEmptyDocument();
        Element root = dom.createElement("NumberConstraints");
        dom.appendChild(root);

        for(int i=0; i< cons.getRowCount();i++){
            String cont = (String) cons.getValueAt(i,0);
            String xp = (String) cons.getValueAt(i,1);
            // Rows with a blank XPath are not saved, which also drops the default blank row.
            if(xp==null || xp.trim().length()==0)
                continue;
            Object min = constraints.getValueAt(i,2);
            Object max = constraints.getValueAt(i,3);
            boolean act = ((Boolean)constraints.getValueAt(i,4)).booleanValue();

            Element el = dom.createElement("entry");
            el.setAttribute("context",cont);
            el.setAttribute("xpath",xp);
            el.setAttribute("min",min.toString());
            el.setAttribute("max",max.toString());
            // "y" and "n" match parseDom, which treats only "y" (in any case) as active.
            if(act)
                el.setAttribute("active","y");
            else
                el.setAttribute("active","n");
            root.appendChild(el);
        }

        try{
            DOMPrinter.printDOM(root, "numb_const.mem", null,null,(short)2, true);
        }
        catch(Exception e){
            // A write failure is only reported to the user; the dialog still closes as usual.
            JOptionPane.showMessageDialog(this,
                    "The system was unable to update the changes in the constraints:\n"+e.getMessage(),
                    "I/O error!",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
