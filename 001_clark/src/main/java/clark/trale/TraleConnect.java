/*
 * Opens a window that ties the editor to a sicstus process and to a TCP listener on port 5000. The
 * constructor starts the process and creates the two worker threads, and show() builds the widgets
 * before starting those threads, since both write into the widgets. The listener thread splits
 * received text at line breaks and passes each line to the table model, while the reader thread
 * copies the process's output and error streams into two text areas. Buttons reset the connection,
 * exit, send the input field to the process, or hand the collected rows to TraleManager.
 */
package clark.trale;

import clark.editor.ClarkTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TraleConnect extends Thread implements ActionListener{
    //Visual elements
    private JFrame dil = new JFrame( "Trale Connect" );
    private JTextArea messageArea; //received messages
    private JTextArea errorArea; //receive error messages
    private JLabel inLab;
    private ClarkTextField inputField;

    //Communication elements
    private boolean inreconect;
    /**
     * Set only by Exit; while it is false the listener thread binds a new server socket after
     * every closed or failed connection.
     */
    private boolean instopf;
    private ServerSocket inServerSocket;
    private Socket inConectionSocket;
    private TraleTableManager model;
    private TraleThread thrIn;
    private SICStusReader sReader;
    private Process sics;

    //The comunication thread
    private static class TraleThread extends Thread{
	private final TraleConnect owner;
	private TraleThread(TraleConnect owner){ this.owner = owner; }
	public void run(){ 
	    //to hold all received
	    owner.instopf = false;
	    while( !owner.instopf ){
		try{
		    owner.inServerSocket = new ServerSocket( 5000 );
		    owner.instopf = false;
		    owner.inLab.setText( "    Waiting  ..." );
		    owner.inLab.setForeground( Color.red );
		    owner.inConectionSocket = owner.inServerSocket.accept();
		    owner.inreconect = false;
		    owner.inLab.setText( "    Conected" );
		    owner.inLab.setForeground( Color.green );
		    InputStream ins = owner.inConectionSocket.getInputStream();
		    String buffer = new String();
		    while( !owner.inreconect && owner.inConectionSocket!=null  ){
			// available() may be 0, so at least one byte is requested, which makes read block
			// until data arrives instead of spinning; a read of -1 means the peer closed and ends
			// the receive loop.
			int avail = Math.max( ins.available(), 1 );
			if( avail>0 ){
			    byte[] inBuffer = new byte[avail];
			    int count = ins.read( inBuffer );
			    if( count == -1 ) break;
			    buffer = buffer+new String(inBuffer, 0, count);
			    //a term ends with a line break
			    int position;
			    // Each complete line is emitted and the text after the last break stays buffered
			    // for the next read, e.g. "a\nb" emits "a" and keeps "b".
			    while( (position = buffer.indexOf( "\n" )) != -1 ){
				owner.model.addItem( buffer.substring( 0, position ) );
				if( position + 1 == buffer.length() )
				    buffer = new String();
				else
				    buffer = buffer.substring( position + 1 );
			    }//if a complete sentence has been receved
			    
			}//if something
		    }//the main while receiving
		    //something went wrong 
		    owner.inServerSocket.close();
		    owner.inServerSocket = null;
		} catch( Exception e ){
		    // A reset closes the sockets on purpose; any other failure, such as a port that
		    // cannot be bound, is reported.
		    if( !owner.inreconect )
			owner.errorArea.append( e.getMessage() + "\n" );
		    owner.inreconect = false;
		    // Read into a local first because tryToStopIn, on another thread, may set the field to
		    // null between the check and the close.
		    ServerSocket ss = owner.inServerSocket;
		    try{
			if( ss != null ) ss.close();
		    }catch( Exception ce ){ }
		    owner.inServerSocket = null;
		}
		owner.inLab.setText( "    Not Conected" );
		owner.inLab.setForeground( Color.green );
		//go try to re-connect once again, after a pause, so that a failing bind is not retried
		//in a tight loop
		try{
		    Thread.sleep( 1000 );
		}catch( InterruptedException ie ){ }
	    }
	}//end run
    }//tread class


    /*The reader inner class for filling the sourse and error areas*/
    private static class SICStusReader extends Thread{
	private final TraleConnect owner;
	private SICStusReader(TraleConnect owner){ this.owner =owner; }
	public void run(){
	    try{
		InputStream msgSource = owner.sics.getInputStream();
		InputStream errSource = owner.sics.getErrorStream();
		// Polls both streams without blocking until sics is null; if the process never started,
		// sics is null here and the resulting exception is caught and printed.
		while( owner.sics != null ){
		    int available = msgSource.available();
		    if( available > 0 ){
			byte[] msg = new byte[available];
			msgSource.read(msg);
			owner.messageArea.append(new String(msg));
		    }
		    available = errSource.available();
		    if( available > 0 ){
			byte[] errMsg = new byte[available];
			errSource.read(errMsg);
			owner.errorArea.append( new String(errMsg));
		    }
		}
	    } catch( Exception e ){
		e.printStackTrace();
	    };
	}
    }//class SICStusReader


    public TraleConnect(){
	dil.setLocation( new Point( 100, Toolkit.getDefaultToolkit().getScreenSize().height/2-250 ) );
	inreconect = false;
	instopf = false;
	thrIn = new TraleThread( this );
	thrIn.setPriority( Thread.MIN_PRIORITY );

	//start the sicstus process
	try{
	    // If starting the process fails the error is only printed and sics stays null.
	    sics = Runtime.getRuntime().exec( new String[]{ "sicstus","-f","-i" });
	}catch( Exception e ){
	    e.printStackTrace();
	}
	sReader = new SICStusReader( this );
	sReader.setPriority( Thread.MIN_PRIORITY );
    }
    
    /*Event handler for buttons*/
    public void actionPerformed( ActionEvent evn ){
	// Buttons are told apart by their label text, so a label changed in show() must be changed
	// here too.
	if( evn.getActionCommand().equals( "Reset Connection" ) )
	    tryToStopIn();
	else if( evn.getActionCommand().equals( "Exit" ) ){
	    // Set before the sockets close so the listener thread leaves its outer loop instead of
	    // binding again.
	    instopf = true;
	    tryToStopIn();
	    dil.dispatchEvent( new WindowEvent( dil, WindowEvent.WINDOW_CLOSING ) );
	    dil.dispose();
	} else if( evn.getActionCommand().equals( "Publish!" ) ){
	    // A new PrintStream wraps the process input on each click; println ends the command with a
	    // line break and flush sends it at once.
	    PrintStream sicsInput = new PrintStream(sics.getOutputStream());
	    try{
		sicsInput.println( inputField.getText() );
		sicsInput.flush();
	    } catch( Exception e ){ e.printStackTrace(); };
	} else if( evn.getActionCommand().equals( "Go!" ) ){
	    // All rows gathered by the table model go to a new TraleManager, which is not kept here.
	    LinkedList data = model.getAllResults();
	    TraleManager manager = new TraleManager( data );
	} 

    } //actionPerformed

    //Called whan reset connection button is pressed
    public void tryToStopIn(){
	// The flag is set before the sockets close so that the exception this causes in the blocked
	// listener is taken as a reset and not reported.
	inreconect = true; //cause break
	try{
	    if( inConectionSocket != null ){
		inConectionSocket.close(); //cause close
		inConectionSocket = null;
	    }
	    if( inServerSocket != null ){
		inServerSocket.close(); //cause close
		inServerSocket = null;
	    }
	}catch( Exception e ){ };
    }


    /**
     * Builds the result table over the two text areas and two button rows below; the threads start
     * only after model, inLab and both areas exist, because they write to them.
     */
    public void show(){
	JPanel mainP = new JPanel( new GridLayout( 2,1 ) );

	model = new TraleTableManager();
	TraleTable tt = new TraleTable( model );
	JScrollPane ttScroll = new JScrollPane( tt );
	ttScroll.setPreferredSize( new Dimension( 600, 100 ) );

	JPanel aTarea = new JPanel( new GridLayout( 1,2 ));

	messageArea = new JTextArea();
	JScrollPane mAreaScroll = new JScrollPane( messageArea );
	mAreaScroll.setPreferredSize( new Dimension(300,250) );

	errorArea = new JTextArea();
	JScrollPane eAreaScroll = new JScrollPane( errorArea );
	eAreaScroll.setPreferredSize( new Dimension( 300,250 ) );

	aTarea.add( mAreaScroll );
	aTarea.add( eAreaScroll );

	mainP.add( ttScroll );
	mainP.add( aTarea );

	JPanel topP = new JPanel( new GridLayout( 2,1 ) );
	JPanel top1 = new JPanel();
	topP.add( top1 );

	top1.add( new JLabel("Input Connection: ") );
	JButton goButt = new JButton( "Go!" );
	goButt.addActionListener( this );
	top1.add( goButt );

	JButton reconBut = new JButton( "Reset Connection" );
	reconBut.addActionListener( this );
	top1.add( reconBut );
	    
	JButton quitButt = new JButton( "Exit" );
	quitButt.addActionListener( this );
	top1.add( quitButt );

	inLab = new JLabel( "    Not Connected" );
	inLab.setForeground( Color.green );
	top1.add( inLab );

	//Publish panel
	top1 = new JPanel();
	topP.add( top1 );
	
	//The input field
	inputField = new ClarkTextField( "compile_gram(theory)." );
	inputField.setPreferredSize( new Dimension( 500, 20 ) );
	top1.add( inputField );

	JButton pubButt = new JButton( "Publish!" );
	pubButt.addActionListener( this );
	top1.add( pubButt );
	
	dil.getContentPane().add( "Center", mainP );
	dil.getContentPane().add( "South",  topP );

	thrIn.start();
	sReader.start();

	dil.pack();
	dil.show();
    }
}//class TraleConnect
