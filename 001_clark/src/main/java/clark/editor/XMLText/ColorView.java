package clark.editor.XMLText;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.WrappedPlainView;

class ColorView extends WrappedPlainView{

	ColorView(Element elem){
		super(elem);
	}

	/**
	 * Picks the colour segment by segment. The colour scheme from lm replaces the style colour,
	 * but inside element tags only the tag-name segment (attribute "T") takes it.
	 */
	protected int drawSelectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException{
		//Segment holding the current text, used to draw the position
		Segment s = new Segment();
		XMLTextDocument doc = (XMLTextDocument)getDocument();

		doc.getText(p0, p1 - p0, s);

		Element paraXML = doc.getParagraphElement(p0);//Get the paragraph elements
		Element curXML = paraXML.getElement(paraXML.getElementIndex(p0));//Get the segment we are in

		//Get the color for the leaf of the element
		Color color = StyleConstants.getForeground(curXML.getAttributes());

		if(doc.lm.isUsingColorScheme()){//If we are using the color scheme
			PosTree pt = PosTree.getPosTree(doc.posTree, p0);

			if(pt != null){//If we actually have a tag, then check for a color
				Color tempColor = doc.lm.getColor(pt.node);
				if((tempColor != null)&&((pt.node.getNodeType() != clark.w3c.dom.Node.ELEMENT_NODE)||(curXML.getAttributes().isDefined("T")))){//If we are not in an element tag or we are in the tagname
					color = tempColor;
				}
			}
		}

	 	g.setColor(color);
 		return Utilities.drawTabbedText(s, x, y, g, this, p0);
	 }

	/**
	 * Same colour rule as drawSelectedText. A change to one must be matched in the other.
	 */
	protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException{
		//Segment holding the current text, used to draw the position
		Segment s = new Segment();
		XMLTextDocument doc = (XMLTextDocument)getDocument();

		doc.getText(p0, p1 - p0, s);

		Element paraXML = doc.getParagraphElement(p0);//Get the paragraph elements
		Element curXML = paraXML.getElement(paraXML.getElementIndex(p0));//Get the segment we are in

		//Get the color for the leaf of the element
		Color color = StyleConstants.getForeground(curXML.getAttributes());

		if(doc.lm.isUsingColorScheme()){//If we are using the color scheme
			PosTree pt = PosTree.getPosTree(doc.posTree, p0);

			if(pt != null){//If we actually have a tag, then check for a color
				Color tempColor = doc.lm.getColor(pt.node);
				if((tempColor != null)&&((pt.node.getNodeType() != clark.w3c.dom.Node.ELEMENT_NODE)||(curXML.getAttributes().isDefined("T")))){//If we are not in an element tag or we are in the tagname
					color = tempColor;
				}
			}
		}

	 	g.setColor(color);
 		return Utilities.drawTabbedText(s, x, y, g, this, p0);
	 }
}//class ColorView
