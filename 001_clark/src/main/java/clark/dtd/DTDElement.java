/*
 * Describes one declared element: its type name, its regular expression with the matching CharFDA,
 * and an array of Attribute declarations. Attribute lookups scan that array in order and take the
 * first entry with a matching name. Value checks are handed to Attribute.check.
 */
package clark.dtd;

import clark.fa.CharFDA;

import java.io.Serializable;
import java.util.LinkedList;

/* @brief Representing element in the dtd. 
 * 
*/


public class DTDElement implements Serializable
{
   String type="";
   private Attribute[] attributes;
   CharFDA fda  = null;
   String regExpr;
   
   DTDElement ()
   {
     
   }
   
   void setType(String t)
   {
      type=t;
   }
   
   public String getType()
   {
      return type;
   }
   
   public String getRegularExpression()
   {
      return regExpr;
   }
   
   public void setRegularExpression(String regExpr)
   {
      this.regExpr=regExpr;
   }

   Attribute[] getAllAttributes() {
		
      return attributes;
   }
   
   
   
	public LinkedList getDefaultAttributes() {
		LinkedList attList = new LinkedList();
	
		if(attributes==null)
			return attList;
	
		for(int i=0; i<attributes.length; i++) {
			// Keeps the attributes that have a usable default, meaning literal values and #FIXED
			// ones, but not #REQUIRED or #IMPLIED.
			if(attributes[i].getDefault().compareTo("#REQUIRED")!=0 && attributes[i].getDefault().compareTo("#IMPLIED")!=0)
				attList.add(attributes[i].getName());
		}
		return attList;
	}
  
   public LinkedList getRequiredAttributes() {
		LinkedList attList = new LinkedList();
	
		if(attributes==null)
			return attList;
	
		for(int i=0; i<attributes.length; i++) {
			if(attributes[i].getDefault().equals("#REQUIRED"))
				attList.add(attributes[i].getName());
		}
		return attList;
	}
	
   void addAttribute(Attribute att)
   {
      if(attributes==null)
      {
         attributes=new Attribute[1];
         attributes[0]=att;
         return;
      }
      
      // The array grows by one on each add by copying the old entries. Insertion order is kept and
      // duplicate names are not rejected, so lookups see the first one.
      Attribute[] shadow = new Attribute[attributes.length+1];
      System.arraycopy(attributes,0,shadow,0,attributes.length);
      shadow[attributes.length] = att;
      
      attributes = shadow;
   }
  
   public Attribute existAttribute(String stringAtt)
	{
	
		if(attributes==null)
			return null;
		
		for(int i=0; i<attributes.length; i++)
		{
			if(attributes[i].getName().equals(stringAtt))
				return attributes[i];
		}
		return null;
	}
   
   void setFDA(CharFDA fda)
   {
      this.fda = fda;
   }

   public CharFDA getFDA()
   {
      return fda;
   }
	/* @return Returns an error message, or null if the value is valid
	 */
	public String checkAttribute(String att, String value)
	{
		if(attributes!= null) {
			for(int i=0; i<attributes.length; i++)
			{
				if(attributes[i].getName().equals(att))
				{
					return attributes[i].check(value);
				}
			}
		}
		// Reached both when the element has no attributes and when none of them has the given
		// name.
		return "Attribute "+att+" is not declared for type "+this.type+"!";
	}
	
	

   /* @return Returns the default value for a given attribute or an empty
	 * string if attribute does not exist
	 */
	public String getDefaultValue(String att){
		Attribute a = existAttribute(att);
		if(a == null)
			return "";
		
		String ret = a.getDefault();		
		// "#FIXED 1.0" becomes "1.0"; plain defaults are only trimmed.
		if(ret.startsWith("#FIXED"))
			ret = ret.substring(6);
		
		return ret.trim();	
	}
}
