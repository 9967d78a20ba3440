/*
 * Renders each row as either a node's name in angle brackets or a token's real value, in white on
 * black when selected. When a selected row is drawn at a new index, it passes that value to the
 * owning dialog.
 */
package clark.constraints;

import clark.tokenizer.Toke;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 *
 * Renders the nodes and tokens listed in 'ConstraintsChoiceDialog', and
 * notifies the dialog when the user selects another entry.
 */
public class ConstListener extends DefaultListCellRenderer
{    
	/**
	 * Index last reported as selected. Since rows are redrawn often, this stops the same selection
	 * from being reported again.
	 */
	private int index_old = -1 ;
	ConstraintsChoiceDialog dialog ;
	
	ConstListener(ConstraintsChoiceDialog diag)
	{
		super() ;
		dialog = diag ;
	}
	
	public Component getListCellRendererComponent(JList list, Object value, 
												  int index, boolean isSelected, 
												  boolean cellHasFocus)
	{
	    if (value instanceof Node)
		{
			setText("   <"+((Node) value).getNodeName()+">   ")    ;
		} 
		else
		{
		    // Any value that is not a Node is cast to Toke.
		    setText("   "+((Toke) value).getRealVal()+"   ");
		}

		setBackground(isSelected ? Color.black : Color.white) ;
		setForeground(isSelected ? Color.white : Color.black) ;
		
		if (index_old != index && isSelected)
		{
			index_old = index ;
			dialog.choiceSelectionChanged(value) ;
		}
		
		return this ;
	}
}
