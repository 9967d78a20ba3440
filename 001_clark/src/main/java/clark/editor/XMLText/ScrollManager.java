/*
 * Provides a vertical, fixed toolbar of scroll and clipboard buttons that acts on one text pane
 * and its scroll bar at a time. All buttons start disabled. registerArea turns them on and sets
 * the target, and clearArea turns them off and drops it. actionPerformed matches each button's
 * action command string and either shifts the scroll bar value or calls the pane's cut, copy or
 * paste. The Replace button is passed on to the main frame's command handler.
 */
package clark.editor.XMLText;

import clark.editor.ClarkEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

public class ScrollManager extends JToolBar implements ActionListener{

	/**
	 * Target pane; while it is null, actionPerformed ignores every click.
	 */
	private XMLTextPane area = null;
	/**
	 * Scroll bar whose value the line and page buttons change; it is always set or cleared
	 * together with area.
	 */
	private JScrollBar scroller;
	private JButton lineUp;
	private JButton lineDn;
	private JButton pageUp;
	private JButton pageDn;
	private JButton paste;
	private JButton copy;
	private JButton cut;
	private JButton replace;

	public ScrollManager(){
		super(JToolBar.VERTICAL);
		area = null;
		scroller = null;
		lineUp = new JButton(new ImageIcon("resources/pic/lineUp.gif"));
		// Each action command string must match the literal that actionPerformed compares against,
		// or the button does nothing.
		lineUp.setActionCommand("lU");
		lineUp.setToolTipText("Scroll line up");
		lineUp.setMinimumSize(new Dimension(24,32));
		lineUp.setMaximumSize(new Dimension(24,32));
		lineUp.addActionListener(this);
		// Stays disabled until registerArea supplies a pane to act on.
		lineUp.setEnabled(false);
		lineDn = new JButton(new ImageIcon("resources/pic/lineDown.gif"));
		lineDn.setMaximumSize(new Dimension(24,32));
		lineDn.setMinimumSize(new Dimension(24,32));
		lineDn.setActionCommand("lD");
		lineDn.setToolTipText("Scroll line down");
		lineDn.addActionListener(this);
		lineDn.setEnabled(false);
		pageUp = new JButton(new ImageIcon("resources/pic/previousPage.gif"));
		pageUp.setActionCommand("pU");
		pageUp.setToolTipText("Previous page");
		pageUp.setMaximumSize(new Dimension(24,32));
		pageUp.setMinimumSize(new Dimension(24,32));
		pageUp.addActionListener(this);
		pageUp.setEnabled(false);
		pageDn = new JButton(new ImageIcon("resources/pic/nextPage.gif"));
		pageDn.setActionCommand("pD");
		pageDn.setToolTipText("Next page");
		pageDn.setMaximumSize(new Dimension(24,32));
		pageDn.setMinimumSize(new Dimension(24,32));
		pageDn.addActionListener(this);
		pageDn.setEnabled(false);
		copy = new JButton(new ImageIcon("resources/pic/copy.gif"));
		copy.setMaximumSize(new Dimension(24,32));
		copy.setMinimumSize(new Dimension(24,32));
		copy.setActionCommand("Copy");
		copy.setToolTipText("Copy");
		copy.addActionListener(this);
		copy.setEnabled(false);
		cut = new JButton(new ImageIcon("resources/pic/cut.gif"));
		cut.setMaximumSize(new Dimension(24,32));
		cut.setMinimumSize(new Dimension(24,32));
		cut.setActionCommand("Cut");
		cut.setToolTipText("Cut");
		cut.addActionListener(this);
		cut.setEnabled(false);
		paste = new JButton(new ImageIcon("resources/pic/paste2.gif"));
		paste.setMaximumSize(new Dimension(24,32));
		paste.setMinimumSize(new Dimension(24,32));
		paste.setActionCommand("Paste");
		paste.setToolTipText("Paste");
		paste.addActionListener(this);
		paste.setEnabled(false);
		replace = new JButton(new ImageIcon("resources/pic/replace.gif"));
		replace.setMaximumSize(new Dimension(24,32));
		replace.setMinimumSize(new Dimension(24,32));
		replace.setActionCommand("Replace");
		replace.setToolTipText("Replace");
		replace.addActionListener(this);
		replace.setEnabled(false);
		addSeparator(new Dimension(0,15));
		add(lineUp);
		add(lineDn);
		addSeparator(new Dimension(0,15));
		add(pageUp);
		add(pageDn);
		addSeparator(new Dimension(0,25));
		add(new JLabel(new ImageIcon("resources/pic/textOnly.gif")));
		add(cut);
		add(copy);
		add(paste);
		add(replace);
		setFloatable(false);
		// A width of 28 leaves a small margin around the 24-pixel-wide buttons.
		setPreferredSize(new Dimension(28,400));
		setMaximumSize(new Dimension(28,400));
		setAlignmentX(Component.RIGHT_ALIGNMENT);
	}

	public void registerArea(XMLTextPane area, JScrollBar scroller){
		// Buttons are enabled only when no pane was registered before; a later call just switches
		// the target, and the buttons are already on.
		if(this.area==null){
			lineUp.setEnabled(true);
			lineDn.setEnabled(true);
			pageUp.setEnabled(true);
			pageDn.setEnabled(true);
			cut.setEnabled(true);
			copy.setEnabled(true);
			paste.setEnabled(true);
			replace.setEnabled(true);
		}
		this.area = area;
		this.scroller = scroller;
		return;
	}

	/**
	 * Returns the toolbar to its constructed state, with no target and every button disabled.
	 */
	public void clearArea(){
		area = null;
		scroller = null;
		lineUp.setEnabled(false);
		lineDn.setEnabled(false);
		pageUp.setEnabled(false);
		pageDn.setEnabled(false);
		cut.setEnabled(false);
		copy.setEnabled(false);
		paste.setEnabled(false);
		replace.setEnabled(false);
		return;
	}

	public void actionPerformed(ActionEvent e){
		// Clicks are ignored when no pane is registered or the pane's parent frame is iconified.
		if(area == null || area.getTextParent().isIcon()) return;
		int v;
		String command = e.getActionCommand();
		// Focus goes back to the pane so that clipboard actions and the caret apply to it rather
		// than to the button.
		area.requestFocus();
	    if(command.equals("lU")){
			v = scroller.getValue();
			if(v <= 0) return;
			// The pane's externalScroll flag is raised immediately before each scroll-bar change
			// made from this toolbar.
			area.externalScroll = true;
			// Scrolls back by one symbol height; for example, value 100 with height 16 becomes 84.
			// JScrollBar clamps any result below its minimum.
			scroller.setValue(v-area.getSymbolHeight());
			return;
		}
		if(command.equals("lD")){
			v = scroller.getValue();
			if(v >= scroller.getMaximum()) return;
			area.externalScroll = true;
			scroller.setValue(v+area.getSymbolHeight());
			return;
		}
		if(command.equals("pD")){
			v = scroller.getValue();
			if(v >= scroller.getMaximum()) return;
			area.externalScroll = true;
			// Advances by the visible amount less one line, so one line stays on screen; for
			// example, value 0, visible 400 and height 16 give 384.
			scroller.setValue(v+scroller.getVisibleAmount()-area.getSymbolHeight());
			return;
		}
		if(command.equals("pU")){
			v = scroller.getValue();
			if(v >= scroller.getMaximum()) return;
			area.externalScroll = true;
			// Mirrors page down: it moves back by the visible amount but keeps one line of
			// overlap.
			scroller.setValue(v-scroller.getVisibleAmount()+area.getSymbolHeight());
			return;
		}
		// The clipboard commands act on the pane directly, and Replace is routed as the "Text
		// Replace" menu command.
		if(e.getActionCommand().equals("Paste")) area.paste();
		else if (e.getActionCommand().equals("Copy")) area.copy();
		else if (e.getActionCommand().equals("Cut")) area.cut();
		else if (e.getActionCommand().equals("Replace")) ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("Text Replace");
		return;
	}

}
