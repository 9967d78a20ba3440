/*
 * Base dialog that lets the user pick nodes with an XPath expression, choose one named processor
 * and optionally a tokenizer and filter, and then hands the selected nodes to a subclass.
 * Subclasses supply the processor names, a default XPath for each processor and the action to run.
 * show() builds the widgets, and actionPerformed serves the processor combo and both buttons.
 * hideTokeAndFil has to be called before show() to leave out the tokenizer and filter combos. The
 * XPath is evaluated against the context node given at construction.
 */
package clark.dialogs;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class MassDialog extends JDialog implements ActionListener
{
   Node context;
   ClarkTextField xpath;
   JComboBox processor;
   JComboBox tokenizers;
   JComboBox filters;
   String processorName;
   
   /**
    * When false, tokenizers and filters stay null and Apply passes null for both.
    */
   private boolean showTokes=true;
   
   public void hideTokeAndFil()
   {
      showTokes=false;
   }
   
   abstract Enumeration getProcessors();
   
   abstract String getDefaultXPath(String s);
   
   /**
    * Receives the non-empty node list from the XPath, the chosen processor name, and a tokenizer
    * name and a filter name, each null when the first "Use ..." entry is kept.
    */
   abstract void runProcessor(LinkedList l, String proc, String token, String fil);    
    
   public MassDialog(Frame parent, String procName, Node contextNode)
   {
      super(parent, "Use "+procName+" with XPath");
      context=contextNode;
      processorName = procName;
   }
   
   
   /* <Code for the XPath constraint processors>*/

   
   public void show()
   {
      JPanel main = new JPanel();
      main.setLayout(new BoxLayout(main,BoxLayout.Y_AXIS));
      
      // This field must exist before the processor listener is added below: selecting index 0 then
      // fires comboBoxChanged, which writes the first processor's default XPath into it.
      xpath = new ClarkTextField();
      
      main.add(new JLabel("Select nodes :     "));
      main.add(xpath);


      processor = new JComboBox();

      Enumeration procs=getProcessors();

      // With no processors the dialog is never displayed, and the user only gets a message.
      if(procs==null || !procs.hasMoreElements())
      {
          JOptionPane.showMessageDialog(MassDialog.this, "There is no "+processorName+".");
       return;
      }
      for( Enumeration en= procs ; en.hasMoreElements(); processor.addItem(en.nextElement()));

      processor.addActionListener(this);
      processor.setSelectedIndex(0);
      
      main.add(new JLabel("Choose "+processorName+" :     "));
      main.add(processor);
      
      
      if(showTokes)
      {      
        //TOKENIZERS
        tokenizers = new JComboBox();
        tokenizers.addItem("Use "+processorName+" tokenizer");
        // Entry 0 is a placeholder meaning the processor's own tokenizer, and Apply turns it into
        // null; the filter combo below works the same way.
        tokenizers.setSelectedIndex(0);
      
        for(Enumeration en=ClarkEditor.MEMORY.getTokenizersNames(); en.hasMoreElements(); tokenizers.addItem(en.nextElement()));
      
      
        main.add(new JLabel("Choose tokenizer :     "));
        main.add(tokenizers);
      
        //FILTERS
      
        
        filters = new JComboBox();
        filters.addItem("Use "+processorName+" filter");
        filters.setSelectedIndex(0);
      
        for(Enumeration en=ClarkEditor.MEMORY.getFiltersNames(); en.hasMoreElements(); filters.addItem(en.nextElement()));
      
      
        main.add(new JLabel("Choose filter :     "));
        main.add(filters);
      }

      getContentPane().add("Center", main);

      JPanel buttonPanel = new JPanel(new FlowLayout());
      JButton apply=new JButton("Apply");
      getRootPane().setDefaultButton(apply);
      apply.addActionListener(this);
      buttonPanel.add(apply);
      
      
      JButton cancel=new JButton("Cancel");
      cancel.addActionListener(this);
      buttonPanel.add(cancel);

      getContentPane().add("South", buttonPanel);
      pack();
      setLocationRelativeTo(getOwner());
      super.show();
   }


   public void actionPerformed(ActionEvent e)
   {

      // Buttons report their label as the action command, and the processor combo sends
      // "comboBoxChanged"; the tokenizer and filter combos have no listener.
      if (e.getActionCommand().equals("Cancel")) {
         dispose();
         return;
      }
      else if(e.getActionCommand().equals("comboBoxChanged"))
      {
       String def=getDefaultXPath((String)processor.getSelectedItem());
       // A null default leaves whatever the user has already typed.
       if(def!=null) xpath.setText(def.trim());
       return;
      }
      else if (e.getActionCommand().equals("Apply")) {



         if(!(xpath.getText().trim().length()>0))
         {
                  JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "No XPath expression entered!", "" ,JOptionPane.ERROR_MESSAGE);
                  return;
         }

       LinkedList l;
         try{
                // Parse or evaluation errors are shown as an XPath error, and the dialog stays
                // open for correction.
                l=MainXPath.processXPath(xpath.getText(),context);
         }
         catch(Exception ex)
         {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, ex.getMessage(), "Error in XPath!", JOptionPane.ERROR_MESSAGE);
            return;
            
         }
         if(l.size() == 0){
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "The XPath expression: \""+xpath.getText()+"\" does not select any nodes!", "No Nodes Selected!", JOptionPane.WARNING_MESSAGE);
            return;
         }

		   String proc = (String) processor.getSelectedItem();
		   String tok = null;
		   String fil = null;
		   
		   if(showTokes)
		   {
      		if(tokenizers.getSelectedIndex()!=0)
	       	   tok=(String)tokenizers.getSelectedItem();
   		   if(filters.getSelectedIndex()!=0)
      		    fil=(String)filters.getSelectedItem();
   		}
         // The form is closed before the processor runs, and no widget is read after this point.
         dispose();
         runProcessor(l,proc, tok,fil);
         return;
      }
   }
   /* </Code for the XPath constraint processors>*/
   
   
}
