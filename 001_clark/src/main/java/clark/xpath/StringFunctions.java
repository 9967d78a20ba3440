/*
 * Implements the XPath string conversion and string functions. getString turns any typed value
 * into a string, taking a node-set's first node and a node's string value from getStringValue,
 * which concatenates descendant text for elements and documents. The remaining functions work on
 * plain Java strings, with 1-based rounded positions in substring and single-character mappings in
 * translate.
 */
package clark.xpath;

import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.util.LinkedList;

/** An XML Path function library: string functions */
public class StringFunctions
  {
   /**
    * Sets the context flag before the null check, so a null node still counts as using the context
    * and yields the empty string.
    */
   public static String getString(Node o) throws ParseException
     { AxisObject.setUsesContext(); if (o==null) return "";
       LinkedList lst=new LinkedList();
       lst.add(o); return getString(new AtomicObject((short)1,lst)); }

   /* object types: 1 node-set, 2 boolean, 3 number, 4 string */
   public static String getString(AtomicObject o)
     {
       // Node-sets use only their first node in list order; an empty set gives the empty string.
       switch (o.getType())
         { case 1:
             if (((LinkedList)o.getTarget()).size()==0)
               return "";
             else return getStringValue((Node)(((LinkedList)o.getTarget()).get(0)));
           case 2: 
             if (((Boolean)o.getTarget()).booleanValue())
               return "true";
             else return "false";
           case 3:
             { Double number=(Double)o.getTarget();
                if (number.isNaN()) return "NaN";
                if (number.isInfinite()) return "Infinity";
                // Whole numbers print without a fraction, so 3.0 becomes "3" while 2.5 stays
                // "2.5"; values beyond int range fail this test because intValue saturates, so
                // 1e10 prints as "1.0E10".
                if (number.intValue()==number.doubleValue())
                  return ""+number.intValue();
                else return number.toString();
             }
           case 4: return (String)o.getTarget();
           default: return ""; }
     }

   public static String getStringValue(Node nd)
     { short type = nd.getNodeType(); String res; int i;
       switch (type)
       {
         /* element and document nodes: concatenated text of all children */
         case 1:
         case 9:
           // Recurses through children, skipping processing instructions and comments, so
           // <a>x<!--c-->y<b>z</b></a> gives "xyz".
           NodeList chlst = nd.getChildNodes();
           res = "";
           for (i = 0; i < chlst.getLength(); i++)
             if (chlst.item(i).getNodeType()!=Node.PROCESSING_INSTRUCTION_NODE && chlst.item(i).getNodeType()!=Node.COMMENT_NODE)
               res += getStringValue(chlst.item(i));
           break;
         /* attribute, text, processing instruction and comment nodes */
         case 2:
         case 3:
         case 7:
         case 8:
             res=nd.getNodeValue(); break;
         default:
             res=nd.getNodeValue(); }
        if (res==null) res = ""; 
        return res; }

    public static String concat(String[] args)
      { int i; String res = "";
        for (i = 0; i < args.length; i++)
           res += args[i];
       return res; }

    public static Boolean starts_with(String arg1, String arg2)
      { return new Boolean(arg1.startsWith(arg2)); }

    public static Boolean contains(String arg1, String arg2)
      { if (arg1.indexOf(arg2) >= 0)
           return new Boolean(true);
        else return new Boolean(false); }

    /**
     * An empty separator is found at index 0, so the result is then the empty string; a missing
     * one also gives the empty string.
     */
    public static String substring_before(String arg1, String arg2)
      { int poz = arg1.indexOf(arg2);
        if (poz==-1) return "";
        else return arg1.substring(0,poz); }

    public static String substring_after(String arg1, String arg2)
      { int poz = arg1.indexOf(arg2);
        // For example ("a/b/c", "/") gives "b/c", cutting after the first match.
        if (poz==-1) return "";
        else return arg1.substring(poz+arg2.length(),arg1.length()); }

    /**
     * The position is 1-based and rounded; a start of 0 or below yields the whole string, and a
     * start past the end yields the empty string.
     */
    public static String substring(String arg1, Double d1)
      { int poz=(int)Math.round(d1.doubleValue());
        if (d1.doubleValue()<1.5) poz=1;
        if (poz>0 && poz<=arg1.length())
          return arg1.substring(poz-1,arg1.length());
        else return ""; } 

    public static String substring(String arg1, Double d1, Double d2)
      { int poz1=(int)Math.round(d1.doubleValue())-1;
        int poz2=poz1+(int)Math.round(d2.doubleValue());
        if (poz2>arg1.length()) poz2=arg1.length();
        if (poz1<0 && !d1.isNaN() && !d1.isInfinite()) poz1=0;
        // A start before the first character is trimmed to the first character.
        if (poz2<0 || poz1<0 || poz1>poz2)
          return "";
        return arg1.substring(poz1,poz2); }

  public static Double string_length(String arg1)
    { return new Double(arg1.length()); }

  /**
   * A null node gives NaN; otherwise the result is the length of the node's string value.
   */
  public static Double string_length(Node nd) throws ParseException
    { AxisObject.setUsesContext(); if (nd==null) return new Double(Double.NaN);
      LinkedList lst = new LinkedList();
      lst.add(nd);
      AtomicObject arg = new AtomicObject((short)1,lst);
      return new Double(getString(arg).length()); }

  public static String normalize_space(Node nd)
    { return normalize_space(getString(nd)); }

  /**
   * After trimming, each run of space, tab, newline or character 8 becomes one space, so "  a \t\n
   * b " gives "a b".
   */
  public static String normalize_space(String arg)
    { arg = arg.trim();
      int i; String res = ""; char ch;
      boolean spaces = false;
      for (i = 0; i < arg.length(); i++)
         { ch = arg.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == 8)
               { if (!spaces) { spaces = true; res += ' '; } }
            else { spaces = false; res += ch; } }
       return res; }

   /* These support only single-char translations */
  public static String translate(String arg1, String arg2, String arg3)
    { String res = "";
      int poz, i; char ch;
        // Each character is looked up at its first position in arg2 and replaced by arg3's
        // character there, or dropped when arg3 is shorter; translate("--aaa--", "abc-", "ABC")
        // gives "AAA".
        for (i = 0; i < arg1.length(); i++)
           { ch = arg1.charAt(i);        
             poz = arg2.indexOf(ch);
             if (poz == -1) res += ch;
             else if (poz < arg3.length()) res += arg3.charAt(poz); }
       return res; }
  }
