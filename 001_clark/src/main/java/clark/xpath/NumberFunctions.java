/*
 * Converts XPath values to numbers and implements sum, floor, ceiling and round over boxed
 * Doubles. Node-sets become numbers through the string value of their first node, booleans map to
 * 1 and 0, and strings are parsed after trimming, with NaN for anything unparseable.
 */
package clark.xpath;

import clark.w3c.dom.Node;

import java.util.LinkedList;

/** An XML Path function library: numeric functions */
public class NumberFunctions
  {
  /**
   * The context flag is set even for a null node, which yields NaN; otherwise the node is wrapped
   * as a one-element node-set.
   */
  public static Double getNumber(Node o) throws ParseException
    { AxisObject.setUsesContext(); if (o==null) return new Double(Double.NaN);
      LinkedList lst=new LinkedList();
      lst.add(o);
      return getNumber(new AtomicObject((short)1,lst)); }
 
  /* object types: 1 node-set, 2 boolean, 3 number, 4 string */
  public static Double getNumber(AtomicObject o) throws ParseException
    {
      switch (o.getType())
        {
          case 1:
            return getNumber(new AtomicObject((short)4,
                                         StringFunctions.getString(o))); 
          case 2:
            if (((Boolean)o.getTarget()).booleanValue())
              return new Double(1);
            else return new Double(0);
          case 3: return (Double)o.getTarget();
          case 4:
            // For example " 12.5 " gives 12.5 and "abc" gives NaN, since any parse exception is
            // caught.
            try {
               return new Double(Double.parseDouble(((String)o.getTarget()).trim())); }
            catch (Exception e)
              { return new Double(Double.NaN); }
          default: return new Double(Double.NaN);
     }
 }

  /**
   * Each node's string value is parsed separately, so one non-numeric node makes the whole sum
   * NaN.
   */
  public static Double sum(LinkedList lst) throws ParseException
    { double n = 0; String val; int i = 0;
        for (i = 0; i < lst.size(); i++)
           { val = StringFunctions.getStringValue((Node)lst.get(i));
             n += getNumber(new AtomicObject((short)4,val)).doubleValue(); }
      return new Double(n); }

    public static Double floor(Double d)
      { if (d.isNaN() || d.isInfinite()) return d;
        // Rounds toward negative infinity, so -2.5 becomes -3.0, and large values keep their
        // magnitude.
        double n=Math.floor(d.doubleValue());
        return new Double(n); }

    public static Double ceiling(Double d)
      { Double floord = floor(d);
        if (floord.isNaN() || floord.isInfinite())
          return floord;
        // For example 2.3 floors to 2.0 and, being greater, gives 3.0, while -2.5 floors to -3.0
        // and gives -2.0.
        if (d>floord)
          return new Double(floord.doubleValue()+1);
        else return floord; }

    public static Double round(Double d)
      { if (d.isNaN() || d.isInfinite()) return d;
        return new Double(Math.round(d.doubleValue())); }
  }
