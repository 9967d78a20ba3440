package clark.multiApply.multitool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class MultiToolUtils
{
	/**
	 * Static and shared. It is reset at the start of each normalization, so the numbers start at
	 * 0.
	 */
	private static int IDcount;
	
	/**
	 * Normalizes the labels in the given model.
	 * Normalizing label assumes initial loading of the model in source mode.
	 * The normalization assures that all labels are assigned uniquely among ONLY document loaded at the time, not counting MulitQuery silent decendants.<br>
	 * Nore: All labels which were not there at the start will be a new set of labels!
	 * Caution: This method does not update the tables!
	 * @param model
	 */
	public static void normalizeLabels(Vector[] model, HashMap idConversion) throws Exception
	{
		// Labels must be unique only within one file, so each file ID is checked separately before
		// any renaming.
		HashSet IDs = new HashSet(model[4]);
		Iterator it = IDs.iterator();
		while(it.hasNext())
		{
			int id = ((Integer)it.next()).intValue();
			Vector labels = getEntriesByID(id, model[3], model[4]);
			Vector controls = getEntriesByID(id,model[2], model[4]);

			//first check if input is valid
			checkLabels(labels);
			checkControlsTarget(controls, labels);
		}
		
		// Renamed labels become decimal strings that are unique across all files. The order of
		// files follows the HashSet. For example, if file 0 has labels "a", "" and "b" and file 1
		// has "a", the new labels are "0", "" and "1", then "2". The map becomes {"0":"a",
		// "1":"b", "2":"a"}.
		IDcount=0; //re-start counting of labels
		idConversion.clear();
		it = IDs.iterator();
		while(it.hasNext())
		{
			Integer id = (Integer)it.next();
			renameLablesForID(id.intValue(), model[2], model[3],model[4], idConversion);
		}
	}
	
	/**
	 * Gets all labels of specific ID, and renames them with the next available continuous label number<br>
	 * The method also fixes the corresponding controls accordingly<br>
	 * Note: blank labels are ignored
	 * @param id
	 * @param operators
	 * @param labels
	 * @param ids
	 */
	private static void renameLablesForID(int id, Vector operators, Vector labels, Vector ids, HashMap idConversion)
	{
		//In first cycle, clear and reassign labels and create accompanying structure to handle controls
		HashMap tmp = new HashMap();
		
		// The first pass must finish before the targets are rewritten, because a control may jump
		// to a label further on.
		for(int i=0; i<ids.size(); i++)
		{
			if(((Integer)ids.get(i)).intValue() != id) continue;
			String oldLab = labels.get(i).toString();
			// Blank labels stay blank and get no number.
			if(oldLab.trim().length()==0) continue;
			String newLab = ""+IDcount;
			IDcount++;
			labels.setElementAt(newLab, i);
			idConversion.put(newLab, oldLab);
			tmp.put(oldLab, newLab);
		}
		//In second cycle, adjust accordingly all controls for this id set as to have valid labels
		for(int i=0; i<ids.size(); i++)
		{
			if(((Integer)ids.get(i)).intValue() != id) continue;
			if(!(operators.get(i) instanceof Control)) continue;
			Control tc=(Control)operators.get(i);
			String curTarget=tc.target;
			if(curTarget.equals("<break>")) continue;
			String target = (String)tmp.get(curTarget); 
			if(target != null)
				tc.target=target;
			else
				System.out.println("PROBLEM!!!: MultiToolUtils");
		}
	}
	
	private static Vector getEntriesByID(int id, Vector v, Vector ids)
	{
		Vector rv = new Vector();
		for(int i =0; i< ids.size(); i++)
			if(((Integer)ids.get(i)).intValue() == id)
				rv.add(v.get(i));
		return rv;
	}
	
	public static void checkLabels(Vector labels) throws Exception
	{		
		// The last entry has nothing after it to compare with. An empty vector skips the loop.
		// Blank labels may repeat.
		for(int i=0; i<labels.size()-1; i++)
		{
			if(labels.get(i).toString().trim().length()==0) continue; //ignore spaces
			int idx=labels.indexOf(labels.get(i), i+1);
			if(idx!=-1)
				throw new Exception("Duplicated label: "+labels.get(i));
		}
	}
	
	/** Check if controls have valid assigned targets and that they don't lead to a self-loop.
	  This method requires a valid set of labels. For preliminary result on these, call checkLabels
	  above on the same data.
	  @param labels the valid labels to look through
	  @param operators the set of operators of the the queries(may contain controls) */
	public static void checkControlsTarget(Vector operators, Vector labels) throws Exception
	{
		for(int i=0; i<operators.size(); i++)
		{
			if(!(operators.get(i) instanceof Control)) continue; //ignore regular queries
			String target=((Control)operators.get(i)).target;
			// "<break>" is never a label. It ends the run.
			if(target.equals("<break>")) continue; //the exclusion
			// operators and labels are parallel, so labels.get(i) is the control's own label.
			if(labels.indexOf(target)==-1)
				throw new Exception("Target label '"+target+"' used but not defined!");
			if(target.equals(labels.get(i)))
				throw new Exception("Recursive target-label pair: "+target+" !");
		}
	}

}
