/*
 * Holds one attribute declaration of a DTD element (its name, type code, enumerated domain and
 * default) and checks a value against it. The type string is mapped to one of the short constants,
 * with -1 for anything unrecognised. For an enumerated type the whole parenthesised string is kept
 * as the domain and also serves as the type text.
 */
package clark.dtd;

import java.io.Serializable;

public class Attribute implements Serializable
{
	public static final short CDATA=1;
	public static final short ID=2;
	public static final short IDREF=3;
	public static final short IDREFS=4;
	public static final short ENUM=5;
	public static final short NMTOKEN=6;
	public static final short NMTOKENS=7;
	public static final short ENTITY=8;
	public static final short ENTITIES=9;
	
	String name;
	short type;
	String domain = null;
	String defaultValue;
		
	/**
	 * The empty default lets check() call startsWith without a null value; type -1 matches no
	 * constant.
	 */
	Attribute ()
	{
		name="";
		type=-1;
		defaultValue="";
	}
	
	Attribute (String n, String t, String d)
	{
		name=n;
		type=getTypeIndex(t);
		if (type == Attribute.ENUM)
			domain = t;
		defaultValue=d;
	}
		
	
	String getName()
	{
		return name;
	}
	
	short getType()
	{
		return type;
	}
	
	
	String getTypeText()
	{
		switch(type)
		{
			case CDATA:
				return "CDATA";
			case ID:
				return "ID";
			case IDREF:
				return "IDREF";
			case IDREFS:
				return "IDREFS";
			case NMTOKEN:
				return "NMTOKEN";
			case NMTOKENS:
				return "NMTOKENS";
			case ENTITY:
				return "ENTITY";
			case ENTITIES:
				return "ENTITIES";
			case ENUM:
				return domain;
			default://should never happen
			   return "";
		}
	}
	
	
	String getDefault()
	{
		return defaultValue;
	}
	
	
	String getDomain()
	{
		return domain;
	}
	  
	
	
	void setName(String n)
	{
		name=n;
	}
	
	
	void setType(String t)
	{
		type = getTypeIndex(t);
		if (type == Attribute.ENUM)
			domain = t;
	}
	
	
	void setDefault(String def)
	{
		defaultValue = def;
	}
	
	/** Checks an attribute value.
	 * Returns an error message, or null if the value is valid.
	 * Errors are reported for a mismatching #FIXED default value
	 * and for bad ENUM, ID, IDREF and NMTOKEN values.
	 *
	 */
	String check(String value)
	{
	   // The six characters of #FIXED are cut off and the rest is trimmed, so a default of "#FIXED
	   // 1.0" accepts only the value "1.0".
	   if(defaultValue.startsWith("#FIXED"))
	   {
	      String val=defaultValue.substring(6).trim();
	      if(!val.equals(value))
	         return "Attribute \""+name+"\" has a FIXed default value \""+val+"\", not \""+value+"\" !";
	   }
	
	
		switch(type){
		   case CDATA:
		   case IDREFS:
		   case NMTOKENS:
		   return null;
		   case ID:
		   		// ID, IDREF and NMTOKEN reject only values that contain a space; ENTITY and
		   		// ENTITIES fall through to the default case and pass.
		   		if(value.indexOf(" ")==-1)
		   			return null;
		   		else
		   		return "Bad ID - \""+value+"\" - for attribute \""+name+"\" !";
		   case IDREF:
		   		if(value.indexOf(" ")==-1)
		   			return null;
		   		else
		   		return "Bad ID reference - \""+value+"\" - for attribute \""+name+"\" !";
		   case NMTOKEN:
		   		if(value.indexOf(" ")==-1)
		   			return null;
		   		else
		   		return "Attribute \""+name+"\" must contain only one token - \""+value+"\" !";
		   case ENUM:
		   		// The parentheses are stripped and the list is wrapped in bars so only whole names
		   		// match: the domain "(yes|no)" gives "|yes|no|", so the value "no" finds "|no|",
		   		// while "n" finds nothing.
		   		if((("|"+domain.substring(1,domain.length()-1)+"|").indexOf("|"+value+"|"))==-1)
		   			return "Value \""+value+"\" of attribute \""+name+"\" must be among "+domain+"!"; 
		   	else
		   		return null;
		   default://should never happen
		    return null;
		  	
		}
		
	}
	
	
	private short getTypeIndex(String s)
	{
	   if (s.equals("CDATA"))
			return CDATA;
	   if (s.equals("ID"))
			return ID;
	   if (s.equals("IDREF"))
			return IDREF;
	   if (s.equals("IDREFS"))
			return IDREFS;
	   if (s.equals("ENTITY"))
			return ENTITY;
	   if (s.equals("ENTITIES"))
			return ENTITIES;
	   if (s.equals("NMTOKEN"))
			return NMTOKEN;
	   if (s.equals("NMTOKENS"))
			return NMTOKENS;
	   if (s.startsWith("(") && s.endsWith(")"))
			return Attribute.ENUM;
		return -1; // should never happen
	}
	
	
}
