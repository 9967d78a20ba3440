package clark.editor.HelpGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HelpGenerator extends JFrame implements ListSelectionListener {

    private JScrollPane monitor;
    /**The list that will display the index options.*/
    private JList indexPanel;
   
    /**Implements the constructor of the HelpGenerator.*/  
    public HelpGenerator() {
	super("ClarkSystem Quick Reference");
    
	setIconImage(Toolkit.getDefaultToolkit().getImage(
		    "resources/pic/logo.gif"));
    }
       

    /**Builds and displays the help window.*/
    public void show() {
	    
	BorderLayout border = new BorderLayout();
	
	border.setHgap(5);
	
	JPanel panel = new JPanel(border);
	
	String[] stringTopics = loadTopics();
	
	indexPanel = new JList(stringTopics != null ? stringTopics : new String[0]);
	
	indexPanel.addListSelectionListener(this);
	
	panel.add(new JScrollPane(indexPanel), border.WEST);
	
	//The page panel;
	
	JPanel helpPage = loadPage("resources/help/reference.htm");
	
	monitor = new JScrollPane(helpPage);

	monitor.getVerticalScrollBar().setUnitIncrement(20);
	
	panel.add(monitor, border.CENTER);
		
	monitor.setForeground(Color.cyan);
	
	getContentPane().add(panel);
	
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	Dimension screenSize = toolkit.getScreenSize();
	
	int screenWidth = (int)screenSize.getWidth();
	int screenHeight = (int)screenSize.getHeight();
	
	setSize(3 * screenWidth/4, 3 * screenHeight / 4);
	
	Point location = new Point(screenWidth / 2 - getWidth() / 2, 100);

	setLocation(location);

	super.show();
	
    }

    /**
     * Builds a panel from an HTML file, alternating text labels and image labels for each img tag.
     * The panel is empty if the file cannot be read.
     */
    private JPanel loadPage(String filePath) {
	
	//GENERATE A JPANEL BY READING THE FILE
	String max = "";
	String stuff;
	try {
	    RandomAccessFile file = new RandomAccessFile(filePath, "r");
	    byte[] buf = new byte[(int)file.length()];
	    file.readFully(buf);
	    stuff = new String(buf);
	    file.close();
	}
	catch(Exception ex) {
	    return new JPanel();
	}
		
	// Only all-lower-case or all-upper-case body tags are found. If neither form is present, the
	// index stays -1 and substring throws.
	int begin = stuff.indexOf("<body");
	if(begin == -1)
	    begin = stuff.indexOf("<BODY");	    

	int end = (stuff.lastIndexOf("</body"));
	if(end == -1)
	    end = (stuff.lastIndexOf("</BODY"));

	// The kept text starts at the opening body tag itself, so that tag's markup stays in the first
	// label.
	stuff = stuff.substring(begin, end);
		//BUILD JPANEL VIA GRIDBAGLAYOUT
	GridBagLayout panel = new GridBagLayout();

	//BUILD ONECOMPONENT WITH CONSTRAINTS
	GridBagConstraints cons = new GridBagConstraints();

	cons.anchor = cons.WEST;

	cons.insets = new Insets(3, 5, 5, 3);

	JPanel monitorPanel = new JPanel();

	monitorPanel.setLayout(panel);

	int nextGraphicTagBegin = stuff.indexOf("<img ");

	String toProcess = "";

	while(nextGraphicTagBegin != -1) {
	    //do the text that comes before the picture
	    //ADD TO JPANEL
    
	    JLabel label = new JLabel(filterText("<html>"+stuff.substring(0, nextGraphicTagBegin)+"</html>"));

	    cons.weightx = 1.0;
	    cons.gridwidth = cons.REMAINDER;

	    panel.setConstraints(label, cons);
      
	    monitorPanel.add(label);

	    //identify the filename of the picture
    
	    toProcess = stuff.substring(nextGraphicTagBegin);

	    // Adding 5 skips the src= text and its opening quote. This assumes the value is written in
	    // double quotes straight after the equals sign.
	    int begin1 = toProcess.indexOf("src=") + 5;
	    int end1 = toProcess.indexOf('\"', begin1);

	    JLabel pic = new  JLabel(new ImageIcon("resources/help/" + toProcess.substring(begin1, end1))); 

	    //ADD TO SCREEN
	    panel.setConstraints(pic, cons);
      
	    monitorPanel.add(pic);
      
	    //THE WORK FOR THE STRING THAT FOLLOWS
	    //ADVANCE BEGIN TO END OF PIC AND REPEAT

	    begin1 = toProcess.indexOf(">", begin1) + 1;
	    // Parsing goes on after the closing '>' of the img tag. The trim drops whitespace that
	    // would otherwise begin the next label.
	    stuff = toProcess.substring(begin1).trim();

	    nextGraphicTagBegin = stuff.indexOf("<img ");
	}

	//EXIT - POST LAST TEXT TO SCREEN

	JLabel label = new JLabel(filterText("<html>"+stuff+"</html>"));

	cons.weightx = 1.0;
  
	panel.setConstraints(label, cons);
      
	monitorPanel.add(label);

	monitorPanel.setBackground(new Color(0, 202, 171));


	return monitorPanel;
    }

    /**Inserts line breaks so that no line of visible text is much longer
       than 90 characters.*/
    private String filterText(String stringToFilter) {
	String processed = "";

	int i;

	StringBuffer buffer = new StringBuffer();
	int openBracketNumber = 0;										
	for(i = 0; i < stringToFilter.length();) {
	    if(stringToFilter.charAt(i) == '<') {
		if(stringToFilter.regionMatches(true, i+1, "BR>", 0, 3) ||
		    stringToFilter.regionMatches(true, i+1, "/p>", 0, 3) ||
		    stringToFilter.regionMatches(true, i+1, "/li>", 0, 4)) {
		    // Skipping 4 characters covers "<BR>" and "</p>" exactly. It stops one character short
		    // inside "</li>", which is harmless because that character is not '<'.
		    i+=4;
		    openBracketNumber = i;
		    continue;
		}
		int ind = stringToFilter.indexOf('>', i) + 1;
		openBracketNumber += ind - i;
		i=ind;
	    }
	    if((i<stringToFilter.length())&&
	    ((i - openBracketNumber)  > 90)) {
		
		// The line breaks at the next separator at or after the position that went past 90
		// characters. Everything before that point is moved into the buffer and the scan starts
		// over on the remaining text.
		int here = findFirstSeparator(i, stringToFilter);

		//encode <br>'s in here
		
		buffer.append(stringToFilter.substring(0, here)).append("").append("<BR>");
		stringToFilter = stringToFilter.substring(here);
		i = 0; openBracketNumber = 0;
		continue;
	    }
	    i++;
	}

	processed = buffer.toString() + stringToFilter;

	return processed;

    }

    /**
     * Returns the index of the first '(', '-', space, newline or tab at or after brokeAfter,
     * jumping over tags. If none is found, it returns brokeAfter itself.
     */
    private int findFirstSeparator(int brokeAfter, String string) {
	char current;

	for(int u = brokeAfter; u < string.length(); u++) {
	    current = string.charAt(u);
	    switch(current) {
	    case '(': return u;
	    case '-': return u;
	    case ' ': return u;
	    case '\n': return u;
	    case '\t': return u;
	    // When a tag has no closing '>', indexOf gives -1, so u becomes 0 and then 1 after the
	    // loop step, and scanning restarts near the start of the string.
	    case '<': u = string.indexOf('>', u) + 1;
	    }
	}
	return brokeAfter;

    }

    /**Identifies and returns the list of topics in the help
       folder.
       */

    private String[] loadTopics() {
	//get the list of ".htm" files in the help directory

	String[] topics;

	FileFilter filter = new FileFilter("htm");

	File dir = new File("resources/help/");


	topics = dir.list(filter);

	//chop off the extension

	if(topics!=null) {

	    for(int number = 0; number < topics.length; number++) {
		// Removes the extension and pads the name with a space on each side for display.
		// valueChanged trims the padding back off before building the path.
		topics[number] = " " + topics[number].substring(0, topics[number].lastIndexOf('.')) + " ";
	    }
	}
	return(topics);
    }

    /**This event is what will fire when a new topic is chosen from the 
       index panel*/
       
  
    public void valueChanged(ListSelectionEvent e) {
 
	// The page is reloaded only once the selection has settled, not on each intermediate adjusting
	// event.
	if (!e.getValueIsAdjusting()) {
	    
	    String topic = (String)indexPanel.getSelectedValue();

	    Cursor previousCursor = getCursor();
	
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));


	    JPanel thePage = loadPage("resources/help/"+topic.trim()+".htm");
      
	    monitor.getViewport().setView(thePage);
	    
	    setCursor(previousCursor);
	    
	}
    }

    
}
