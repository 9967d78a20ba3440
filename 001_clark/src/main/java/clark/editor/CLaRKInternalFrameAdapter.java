package clark.editor;

import clark.editor.XMLText.XMLFrame;
import clark.editor.XMLText.XMLTextPane;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.validator.Errors;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** 
    This class handles internal frame events.
*/ 
public class CLaRKInternalFrameAdapter extends InternalFrameAdapter
    implements TopicPublisher {   
    
    /**
       Points to the last internal frame selected.
    */
    XMLFrame lastActivated = null;
    
    /**
       Flag used to tell the frameActivated method that a full
       validation is needed.
    */
    public boolean needsValidation = false;

    /**
       If the xml and styles frame are locked, this refers to the 
       hierarchy listener we are using to maintain 
       this lock. If null, there is no lock.
    */
    private HierarchyBoundsAdapter splitLocker = null;

    /**
     * Brings the activated frame to the front, makes its document current, refreshes the title and
     * publishes event 2018, then either revalidates or republishes the stored errors.
     */
    public void internalFrameActivated(InternalFrameEvent e) {
	// Activating the same frame again returns here, so needsValidation stays set until a different
	// frame is activated.
	if (lastActivated == e.getInternalFrame()) return;	
	lastActivated = (XMLFrame) e.getInternalFrame();
	
	// keep the order
	ClarkEditor.clarkFrame.textAreas.remove(lastActivated);
	// textAreas is kept most recently activated first, and internalFrameClosed selects getFirst(),
	// so this order decides which frame gets focus after a close.
	ClarkEditor.clarkFrame.textAreas.addFirst(lastActivated);

        Long newDocID = lastActivated.getTextPane().getDocID();
        // make the activated document the current one
        Long oldDocID = ClarkEditor.MEMORY.getCurrent();
        // Compared by value, because two Long objects with the same id need not be the same
        // object.
        if (oldDocID == null || oldDocID.longValue() != newDocID.longValue()) {
            ClarkEditor.MEMORY.setCurrent(newDocID);
        }
        ClarkEditor.clarkFrame.setActiveTextArea(lastActivated.getTextPane());

        // register this scroller with the scroll manager
        ClarkEditor.clarkFrame.scrollManager.registerArea(lastActivated.getTextPane(), lastActivated.scroller.getVerticalScrollBar());

        //update the internal frame title with up to date info
        String windowTitle = 
            "CLaRK System - " + ClarkEditor.MEMORY.getDocumentDescription(newDocID);
        if (ClarkEditor.MEMORY.isCurrentModified()) {
            windowTitle += "*";
        }
	ClarkEditor.clarkFrame.setTitle(windowTitle);
	
        Hashtable eventData = new Hashtable();
	// OLD_DOCID is left out when no document was current before.
	if (oldDocID != null) eventData.put("OLD_DOCID", oldDocID);
        ClarkEvent cErr = new ClarkEvent(2018, 0, true, this, eventData);
        ClarkEditor.EVENT_MANAGER.topicPublish(cErr);
	
	// get the errors for that doc and publish
	if (needsValidation) {
		// full validation of doc (that's in focus) needed
		ClarkEditor.validateCurrent(false, true);
		// The flag is consumed by one full validation and has to be set again for the next.
		needsValidation = false;
	} else if (newDocID != oldDocID) {
	    Errors errors = ClarkEditor.MEMORY.getDocumentErrors(newDocID);
	    eventData = new Hashtable();
	    eventData.put("ERRORS", errors);
	    cErr = new ClarkEvent(2008, 0, true, this, eventData);
	    ClarkEditor.EVENT_MANAGER.topicPublish(cErr);
        }
        
        // activate editing tags
        ToolBarM.simpleTags.setEnabled(true);
        MenuBar.simpleTags.setEnabled(true);
    }
    
    public void internalFrameClosed(InternalFrameEvent e) {
	
	XMLFrame xmlFrame = (XMLFrame) e.getInternalFrame();
	XMLTextPane textPane = xmlFrame.getTextPane();
	if (textPane == null) return;
	Long docID = textPane.getDocID();
	// The name is read while the frame is still registered, so the close event can carry it.
	String docName = ClarkEditor.MEMORY.getDocumentDescription(docID);
	LinkedList textAreas = ClarkEditor.clarkFrame.textAreas;
	ClarkEditor.clarkFrame.removeFrame(xmlFrame);
	// Event 2019 is published only when no frame left in textAreas shows this document.
	if (countFramesForDoc(docID, textAreas) == 0) {
	    Hashtable eventData = new Hashtable();
	    eventData.put("DOCID", xmlFrame.getTextPane().getDocID());
	    eventData.put("DOCNAME", docName);
	    ClarkEvent cErr = new ClarkEvent(2019, 0, true, this, eventData);
	    ClarkEditor.EVENT_MANAGER.topicPublish(cErr);
	}
	// With no frames left, lastActivated is reset so the next activation is not skipped by the
	// same-frame check.
	if (textAreas.size() == 0) {
	    ClarkEditor.clarkFrame.scrollManager.clearArea();
	    Hashtable eventData = new Hashtable();
	    ClarkEvent cErr = new ClarkEvent(2020, 0, true, this, eventData);
	    ClarkEditor.EVENT_MANAGER.topicPublish(cErr);	    
	    lastActivated = null;
	    ClarkEditor.clarkFrame.clearStatus();
            ClarkEditor.clarkFrame.setActiveTextArea(null);
	}
	else try {
	    // select the first frame in line
	    ((XMLFrame) textAreas.getFirst()).setSelected(true);
	} catch (Exception ex) {
	}
        textPane = null;
        xmlFrame = null;
        docID = null;
    }
    
    /**
       Check how many frames are associated with this particular document.
    */
    public static int countFramesForDoc(Long docID, LinkedList areas) {
        // Every frame in areas must have a text pane with a non-null document id. Ids are compared
        // by value.
        short count = 0;
        ListIterator iter = areas.listIterator();
        while (iter.hasNext()) {
            if (((XMLFrame) iter.next()).getTextPane().getDocID().longValue() == docID.longValue()) {
                count ++;
            }
        }
        return count;
    }

    /**
       Returns true if and only if the styles and xml window frames
       are locked with the divider moved all the way.
    */
    public boolean areAreasLocked() {
        return splitLocker != null;
    }

    /**
       Lock the styles and xml window frames,
       move all the way to the right.
    */
    public void lockTextAreas() {
        // Locking twice does nothing; a second listener is never added.
        if (splitLocker != null) return;
        final JSplitPane splitPane = ClarkEditor.clarkFrame.xmlTextSplitPane;
        // Re-pins the divider at 1.0 whenever an ancestor is resized, since a resize would
        // otherwise move it off the edge.
        splitLocker = new HierarchyBoundsAdapter() {
                public void ancestorResized(HierarchyEvent e) {
                    if (e.getChanged() instanceof JSplitPane) {
                        ClarkEditor.clarkFrame.xmlTextSplitPane.setDividerLocation(1.0);
                    }
                }
            };
        splitPane.setDividerLocation(1.0);
        splitPane.setOneTouchExpandable(false);
        // Disabled, so the user cannot drag the divider back while locked.
        splitPane.setEnabled(false);
        splitPane.addHierarchyBoundsListener(splitLocker);
        ListIterator litIter = ClarkEditor.clarkFrame.textAreas.listIterator();
        while (litIter.hasNext()) {
            XMLFrame frame = (XMLFrame) litIter.next();
            // Every open document's area is suspended here and recovered by unlockTextAreas.
            frame.getTextPane().m_document.suspendArea();
        }
        ClarkEditor.runGC(false);
    }
    
    /**
       Unlock the styles and xml window frames,
       divider goes back to 0.25 times window width.
    */
    public void unlockTextAreas() {
        // Unlocking when not locked does nothing.
        if (splitLocker == null) return;
        final JSplitPane splitPane = ClarkEditor.clarkFrame.xmlTextSplitPane;
        splitPane.removeHierarchyBoundsListener(splitLocker);
        splitLocker = null;
        // 0.25 is a proportion of the split pane size, not pixels.
        splitPane.setDividerLocation(0.25);
        splitPane.setOneTouchExpandable(true);
        splitPane.setEnabled(true);
        ListIterator litIter = ClarkEditor.clarkFrame.textAreas.listIterator();
        while (litIter.hasNext()) {
            XMLFrame frame = (XMLFrame) litIter.next();
            frame.getTextPane().m_document.recoverArea();
        }
    }
    
    public void topicHandleResponse(ClarkEvent event, ClarkEvent response) {
    }
    
}
