/*
 * Modal dialog that edits KeyboardManager's keyboards on a working copy and writes them back only
 * when OK is pressed. initData copies each 94-entry table into allKBDs. Selecting a keyboard hands
 * its array to the KeyModel, so Code edits and preview double-clicks change that copy in place. OK
 * runs updateKBDs to add, change or remove keyboards and apply the chosen hot key; Cancel just
 * disposes the dialog. The character preview pages through codes 120 at a time.
 */
package clark.editor.KeyboardManager;

import clark.common.UnifiedTableModel;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class           KeyboardEditor
    extends            JDialog
    implements         ActionListener, MouseListener
{
    private JTable          keyTable;
    private JTable          charPreview;
    /**
     * First code shown in the character preview; it is always a multiple of 120 from 0 to 65400.
     */
    private int             codePage=0;
    private UnifiedTableModel previewModel;
    private JComboBox       allKBD;
    private ClarkTextField  goToField;
    /**
     * Parallel vectors: index i of allNames, allKBDs and the allKBD combo box describe the same
     * keyboard, so every add or remove must touch all three.
     */
    private Vector allNames, allKBDs;
    private JComboBox       baseKeyboardBox;
    private ClarkTextField  newNameField;
    /**
     * dialog, newNameField and baseKeyboardBox belong to the New Keyboard dialog built by
     * performNew and are read back in actionPerformed.
     */
    private JDialog         dialog;
    private JComboBox       hotKeys;

    public KeyboardEditor(Frame owner,String init,Font fnt)
	{
	super(owner,"Keyboard Editor",true);
	JButton    button;
	setFont(fnt);

	initData();
	
	// define key preview
	if(allKBDs.size()==0){
	    keyTable=new JTable(new KeyModel(null));
	    keyTable.setEnabled(false);
	    }
	else{
	    int cc=0;
	    if(init==null)
		cc=0;
	    else{
		// An init name that is not found falls back to the first keyboard.
		cc=allNames.indexOf(init);
		if(cc==-1)cc=0;
		}
	    keyTable=new JTable(new KeyModel((char[])allKBDs.get(cc)));
	    }
	keyTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
	JScrollPane tscroll = new JScrollPane(keyTable);
	tscroll.setPreferredSize(new Dimension(200,34*10));
	tscroll.setFont(fnt);
	keyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	keyTable.setRowHeight(20);
	JPanel wh = new JPanel();
	wh.add(tscroll);

	wh.setBorder(BorderFactory.createTitledBorder("Keyboard Preview"));

	JPanel p = new JPanel(new BorderLayout());
	JPanel keyPanel = new JPanel(new GridLayout(2,1));
	keyPanel.setBorder(BorderFactory.createTitledBorder("Keyboards"));
	// add keys panel
	keyPanel.add(new JLabel("Current Keyboard:"));
	
	allKBD = new JComboBox();
	
	for(int i=0;i<allNames.size();i++)
	    allKBD.addItem(allNames.get(i));

	allKBD.addActionListener(this);
	keyPanel.add(allKBD);
	JPanel wnp = new JPanel();
	wnp.add(new JLabel("Hot Key: "));
	// The order of these six entries must match the index switch in updateKBDs.
	hotKeys = new JComboBox( new Object[]{ getKeyText( KeyEvent.VK_ALT, -1 ),
					       getKeyText( KeyEvent.VK_CONTROL, -1 ),
					       getKeyText( KeyEvent.VK_SHIFT, -1 ),
					       getKeyText( KeyEvent.VK_ALT, KeyEvent.VK_CONTROL ),
					       getKeyText( KeyEvent.VK_ALT, KeyEvent.VK_SHIFT ),
					       getKeyText( KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT )
	} );
	hotKeys.setBackground( Color.white );
	// Preselects the entry whose text matches the current hot key pair.
	String ans = getKeyText(KeyboardManager.getMainKey(),KeyboardManager.getAuxKey());
	hotKeys.setSelectedItem( ans );
	wnp.add(hotKeys);
	button=new JButton("New");
	button.addActionListener(this);
	wnp.add(button);
	button=new JButton("Remove");
	button.addActionListener(this);
	wnp.add(button);
	button=new JButton("OK");
	getRootPane().setDefaultButton(button);
	button.addActionListener(this);
	wnp.add(button);
	button=new JButton("Cancel");
	button.addActionListener(this);
	wnp.add(button);
	
	JPanel pan0=new JPanel(new BorderLayout());
	pan0.setBorder(BorderFactory.createTitledBorder("Character Preview"));
	String[] colHeads={"Code","+0","+1","+2","+3","+4","+5","+6","+7","+8","+9"};
	previewModel=new UnifiedTableModel(preparePreviewModel(codePage),colHeads);
	charPreview=new JTable(previewModel);
	charPreview.setFont(fnt);
	charPreview.setBackground(Color.cyan);
	charPreview.addMouseListener(this);
	charPreview.setRowSelectionAllowed(false);
	charPreview.getColumn("Code").setMinWidth(40);
	JScrollPane sc=new JScrollPane(charPreview);
	sc.setPreferredSize(new Dimension(340,215));
	JPanel pwest=new JPanel();
	pwest.add(sc);
	JPanel ptest=new JPanel(new GridLayout(3,1));
	button=new JButton(new ImageIcon("resources/pic/up.gif"));
	button.setPreferredSize(new Dimension(50,50));
	button.addActionListener(this);
	button.setActionCommand("Previous");
	JButton button2=new JButton(new ImageIcon("resources/pic/down.gif"));
	button2.setPreferredSize(new Dimension(50,50));
	button2.addActionListener(this);
	button2.setActionCommand("Next");
	JLabel label=new JLabel();
	ptest.add(button); ptest.add(label); ptest.add(button2);
	JPanel pgo=new JPanel(new FlowLayout(FlowLayout.LEFT));
	pgo.add(new JLabel("Go to : "));
	goToField=new ClarkTextField(8);
	pgo.add(goToField);
	button=new JButton("Code");
	button.addActionListener(this);
	pgo.add(button);
	pgo.add(new JLabel(" or "));
	button=new JButton("Code Page");
	button.addActionListener(this);
	pgo.add(button);
	pan0.add(pgo,BorderLayout.SOUTH);
	pan0.add(pwest,BorderLayout.WEST);
	pan0.add(ptest,BorderLayout.EAST);
	p.add(keyPanel,BorderLayout.NORTH);
	p.add(pan0,BorderLayout.CENTER);
	JPanel cp=new JPanel(new BorderLayout());
	
	cp.add(wh,BorderLayout.WEST);
	cp.add(p,BorderLayout.CENTER);
	cp.add(wnp,BorderLayout.SOUTH);
	
	getContentPane().add(cp);
	pack();
	setLocationRelativeTo(owner);
	// Selecting the item fires comboBoxChanged, which loads the matching table into the key
	// preview.
	allKBD.setSelectedItem(init);
	// The dialog is modal, so show() returns only after OK or Cancel disposes it.
	show();
	}

    /**
     * Joins the key texts with "+", giving, for example, the Alt text, "+", then the Shift text; a
     * modifier of -1 yields the single key's text. Both the combo items and the current-setting
     * lookup are built here, so they compare equal.
     */
    private String getKeyText( int key, int modifier ){
		String ret = KeyEvent.getKeyText(key);
			if( modifier != -1 )
			ret += "+" + KeyEvent.getKeyText(modifier);
			return ( ret );
    }

    public void actionPerformed(ActionEvent ev){
	String ac=ev.getActionCommand();
	if(ac.equals("comboBoxChanged")){
	    int i=((JComboBox)ev.getSource()).getSelectedIndex();
	    if(i==-1)return;
	    ((KeyModel)keyTable.getModel()).setData((char[])allKBDs.get(i));
	    return;
	    }
	else if(ac.equals("OK")){
	    updateKBDs();
	    dispose();
	    return;
	    }
	else if(ac.equals("Cancel")){ dispose(); return; }
	else if(ac.equals("Remove")){
	    if(allKBDs.size()==0)return;
	    int ix=allKBD.getSelectedIndex();
	    if(ix==-1)return;
	    int ans=JOptionPane.showConfirmDialog(this,
	       "Are you sure you want to remove keyboard '"+allNames.get(ix)+"'?",
	       "Confirm Removal",JOptionPane.OK_CANCEL_OPTION);
	    // 0 is JOptionPane.OK_OPTION; any other answer, including closing the prompt, cancels.
	    if(ans!=0)
	       return;
	    // The entry leaves all three parallel lists at the same index.
	    allKBD.removeItemAt(ix);
	    allNames.remove(ix);
	    allKBDs.remove(ix);
	    if(allKBDs.size()==0){
		((KeyModel)keyTable.getModel()).setData(null);
		keyTable.setEnabled(false);
		}
	    return;
	    }
	else if(ac.equals("New")){ performNew(); return; }
	else if(ac.equals("Use keyboard:")){
	    // The checkbox's action command is its label, so this enables the base-keyboard chooser in
	    // the New Keyboard dialog.
	    baseKeyboardBox.setEnabled(((JCheckBox)ev.getSource()).isSelected());
	    return;
	    }
	else if(ac.equals("OKnew")){
	    String res=newNameField.getText();
	    // An empty name closes the dialog; performNew then sees the empty field and adds nothing.
	    if(res==null || res.trim().length()==0){
		dialog.dispose();
		return;
		}
	    res=res.trim();
	    // A duplicate name keeps the dialog open so the user can type another.
	    if(allNames.indexOf(res)!=-1){
	       JOptionPane.showMessageDialog(dialog,"This name is already in use.\nPlease specify a new name!");
	       return;
	       }
	    dialog.dispose();
	    }
	if(ac.equals("NOnew")){
	    // Clearing the field tells performNew, once show() returns, that nothing should be added.
	    newNameField.setText("");
	    dialog.dispose();
	    return;
	    }
	else if(ac.equals("Previous")){
	    // previous 10*12 codes...
	    if(codePage<120)return;
	    // The check above stops paging at the first page, so codePage never goes below 0.
	    codePage-=120;
	    previewModel.setData(preparePreviewModel(codePage));
	    charPreview.getColumn("Code").setMinWidth(40);
	    return;
	    }
	else if(ac.equals("Next")){
	    // next 10*12 codes...
	    if(codePage>=65400)return;
	    // 65400 is the last page start, showing codes 65400 to 65519, which is still inside the
	    // char range.
	    codePage+=120;
	    previewModel.setData(preparePreviewModel(codePage));
	    charPreview.getColumn("Code").setMinWidth(40);
	    return;
	    }
	else if(ac.equals("Code")){
	    // jump to the page holding the given code
	    int nn=-1;
	    try{
		String res=goToField.getText().trim();
		if(res.length()==0)
		    return;
		nn=Integer.parseInt(res);
		if(nn<0 || nn>65400)
		    throw new Exception("Value out of range (0..65400).");
		}
	    catch(Exception exc){
		JOptionPane.showMessageDialog(this,"Invalid numeric input:\n"+exc.getMessage(),
		  "Invalid Target Code",JOptionPane.ERROR_MESSAGE);
		return;
		}
	    // Rounds down to a page start; for example, 1000 gives 8*120 = 960, a page showing 960 to
	    // 1079.
	    codePage=(nn/120)*120;
	    previewModel.setData(preparePreviewModel(codePage));
	    charPreview.getColumn("Code").setMinWidth(40);
	    return;
	    }
	else if(ac.equals("Code Page")){
	    // jump to the page holding the start of the given 256-code page
	    int nn=-1;
	    try{
		String res=goToField.getText().trim();
		if(res.length()==0)
		    return;
		nn=Integer.parseInt(res);
		if(nn<0 || nn>255)
		    throw new Exception("Value out of range (0..255).");
		}
	    catch(Exception exc){
		JOptionPane.showMessageDialog(this,"Invalid numeric input:\n"+exc.getMessage(),
		  "Invalid Target Code Page",JOptionPane.ERROR_MESSAGE);
		return;
		}
	    // Moves to the 120-code page holding the first code of the given 256-code page; for
	    // example, 1 gives 256, which rounds down to 240, and 255 gives 65280, itself a page
	    // start.
	    codePage=((nn*256)/120)*120;
	    previewModel.setData(preparePreviewModel(codePage));
	    charPreview.getColumn("Code").setMinWidth(40);
	    return;
	    }
	}

    /**
     * Writes the working set back to KeyboardManager in three steps: names it has that were
     * removed here are deleted, tables whose contents differ are updated, and names it lacks are
     * added. Keyboards are saved only when something changed, and the hot keys are set only if the
     * selection differs from the current pair.
     */
    private void updateKBDs(){
	LinkedList lst=new LinkedList();
	boolean changes=false;
	Enumeration ennk=KeyboardManager.getKBDNames();
	while(ennk.hasMoreElements()){
	    String nm=(String)ennk.nextElement();
	    int ix=allNames.indexOf(nm);
	    // if in KeyboardManager but not in AllKBDs... remove it
	    if(ix==-1){
		// Deletions wait until the enumeration over the manager's names has finished.
		lst.add(nm);
		changes=true;
		continue;
		}
	    // Arrays.equals compares contents, so an unchanged table is not written back.
	    if(!java.util.Arrays.equals((char[])allKBDs.get(ix),KeyboardManager.getKBD(nm))){
		KeyboardManager.updateKBD(nm,(char[])allKBDs.get(ix));
		changes=true;
		}
	    }
	// remove the ones added for deletion...
	for(ListIterator opp=lst.listIterator();opp.hasNext();)
	    KeyboardManager.removeKBD((String)opp.next());
	// now look for ones in AllKBDs, but undefined in KeyboardManager...
	for(int i=0;i<allNames.size();i++)
	    if(!KeyboardManager.hasKeyboard((String)allNames.get(i))){
		KeyboardManager.updateKBD((String)allNames.get(i),(char[])allKBDs.get(i));
		changes=true;
		}
	if(changes)
	    KeyboardManager.saveKbds();

	if( !hotKeys.getSelectedItem().equals( getKeyText(KeyboardManager.getMainKey(),
		KeyboardManager.getAuxKey() ) ) ){
	    int main=-1, aux=-1;
	    // Indices follow the item order in the constructor; index 5, the Ctrl+Shift pair, falls to
	    // default.
	    switch( hotKeys.getSelectedIndex() ){
		case 0: main= KeyEvent.VK_ALT; break;
		case 1: main= KeyEvent.VK_CONTROL; break;
		case 2: main= KeyEvent.VK_SHIFT; break;
		case 3:
		    main= KeyEvent.VK_ALT;
			aux= KeyEvent.VK_CONTROL;
		    break;
			case 4:
		    main= KeyEvent.VK_ALT;
			aux= KeyEvent.VK_SHIFT;
		    break;
			default:
		    main= KeyEvent.VK_CONTROL;
			aux= KeyEvent.VK_SHIFT;
		    break;
			}
			KeyboardManager.setKeys( main, aux );
			ClarkEditor.SYSINFO.updateHotKeys( main, aux );
			}
	}


    /**
     * Builds 12 rows of 11 cells for one 120-code page. The first cell holds the row's starting
     * code, offset+10i, and column "+j" holds the character offset+10i+j. For offset 240, row 1
     * starts at 250 and its "+9" cell is char 259.
     */
    public static Vector preparePreviewModel(int offset){
	Vector vc=new Vector();
	for(int i=0;i<12;i++){
	    Vector vi=new Vector();
	    vi.add(new Integer(i*10+offset));
	    for(int j=1;j<11;j++)
		vi.add(new Character((char)(offset+j-1+i*10)));
	    vc.add(vi);
	    }
	return(vc);
	}

    private void initData(){
	allNames=new Vector();
	allKBDs=new Vector();
	Enumeration ennk=KeyboardManager.getKBDNames();
	while(ennk.hasMoreElements()){
	    String nnk=(String)ennk.nextElement();
	    // Edits go to this new 94-entry array, not to the array getKBD returned.
	    char[] a0=new char[94];
	    char[] a1=KeyboardManager.getKBD(nnk);
	    System.arraycopy(a1,0,a0,0,94);
	    allNames.add(nnk);
	    allKBDs.add(a0);
	    }
	}
    
    /**
     * Shows the modal New Keyboard dialog and, after it closes, reads the entered name. The new
     * keyboard starts blank, from KeyboardManager.getDefault(), or as a copy of an existing
     * keyboard, and is appended to all three parallel lists.
     */
    private void performNew(){
	dialog=new JDialog(this,"New Keyboard",true);
	JPanel wiz=new JPanel(new BorderLayout());
	JPanel nameP=new JPanel(new GridLayout(1,2));
	JLabel label=new JLabel("Please enter a name:");
	nameP.add(label);
	newNameField=new ClarkTextField();
	nameP.add(newNameField);
	wiz.add(nameP,BorderLayout.CENTER);
	JPanel p=new JPanel();
	JCheckBox cb=new JCheckBox("Use keyboard:",false);
	cb.addActionListener(this);
	p.add(cb);
	baseKeyboardBox=new JComboBox();
	baseKeyboardBox.addItem("  Default  ");
	for(int i=0;i<allNames.size();i++)
	    baseKeyboardBox.addItem(allNames.get(i));
	baseKeyboardBox.setEnabled(false);
	p.add(baseKeyboardBox);
	JButton ok=new JButton("OK");
	ok.setDefaultCapable(true);
	dialog.getRootPane().setDefaultButton(ok);
	ok.setActionCommand("OKnew");
	ok.addActionListener(this);
	p.add(ok);
	JButton no=new JButton("Cancel");
	no.setActionCommand("NOnew");
	no.addActionListener(this);
	p.add(no);
	wiz.add(p,BorderLayout.SOUTH);
	dialog.getContentPane().add(wiz);
	dialog.pack();
	dialog.setLocationRelativeTo(this);
	// Blocks until OKnew or NOnew in actionPerformed disposes the dialog.
	dialog.show();
	String res=newNameField.getText();
	if(res==null || res.trim().length()==0)
	    return;
	res=res.trim();
	if(cb.isSelected()){
	    if(baseKeyboardBox.getSelectedIndex()==0)
		allKBDs.add(KeyboardManager.getDefault());
	    else{
		char[] aa=new char[94];
		// Slot 0 of baseKeyboardBox is "Default", so each existing keyboard sits one place higher
		// there than in allKBDs.
		int index=baseKeyboardBox.getSelectedIndex()-1;
		System.arraycopy((char[])allKBDs.get(index),0,aa,0,94);
		allKBDs.add(aa);
		}
	    }
	else
	    allKBDs.add(KeyboardManager.generateBlank());
	// allKBDs already holds the new table, so if addItem selects it and fires comboBoxChanged, the
	// lookup by index finds it.
	allKBD.addItem(res);
	allNames.add(res);
	if(allKBDs.size()>0)
	    keyTable.setEnabled(true);
	// Selecting the new name loads its table into the key preview.
	allKBD.setSelectedItem(res);
	}

    /**
     * A double-click on a character cell of the preview writes that character's code into the Code
     * column of the selected key row; for example, 'A' becomes "65". KeyModel's 1..63999 check
     * still applies.
     */
    public void mouseClicked(MouseEvent ev){
        if(ev.getClickCount()>1){
            JTable source=(JTable)ev.getComponent();
            int ec=source.columnAtPoint(ev.getPoint());
            int er=source.rowAtPoint(ev.getPoint());
	    // Column 0 holds the row's starting code, not a character.
	    if(ec<=0 || er<0)
		return;
	    int row=keyTable.getSelectedRow();
	    if(row==-1)
		return;
	    // Each character cell holds a single char, so charAt(0) is that character.
	    char gg=source.getValueAt(er,ec).toString().charAt(0);
	    keyTable.setValueAt(""+(int)gg,row,1);
	    ((AbstractTableModel)keyTable.getModel()).fireTableCellUpdated(row,1);
            }
	}

    public void mousePressed(MouseEvent ev){}
    public void mouseReleased(MouseEvent ev){}
    public void mouseEntered(MouseEvent ev){}
    public void mouseExited(MouseEvent ev){}	
    }
