/*
 * Feeds MassDialog with the constraints read from fsa_const.mem and matches them by name. The
 * constraint names become the processor list, each constraint supplies its default XPath, and
 * Apply runs the chosen one through FSConstrainer.
 */
package clark.dialogs;

import clark.constraints.fsaConstraints.FSConstrainer;
import clark.constraints.fsaConstraints.FSConstraint;
import clark.constraints.fsaConstraints.FSConstraintsManager;
import clark.w3c.dom.Node;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

public class MassFSAConstDialog extends MassDialog
{
   
   /**
    * Loaded when the field initializer runs, after the MassDialog constructor. A null result is
    * replaced by an empty Vector, which makes show() report that there are no constraints.
    */
   private Vector consts = FSConstraintsManager.readConstraints("fsa_const.mem", (short) 2, true);
 
   public MassFSAConstDialog(Frame parent, Node context)
   {
      super(parent, "Regular Expression constraint", context);
      if(consts==null) consts = new Vector();
   }

   void runProcessor(LinkedList selected, String proc, String token, String fil)
   {
      // Only the first constraint with the chosen name is applied; if no name matches, nothing
      // happens.
      for(int i=0;i<consts.size(); i++)
      {
         FSConstraint c = (FSConstraint)consts.get(i);
         if(c.getName().equals(proc))
         {
            FSConstrainer.applyConstraint(c, selected, token, fil);
            return;
         }
      }
   }

   Enumeration getProcessors()
   {
      Vector v = new Vector();
      for(int i=0; i<consts.size(); i++)
         v.add(((FSConstraint)consts.get(i)).getName());

      return v.elements();  
   }
   
   public String getDefaultXPath(String s)
   {
      for(int i=0;i<consts.size(); i++)
      {
         FSConstraint c = (FSConstraint)consts.get(i);
         if(c.getName().equals(s))
            return c.getDefaultXPath();
      }
      
      return null;
   }
   
}
