package clark.xpath;

/** An XML Path type analizer */
public class TypeAnalizer
  {
  /** Analize if a String object is a number */

  public static boolean isNumber(String s)
    { s = s.trim();
      // Accepts an optional leading minus, digits and at most one point; "-" or "." alone also
      // pass.
      if (s.length()==0) return false;
      int i=0; boolean point = false;
      if (s.charAt(0)=='-') i=1;
      while (i<s.length())
        { char ch=s.charAt(i);
           if (ch=='.')
             { if (point) return false;
               else point=true; }
           else if (ch>'9' || ch<'0')
             return false;
          i++; }
        return true; }

  /** Find the last occurrence of operator op in an XPath expression */

  public static int opIndex(String expr, String op) throws ParseException
    { int pos = expr.lastIndexOf(op);
      // Steps back past matches that sit inside a name; pos-1 of -1 makes isOperatorName reject a
      // match at index 0.
      while ((pos != -1) && (!isOperatorName(expr,pos-1,pos+op.length(),op)))
        pos = expr.lastIndexOf(op,pos-op.length());
      return pos; }

  /** Find the last occurrence of relational operator op that is not enclosed in brackets */

  public static int relIndex(String expr, String op) throws ParseException
    { int pos = expr.lastIndexOf(op);
      while (pos != -1)
        { int mode1,mode2,mode3;
          mode1=mode2=mode3=0;
          // Only brackets after the match are counted; a nonzero balance means the match is inside
          // a group and is skipped.
          for (int i = pos + 1; i < expr.length(); i++)
              { char ch = expr.charAt(i);
                if (ch=='(') mode1++;
                if (ch==')') mode1--;
                if (ch=='[') mode2++;
                if (ch==']') mode2--;
                if (ch=='{') mode2++;
                if (ch=='}') mode2--; }
          // mode3 is never changed, so only round and square or curly groups matter.
          if (mode1!=0 || mode2!=0 || mode3!=0)
            pos = expr.lastIndexOf(op,pos-op.length());
          else
          if (pos==0)
            throw new ParseException("Invalid relational expression. Missing left operand for \""+op+"\"!");
          else if (expr.charAt(pos)!='=' || (expr.charAt(pos-1)!='<' && expr.charAt(pos-1)!='>' && expr.charAt(pos-1)!=':'))
            return pos;
         else pos = expr.lastIndexOf(op,pos-op.length()); }
      return pos; }

  /** Check if op is an operator or a XML NCName
    * @param expr main XML Path expression
    * @param start index of the character before op
    * @param end index of the character after op */

  public static boolean isOperatorName(String expr, int start, int end, String op) throws ParseException
    { if ((start==-1) || (end>=expr.length())) return false;
      boolean oper=false;
      char before = expr.charAt(start);
      if (end==expr.length())
        return (before==' ' || before==')' || before=='\t');
      else if (before==':')
        oper=false;
      else
    /** disamboiguation rules specified at
      * (http://www.w3.org/TR/xpath) */
        { if (end<expr.length())
            { char after = expr.charAt(end);
              oper = (before==' ' || before==')' || before=='\t') &&
                     (after==' ' || after=='(' || after=='\t'); } }
    /* check if *@ are operators in this context */
    /* case *@x */
      if ((!oper) && op.equals("*"))
        oper = ((before!=':') && (before!='/') && (before!='@'));
    /* parenthesis have to be consistent */
     if (oper)
       { try {
            // The rest of the expression after the operator must have balanced brackets; any
            // bracket error means it is not an operator.
            return Funct.checkBrackets(expr,end,expr.length()); }
         catch (ParseException e)
            { return false; } }
      return oper; }

  static boolean checkVarsOnly(String xpath)
    { return (xpath.startsWith("{") && xpath.endsWith("}")); }
  }
