package clark.xpath;

import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

public class relAnalizer
  {
  /**
   * Returns a new list of the nodes' string values in the same order.
   */
  static LinkedList getStringValues(LinkedList nlst)
    { LinkedList lst = new LinkedList();
      ListIterator i = nlst.listIterator();
      while (i.hasNext())
       lst.add(StringFunctions.getStringValue((Node)i.next()));
       return lst; }

  /* object types: 1 node-set, 2 boolean, 3 number, 4 string */
  public static boolean compare(AtomicObject o1, AtomicObject o2, short op) throws ParseException
    { boolean res;
       /* order the arguments by type */
       if (o1.getType()> o2.getType())
         { AtomicObject t;
           t=o1; o1=o2; o2=t;
           /* swapping the operands mirrors the relation */
           switch (op)
             { case 6: op=8; break;
               case 7: op=9; break;
               case 8: op=6; break;
               case 9: op=7; break; } }
       /* o1 is the minor argument */
       switch (o1.getType())
          { case 1:
             switch (o2.getType())
                { /* Rule 1.1, compare two node-sets */
                  case 1:
                     res = compare1((LinkedList)o1.getTarget(),
                                         (LinkedList)o2.getTarget(),op); break;
                  /* Rule 1.2, compare a node-set with a number */
                  case 3:
                     res = compare1((LinkedList)o1.getTarget(),
                                         (Double)o2.getTarget(),op); break;
                  /* Rule 1.3, compare a node-set with a string */
                  case 4:
                     res = compare1((LinkedList)o1.getTarget(),
                                         (String)o2.getTarget(),op); break;
                  /* Rule 1.4, compare a node-set with a boolean */
                  default:
                     // Any o2 type other than 1, 3 or 4 here is taken to be a boolean.
                     res = compare1((LinkedList)o1.getTarget(),
                                         (Boolean)o2.getTarget(),op); break; }
                  break;
                /* o1 is a boolean */
            case 2:
                switch (o2.getType())
                 { /* Rule 2.1, compare two booleans */
                   case 2:
                      res = compare1((Boolean)o1.getTarget(),
                                          (Boolean)o2.getTarget(),op); break;
                   /* Rule 2.2, compare a boolean with a string */
                   case 4:
                      res = compare1((Boolean)o1.getTarget(),
                                          (String)o2.getTarget(),op); break;
                   /* Rule 2.3, compare a boolean with a number */
                   default:
                      res = compare1((Boolean)o1.getTarget(),
                                          (Double)o2.getTarget(),op); break; }
                   break;
                /* o1 is a number */
            case 3:
                switch (o2.getType())
                 { /* Rule 3.1 compare two numbers */
                   case 3:
                      res = compare1((Double)o1.getTarget(),
                                          (Double)o2.getTarget(),op); break;
                   /* Rule 3.2 compare a number with a string */
                   default:
                      res = compare1((Double)o1.getTarget(),
                                          (String)o2.getTarget(),op); break; }
                   break;
                /* o1 is a string */
            default:
                     res = compare1((String)o1.getTarget(),
                                         (String)o2.getTarget(),op); break; }
       return res; }

    /* All the rules of XPath comparison are implemented by
    *  different overloaded variants of function compare1() */

    static boolean compare1(LinkedList lst, String st, short op) throws ParseException
      { String s1;
        if (st==null) return false;
        ListIterator i = getStringValues(lst).listIterator();
        while (i.hasNext())
          { s1=(String)i.next();
            if (s1!=null)
              if (compare1(s1,st,op)) return true; }
        return false; }
 
    static boolean compare1(LinkedList lst, Double dc, short op) throws ParseException
      {   String str;
          Double dv;
          // A NaN operand is false for every operator but !=, for which it is true.
          ListIterator i = getStringValues(lst).listIterator();
          while (i.hasNext())
             { str=(String)i.next();
               dv=NumberFunctions.getNumber(new AtomicObject((short)4,str));
               if (compare1(dv,dc,op)) return true; }
          return false; }

    static boolean compare1(LinkedList lst, Boolean b, short op) throws ParseException
      { return compare1(new Boolean(BoolFunctions.getBoolean(new AtomicObject((short)1,lst))),b,op); }

    static boolean compare1(Boolean b, String st, short op) throws ParseException
      { return compare1(b,new Boolean(BoolFunctions.getBoolean(new AtomicObject((short)4,st))),op); }

    static boolean compare1(Boolean b, Double dc, short op) throws ParseException
      { return compare1(b,new Boolean(BoolFunctions.getBoolean(new AtomicObject((short)3,dc))),op); }

    static boolean compare1(Double dv, String st, short op) throws ParseException
      { Double dc = NumberFunctions.getNumber(new AtomicObject((short)4,st));
         // Either side being NaN makes the result false, except for !=.
         return compare1(dv,dc,op); }

   /* Basic values comparison; operators: 4 =, 5 !=, 6 <, 7 <=, 8 >, 9 >= */

   static boolean compare1(Boolean b1, Boolean b2, short op) throws ParseException
    { boolean v1 = b1.booleanValue();
      boolean v2 = b2.booleanValue();
      switch (op)
        { case 4: return (v1==v2);
          case 5: return (v1!=v2);
          // Booleans order false before true, so false < true is the only true "<" case.
          case 6: return (!v1 && v2);
          case 7: return (!v1 && v2 || v1==v2);
          case 8: return (v1 && !v2);
          case 9: return (v1 && !v2 || v1==v2);
          default: return false; } }


    /**
     * Equality compares the strings; ordering converts both strings to numbers first.
     */
    static boolean compare1(String s1, String s2, short op) throws ParseException
     { int cmp = s1.compareTo(s2);
       switch (op)
        { case 4: return (cmp==0);
          case 5: return (cmp!=0);
          default: return compare1(NumberFunctions.getNumber(new AtomicObject((short)4,s1)),
                                   NumberFunctions.getNumber(new AtomicObject((short)4,s2)),op); } }

     static boolean compare1(Double d1, Double d2, short op) throws ParseException
    { double v1 = d1.doubleValue();
      double v2 = d2.doubleValue();
      switch (op)
        { case 4: return (v1==v2);
          case 5: return (v1!=v2);
          case 6: return (v1<v2);
          case 7: return (v1<=v2);
          case 8: return (v1>v2);
          case 9: return (v1>=v2);
          default: return false; } }

   /**
    * True when any pair of string values, one from each set, satisfies the relation; either set
    * being empty gives false.
    */
   static boolean compare1(LinkedList nlst1, LinkedList nlst2, short op) throws ParseException
    { LinkedList lst1 = getStringValues(nlst1);
      LinkedList lst2 = getStringValues(nlst2);
      String s1; String s2;
      ListIterator i = lst1.listIterator();
      while (i.hasNext())
        { s1=(String)i.next();
          if (s1!=null)
            { ListIterator j = lst2.listIterator();
              while (j.hasNext())
                  { s2=(String)j.next();
                    if (s2!=null)
                       if (compare1(s1,s2,op)) return true; } } }
      return false; }
  }
