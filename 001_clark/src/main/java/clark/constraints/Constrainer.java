/*
 * Applies value constraints to the open XML document, one constraint at a time, over the targets
 * that the constraint's XPath selects. Candidate values for each target come from one of two
 * places: an external or XML source that is compiled once per constraint, or a source XPath
 * evaluated against that target. The candidates are tokenized and filtered, then shown in a choice
 * dialog, unless a single one is inserted automatically. The dialog reports back through
 * actionPerformed, which inserts the chosen value and sets the shared loop flag that
 * processSingleNode and applyValueConstraint return, so a false from any step stops the current
 * run. Text and element insertions go out as editor events on the shared event manager, while
 * attribute values are set directly and parent changes go through the tree model.
 */
package clark.constraints;

import clark.common.ClarkDialog;
import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.XMLMessage.XMLMessage;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.fa.CharFDA;
import clark.internalFiles.DocumentManager;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.multiApply.UniversalProcessor;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Holds per-run state between the apply methods and the dialog callbacks: the current constraint,
 * the target, the dialog and the counters. One instance therefore runs one constraint at a time.
 */
public class Constrainer implements TopicPublisher,ActionListener
{
    /**
     * Continue flag shared with the dialog handlers. True lets the caller move on to the next
     * target or constraint; false, set by Close, stops the run.
     */
    private boolean loop = false;
    
    /**
     * Created on first use and reused for every target of a constraint. It is disposed and cleared
     * when a constraint finishes without being stopped.
     */
    private ConstraintsChoiceDialog dialog;
    
    /**
     * Node the chosen value is written into; processSingleNode sets it just before the dialog is
     * shown.
     */
    private Node targetNode;						   
    private ValueConstraint currentVC;
    /**
     * Node that a manually entered value is also added to: the common parent of element
     * candidates, or the single text candidate. It is null when neither pattern holds.
     */
    private Node sourceNode = null;
    
    /**
     * Most recent value picked in the dialog, passed back in so the next target's dialog can
     * preselect it.
     */
    private Object lastChoice = null;
    
    // number of nodes the current constraint was applied to:
    private int counter;
    
    // changes left before the next back-up save prompt:
    private int applCount = -1;
    
    /**
     * Maps each help item text to its description text. It is built lazily from the constraint's
     * help document and reset to null after each constraint.
     */
    public Hashtable helpTable = null;
    
    // automaton compiled from the templates of the current constraint
    private CharFDA templateFSA = null;
    private String dtdName;
    /**
     * Becomes true on the first insertion and is never reset afterwards, so it tells whether any
     * constraint changed the document during this instance's life.
     */
    private boolean isDocModified = false;
    
    public boolean isConstraintApplied() {return isDocModified;}
    
    /**
     * The DTD name is used both to tokenize candidates and to validate elements after a parent
     * change.
     */
    public Constrainer(String dtdName)
    {
        this.dtdName = dtdName;
        isDocModified = false;
    }
    
    /**
     * Applies every constraint in vcs except type 3 to each element that ctxString selects
     * relative to ctxList, silently and in nested order: all constraints on the first element,
     * then all on the next. Returns false as soon as one application asks to stop. An empty
     * context only shows a notice and returns true, so the caller carries on.
     */
    public boolean applyGroup(String ctxString, Vector vcs, LinkedList ctxList)
    {
        // The predicate narrows the context expression to element nodes.
        LinkedList subCtx = UniversalProcessor.retrieveSource(ctxList,1,ctxString+"[self::element()]");
        if (subCtx == null || subCtx.size()==0)
        {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "Current group does not define a good context.\n"+
                    "Check the XPath context expression!",
                    "No Context Selected",
                    JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        
        // Preset to true; if no target ever reaches processSingleNode, applyValueConstraint
        // returns this value unchanged.
        loop = true;
        Element el;
        ValueConstraint currVC;
        ListIterator ts = subCtx.listIterator();
        while (ts.hasNext())
        {
            el = (Element) ts.next();
            if (el.getNodeType()!=Node.ELEMENT_NODE) continue;
            for (int i=0;i<vcs.size();i++)
            {
                currVC = (ValueConstraint) vcs.get(i);
                if (currVC.getConstraintType()!=3)
                {
                    loop = applyValueConstraint(el,currVC,true);
                    if (loop == false) return false;
                }
            }
        }
        
        return true;
    }
    
    
    /**
     * Applies the active constraints in fromParents to el, with the flags choosing which types
     * run. Type 1 needs masterOK, type 2 needs slaveOK and type 4 needs attrOK; type 3 never runs
     * and any other type always runs. noPrompt is passed on as the silent flag, and the first
     * false result ends the loop.
     */
    public void applyValueConstraints(Element el, Vector fromParents, boolean slaveOK,
            boolean attrOK, boolean masterOK, boolean noPrompt)
    {
        ValueConstraint currVC;
        for (int i=0;i<fromParents.size();i++)
        {
            currVC = (ValueConstraint) fromParents.get(i);
            if (!currVC.isActive()) continue;
            switch(currVC.getConstraintType())
            {
                case 1:
                    if (!masterOK) continue;
                    break;
                case 2:
                    if (!slaveOK) continue;
                    break;
                case 3:
                    continue;
                case 4:
                    if (!attrOK) continue;
                    break;
            }
            if (applyValueConstraint(el,currVC,noPrompt)==false) return;
        }
    }
    
    /**
     * Wraps el in a one-element list so the target XPath is evaluated with el as its only context.
     */
    public boolean applyValueConstraint(Element el, ValueConstraint currVC, boolean silent)
    {
        LinkedList element = new LinkedList();
        element.add(el);
        return applyValueConstraint(element,currVC,silent);
    }
    
    /**
     * Runs one constraint over all targets selected by its target XPath from the source nodes.
     * Returns false when the user cancels or stops, and otherwise the loop flag; an empty source
     * list does nothing and returns true.
     */
    public boolean applyValueConstraint(LinkedList source, ValueConstraint currVC, boolean silent)
    {
        if (source.size()==0) return true;
        // Only the first node is used, to pick the owner document the source is compiled against.
        Node model = (Node) source.getFirst();
        
        currentVC = currVC;
        
        // Treat the source:
        LinkedList sourceData = null;
        GeneralNode sExpr = null;
        
        // Sources that are not XPath are compiled, tokenized and filtered once here, and the same
        // candidate list is offered for every target.
        if (!(currentVC.getSourceType() == 100))
        {
            LinkedList sourceRefs;
            if (currentVC.getSourceType()==101)
                sourceRefs = ConstraintUtils.compileExternalSource(currentVC, model.getOwnerDocument());
            else
                sourceRefs = ConstraintUtils.compileXMLSource(currentVC, model.getOwnerDocument());
            
            // A source that could not be compiled skips this constraint but lets the caller
            // continue.
            if (sourceRefs == null) return true;
            sourceData = ConstraintDataUtils.tokenizeNodes(sourceRefs,dtdName,currVC);
            ConstraintUtils.filterData(sourceData,currentVC.getConstraintType());
        }
        else // source is an XPath expression evaluated for each target:
            sExpr = MainXPath.compile(currentVC.getSourceExpr());
        
        // Treat the target:
        ClarkEditor.clarkFrame.setStatus("Calculating targets");
        // The target XPath is evaluated with the source nodes as context, then filterTargets drops
        // targets that do not suit the constraint type.
        LinkedList targets = UniversalProcessor.retrieveSource(source,1,currentVC.getTargetXPath());
        ConstraintUtils.filterTargets(targets,currentVC.getConstraintType());
        ClarkEditor.clarkFrame.clearStatus();
        
        // Notices appear only when the run is not silent and showBefore is set. A silent run with
        // no targets falls through to the return a few lines below.
        if ((!silent) && targets.size()==0 && currentVC.showBefore)
        {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "The constraint \""+currentVC.getName()+"\" cannot be applied,"+
                    "\n because there are no fitting target nodes."+
                    "\nThe System will proceed with the next constraint.",
                    "No Target Nodes Selected",
                    JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        
        // Cancelling this confirmation returns false, which also stops any enclosing group or list
        // loop.
        if ((!silent) && (currentVC.showBefore) &&
                JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                "Current constraint \""+currentVC.getName()+"\" will be applied to "+
                targets.size() + " nodes.\nProceed?",
                "Status Before",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return false;
        
        // if target is empty then skip immediately to the next constraint:
        if (targets.size()==0) return true;
        
        
        counter = 0;
        
        // Templates are not used for type 1, the parent change, whose candidates must be elements.
        if (currentVC.getConstraintType()!=1 &&
                currentVC.isUsingTemplates())
            templateFSA = ConstraintUtils.compileFDAs(currentVC.getTemplates());
        
        // set counter if back-up save is ON:
        if (currentVC.saveCounter > 0) applCount = currentVC.saveCounter;
        
        // execute constraint on all target nodes:
        int size = targets.size();
        // Progress is reported about every one percent. With 250 targets percentInd is 2 and the
        // status shows 40% at cc=100. Under 100 targets the quotient is 0, so it is raised to 1
        // and every target updates the status.
        int percentInd=size/100;
        if (percentInd == 0) percentInd = 1;
        Integer percent; // needed to report progress:
        
        int cc=-1;
        ListIterator ts = targets.listIterator();
        while (ts.hasNext())
        {
            // Progress is only shown when the constraint has no help document; with one,
            // showChoices clears the status after each dialog instead.
            if (currentVC.helpDoc==null)
            {
                cc++;
                if (cc%percentInd ==0)
                {
                    percent = new Integer(cc*100/size);
                    ClarkEditor.clarkFrame.setStatus("Applying constraint "+currentVC.getName()+
                            " ("+percent.toString()+"%)");
                }
            }
            Node next = (Node) ts.next();
            // An empty precomputed candidate list means nothing can be offered, so every target is
            // passed over, although progress still advances.
            if (sourceData !=null && sourceData.size()==0) continue;
            // processSingleNode returns false when the source XPath fails or the dialog was
            // closed, and that ends the whole constraint.
            if (processSingleNode(next,sourceData,sExpr,dtdName)==false) return false;
            // prompt for a back-up save when the countdown runs out:
            if (currentVC.saveCounter > 0 && applCount == 0)
            {
                // The countdown is restored before prompting, so the prompt's change count always
                // equals saveCounter. Choosing Stop ends the constraint with false.
                applCount = currentVC.saveCounter;
                if (promptToSave() == false) return false;
            }
        }
        applCount = -1; // set back to none
        // Dropping the help table makes the next constraint load its own help document.
        helpTable = null;
        if ((!silent) && currentVC.showAfter)
        {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "Constraint \""+currentVC.getName()+"\" was applied to "+
                    counter + " nodes.");
        }
        ClarkEditor.clarkFrame.clearStatus();
        
        // Free resource:
        templateFSA = null;
        
        // dispose the choice dialog:
        if (dialog !=null)
        {
            dialog.dispose();
            dialog = null;
        }
        
        // return to loop or break:
        return loop;
    }
    
    /**
     * Works out the candidates for one target and shows them. Returns true to skip the target when
     * no candidates are left or checkForIntersection finds overlap with the target's existing
     * data. Returns false if the source XPath fails, and otherwise the loop flag as left by
     * showChoices and the dialog handlers.
     */
    private boolean processSingleNode(Node target, LinkedList sourceData,
            GeneralNode sourceExpr, String dtdName)
    {
        LinkedList sourceRefs = null;
        LinkedList altSource = null;
        AtomicObject evaluation = null;
        
        boolean inAttr = (currentVC.getConstraintType()==4);
        // Cleared for each target so that a pivot found for an earlier target is not reused.
        sourceNode = null;
        // source is an XPath expression evaluated on the target:
        if (currentVC.getSourceType() == 100)
        {
            try
            {
                // Any exception from evaluation, list conversion or localizing aborts the
                // constraint by returning false.
                evaluation = sourceExpr.eval(target);
                sourceRefs = MainXPath.toList(evaluation);
                ConstraintUtils.localizeData(sourceRefs,target.getOwnerDocument());
            } catch (Exception exc)
            {
                return false;
            }
            
            // analyze structure of data to see if it is all in frame of certain element: then pivot
            // on that element, so that proper context is seen by the choices dialog.
            if (evaluation.getType() == 1 &&
                    sourceRefs.size() >0)
            {
                // Several results pivot on their shared parent only when every one is an element
                // with that same parent, and never for attribute constraints. For example, three
                // sibling elements give their parent, while a text node among them or a second
                // parent leaves sourceNode null.
                if (sourceRefs.size()!=1)
                {
                    boolean goodToPivot = true;
                    Node firstElem = (Node) sourceRefs.get(0);
                    Node parent = firstElem.getParentNode();
                    ListIterator sd = sourceRefs.listIterator();
                    while (sd.hasNext())
                    {
                        firstElem = (Node) sd.next();
                        if (firstElem.getNodeType() != Node.ELEMENT_NODE ||
                                firstElem.getParentNode() !=parent)
                        {
                            goodToPivot = false;
                            break;
                        }
                    }
                    if (goodToPivot && inAttr== false)
                        sourceNode = parent;
                }
                else
                {
                    // A single result is used as the pivot only when it is a text node.
                    Node sourceNode0 = (Node) sourceRefs.get(0);
                    if (sourceNode0.getNodeType()==Node.TEXT_NODE)
                        sourceNode = sourceNode0;
                }
            }
            
            // Tokenized again for each target, since the XPath result depends on the target.
            sourceData = ConstraintDataUtils.tokenizeNodes(sourceRefs,dtdName,currentVC);
            ConstraintUtils.filterData(sourceData,currentVC.getConstraintType());
            
            // No candidates for this target: skip it but keep the run going.
            if (sourceData.size()==0) return true;
            
        }
        
        // Data already under the target is tokenized the same way so it can be compared with the
        // candidates.
        altSource = ConstraintUtils.retainExistingData(target,currentVC);
        altSource = ConstraintDataUtils.tokenizeNodes(altSource,dtdName,currentVC);
        if (currentVC.skipIntersectCheck == false &&
                ConstraintUtils.checkForIntersection(altSource,sourceData)) return true;
        
        this.targetNode = target;
        // Reset before the dialog so that a leftover false does not end this target's run.
        // processSingleNode then returns whatever the handlers have set by the time the dialog's
        // show() returns.
        loop = true;
        showChoices(sourceData,true);
        return loop;
    }
    
    /**
     * Offers the candidates for targetNode. It returns at once when none are left, inserts a
     * single candidate without asking in exec mode 201, and otherwise shows the choice dialog. The
     * add flag is only passed through to the dialog.
     */
    private void showChoices(LinkedList available, boolean add)
    {
        // Templates compiled in applyValueConstraint prune the candidates before the empty and
        // single-candidate checks below.
        if (currentVC.getConstraintType()!=1 &&
                currentVC.isUsingTemplates())
            ConstraintDataUtils.filterWithTemplates(available,templateFSA);
        
        if (available.size()==0)
        {
            if (currentVC.getExecMode()==201) loop = true;
            return;
        }
        if (available.size()==1 && currentVC.getExecMode() == 201)
        {
            insertInTarget(available.getFirst(),targetNode);
            loop = true;
            return;
        }
        
        // announce the current target node:
        Hashtable data = new Hashtable();
        // Event 2007 is published before the dialog opens, carrying the target under the key NODE.
        data.put("NODE",targetNode);
        ClarkEvent log = new ClarkEvent(2007,
                0,true,this,data);
        ClarkEditor.EVENT_MANAGER.topicPublish(log);
        
        // Built once per constraint. If loading fails, the table stays empty rather than null, so
        // the load is not retried until the table is reset.
        if (helpTable == null) {initHelpTable(currentVC);}
        // The dialog is handed this instance, whose actionPerformed reads its choicesBox; later
        // targets refill the same dialog instead of creating a new one.
        if (dialog == null)
            dialog = new ConstraintsChoiceDialog(this, available.toArray(),
                    currentVC.getName(), lastChoice, currentVC, add);
        else
            dialog.setDialogData(available.toArray(), currentVC.getName(),
                    lastChoice,currentVC,add);
        boolean updateStatus = (currentVC.helpDoc!=null);
        // With a help document, the selection-changed handling is triggered once before showing,
        // and the status line is cleared after the dialog returns.
        if (updateStatus == true) dialog.forceSelectionChanged();
        dialog.show();
        if (updateStatus==true) ClarkEditor.clarkFrame.clearStatus();
    }
    
    
    /**
     * Writes one chosen value into insertPoint according to the constraint type. The change is
     * counted for statistics and the back-up countdown before any type-specific work is done.
     */
    private void insertInTarget(Object value, Node insertPoint)
    {
        counter++; // statistics updated
        isDocModified = true; // inform caller that modif occured
        if (currentVC.saveCounter>0) applCount--;
        
        Node newEl;
        
        Hashtable cBd;
        ClarkEvent ins;
        // Type 1 hands a shallow copy of the chosen element and the target to changeParent, type 2
        // inserts an element or text as content, and type 4 sets the target attribute. Other types
        // change nothing.
        switch (currentVC.getConstraintType())
        {
            case 1:
                if (!(value instanceof Element))
                {
                    System.out.println("Error inserting parent in Constainer ("+value.toString()+")");
                    return;
                }
                changeParent((Element) value, insertPoint);
                return;
            case 2:
                // lock off msg propagation for the duration of the edit:
                XMLMessage.lockEvents = true;
                
                // A value that is not a token is treated as a node. A deep clone is published as
                // event 2028, so the candidate node itself is not moved.
                if (!(value instanceof Toke))
                {
                    newEl = (Node) value;
                    
                    // The position defaults to the end, and insPos counts from 1. With 5 children
                    // and insPos 3 the element goes at index 2, while insPos 0 or 6 appends it.
                    int loc = insertPoint.getChildNodes().getLength();
                    if (currentVC.insPos>0 && currentVC.insPos<=loc) { loc = currentVC.insPos -1; }
                    
                    Hashtable data = new Hashtable();
                    data.put("ROOT", newEl.cloneNode(true));
                    data.put("PARENT", insertPoint);
                    data.put("POSITION", new Integer(loc));
                    ClarkEvent add = new ClarkEvent(2028,
                            0,true,this,data);
                    ClarkEditor.EVENT_MANAGER.topicPublish(add);
                    // The lock is cleared on each return path of this branch, since it is a static
                    // flag and would otherwise stay set.
                    XMLMessage.lockEvents = false;
                    return;
                }
                
                Toke newVal =  (Toke) value;
                String realVal = newVal.getRealVal();
                
                // Children as picked by DOMUtils; when there are none, the text is inserted with
                // no left sibling.
                LinkedList siblings = DOMUtils.pickChildren(insertPoint);
                if (siblings.size() == 0)
                {
                    insertTextNode(insertPoint, null, realVal);
                }
                else
                {
                    // insPos counts token positions from 1; a value of 0 or less means append at
                    // the end.
                    int insPosRef = currentVC.insPos-1;
                    if (insPosRef < 0)
                    {
                        // Appending joins onto a trailing text node with the separator, or
                        // otherwise adds a new text node after the last child.
                        Node end = insertPoint.getLastChild();
                        if (end.getNodeType()==Node.TEXT_NODE)
                            updateTextNode(end,end.toString()+currentVC.sep+realVal);
                        else
                            insertTextNode(insertPoint, end, realVal);
                        XMLMessage.lockEvents = false;
                        return;
                    }
                    // Tokenizing the children gives Toke items for text, and the walk below casts
                    // every other item to Element.
                    LinkedList filtered = ConstraintDataUtils.tokenizeNodes(siblings,dtdName,
                            currentVC,false);
                    String fname = currentVC.getFilter();
                    ClarkFilter toFilter0 = null;
                    if (fname != null && fname.length()>0)
                    {
                        toFilter0 = ClarkEditor.MEMORY.getFilter(fname);
                    }
                    
                    /* skip insPos-1 unfiltered items, then walk back to find the element the
                       new data is relative to and the text offset after it:
                     */
                    ListIterator refzone = filtered.listIterator();
                    // Advances past insPos-1 items, not counting tokens whose category the
                    // constraint's filter rejects. For example, insPos 3 passes two counted items
                    // plus any filtered ones between them.
                    while (refzone.hasNext() && insPosRef!=0)
                    {
                        Object nnn0 = refzone.next();
                        if (nnn0 instanceof Toke && toFilter0 !=null && toFilter0.filterToken(((Toke)nnn0).getCat()))
                            continue;
                        insPosRef--;
                    }
                    Node refNode = null;
                    int offsetInRef = 0;
                    Object nnn;
                    // Walking back from that point, token lengths are summed until the nearest
                    // preceding element is reached. This gives refNode and the character offset of
                    // the insertion point in the text after it; with no element before, the offset
                    // is measured from the first child.
                    while (refzone.hasPrevious())
                    {
                        nnn = refzone.previous();
                        if (nnn instanceof Toke)
                            offsetInRef += ((Toke)nnn).getValue().length();
                        else
                        {
                            refNode = (Element)nnn;
                            break;
                        }
                    }
                    // An offset of 0 means the insertion point sits right after refNode, or at the
                    // very start when refNode is null.
                    if (offsetInRef==0)
                    {
                        // prepend to the text node following the reference element (or the first
                        // child), otherwise insert a new text node:
                        Node tgtNode = null;
                        if (refNode!=null)
                        {
                            if (refNode.getNextSibling()!=null && refNode.getNextSibling().getNodeType()==Node.TEXT_NODE)
                                tgtNode = refNode.getNextSibling();
                        }
                        else
                        {
                            if (insertPoint.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                tgtNode = insertPoint.getFirstChild();
                        }
                        if (tgtNode !=null)
                            updateTextNode(tgtNode,realVal+currentVC.sep+tgtNode.toString());
                        else
                            insertTextNode(insertPoint, refNode, realVal);
                    }
                    else // insert in the middle of the text node at the offset
                    {
                        // The offset is measured in the text node after refNode, or in the first
                        // child. For example, "abcdef" at offset 4 becomes "abcd", sep, the value,
                        // sep, "ef"; the second separator is dropped when the offset is at the end
                        // of the text.
                        Node origNode = null;
                        if (refNode!=null)
                            origNode = refNode.getNextSibling();
                        else
                            origNode = insertPoint.getFirstChild();
                        String update = origNode.toString();
                        realVal = update.substring(0,offsetInRef)+currentVC.sep+realVal;
                        if (offsetInRef < update.length())
                            realVal += currentVC.sep;
                        realVal += update.substring(offsetInRef);
                        updateTextNode(origNode,realVal);
                        
                    }
                }
                // exit sequence:
                XMLMessage.lockEvents = false;
                return;
            // The attribute is set directly on the element, then event 2000 with key ELEMENT and
            // event 2027 with key NODE are published. Events are not locked in this branch.
            case 4:
                
                String attrVal;
                if (value instanceof Toke)
                    attrVal = ((Toke)value).getRealVal();
                else
                    attrVal = value.toString();
                ((Element)insertPoint).setAttribute(currentVC.getTargetAttr(),attrVal);
                
                cBd = new Hashtable();
                cBd.put("ELEMENT", insertPoint);
                ins = new ClarkEvent(2000,
                        0,true,this,cBd);
                ClarkEditor.EVENT_MANAGER.topicPublish(ins);
                
                cBd = new Hashtable();
                cBd.put("NODE",insertPoint);
                ins = new ClarkEvent(2027,
                        0,true,this,cBd);
                ClarkEditor.EVENT_MANAGER.topicPublish(ins);
                
                return;
            // Other types only clear the event lock.
            default:
                XMLMessage.lockEvents = false;
                return;
        }
    }
    
    /**
     * Marks the document modified and makes a childless copy of wanted in the target's document,
     * adopting it when the documents differ. The tree model then performs the change with
     * toBeParent as the only listed node. The node it returns is validated, along with its parent
     * when that is an element, and any new errors are published.
     */
    private void changeParent(Element wanted, Node toBeParent)
    {
        // mark the current document as modified:
        ClarkEditor.MEMORY.setCurrentModified(true);
        
        LinkedList dummy = new LinkedList();
        dummy.add(toBeParent);
        // cloneNode(false) copies the element without its children.
        Element cln = (Element) wanted.cloneNode(false);
        if (cln.getOwnerDocument() != toBeParent.getOwnerDocument())
            cln = (Element) Loader.adoptSubtree(
                toBeParent.getOwnerDocument(),
                cln);
        Node merge = ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).changeParent(cln,dummy);
        Long docId = ClarkEditor.MEMORY.getCurrent();
        Errors errors = Validator.getCurrentErrors();
        String docDoctype = ClarkEditor.MEMORY.getDocumentDoctype(docId);
        Validator.checkElement((Element)merge,this.dtdName,docDoctype,errors);
        Node parent = merge.getParentNode();
        if (parent.getNodeType() == Node.ELEMENT_NODE)
        {
            Validator.checkSingleElement((Element)parent,
                    this.dtdName,docDoctype,errors);
        }
        Validator.publishNewErrors(errors);
    }
    
    
    /**
     * The LEFT_SIBLING key is left out rather than set to null when there is no sibling, since a
     * Hashtable does not accept null values.
     */
    private void insertTextNode(Node elNode, Node sibling, String value)
    {
        // request a new text node under elNode, after the given sibling:
        Hashtable data = new Hashtable();
        data.put("TEXT",value);
        data.put("PARENT",elNode);
        if (sibling!=null) data.put("LEFT_SIBLING",sibling);
        ClarkEvent add = new ClarkEvent(2004,
                0,true,this,data);
        ClarkEditor.EVENT_MANAGER.topicPublish(add);
    }
    
    /**
     * The whole text is replaced, so callers pass the old text joined with the separator and the
     * new value.
     */
    private void updateTextNode(Node textNode, String value)
    {
        // request a new text for the given text node:
        Hashtable data = new Hashtable();
        data.put("NODE",textNode);
        data.put("TEXT",value);
        ClarkEvent update = new ClarkEvent(2002,
                0,true,this,data);
        ClarkEditor.EVENT_MANAGER.topicPublish(update);
    }
    
    /**
     * Each text under /pair/item is mapped to the text of the first descr element that follows its
     * item, and items without one are skipped. When item texts repeat, the last description wins.
     */
    private void initHelpTable(ValueConstraint vc)
    {
        if (vc.helpDoc == null) return;
        helpTable = new Hashtable();
        Element docEl;
        try
        {
            // A load failure leaves the table empty but not null.
            docEl = DocumentManager.getManager().loadDocByDescription(vc.helpDoc).root.getDocumentElement();
        } catch (Exception exc) {return;}
        
        LinkedList ltxt = MainXPath.processXPath("/pair/item/text()",docEl);
        LinkedList attached;
        ListIterator iter = ltxt.listIterator();
        Node ntxt;
        while (iter.hasNext())
        {
            ntxt = (Node) iter.next();
            attached = MainXPath.processXPath("parent::*/following-sibling::descr[1]/text()",ntxt);
            if (attached.size()==0) continue;
            helpTable.put(ntxt.toString(),((Node)attached.get(0)).toString());
        }
    }
    
    /**
     * Handles the choice dialog's commands, each leaving loop set for the apply loop. Close stops
     * the run, Next skips the target, OK or a combo change inserts the selection, and Set Other
     * Item inserts markup the user types.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Close"))
        {
            // Clears the run state and makes processSingleNode return false through loop; the
            // dialog is hidden, not disposed.
            targetNode = sourceNode = null;
            currentVC = null;
            loop = false;
            if (dialog.isDisplayable()) dialog.hide();
            helpTable = null;
            templateFSA = null;
        }
        else if (cmd.startsWith("Next"))
        {
            // Any command starting with Next moves on without inserting anything.
            loop = true;
            dialog.hide();
        }
        else if (cmd.equals("OK") || cmd.equals("comboBoxChanged"))
        {
            // Combo events are ignored while the dialog is hidden or its box is disabled, so only
            // a visible, enabled selection inserts a value.
            if (!dialog.isVisible()) return;
            JComboBox cb = dialog.choicesBox;
            if (!dialog.choicesBox.isEnabled()) return;
            Object nValue = dialog.choicesBox.getSelectedItem();
            if (nValue == null) return;
            // Remembered so the next target's dialog starts on the same choice.
            lastChoice = nValue;
            insertInTarget(nValue,targetNode);
            loop = true;
            dialog.hide();
            dialog.setVisible(false);
        } else if (cmd.equals("Set Other Item"))
        {
            ClarkDialog ask = new ClarkDialog(dialog,"");
            String value = ask.showDialog("Enter the new XML markup:");
            // Cancelled or empty input leaves the dialog open with nothing changed.
            if (value == null || value.length()==0) return;
            
            // parse the markup to find out whether it is an element or plain text:
            Object endVal = null;
            try
            {
                // Parsed against the target's document. An element as first child becomes the
                // value, any other first child becomes an UNKNOWN token of its text, and markup
                // that fails to parse becomes a token of the raw input.
                DocumentFragment df = XMLParser.parseString(
                        this.targetNode.getOwnerDocument(), value, null);
                if (df.getFirstChild() != null)
                {
                    Node n0 = df.getFirstChild();
                    if (n0.getNodeType()==Node.ELEMENT_NODE) endVal = n0;
                    else endVal = new Toke(Toke.UNKNOWN,n0.toString());
                }
            }
            catch (Exception exc) {endVal = new Toke(Toke.UNKNOWN,value);}
            
            if ((endVal instanceof Element))
            {
                // The new element is also appended to the pivot, but only when the pivot is an
                // element in the target's document.
                Element elVal = (Element)endVal;
                // also add the new element to the source element in the same document:
                if (sourceNode !=null && sourceNode.getNodeType() == Node.ELEMENT_NODE
                        && sourceNode.getOwnerDocument()==targetNode.getOwnerDocument())
                {
                    Hashtable data = new Hashtable();
                    data.put("ROOT", endVal);
                    data.put("PARENT", sourceNode);
                    data.put("POSITION", new Integer(sourceNode.getChildNodes().getLength()));
                    ClarkEvent add = new ClarkEvent(2028,
                            0,true,this,data);
                    ClarkEditor.EVENT_MANAGER.topicPublish(add);
                }
                insertInTarget(elVal,targetNode);
            }
            else // text value
            {
                // Type 1 needs an element, so plain text is refused and the dialog stays open.
                if (currentVC.getConstraintType() == 1)
                {
                    JOptionPane.showMessageDialog(dialog,
                            "Invalid XML markup. Expected element-rooted structure!",
                            "Not an Element",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // also append the new text to the source text node in the same document:
                if (sourceNode != null && sourceNode.getNodeType() == Node.TEXT_NODE
                        && targetNode.getOwnerDocument() ==sourceNode.getOwnerDocument())
                {
                    // The separator and the new value are appended to the pivot's text.
                    Hashtable data = new Hashtable();
                    data.put("NODE",sourceNode);
                    data.put("TEXT",sourceNode.toString()+
                            currentVC.sep+((Toke)endVal).getRealVal());
                    ClarkEvent update = new ClarkEvent(2002,
                            0,true,this,data);
                    ClarkEditor.EVENT_MANAGER.topicPublish(update);
                }
                insertInTarget(endVal,targetNode);
            }
            // Both branches insert into the target and then hide the dialog, ending the decision
            // for this target.
            loop = true;
            dialog.hide();
        }
    }
    
    /**
     * Responses to published events are not used here.
     */
    public void topicHandleResponse(ClarkEvent activator, ClarkEvent resp) { }
    
    /** Help method to trigger back-up save of current document.
     */
    private boolean promptToSave()
    {
        // Returns false only for Stop, which ends the constraint. Save writes the document first;
        // Later returns true without saving.
        String msg = "Current constraint has made "+applCount+" changes.\n"+
            "Save document?";
        JOptionPane pane = new JOptionPane(msg,
        JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        Object[] opts = {"Save","Later","Stop"};
        pane.setOptions ( opts );
        pane.createDialog(ClarkEditor.clarkFrame,
        "Back-Up Save").show();
        String response = (String) pane.getValue();
        if ("Stop".equals(response)) return false;
        if ("Save".equals(response))
        {
            ClarkEditor.clarkFrame.setStatus("Saving document");
            Long docId = ClarkEditor.MEMORY.getCurrent();
            // The document's own DTD name is used here; this local shadows the constrainer's
            // dtdName field.
            String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(docId);
            String desc = ClarkEditor.MEMORY.getDocumentDescription(docId);
            String filename = DocumentManager.getManager().getDocFilename(desc);
            // A document with no file name in the document manager cannot be saved from this
            // prompt.
            if (filename == null || filename.trim().length()==0)
            {
                JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "The current document is not presented in the\n"+
                    "document database of the ClarkSystem.\n"+
                    "To save the document, use menu: File/Save!",
                    "Document NOT Saved!",
                    JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                try
                {
                    // The save writes to the data directory under the document manager's file
                    // name; only success clears the modified flag, and failures are reported
                    // to the user.
                    DOMPrinter.printDOM(
                    ClarkEditor.MEMORY.getDocument(docId).getDocumentElement(),
                    "data/"+filename,
                    dtdName,
                    ClarkEditor.MEMORY.getDocumentDoctype(docId),
                    (short) 2,
                    true);
                    ClarkEditor.MEMORY.setCurrentModified(false);
                }
                catch(Exception exc)
                {
                    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                        "The current document could not be saved.\n"+exc.toString(),
                        "Document NOT Saved!",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
       }
       return true;
    }
}
