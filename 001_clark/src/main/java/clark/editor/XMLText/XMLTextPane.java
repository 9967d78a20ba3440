/*
 * Shows an XML document as editable text in a Swing text area, drawing only a window of it around
 * the node under the caret. Key presses record a direction and whether a move is wanted;
 * caretUpdate then calls moveTextArea to update `current` (the PosTree under the caret). It then
 * calls extendArea or visualizeFragmentNew to show and hide PosTree nodes so that roughly
 * UPPER_PAGE_BORDER characters above and BOTTOM_PAGE_BORDER below stay drawn. Selections are
 * announced through ClarkEvent publications, and messages from the event manager arrive in
 * topicOnMessage to select, redraw, insert or remove nodes. A `suspended` flag makes nearly every
 * handler return at once.
 */
package clark.editor.XMLText;

import clark.constraints.Constrainer;
import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.events.ClarkEvent;
import clark.events.TopicSubscriber;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

public class XMLTextPane
	extends JTextArea
	implements TopicSubscriber, CaretListener, ChangeListener, AdjustmentListener
{
  //the document
  public XMLTextDocument m_document;
  //caret manager
  public CaretManager m_caret;
  //tool manager
  private ToolManager toolManager;
  //select events are handled?
  boolean selectEl = true;
  //locks during scrolling...
  private boolean lock = false;
  /**
   * When true, type-0 selection messages are dropped after the selectEl check; set and cleared
   * only by lockArea and unlockArea.
   */
  private boolean lockEvents = false;
  //visual areas sizes
  private static int UPPER_PAGE_BORDER = 2500;
  /**
   * Both borders are static, so updatePageBorders on any pane changes them for every pane; they
   * are compared with differences of document positions, i.e. character counts.
   */
  private static int BOTTOM_PAGE_BORDER = 3200;
  //current PosTree
  private PosTree current=null;
  //caret is in current's opening area?
  private boolean isOnOpen=true;
  //last screen-size
  private Dimension lastScreenSize = new Dimension(0,0);
  //the direction of visualization - true-> down, false -> up
  private boolean scrollDirection;
  //it's page scrolling?
  private boolean pageScroll=false;
  //can move the Text Area ?
  private boolean mustMove=false;
  //scrolling was started from outside the text?
  public boolean externalScroll=false;
  //timestamp of the last page scroll key
  private long oldTime = 0; 

  /**
   * a setter method for current field
   * @param current new value
   */
  protected void setCurrent(PosTree current){
    this.current=current;
  }

  //constructor
  public XMLTextPane()
  {
    setMargin(new Insets(0,1,0,3));
    docID=null;
    m_document = new XMLTextDocument(this);
    setDocument(m_document);
    // Enabling these masks makes processKeyEvent and processMouseEvent below receive key and mouse
    // events even with no listeners registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    m_caret = new CaretManager(this);
    toolManager = new ToolManager(this);
    addCaretListener(this);
		//suspend the area while areas are locked
		if(ClarkEditor.FRAME_ADAPTER.areAreasLocked())
			m_document.suspendArea();
  }

	/**
	 * Set from outside; while true, key, mouse, caret, scroll, edit and message handlers return
	 * without acting, and setDOMDocument leaves the caret off.
	 */
	private boolean suspended = false;

	public void setSuspended(boolean b){
		suspended=b;
	}

  //the parent frame
  private XMLFrame parent;
  /**
   * a setter method for the parent field
   * @param parent
   */
  public void setTextParent(XMLFrame parent){
    this.parent=parent;
  }

  /**
   * a getter method for parent field
   * @return parent
   */
  public XMLFrame getTextParent(){
    return parent;
  }

	//the DOM Document ID
	public Long docID;
	/**
	 * set the DOM document
	 * 	@param docID id of the document
	 */
	public void setDOMDocument (Long docID){
		// The caret is turned off while m_document rebuilds its text from the new document, and is
		// turned back on only if the pane is not suspended.
		this.docID=docID;
		setActiveCaret(false);
		m_document.setDocument();
    if(!suspended)setActiveCaret(true);
	}

	//an UI class ID
	public String getUIClassID(){
		// Swing looks up the UI delegate under this key, so a delegate must be registered for
		// "MyUI".
		return "MyUI";
	}

  /**
   * turn on/off the caret
   * 	@param b true-> on, false -> off
   */
  public void setActiveCaret(boolean b){
    m_caret.setActive(b);
  }

  /**
   * Consumes the key events while the area is locked.
   * @param evt the event
   */
  protected void processComponentKeyEvent( KeyEvent evt ) {
    // `lock` is set by caretUpdate while it re-windows the text; a consumed event skips the key
    // bindings JComponent would run next, so no further caret keys act mid-update.
    if (lock)evt.consume();
  }

  /* (non-Javadoc)
   * @see javax.swing.text.JTextComponent#processKeyEvent(java.awt.event.KeyEvent)
   */
  protected void processKeyEvent(KeyEvent e) {
		// The flags are reset on every key event, so only a press of a navigation key leaves
		// mustMove set for the caretUpdate that follows.
		if(suspended)return;
    mustMove=false;
    pageScroll=false;
	
    if(e.getID()==KeyEvent.KEY_PRESSED){
      switch(e.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP :
          pageScroll=true;
          mustMove=true;
          scrollDirection=false;
        break;
        case KeyEvent.VK_PAGE_DOWN :
          pageScroll=true;
          scrollDirection=true;
          mustMove=true;
        break;
        case KeyEvent.VK_LEFT :
        case KeyEvent.VK_UP :
          mustMove=true;
          scrollDirection=false;
        break;
        case KeyEvent.VK_RIGHT :
        case KeyEvent.VK_DOWN :
          scrollDirection=true;
          mustMove=true;
        break;
        case KeyEvent.VK_HOME :
           scrollDirection=false;
          // Ctrl+Home jumps to the root without going through caretUpdate, since mustMove stays
          // false; selectEl=false makes the next type-0 message only reset the flag instead of
          // reselecting.
          if(e.isControlDown()){
            current=current.getRoot();
            visualizeFragmentNew(current);
            selectEl=false;
            Hashtable data = new Hashtable();
            data.put("NODE",current.getRoot().node);
            ClarkEvent publication=
              new ClarkEvent(
                2007,
                0,
                true,
                this.m_document,
                data
                );
            ClarkEditor.EVENT_MANAGER.topicPublish(publication);
            e.consume(); break;
          }
          mustMove = true;
        break;
         case KeyEvent.VK_END :
           scrollDirection=true;
          // Ctrl+End targets the root's last leaf, but the published node is still the root's; it
          // returns at once, so the keyboard manager and default handling never see the event.
          if(e.isControlDown()){
            current=current.getRoot().getLastLeaf();
            visualizeFragmentNew(current);
            selectEl=false;
            Hashtable data = new Hashtable();
            data.put("NODE",current.getRoot().node);
            ClarkEvent publication=
              new ClarkEvent(
                2007,
                0,
                true,
                this.m_document,
                data
                );
            ClarkEditor.EVENT_MANAGER.topicPublish(publication);
            e.consume();
            return;
          }
          mustMove = true;
        break;
				//apply value constraint shortcut
        case KeyEvent.VK_D:
				// Ctrl+D applies the stored value constraints to the element under the caret, then
				// revalidates just that element against the document's DTD and doctype and
				// publishes the resulting errors.
				if(e.isControlDown()){
                String dtd = ClarkEditor.MEMORY.getDocumentDTDName(docID);
                // Non-element nodes get an error dialog and the method returns without passing the
                // key on.
                if(current.node.getNodeType()!=Node.ELEMENT_NODE){
                  JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                      "The Value Constraints can only be applied to Element nodes.",
                      "Incompatible Target Node",
                      JOptionPane.ERROR_MESSAGE);
                  return;
                }
                Vector constraints = ClarkEditor.MEMORY.getValueConstraints();
                new Constrainer(dtd).applyValueConstraints((Element)current.node,constraints,true,true,true,false);
                Errors err=ClarkEditor.MEMORY.getDocumentErrors(docID);
              String doctype = ClarkEditor.MEMORY.getDocumentDoctype(docID);
                Validator.checkElement((Element)current.node,dtd,doctype,err);
                Validator.publishNewErrors(err);
                e.consume();
                return;
  			}
        break;
        case KeyEvent.VK_A:
          // Ctrl+A is consumed and returned early, so the default select-all never runs.
          if(e.isControlDown()){
            e.consume(); return;
          }
        break;
      } // end key switch
		
      // Throttles auto-repeat: a PgUp/PgDown within 50 ms of the previous one is consumed. oldTime
      // is updated every time, so a key repeating every 30 ms (1000, 1030, 1060) is consumed on
      // every repeat after the first.
      if(mustMove&&pageScroll){ //PgUp, PgDown
        long curTime = e.getWhen();
        if(curTime-oldTime<=50){
          e.consume();
        };
        oldTime=curTime;
      }
    } // end key pressed

    //check for additional keyboards
    KeyboardManager.check4keys(e);
	//aux keyboard in use?
	if (ClarkEditor.clarkFrame.auxKeyboardInUse)
		e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar())); //modify the event

    // Reaches the default text handling after the keyboard-manager check and any aux-keyboard
    // remapping of the key char.
    super.processKeyEvent(e);
  }

    /**
     * move the visualization area
     * @param pos new position
     */
    private boolean moveTextArea(int pos){
		// Returns true only when `current` changed to a new node with no undrawn gap between it
		// and the old one; caretUpdate and adjustmentValueChanged re-window only on true.
		if(suspended)return false;
      PosTree newCurrent = PosTree.getPosTree(m_document.posTree,pos);
      if (current == newCurrent || newCurrent == null){
        return false;
      }else{
        // A gap means the caret ran into text that is not drawn, so the window is rebuilt around
        // the old node and the move is refused.
        if(!checkTreeSegment(current,isOnOpen,newCurrent,pos)){
          visualizeFragmentNew(current);
          isOnOpen=true;
          return false;
        }
        selectEl = false; //we select element
        //the DOM event
        Hashtable data = new Hashtable();
        //put node under the DOM the key
        data.put("NODE",newCurrent.node);
        //create the event
        ClarkEvent publication=
          new ClarkEvent(
            2007,
            0,
            true,
            this.m_document,
            data
            );
        //send the event 
        ClarkEditor.EVENT_MANAGER.topicPublish(publication);
        current = newCurrent;
        // isOnOpen is true while the caret lies within the node's opening area. Once past it,
        // checkTreeSegment measures from the close end instead of the open start.
        isOnOpen=(pos<=current.getOpenEndTrue());
        return true;
      }
    }

    /**
     * If pos lies in the node's opening range, returns the node itself; otherwise returns its last
     * leaf when it has one. For example, an element opening at 10..15 with pos 40 yields its last
     * leaf, so walks start at the node's deepest end.
     */
    private PosTree getRealNode(PosTree pTree, int pos){
      if(pTree.getOpenStartTrue()<=pos
        &&pTree.getOpenEndTrue()>=pos)return pTree;
      if(pTree.getLastLeaf()!=null)return pTree.getLastLeaf();
      return pTree;
    }

    /**
     * Walks node by node from pTree2's real node toward limitPos, which is pTree1's open start
     * when is1Open and its close end otherwise. It returns false on meeting a node that is hidden,
     * could be visible and is not suppressed by its parent, i.e. a gap in the drawn text. For
     * example, with a limit of 100 and a start node opening at 250, it steps backward until a node
     * opens at or before 100.
     */
    public boolean checkTreeSegment(PosTree pTree1,boolean is1Open, PosTree pTree2, int pos){
      PosTree pTree = getRealNode(pTree2,pos);
      int limitPos= is1Open?pTree1.getOpenStartTrue():pTree1.getCloseEndTrue();
      if(pTree.getOpenStartTrue()>limitPos){
        //go backward
        while(pTree!=null&&pTree.getOpenStartTrue()>limitPos){
          if(!pTree.visible&&pTree.canBeVisible&&!pTree.suppressedByParent)return false;
          pTree=pTree.getPreviousNode();
        }
      }else{
        //large segment, go forward
        while(pTree!=null&&pTree.getOpenStartTrue()<limitPos){
          if(!pTree.visible&&pTree.canBeVisible&&!pTree.suppressedByParent)return false;
          pTree=pTree.getNextNode();
        }

      }
      return true;
    }
  
  

    /**
     * expand/reduce the visualized area to fit into two paging sizes
     * @param pTree starting pTree 
     */
    private void extendArea(PosTree pTree){
	// Reworks the window around pTree in place. Downward, it hides text further back than
	// 2*UPPER_PAGE_BORDER and draws forward to 2*BOTTOM_PAGE_BORDER; upward, it does the mirror.
	// The component and caret are turned off during the rework and restored before each return.
	if(suspended)return; 
      PosTree lastPaged=pTree;
      m_caret.setActive(false);
      setVisible(false);
      //scrolling down
      if(scrollDirection){
          // Steps backward until the gap between pTree's start and cPage's end reaches
          // 2*UPPER_PAGE_BORDER, stopping early at a missing node so nothing before a gap is
          // hidden.
          PosTree cPage = lastPaged;
          while(lastPaged.getOpenStartTrue()
            -cPage.getCloseEndTrue()<2*UPPER_PAGE_BORDER){
            cPage=cPage.getPreviousNode();
            if(cPage!=null){
              if(cPage.visible||(!cPage.visible&&!cPage.canBeVisible)||cPage.suppressedByParent){
                //node can be passed
              }else{
                //there are missing nodes
                break;
              }
            }else break;
          }
          if(cPage!=null){
            cPage.hideTrue();
          }
          //hide other upward siblings
          while(cPage!=null){
            PosTree cPageSibl = cPage.getPreviousSibling();
            while(cPageSibl!=null){
              if(cPageSibl.visible||(!cPageSibl.visible&&!cPageSibl.canBeVisible)||cPageSibl.suppressedByParent){
                cPageSibl.hideTrue();
              }else{
                //there are missing nodes
                break;
              }
              cPageSibl=cPageSibl.getPreviousSibling();
            }
            cPage=cPage.getParent();
          }

          //enough is already visible below
        PosTree cPage2 = m_document.getLastVisible();
        // If drawn text already reaches more than BOTTOM_PAGE_BORDER past pTree with no gap,
        // nothing below needs drawing.
        if (cPage2.getOpenStartTrue()-lastPaged.getOpenStartTrue()>BOTTOM_PAGE_BORDER){
          if (checkTreeSegment(lastPaged,true,cPage2,cPage2.getOpenStartTrue())){
            setVisible(true);
            m_caret.setActive(true);
            if(parent.isSelected())requestFocus();
            return;
          }
        }

          //check for missing downward elements
          cPage = lastPaged;
          // Draws following nodes until 2*BOTTOM_PAGE_BORDER past pTree, then hides the rest up to
          // the current last visible node.
          while(cPage.getOpenStartTrue()
            -lastPaged.getOpenStartTrue()<2*BOTTOM_PAGE_BORDER){
            cPage.visualize();
            cPage=cPage.getNextNode();
            if(cPage==null) break;
          }
          //hide all other elements
          if(cPage!=null){
            while(cPage.getOpenStartTrue()<m_document.getLastVisible().getOpenStart()){
              cPage.hideTrue();
              cPage=cPage.getNextNode();
            }
          }
      }else{
        // Scrolling up: draws following nodes to BOTTOM_PAGE_BORDER, then hides the node where
        // that stopped and later siblings at each ancestor level.
        PosTree cPage = lastPaged;
        while(cPage.getOpenStartTrue()
          -lastPaged.getOpenStartTrue()<BOTTOM_PAGE_BORDER){
          cPage=cPage.getNextNode();
          if(cPage!=null){
              cPage.visualize();
          }else break;
        }
        if(cPage!=null){
          cPage.hideTrue();
        }
        //hide other downward siblings
        while(cPage!=null){
          PosTree cPageSibl = cPage.getNextSibling();
          while(cPageSibl!=null){
            if(cPageSibl.visible||(!cPageSibl.visible&&!cPageSibl.canBeVisible)||cPageSibl.suppressedByParent){
              cPageSibl.hideTrue();
            }else{
              //there are missing nodes
              break;
            }
            cPageSibl=cPageSibl.getNextSibling();
          }
          cPage=cPage.getParent();
        }
        cPage=lastPaged;
        cPage.visualize();
        //go upward back to earliest siblings
        while(cPage!=null&&cPage.getPreviousSibling()==null){
          cPage=cPage.getParent();
        }
        if(cPage!=null){
          cPage=cPage.getPreviousSibling();
          cPage.visualize();
          while(cPage!=null){
            // Already drawn or never drawable nodes are passed; the walk ends at the document
            // start or once the gap exceeds UPPER_PAGE_BORDER, since enough is already drawn.
            if(cPage.visible||(!cPage.visible&&!cPage.canBeVisible)||cPage.suppressedByParent){
              cPage = cPage.getPrevious();
              if(cPage==null){
                setVisible(true);
                m_caret.setActive(true);
                if(parent.isSelected())requestFocus();
                return;
              }
              if(lastPaged.getOpenStartTrue()-cPage.getCloseEndTrue()>UPPER_PAGE_BORDER){
                setVisible(true);
                m_caret.setActive(true);
                if(parent.isSelected())requestFocus();
                return;
              }
            }else{
              // At the first missing node, draws it and earlier nodes until 2*UPPER_PAGE_BORDER
              // back, then hides earlier siblings up the ancestor chain.
              cPage.visualize();
							while(lastPaged.getOpenStartTrue()
								-cPage.getCloseEndTrue()<2*UPPER_PAGE_BORDER){
								cPage=cPage.getPrevious();
								if(cPage!=null){
									if(cPage.visible)continue;
									cPage.visualize();
								}else break;
                            }
							//hide other upward siblings
							while(cPage!=null){
								PosTree cPage2=cPage.getPreviousSibling();
								while(cPage2!=null){
									if(cPage2.visible||(!cPage2.visible&&!cPage2.canBeVisible)||cPage2.suppressedByParent){
										cPage2.hideTrue();
									}else{
										//there are missing nodes
										break;
									}
									cPage2=cPage2.getPreviousSibling();
								}
								cPage = cPage.getParent();
							}
              break;
            }
            
          }
        }else{
          setVisible(true);
          m_caret.setActive(true);
          if(parent.isSelected())requestFocus();
          return;
        }

      }
      setVisible(true);
      m_caret.setActive(true);
      if(parent.isSelected())requestFocus();
    }

    /**
     * visualize fragment of size two paging elements including the pTree
     */
    private void visualizeFragment(PosTree pTree){
			// Prefers extending the drawn window; it rebuilds from scratch when the last visible
			// node is the root or canExtentArea refuses.
			if(suspended)return; 
      if (m_document.getLastVisible()==pTree.getRoot()){
        visualizeFragmentNew(pTree);
        return;
      }
      if(canExtentArea(pTree)){
        extendArea(pTree);
      }else{
        visualizeFragmentNew(pTree);
      }
    }

    /**
     * True only if pTree is drawn and the text from UPPER_PAGE_BORDER before it to
     * BOTTOM_PAGE_BORDER after it has no gaps. For example, a node opening at 1000 is checked from
     * the root, and one opening at 6000 is checked from the node at 3500. The lower end stops at
     * the last visible node when that is nearer.
     */
    private boolean canExtentArea(PosTree pTree){
      //only a visible node can be extended
      if(!pTree.visible){
          return false;
      }
      //check
      PosTree node1;
      if(pTree.getOpenStart()<UPPER_PAGE_BORDER){
        node1 = pTree.getRoot();
      }else{
        int newPos=pTree.getOpenStart()-UPPER_PAGE_BORDER;
        node1 = getRealNode(PosTree.getPosTree(m_document.posTree, newPos),newPos);
      }
      if (!checkTreeSegment(pTree,true,node1,node1.getOpenStartTrue())){
        return false;
      }
      node1=m_document.getLastVisible();
      
      //check
      if (node1.getOpenStart()-pTree.getOpenStart()<BOTTOM_PAGE_BORDER){
          return checkTreeSegment(pTree,true,node1,node1.getOpenStartTrue());
      }
      PosTree node2;
      int newPos=pTree.getOpenStart()+BOTTOM_PAGE_BORDER;
      node2 = getRealNode(PosTree.getPosTree(m_document.posTree, newPos),newPos);
      return checkTreeSegment(pTree,true,node2,node2.getOpenStartTrue());
    }

    /**
     * Hides the whole tree, then draws the root, pTree and its ancestors, earlier nodes back to
     * 2*UPPER_PAGE_BORDER, and later nodes to 2*BOTTOM_PAGE_BORDER. It finally puts the caret at
     * pTree's opening.
     */
    private void visualizeFragmentNew(PosTree pTree){
      m_caret.setActive(false);
      setVisible(false);

      //hide all
      pTree.getRoot().hideTrue();
      m_document.resetLastVisible();

      //visualize start
      pTree.getRoot().visualize();
      
      //visualize nodes
      pTree.visualize();

      //visualize parents
      PosTree node=pTree.getParent();
      while(node!=null){
          node.visualize();
          node=node.getParent();
      }

      //go upward
      node=pTree;
      while(node!=null){
        if(node.getPreviousSibling()!=null) break;
        node=node.getParent();
      }
      if(node!=null) node=node.getPreviousSibling();
      PosTree lastNode= pTree;
      while(node!=null){
        // The limit is tested against the node drawn in the previous step, so the node that first
        // crosses 2*UPPER_PAGE_BORDER is still drawn; the downward loop does the same.
        if(pTree.getOpenStartTrue()-lastNode.getOpenStartTrue()<2*UPPER_PAGE_BORDER){
          lastNode = node;
          node.visualize();
          node=node.getPrevious();
        }else break;
      }

      //go downward
      node=pTree;
      lastNode = pTree;
      while(node!=null){
        if(lastNode.getOpenStartTrue()-pTree.getOpenStartTrue()<2*BOTTOM_PAGE_BORDER){
          lastNode = node;
          node.visualize();
          node = node.getNextNode();
        }else
          break;
      }

      setVisible(true);
      m_caret.setActive(true);
      setCaretPosition(pTree.getOpenStartTrue());
      if(parent.isSelected())requestFocus();
  }

	public void replaceSelection(String content) {
		if (suspended)return;
		if (!isEditable()) {
			getToolkit().beep();
			return;
		}
		Document doc = m_document;
		if (doc != null) {
			try {
        Caret caret = getCaret();
        int start = Math.min(caret.getDot(), caret.getMark());
        int end = Math.max(caret.getDot(), caret.getMark());
        // When the selection covers the whole text node under the caret (its string form equals
        // the selection length) and the content is non-empty, the node's content is replaced as a
        // unit. For example, "hello" fully selected and typed over becomes one replacement.
        // Otherwise it is remove-then-insert.
        if(!(start!=end&&content.length()>0&&
            current!=null&&
            current.node.getNodeType()==Node.TEXT_NODE&&
            current.node.toString().length()==end-start))
        {
          if(start!=end) doc.remove(start,end-start);
          if(content!=null&&content.length()>0) ((XMLTextDocument)doc).insertString(start,content);
        }else{
          ((XMLTextDocument)doc).replaceTextNodeContent(current,content,start,end);
        }
			} catch (BadLocationException e) {
				getToolkit().beep();
			}
		}
	}

  /**
   * Cut and copy act only when the selection lies inside one text node; otherwise they beep.
   */
  public void cut() {
	if (suspended)return;
    if (isWithinTextNode()){
      super.cut();
    }else{
      Toolkit.getDefaultToolkit().beep();
    }
  }

  public void copy() {
	if (suspended)return;
    if (isWithinTextNode()){
      super.copy();
    }else {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  public void paste() {
	if (suspended)return;
    // An empty selection pastes anywhere; a non-empty one must lie inside one text node.
    if (getSelectionStart() != getSelectionEnd() && !isWithinTextNode()){
      Toolkit.getDefaultToolkit().beep();
      return;
    }else{
      super.paste();
    }
  }

  /**
   * Looks up the node at the selection's last character, end-1; for a selection 10..15 it compares
   * the nodes at 10 and 14.
   */
  private boolean isWithinTextNode(){
    PosTree start = PosTree.getPosTree(m_document.posTree,getSelectionStart());
    PosTree end = PosTree.getPosTree(m_document.posTree,getSelectionEnd()-1);
    if (start == end&&start.node.getNodeType()==Node.TEXT_NODE) return true;
    return false;
  }

  /* (non-Javadoc)
   * @see clark.events.TopicSubscriber#topicOnMessage(clark.events.ClarkEvent)
   */
  public void topicOnMessage(ClarkEvent pubEvent) {
	if (suspended)return;
    //don't handle messages from other docs
    if  (docID!=ClarkEditor.MEMORY.getCurrent())return;
    switch(pubEvent.getType()){
      //select node
       case 0:
      {
        // selectEl=false was set by this pane when it announced its own selection; that one
        // message just resets the flag.
        if(!selectEl){ //we'd to scroll only
            selectEl=true;
            return;
        }
				if(lockEvents) return;
        //we must select
        Node node = (Node)pubEvent.dataGet("NODE");
	      //select the attribute's parent node
                if(node.getNodeType()==Node.ATTRIBUTE_NODE)node=node.getParentNode();
	      //get positions
	      PosTree node2Select = (PosTree)m_document.reference.get(node);
        if(node2Select==null) return;
        // The direction is chosen by comparing positions: a target opening after the current node
        // means scrolling down.
        scrollDirection = current.getOpenStartTrue()
          <=node2Select.getOpenStartTrue();
        current = node2Select;
        visualizeFragment(node2Select);
				if(node2Select.visible){
					// A single node is selected whole; otherwise only its opening range is
					// selected.
					if(node2Select.single){
						select(node2Select.getOpenStart(),node2Select.getCloseEnd());
					} else{
						select(node2Select.getOpenStart(),node2Select.getOpenEnd());
					}
				 }
         try{
           Rectangle pos = modelToView(getCaretPosition());
           // grow adds half the screen height above and below the caret rectangle; with a
           // 600-pixel screen, 300 pixels each way keeps the caret near mid-screen.
           pos.grow(0,(int)lastScreenSize.getHeight()/2);
           scrollRectToVisible(pos);
          }catch(Exception ex){}
          getCaret().setVisible(true);
          getCaret().setSelectionVisible(true);        
      }
      break;
      //the tree gets the new node
      case 1005:
      {
        PosTree tree = (PosTree)m_document.reference.get((Node)pubEvent.dataGet("OLD_NODE"));
        // The PosTree keeps its place but now points to the new DOM node, and is stored under that
        // node for later lookups.
        tree.node = (Node)pubEvent.dataGet("NEW_NODE");
        m_document.reference.put(tree.node,tree);
        if(tree.visible){
          setActiveCaret(false);
          tree.hide();
          tree.visualize();
          setActiveCaret(true);
        }
      }
      break;
      //new node inserted event
      case 2003:
      {
        setActiveCaret(false);
        m_document.insertNewTag((Node)pubEvent.dataGet("TAG"),(Node)pubEvent.dataGet("PARENT"),(Node)pubEvent.dataGet("LEFT_SIBLING"));
        setActiveCaret(true);    
      }
      break;
  
      //deleted node event
      case 2001:
      {
        Node node = (Node)pubEvent.dataGet("ELEMENT");
        int prevLen=0;
        // The root or a null element is never removed. prevLen is the drawn length of the removed
        // node, measured before removal, when it was visible.
        if(node!=m_document.posTree.node&&node!=null){
          PosTree tree = (PosTree)m_document.reference.get(node);
          if(tree!=null&&tree.visible) prevLen=tree.getCloseEnd()-tree.getOpenStart();
          m_document.removeXMLElement(node);
					current = PosTree.getPosTree(m_document.posTree,getCaretPosition());
          // HOLD_DRAW defers redrawing; only removals longer than BOTTOM_PAGE_BORDER cause the
          // window to be rebuilt downward from the caret's node.
          if(pubEvent.dataGet("HOLD_DRAW")!=null) return; 
          if(current!=null&&prevLen>BOTTOM_PAGE_BORDER){
            scrollDirection=true;
            visualizeFragment(current);
            setVisible(true);
            m_caret.setActive(true);
          }
        }
      }
      break;

      //redraw the changed node
      case 2002:
      {
	    	// Changes sent by this document are skipped; pTree is dereferenced without a null
	    	// check, so NODE must be mapped.
	    	if(pubEvent.getSender()==m_document) return;
	    	PosTree pTree = (PosTree)m_document.reference.get(pubEvent.dataGet("NODE"));
				if(pTree.visible){
        	m_caret.setActive(false);
          pTree.hide();
          pTree.visualize();
  				m_caret.setActive(true);
				}
      }
      break;
      //single deleted node event
      case 2010:
      {
        Node node = (Node)pubEvent.dataGet("NODE");
        int prevLen=0;
        m_caret.setActive(false);
        if(node!=null){
          switch(node.getNodeType()){
            case Node.ELEMENT_NODE:
              // Estimated removed length: an element counts as its name twice plus 5, so "para"
              // gives 13 for "<para></para>"; text and CDATA count their value length, and other
              // types count 0.
              prevLen=node.getNodeName().length()*2+5;
              break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
              prevLen=node.getNodeValue().length();
              break;
            default:break;
          }
          m_document.removeSingleXMLElement(node);
        }
				current = PosTree.getPosTree(m_document.posTree,getCaretPosition());
        if(current!=null&&prevLen>BOTTOM_PAGE_BORDER){
          scrollDirection=true;
          visualizeFragmentNew(current);
          setVisible(true);
        }
        m_caret.setActive(true);
      }
      break;
      case 2021:
      {
	    	m_caret.setActive(false);
        CharacterData node = (CharacterData)pubEvent.dataGet("TEXT");
	    	m_document.trimTextNode(node);
        m_caret.setActive(true);
      }
      break;
      case 2005:
      {
	    	Node newParent=(Node)pubEvent.dataGet("NEW_PARENT");
	    	int newIndex=((Integer)pubEvent.dataGet("POS")).intValue();
        m_caret.setActive(false);
	    	m_document.changePosParent(newParent,newIndex);
        m_caret.setActive(true);
      }
      break;
      case 2026:
      {
        PosTree oldNode = (PosTree)m_document.reference.get((Node)pubEvent.dataGet("OLD_NODE"));
        boolean redraw = true;
        // Redrawing is skipped for a hidden node with no content; otherwise the old drawn length
        // is taken before replacement.
        if(!oldNode.visible&&!oldNode.hasContent())redraw=false;
        int oldLen=0;
        if(redraw) oldLen=oldNode.getCloseEndTrue()-oldNode.getOpenStartTrue();

	    	m_caret.setActive(false);
        m_document.replaceNode((Node)pubEvent.dataGet("NEW_NODE"),oldNode.node,(Node)pubEvent.dataGet("PARENT"));
        PosTree newNode = null;
        if(redraw){
          newNode = (PosTree)m_document.reference.get((Node)pubEvent.dataGet("NEW_NODE"));
          newNode.visualizeTrue();
          current = newNode;
          // If the new node's text is shorter than the old one (e.g. 500 down to 300), or the
          // caret left the view, the window is extended downward from the caret's node.
          if(oldLen-(newNode.getCloseEndTrue()-newNode.getOpenStartTrue())>0||isCaretOutside(getCaretPosition())){
						current = PosTree.getPosTree(m_document.posTree,getCaretPosition());
            scrollDirection=true;
            extendArea(current);
            setVisible(true);
          }
        }
        m_caret.setActive(true);
      }
      break;
      case 2027:
      {
				//only when this notification comes from another document
				if(pubEvent.getSender()==m_document)break;
        PosTree attr=(PosTree)m_document.reference.get(pubEvent.dataGet("NODE"));
        if(attr.visible){
        	setActiveCaret(false);
          attr.hide();
          attr.visualize();
          setActiveCaret(true);
        }
      }
      break;
      case 2029:{
        PosTree startNode = (PosTree)m_document.reference.get((Node)pubEvent.dataGet("FIRST_NODE"));
        PosTree endNode = (PosTree)m_document.reference.get((Node)pubEvent.dataGet("LAST_NODE"));
        int startPos= (Integer)pubEvent.dataGet("FIRST_POS");
        int endPos = (Integer)pubEvent.dataGet("LAST_POS");
        int sPos, ePos;
        // Text endpoints add the given offset to the node's start (FIRST_POS 4 in a node opening
        // at 120 gives 124); other nodes select from the start node's opening to the end node's
        // close.
        if(startNode.node.getNodeType()==Node.TEXT_NODE){
          sPos = startPos+startNode.getOpenStartTrue();
        }else{
          sPos=startNode.getOpenStartTrue();
        }
        if(endNode.node.getNodeType()==Node.TEXT_NODE){
          ePos = endPos+endNode.getOpenStartTrue();
        }else{
          ePos=endNode.getCloseEndTrue();
        }
        setSelectionStart(sPos);
        setSelectionEnd(ePos);
      }
      break;

    }
  }

   /* (non-Javadoc)
    * @see java.awt.Component#processMouseEvent(java.awt.event.MouseEvent)
    */
    protected void processMouseEvent(MouseEvent e) {
	if(suspended)return;

      // The default handling runs first so the caret is moved before the clicked node is looked
      // up.
      super.processMouseEvent(e);

      if(m_document.posTree==null) return;

      //select node, attribute editor
      if((e.getModifiers()&e.BUTTON1_MASK)>0&&e.getID()==e.MOUSE_PRESSED){
        int pos=viewToModel(e.getPoint());
        current=PosTree.getPosTree(m_document.posTree,pos);
        selectEl=false;
        Hashtable data = new Hashtable();
        data.put("NODE",current.node);
        ClarkEvent publication=
          new ClarkEvent(
            2007,
            0,
            true,
            this.m_document,
            data
            );
        ClarkEditor.EVENT_MANAGER.topicPublish(publication);
        // Ctrl+left-click on an element's opening range, or on a single element, also triggers
        // "Add Attribute" on the attribute table.
        if(e.isControlDown()&&current.node.getNodeType()==Node.ELEMENT_NODE&&(current.single||current.getOpenEnd()>=pos))
               ClarkEditor.clarkFrame.m_xmlAttribTable.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Add Attribute"));

      }
      //trigger tools
      if((e.getModifiers()&e.BUTTON3_MASK)>0&&e.getID()==e.MOUSE_RELEASED){
        toolManager.processTriggerEvent(e);
      }
    }
		
		public Long getDocID(){
			return docID;
		}
    
    public void clear(){
			// An empty document is installed before m_document is cleared, so the pane stops
			// rendering it. Afterwards the fields are null, and handlers that use m_document or
			// m_caret must not run on this pane.
			setDocument(new DefaultStyledDocument());
			m_document.clear();
			m_document=null;
			parent=null;
			current=null;
			//clear listeners
			removeKeyListener(m_caret);
			getCaret().removeChangeListener(m_caret);
			m_caret=null;
			toolManager=null;
    }

    /**
     *compute page's borders sizes
     */
    public void updatePageBorders(){
      Rectangle r = parent.getVisibleRectangle();
      lastScreenSize = r.getSize();
      // Rows times columns is the characters one screen holds. For example, a 600-pixel height
      // with 15-pixel rows and 800/8 columns gives 40*100 = 4000, so the borders are 4000 and
      // 4500. Results below 2500 and 3200 are raised to those floors.
      int horElements =(int) Math.round(r.getHeight()/getRowHeight());
      int verElements = Math.round(getWidth()/getColumnWidth());
      UPPER_PAGE_BORDER=horElements*verElements;
      BOTTOM_PAGE_BORDER=horElements*verElements+500;
      if(UPPER_PAGE_BORDER<2500) UPPER_PAGE_BORDER = 2500;
      if(BOTTOM_PAGE_BORDER<3200) BOTTOM_PAGE_BORDER=3200 ;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
     */
    public void caretUpdate(CaretEvent e) {
	if (suspended)return;
      // Acts only after a navigation key armed mustMove. It clears mustMove first, so caret moves
      // made while re-windowing do not re-enter this path, and it holds lock so keys are consumed
      // meanwhile.
      if(mustMove){
        mustMove=false;
				lock=true;
        if(moveTextArea(e.getDot())){
          // A page scroll or a caret outside the view needs more text drawn around the new node.
          if(pageScroll||isCaretOutside(e.getDot())){
            m_caret.setActive(false);
            setVisible(false);
            extendArea(current);
            setVisible(true);
            m_caret.setActive(true);
          }
        }
				lock=false;
        pageScroll=false;
      }
    }

    /**
     * False when there is no parent, no visible rectangle or no view position; otherwise true when
     * the caret's rectangle is not inside the visible rectangle.
     */
    private boolean isCaretOutside(int currPos){
    	if (parent==null)return false;
      //get visible rectangle
      Rectangle r = parent.getVisibleRectangle();
			if (r==null)return false;
      viewToModel(r.getLocation());
	//right bottom point
      viewToModel(new Point((int)
        (r.getLocation().getX()+r.getWidth()),
        (int)(r.getLocation().getY()+r.getHeight())
      ));
      //position of the caret in view's coordinates
			Rectangle caretPos;
			try{
      	caretPos=modelToView(currPos);
			}catch(Exception ex){
				return false;
			}
			if(caretPos==null)return false;
      return !r.contains(caretPos);
    }

    /* (non-Javadoc)
     * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
	if(suspended)return;
      // Acts once per externalScroll set from outside, and not while a key move is pending.
      if(!externalScroll) return;
      externalScroll = false;
      if(mustMove) return;
      if(isCaretOutside(getCaret().getDot())){
          //scrolling is caused by the text moving
          pageScroll=false;
          int bottom = (int)parent.getPosition().getY();
          Point currCaretPoint = getCaret().getMagicCaretPosition();
          if(currCaretPoint==null) return;
          // A caret above the view is moved to its top edge with direction down; otherwise it goes
          // to the bottom edge with direction up, and the text is re-windowed around its new node.
          if((int)(currCaretPoint.getY())<bottom){
            setCaretPosition(viewToModel(
              new Point((int)currCaretPoint.getX(),
                bottom)));
                scrollDirection = true;
              }else{
                setCaretPosition(viewToModel(
                  new Point((int)currCaretPoint.getX(),
                    bottom+(int)parent.getVisibleRectangle().getHeight()-1)));
                scrollDirection=false;
              }
              if(moveTextArea(getCaretPosition())){
                m_caret.setActive(false);
                setVisible(false);
                extendArea(current);
                setVisible(true);
                m_caret.setActive(true);
              }
      }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
	if (suspended)return;
      // updatePageBorders stores the new size in lastScreenSize, so repeated events of the same
      // size do nothing.
      if(!((JViewport)e.getSource()).getExtentSize().equals(lastScreenSize)){
        updatePageBorders();
      }
    }
		
		/**
		 * node selection events are ignored
		 */
		 public void lockArea(){
		 	lockEvents=true;
		 }

		/**
		 * node selection events are handled again
		 */
		 public void unlockArea(){
		 	lockEvents=false;
		 }
     
     /**
      * Reports the text row height.
      */
     public int getSymbolHeight(){
        return getRowHeight();
     }



}
