package clark.fa;

import clark.tfsa.TagAndTokenStringEnhancer;
import clark.validator.Validator;

import java.util.Hashtable;
import java.util.LinkedList;


public class AnalyseCharFDA
{
  // Returns the position of the first top-level '|' (or ',' when is_dtd is not set)
  // at or after idx, storing the separator found in term[0]; returns the length
  // of the expression when there is none. Quoted parts are skipped.
  public static int findFirstOut(String value, int idx, char[] term,boolean is_dtd)
  throws Exception
  {
    boolean skip_to_external_quotation = false;
    int quotation_starting_position = -1,
    open_bracket_pos = -1,
    bracket_level = 0;
    for (int i = idx; i < value.length(); ++i)
    {

      if (!skip_to_external_quotation && value.charAt(i) == '"')
      {
        quotation_starting_position = i;
        skip_to_external_quotation = true;
      }
      else
      if (skip_to_external_quotation && value.charAt(i) == '"')
      {
        skip_to_external_quotation = false;
      }
      if (skip_to_external_quotation && value.charAt(i) == '^')
      {
        if (i + 1 == value.length())
        {
          throw new Exception("Expression\n" + correct(value) + "\n" +
                              "not finished!\n" + "Expected character and quotation");
        }
        ++i;
      }

      if (!skip_to_external_quotation)
      {
        if (bracket_level == 0 && value.charAt(i) == '|')
        {
          term[0] = '|';
          return i;
        }
        else
        if (bracket_level == 0 && value.charAt(i) == ',')
        {
          term[0] = ',';
          if (!is_dtd)
            return i;
        }
        else
        if (value.charAt(i) == ')')
        {
          if (--bracket_level < 0)
          {
            throw new Exception("Brackets not opened in expression\n"
                                + correct(value) + "\n");
          }
        }
        else
        if (value.charAt(i) == '(')
        if (++bracket_level == 1)
        {
          open_bracket_pos = i;
        }
      }
    }

    if (skip_to_external_quotation)
    {
      throw new Exception("Quotation opened at position " +
                          quotation_starting_position +
                          " not closed in expression " +
                          putError(value, quotation_starting_position) + " !");
    }
    if (bracket_level != 0)
    {
      throw new Exception("Brackets opened at position " + open_bracket_pos +
                          " not closed in expression\n" +
                          putError(value, open_bracket_pos) + "\n");

    }

    return value.length();

  }

  public static GrammarTreeNode preprocessWithAnyArc(String value,
                                                        StringEnhancer mts, boolean preprocess_special_symbols,boolean right_to_left,Hashtable constant_definitions)
  throws Exception
  {

    if (value.length() != 0 && value.charAt(0) != 7 &&
        value.charAt(value.length() - 1) != 7)
    {
      value = value.trim();
    }
    if (value.length() == 0)
    {
      return new GrammarTreeNode("");
    }

    int i;
    for (i = 0;
         i < value.length() &&
         (value.charAt(i) == ' ' || value.charAt(i) == '\n'); ++i);

    int j;
    for (j = value.length() - 1; (j > i) && value.charAt(j) == ' '; --j);
    if (i != 0 || j != value.length())
    {
      value = value.substring(i, j + 1);
    }
    int level = 0;
    char[] which = new char[1];
    which[0] = '1';
    GrammarTreeNode possibility = null,
                        top = new GrammarTreeNode();
    top.setUserObject(",");
    boolean choice = false;
    int start = level;
    level = findFirstOut(value, level, which,choice);

    if (level == value.length() - 1)
    {
      throw new Exception("Regular expression:\n" + correct(value) +
                          "\ncannot end with ',' or '|' symbols!");
    }
    else
    if (level < value.length())
    {

      while (true)
      {
        GrammarTreeNode tn = preprocessWithAnyArc(value.
            substring(start, level), mts, preprocess_special_symbols,right_to_left,constant_definitions);
        if (tn.isLeaf())
        {
          if (tn.
              getUserObject().length() == 0)
          {
            throw new Exception("Empty atom at position " + start +
                                " of expression\n" + putError(value, start) + "\n");
          }

        }
        if (which[0] == ',' && !choice)
        {
          if (tn.isLeaf() || !tn.getUserObject().equals(","))
          {
            if (right_to_left)
              top.addFirst(tn);
            else
              top.add(tn);
          }
          else
          {
            LinkedList lst = tn.getChildren();
            if (right_to_left) 
            {
            while (lst.size() != 0)
              top.addFirst(lst.removeLast());
            }
            else
              while (lst.size() != 0)
                top.add(lst.removeFirst());
          }
        }
        else
        {
          if (possibility == null)
          {
            possibility = new GrammarTreeNode();
            possibility.setUserObject("|");
            if (top.getChildren().size() != 0)
            {
              if (right_to_left)
                top.addFirst(tn);
              else
                top.add(tn);
              tn = top;
            }
            choice = true;
          }

          if (tn.isLeaf() || !tn.getUserObject().equals("|"))
          {
            possibility.add(tn);
          }
          else
          {
            LinkedList lst = tn.getChildren();
            while (lst.size() != 0)
              possibility.add(lst.removeFirst());
          }
        }

        ++level;
        start = level;
        level = findFirstOut(value, level, which,choice);
        if (level >= value.length())
        {
          break;
        }
      }

      GrammarTreeNode tn = preprocessWithAnyArc(value.substring(start, level), mts, preprocess_special_symbols,right_to_left,constant_definitions);


      if (tn.isLeaf())
      {
        if (tn.
            getUserObject().length() == 0)
        {
          throw new Exception("Empty atom at position " + level +
                              " of expression\n" + putError(value, level) + "\n");
        }
      }

      if (possibility != null)
      {
        top = possibility;
      }

      if (right_to_left)
        top.addFirst(tn);
      else
        top.add(tn);
    }

    else

    if (level == value.length() && value.charAt(level - 1) != ')' &&
        value.charAt(level - 1) != '+' &&
        value.charAt(level - 1) != '*' &&
        value.charAt(level - 1) != '?')
    {

      top.setUserObject(",");
      int where = 0;
      String cv = mts.enhanceString(value);

      while (where < cv.length())
      {
        char hh = cv.charAt(where);
        if (hh == '^')
        {
          if (where + 1 == cv.length())
          {
            throw new Exception("Expression\n" + correct(value)
                                + "\nnot finished!\nExpected quotation!");
          }
          hh = cv.charAt(++where);
          GrammarTreeNode tn = new GrammarTreeNode(hh + "");
          top.add(tn);
        }
        else if (hh=='&')
          {
              if(where + 1 == cv.length())
              {
               throw new Exception("Expression\n"+ correct(value) 
                                   + "\n not finished!\n Expected variable name!");
              }
              else
              {
                  hh = cv.charAt(++where);
                  GrammarTreeNode tn = (GrammarTreeNode) constant_definitions.get(hh+"");
                  if (tn==null)
                  {
                      throw new Exception("Variable " + hh + " not defined!");
                  }
                  else
                  {
                      top.add(tn);
                      
                      top.add(new GrammarTreeNode("\t"));
                  }
               }
          }
        else

        if (preprocess_special_symbols)
        {
          switch (hh)
          {
          case '%':
            top.add(new GrammarTreeNode("\u0006"));
            break;
          case '@':
            GrammarTreeNode help = new GrammarTreeNode();
            help.setUserObject("?");
            help.add(new GrammarTreeNode("\u0006"));
            top.add(help);
            break;
          case '#':
            GrammarTreeNode help2 = new GrammarTreeNode();
            help2.setUserObject("*");
            help2.add(new GrammarTreeNode("\u0006"));
            top.add(help2);
            break;
          default:
            top.add(new GrammarTreeNode(hh + ""));
          }
        }
        else 
            top.add(new GrammarTreeNode(hh + ""));
        ++where;
      }

      if (top.getChildren().size() == 1)
      {
        top = top.getFirstChild();
      }

    }
    else
    if (value.charAt(level - 1) == ')')
    {
      return preprocessWithAnyArc(value.substring(1, level - 1), mts, preprocess_special_symbols,right_to_left,constant_definitions);
    }
    else
    if (value.length() == 1)
    {
      throw new Exception("Operator " + correct(value) + " without expression!");
    }
    else
    {
      top.setUserObject(value.substring(level - 1, level));
      top.add(preprocessWithAnyArc(value.substring(0, level - 1), mts, preprocess_special_symbols,right_to_left,constant_definitions));
    }

    return top;

  }

  // When check_only is set the expression is only validated and null is returned.
  public static GrammarTreeNode preprocessSimple(String value,
                                                 StringEnhancer mts, boolean check_only)
  throws Exception
  {

    value = value.trim();
    if (value.length() == 0)
    {
      return new GrammarTreeNode("");
    }

    int bracket_level = 0,
    last_comma_pos = -1,
    open_bracket_pos = -1;
    int level;
    for (level = 0; level < value.length(); ++level)
    {
      char ch = value.charAt(level);
      if (ch == '"' || ch == '\'')
      {
        // skip to the matching quotation mark
        int quotation_starting_position = level;
        for (++level; level < value.length() && value.charAt(level) != ch; ++level);
        if (level >= value.length())
        {
          throw new Exception("Quotation opened in position " +
                              quotation_starting_position +
                              " is not closed in expression:\n" +
                              putError(value, quotation_starting_position) + "\n");
        }
      }
      else
      {
        if (bracket_level == 0 && ch == '|')
        {
          break;
        }
        if (bracket_level == 0 && ch == ',')
        {
          last_comma_pos = level;
        }
        if (ch == ')' && --bracket_level < 0)
        {
          throw new Exception("Bracket not opened position " + level +
                              " in expression\n" + putError(value, level) + "\n");
        }
        if (ch == '(' && ++bracket_level == 1)
        {
          open_bracket_pos = level;
        }
      }
    }

    if (bracket_level != 0)
    {
      throw new Exception("Bracket opened at position " + open_bracket_pos +
                          " not closed in expression\n" +
                          putError(value, open_bracket_pos) + "\n");
    }

    // without a top-level choice the expression is split at its last top-level comma
    if (level == value.length() && last_comma_pos >= 0)
    {
      level = last_comma_pos;
    }

    GrammarTreeNode top = null;
    if (!check_only)
    {
      top = new GrammarTreeNode();
    }

    if (level < value.length())
    {
      if (level == 0)
      {
        throw new Exception("Empty atom at position " + level +
                            " of expression\n" + putError(value, level) + "\n");
      }
      if (level + 1 == value.length())
      {
        throw new Exception("Empty atom at position " + (level + 1) +
                            " of expression\n" + putError(value, level + 1) + "\n");
      }
      if (!check_only)
      {
        top.setUserObject(value.substring(level, level + 1));
        top.add(preprocessSimple(value.substring(0, level), mts, check_only));
        top.add(preprocessSimple(value.substring(level + 1), mts, check_only));
      }
      else
      {
        preprocessSimple(value.substring(0, level), mts, check_only);
        preprocessSimple(value.substring(level + 1), mts, check_only);
      }
    }
    else
    if (level == value.length() && value.charAt(level - 1) != ')' &&
        value.charAt(level - 1) != '+' &&
        value.charAt(level - 1) != '*' &&
        value.charAt(level - 1) != '?')
    {
      GrammarTreeNode current = top;
      int where = 0;
      int invalid_pos = Validator.testTagname(value);
      if (invalid_pos != -1 && !value.equals("#PCDATA") && !value.equals("#ANY") &&
          !(mts instanceof TagAndTokenStringEnhancer))
      {
        throw new Exception("Invalid tag name " + value + "!\n" +
                            "Invalid symbol at position " + invalid_pos + "\n");
      }
      if (!check_only)
      {
        // right-nested chain of sequence nodes, one character per node
        String cv = mts.enhanceString(value);
        for (; where < cv.length() - 1; ++where)
        {
          current.setUserObject(",");
          current.add(new GrammarTreeNode(cv.substring(where, where + 1)));
          GrammarTreeNode next = new GrammarTreeNode();
          current.add(next);
          current = next;
        }
        current.changeStatusToLeaf(cv.substring(where, where + 1));
      }
    }
    else
    if (value.charAt(0) == '(' && value.charAt(level - 1) == ')')
    {
      if (value.substring(1, level - 1).trim().length() == 0)
        throw new Exception("Brackets with empty content!");
      return preprocessSimple(value.substring(1, level - 1), mts, check_only);
    }
    else
    if (value.length() == 1)
    {
      throw new Exception("Operator " + value + " without expression!\n");
    }
    else
    {
      if (!check_only)
      {
        top.setUserObject(value.substring(level - 1, level));
        top.add(preprocessSimple(value.substring(0, level - 1), mts, check_only));
      }
      else
      {
        preprocessSimple(value.substring(0, level - 1), mts, check_only);
      }
    }

    return top;

  }

  public static GrammarTreeNode preprocessWithAnyArc(String value,
                                                            StringEnhancer mts,
                                                            Hashtable constant_definitions,
                                                            Hashtable categories_definitions)
  throws Exception
  {

    value = value.trim();
    if (value.length() == 0)
    {
      return new GrammarTreeNode("");
    }

    int i;
    for (i = 0;
         i < value.length() &&
         (value.charAt(i) == ' ' || value.charAt(i) == '\n'); ++i);

    int j;
    for (j = value.length() - 1; (j > i) && value.charAt(j) == ' '; --j);
    if (i != 0 || j != value.length())
    {
      value = value.substring(i, j + 1);
    }

    int level = 0;
    char[] which = new char[1];
    which[0] = '1';
    GrammarTreeNode possibility = null,
                        top = new GrammarTreeNode();
    top.setUserObject(",");
    boolean choice = false;
    int start = level;
    level = findFirstOut(value, level, which, choice);

    if (level == value.length() - 1)
    {
      throw new Exception(
          "Regular expression cannot end with ',' or '|' symbols!\n");
    }
    else
    if (level < value.length())
    {

      while (true)
      {
        GrammarTreeNode tn = preprocessWithAnyArc(value.
            substring(start, level), mts, constant_definitions, categories_definitions);
        if (tn.isLeaf())
        {
          if (tn.
              getUserObject().length() == 0)
          {
            throw new Exception("Empty atom at position " + start +
                                " of expression:\n" + putError(value, start) + "\n");
          }

        }
        if (which[0] == ',' && !choice)
        {
          if (tn.isLeaf() || !tn.getUserObject().equals(","))
          {
            top.add(tn);
          }
          else
          {
            LinkedList lst = tn.getChildren();
            while (lst.size() != 0)
              top.add(lst.removeFirst());
          }
        }
        else
        {
          if (possibility == null)
          {
            possibility = new GrammarTreeNode();
            possibility.setUserObject("|");
            if (top.getChildren().size() != 0)
            {
              top.add(tn);
              tn = top;
            }
            choice = true;
          }
          if (tn.isLeaf() || !tn.getUserObject().equals("|"))
          {
            possibility.add(tn);
          }
          else
          {
            LinkedList lst = tn.getChildren();
            while (lst.size() != 0)
              possibility.add(lst.removeFirst());
          }
        }

        ++level;
        start = level;
        level = findFirstOut(value, level, which, choice);
        if (level >= value.length())
        {
          break;
        }
      }

      GrammarTreeNode tn = preprocessWithAnyArc(value.substring(start, level), mts, constant_definitions, categories_definitions);
      if (tn.isLeaf())
      {
        if (tn.
            getUserObject().length() == 0)
        {
          throw new Exception("Empty atom at position " + start +
                              " of expression\n" + putError(value, start) + "\n");
        }

      }
      if (possibility != null)
      {
        top = possibility;
      }
      top.add(tn);
    }

    else

    if (level == value.length() && value.charAt(level - 1) != ')' &&
        value.charAt(level - 1) != '+' &&
        value.charAt(level - 1) != '*' &&
        value.charAt(level - 1) != '?')
    {

      int where = 0;
      String cv = mts.enhanceString(value);

      // a leading 0x2 marks a reference to a named definition
      if (cv.charAt(0) == (char) 0x2)
      {

        cv = cv.substring(1, cv.length());
        if (!constant_definitions.containsKey(cv))
        {
          if (!categories_definitions.containsKey(cv))
          {
            throw new Exception("Category definition " + cv +
                                " not found!\n");
          }
        }

        return new GrammarTreeNode(cv);
      }

      int how_many = 0;
      boolean normal_string = false;

      StringBuffer buf = new StringBuffer();
      while (where < cv.length())
      {

        char hh = cv.charAt(where);
        if (hh == '^')
        {
          if (where + 1 == cv.length())
          {
            throw new Exception("Expression not finished!\nExpected Quotation\n");
          }
          hh = cv.charAt(++where);
        }
        buf.append(hh);
        ++how_many;
        ++where;
        normal_string = true;
      }
      if (normal_string)
      {
        StringBuffer buf_quoted = new StringBuffer();
        buf_quoted.append('\"');
        buf_quoted.append(buf.toString());
        top = new GrammarTreeNode(buf_quoted.toString());

      }
    }
    else
    if (value.charAt(0) == '(' && value.charAt(level - 1) == ')')
    {
      if (value.substring(1, level - 1).trim().length() == 0)
        throw new Exception("Brackets with empty content!\n");
      return preprocessWithAnyArc(value.substring(1, level - 1), mts, constant_definitions, categories_definitions);
    }
    else
    if (value.length() == 1)
    {
      throw new Exception("Operator " + value + " without expression!\n");
    }
    else
    {
      top.setUserObject(value.substring(level - 1, level));
      top.add(preprocessWithAnyArc(value.substring(0, level - 1), mts, constant_definitions, categories_definitions));
    }

    return top;

  }

  public static String putError(String value, int pos)
  {

    String n_val = correct(value);
    return n_val.substring(0, pos) + " >Error position!< " + n_val.substring(pos);

  }

  // Replaces the character 7 markers alternately with '<' and '>'.
  public static String correct(String incorrect)
  {

    StringBuffer buff = new StringBuffer();
    boolean opening = true;
    for (int i = 0; i < incorrect.length(); ++i)
    {
      char ell = incorrect.charAt(i);
      if (ell == 7)
      {
        buff.append(opening ? "<" : ">");
        opening = !opening;
      }
      else
      {
        buff.append(ell);
      }
    }

    return buff.toString();

  }



}
