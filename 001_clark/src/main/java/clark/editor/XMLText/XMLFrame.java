/*
 * An internal frame holding one XMLTextPane for a document. The constructor builds the title from
 * the stored description, an asterisk when the document is modified, and the DTD name. It also
 * subscribes the pane to eleven event topics. showText builds the scroll pane once and shows the
 * frame. Closing asks to save only when this is the last frame for the document, then disposes the
 * frame and clears the pane.
 */
package clark.editor.XMLText;

import clark.editor.CLaRKInternalFrameAdapter;
import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class XMLFrame extends JInternalFrame implements InternalFrameListener
{

	public XMLTextPane text;
	/**
	 * Guards showText so the scroll pane is built only once.
	 */
	public boolean shown;
	public JScrollPane scroller;

	public XMLFrame(Long docID) {
		super(null,true,true,true,true);
		String temp = ClarkEditor.MEMORY.getDocumentDescription(docID);
		if(ClarkEditor.MEMORY.isModified(docID))
			temp += "*";
		setTitle(temp+" - [DTD : "+ClarkEditor.MEMORY.getDocumentDTDName(docID)+"]");
		text = new XMLTextPane();
		text.setTextParent(this);
		text.setBackground(Color.lightGray);
		text.setForeground(Color.black);
		text.setSelectedTextColor(Color.black);
		text.setSelectionColor(Color.red);
		text.setEditable(true);
		// The pane itself receives these topics; each subscription passes null as the third
		// argument.
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2021,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2002,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2001,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(0,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2003,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2010,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2026,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(1005,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2027,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2005,text,null);
		ClarkEditor.EVENT_MANAGER.topicSubscribe(2029,text,null);
		// Closing is left to internalFrameClosing, which can cancel it when the save prompt is
		// dismissed.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		this.addInternalFrameListener(this);
		shown = false;
	}

	public XMLTextPane getTextPane(){
	  return text;
	}

	public void showText(){
		if(shown)
			return;
		scroller = new JScrollPane();
		scroller.getViewport().add(text);
		// The pane listens to viewport changes and vertical scroll adjustments. The vertical bar
		// is never displayed but still exists and delivers adjustments.
		scroller.getViewport().addChangeListener(text);
		scroller.setViewportBorder(BorderFactory.createLineBorder(Color.white));
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scroller.getVerticalScrollBar().addAdjustmentListener(text);
		getContentPane().add(scroller);
		this.show();
		// Page borders are updated only after the frame is shown and the pane sits in its
		// viewport.
		text.updatePageBorders();
		shown = true;
		// Restores the default cursor, clears the status and re-enables the main frame.
		ClarkEditor.clarkFrame.setCurrentCursor(Cursor.getDefaultCursor().getType());
		ClarkEditor.clarkFrame.setCursor(Cursor.getDefaultCursor());
		ClarkEditor.clarkFrame.clearStatus();
		ClarkEditor.clarkFrame.setEnabled(true);
	}

	/**
	 * Both viewport accessors need showText to have run first, since scroller is null until then.
	 */
	public Point getPosition(){
		return scroller.getViewport().getViewPosition();
	}

	public Rectangle getVisibleRectangle(){
		return scroller.getViewport().getViewRect();
	}

	public LayoutManager getLayoutManager() {
	  return text.m_document.lm;
	}

	public void internalFrameClosing(InternalFrameEvent e){
	  Long docID = text.getDocID();
		// A count below 2 means this is the document's last open frame. Yes (OK_OPTION and
		// YES_OPTION share a value) saves first, No closes without saving, and Cancel or closing
		// the dialog keeps the frame open.
		if(CLaRKInternalFrameAdapter.countFramesForDoc(docID,ClarkEditor.textAreas) < 2){
			if(ClarkEditor.MEMORY.isModified(docID)){
				int answer = JOptionPane.showConfirmDialog(
					ClarkEditor.clarkFrame,
					"Save changes to "+ClarkEditor.MEMORY.getDocumentDescription(docID)+"?",
					"File Not Saved",
					JOptionPane.YES_NO_CANCEL_OPTION);
				if(answer == JOptionPane.OK_OPTION)
					ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("Save");
				else
					if(answer != JOptionPane.NO_OPTION)
						return;
			}
		}
		// After disposal the pane is cleared and dropped, so the frame must not be used again.
		dispose();
		text.clear();
		text = null;
	}
	public void internalFrameOpened(InternalFrameEvent e){}
	public void internalFrameClosed(InternalFrameEvent e){}
	public void internalFrameIconified(InternalFrameEvent e){}
	public void internalFrameDeiconified(InternalFrameEvent e){}
	public void internalFrameActivated(InternalFrameEvent e){}
	public void internalFrameDeactivated(InternalFrameEvent e){}
}
