package clark.editor.XMLText;

import clark.w3c.dom.Node;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;

/**
 * Keeps the caret out of the middle of tag markup. After each caret move it snaps the dot to an
 * allowed border, using the last key pressed to choose the direction.
 */
public class CaretManager implements ChangeListener, KeyListener{

  public Caret m_caret;
  public boolean m_processCaret;
  public XMLTextDocument text;
  private int m_keyCode;
  private Node lastNode = null;

	public CaretManager(XMLTextPane pane){
    m_processCaret = true;
    m_caret = pane.getCaret();
    m_caret.addChangeListener(this);
    pane.addKeyListener(this);
    text = (XMLTextDocument)pane.getDocument();
	}

	public void stateChanged(ChangeEvent e){
    // Guard against re-entry: the setDot and moveDot calls below fire stateChanged again.
    if(!m_processCaret) return;

    m_processCaret = false;

    int caretPosition = -1;//The caret position to move to
    int dot = m_caret.getDot();//The position prior to the caret's move
    int direction;

    // Any key other than up or left, including the case where no key has been pressed yet, counts
    // as moving right.
    if(m_keyCode == KeyEvent.VK_UP || m_keyCode == KeyEvent.VK_LEFT){//Moving left or up
      direction = 0;
    }
    else{//Moving right or down
      direction = 1;
    }

    PosTree pt = PosTree.getPosTree(text.posTree, dot);

    if(pt == null){
      System.out.println("In caret null");
      m_processCaret = true;
      return;
    }

    int type =  pt.node.getNodeType();
    switch(type){
      case Node.ELEMENT_NODE://Element node
        // The caret may rest exactly on the start of the open or close tag. Any other position
        // inside the element is adjusted.
        if((pt.getOpenStart() != dot) && ((pt.single == true) || (pt.getCloseStart() != dot))){//Prevents tags from being "selected"
          if(direction == 0){//If moving up or left
            if((pt.single == true)||(dot <= pt.getOpenEnd())){//If we are in or before the open tag
              caretPosition = getValidPosInOpen(dot, pt, direction);
            }
            else{//If we are past the open tag
              caretPosition = pt.getCloseStart();
            }
          }
          else{//If moving down or right
            if((pt.single == true)||(dot < pt.getCloseStart())){//If we are before the close tag
              caretPosition = getValidPosInOpen(dot, pt, direction);
            }
            else{//If we are in the close tag
              caretPosition = pt.getCloseEnd();
            }
          }
        }
        break;

      case Node.COMMENT_NODE://Comment node
        if(pt.getOpenStart() != dot){
          // 4 is the length of "<!--" and 3 below is the length of "-->". Example: open start 10,
          // moving right, the caret goes to 14.
          if(pt.getOpenStart() + 4 > dot){//If are are at the beginning of the comment (inside <!--)
            caretPosition = pt.getOpenStart() + (direction * 4);
          }
          else if(pt.getCloseEnd() - 3 < dot){//If we are near the end of the comment (inside -->)
            caretPosition = (pt.getCloseEnd() - 3) + (direction * 3);
          }
        }
        break;

      default:

    }

    if(caretPosition > -1){
      // With a selection, the stored key is reset to the edge that moved, so the next move is
      // treated in that direction.
      if(text.parent.getSelectionStart() != text.parent.getSelectionEnd()){//If there was a selection
        if(text.parent.getSelectionStart() == dot){//If the selection was being made on its left edge
          m_keyCode = KeyEvent.VK_LEFT;//Set the key code to left
        }
        else{//If the selection was being made on its right edge
          m_keyCode = KeyEvent.VK_RIGHT;//Set the key code to right
        }
      }

			//If they are not equal, then there is a selection
      if(m_caret.getMark() != m_caret.getDot()){
        // moveDot keeps the mark so the selection is extended. setDot collapses it.
        m_caret.moveDot(caretPosition);
      }
      else{//If these are equal, it is just a tiny move
        m_caret.setDot(caretPosition);
      }
    }

    m_processCaret = true;
	}

	public void keyTyped(KeyEvent e){
	}

	public void keyPressed(KeyEvent e){
    m_keyCode = e.getKeyCode();
	}

	public void keyReleased(KeyEvent e){
	}

  /**
   * setActive
   *
   * @param bool - Call this with false before setting the caret progrmatically
   */
	public void setActive(boolean bool){
    m_processCaret = bool;
	}

  /**
   * isMovingLeft - Is true if they are moving left or up
   *
   * @return boolean
   */
	public boolean isMovingLeft(){
    return (m_keyCode == KeyEvent.VK_UP)?true:(m_keyCode == KeyEvent.VK_LEFT);
	}

  /**
   * getValidPosInOpen - Will return the next position in an open tag of an element
   * Call this ONLY in an open tag!!!
   *
   * @param dot The dot position to start with
   * @param xmlPos The tree
   * @param direction The direction of motion
   * @return int - The position to move to
   */
	private int getValidPosInOpen(int dot, PosTree xmlPos, int direction){
    // A single (empty) tag has no close tag, so its whole text is treated as the open tag.
    int borderRight = (xmlPos.single == true)?xmlPos.getCloseEnd():xmlPos.getOpenEnd();//Get the borders for the open tag (counting any close)
    int borderLeft = xmlPos.getOpenStart();

    if(xmlPos.node.getAttributes().getLength() == 0){//If we don't have any attributes
      return getABorder(borderLeft, borderRight, direction);
    }

    Element paraXML = text.getParagraphElement(dot);//Get the paragraph elements
    Element curXML = paraXML.getElement(paraXML.getElementIndex(dot));//Get the segment we are in

    // -1 tells stateChanged to leave the caret where it is.
    if(!curXML.getAttributes().isDefined("T")){//If we are not in the tag name
      return -1;
    }
    else if(dot == curXML.getStartOffset()){//If we are at the beginning of an invalid segment
      return -1;
    }

    int returnPosition;
    if(direction == 1){//If we move down/right
      returnPosition = curXML.getEndOffset();
      // Clamped so the caret never goes past the open tag.
      return (returnPosition > borderRight)?borderRight:returnPosition;//Return the next segment in the open tag
    }
    else{//If we move up/left
      returnPosition = curXML.getStartOffset();
      return (returnPosition < borderLeft)?borderLeft:returnPosition;//Return the previous segment in the open tag
    }

	}

	/**
	 * getAttributeForText - Will get the attribute, and its start offset of an element
	 * Call this ONLY in an open tag!!!
	 *
	 * @param tag String The text of the tag
	 * @param xmlPos PosTree The tree for the node in question
	 * @param pos int The position to get the tag for
   * @return int[]
	 */
	public static int[] getAttributeForText(String tag, PosTree xmlPos, int pos){
    if(xmlPos.node.getAttributes().getLength() == 0){//If we don't have any attributes
      return null;
    }

    // pos becomes relative to the tag string. +2 skips past the '=' and the quote.
    pos -= xmlPos.getOpenStart();//Shift our position to reflect the temporary npde
    int indexOfAttr = tag.indexOf('=', tag.indexOf('<'))+2;//Get the first attribute's position

    // indexOf returned -1, so the result is -1+2=1, which means no more '='.
    if(indexOfAttr == 1){//No attribute
      return null;
    }
    String name = getAttrName(tag, indexOfAttr);//Get the attribute name
    int HAValue = ((clark.w3c.dom.Element)xmlPos.node).getAttribute(name).length();//Get the Hidden Attribute Value

    // The attribute value length is read from the DOM and not from the tag text, which is why the
    // search resumes after the value.
    while(pos > (indexOfAttr+HAValue)){//While we have not exceeded this attributes range
      indexOfAttr = tag.indexOf('=', indexOfAttr + HAValue)+2;//Get the next attributes position
      if(indexOfAttr == 1){//No attribute
        return null;
      }

      name = getAttrName(tag, indexOfAttr);//Get the next attributes name
      HAValue = ((clark.w3c.dom.Element)xmlPos.node).getAttribute(name).length();//Get the new Hidden Attribute Value
    }

    int[] data = new int[3];
    // Example: name "id" with the value at 10 gives a start of 10-2-2=6.
    data[0] = (indexOfAttr-name.length())-2;//Start position
    data[1] = indexOfAttr;//Starting offset of the value
    data[2] = HAValue;//Length of the value
    return data;//Return the attribute's offsets at the position
	}//method

  /**
   * getAttrName - Will return the attribute name starting from the offset
   *
   * @param tag String the whole tag
   * @param offset int the offset to start from (minus one)
   * @return String
   */
	private static String getAttrName(String tag, int offset){
    // Finds the name as the text after the last space before the value, minus the '="' pair.
    int attrPosition = tag.lastIndexOf(" ", offset);
    return tag.substring(attrPosition+1, offset-2);
	}

  /**
   * getABorder - Will return the left or right border depending on the direction
   * of motion
   *
   * @param left int The left press position
   * @param right int The right press position
   * @param direction int The direction that we are moving
   * @return int
   */
	private int getABorder(int left, int right, int direction){
    return (direction == 0)?left:right;
	}

}
