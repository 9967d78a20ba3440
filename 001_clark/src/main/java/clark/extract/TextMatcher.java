package clark.extract;

import clark.fa.CharFDA;
import clark.fa.CharacterState;
import clark.tfsa.TripleFSAEngine;
import clark.tokenizer.SimpleTextStringEnhancer;
import clark.tokenizer.Toke;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

public class TextMatcher
{

    public TextMatcher()
    {
    }

    public static CharacterState[] createAutomat(boolean leftFirst, LinkedList leftRules, LinkedList bodyRules, LinkedList rightRules, LinkedList rowValues)
        throws Exception
    {
        CharacterState states[] = new CharacterState[3];
        clark.fa.CharFDA fdaArray[] = createFDA(leftFirst, leftRules, bodyRules, rightRules, rowValues);
        states[0] = fdaArray[0].getRoot();
        states[1] = fdaArray[1].getRoot();
        states[2] = fdaArray[2].getRoot();
        return states;
    }

    public static clark.fa.CharFDA[] createFDA(boolean leftFirst, LinkedList leftRules, LinkedList bodyRules, LinkedList rightRules, LinkedList rowValues)
        throws Exception
    {
        clark.w3c.dom.Document doc = clark.loader.Loader.getEmptyDocument();
        int i = 0;
        do
        {
            if(i >= rowValues.size())
                break;
            try
            {
                clark.loader.Loader.parseString(doc, (String)rowValues.get(i), null);
            }
            catch(Exception e)
            {
                throw new Exception((new StringBuffer()).append(e.getMessage()).append(" Row ").append(i + 1).toString());
            }
            i++;
        } while(true);
        clark.fa.CharFDA fdas[] = new clark.fa.CharFDA[3];
        java.util.Hashtable recs = new Hashtable();
        java.util.LinkedList cats = new LinkedList();
        boolean recursive = false;
        ListIterator ite = bodyRules.listIterator();
        String s;
        for(; ite.hasNext() && !recursive; recursive = checkForCycles(s))
            s = (String)ite.next();

        if(recursive)
            fdas[0] = buildBodyCC(bodyRules, recs, cats);
        else
            fdas[0] = buildBodyNC(bodyRules, recs, cats);
        if(leftFirst)
        {
            recursive = false;
            for(ite = leftRules.listIterator(); ite.hasNext() && !recursive;)
            {
                s = (String)ite.next();
                recursive = checkForCycles(s);
            }

            if(recursive)
                fdas[1] = buildLeftCC(leftRules, recs, cats, null);
            else
                fdas[1] = buildLeftNC(leftRules, recs, cats, null);
            recursive = false;
            for(ite = rightRules.listIterator(); ite.hasNext() && !recursive;)
            {
                s = (String)ite.next();
                recursive = checkForCycles(s);
            }

            if(recursive)
                fdas[2] = buildRightCC(rightRules, recs, cats, rowValues);
            else
                fdas[2] = buildRightNC(rightRules, recs, cats, rowValues);
        } else
        {
            recursive = false;
            for(ite = rightRules.listIterator(); ite.hasNext() && !recursive;)
            {
                s = (String)ite.next();
                recursive = checkForCycles(s);
            }

            if(recursive)
                fdas[2] = buildRightCC(rightRules, recs, cats, null);
            else
                fdas[2] = buildRightNC(rightRules, recs, cats, null);
            recursive = false;
            for(ite = leftRules.listIterator(); ite.hasNext() && !recursive;)
            {
                s = (String)ite.next();
                recursive = checkForCycles(s);
            }

            if(recursive)
                fdas[1] = buildLeftCC(leftRules, recs, cats, rowValues);
            else
                fdas[1] = buildLeftNC(leftRules, recs, cats, rowValues);
        }
        return fdas;
    }

    public static clark.fa.CharFDA buildBodyCC(LinkedList bodyRules, java.util.Hashtable recs, java.util.LinkedList cats)
        throws Exception
    {
        java.util.LinkedList ll = new LinkedList();
        clark.fa.CharFDA fda = null;
        int k = -1;
        try
        {
            for(int j = 0; j < bodyRules.size(); j++)
            {
                String s = ((String)bodyRules.get(j)).trim();
                if(s.length() == 0)
                    throw new Exception("Regular Expresion cell is empty!");
                k = j;
                fda = new CharFDA(s, TripleFSAEngine.se, false, true, '@', '#');
                if(fda.getRoot() == null)
                    throw new Exception("Syntax error!");
                fda.setReturnObject(new Integer(j));
                ll.add(fda);
            }

        }
        catch(Exception e)
        {
            throw new Exception((new StringBuffer()).append(e.getMessage()).append(" Row ").append(k + 1).append(" Column 2").toString());
        }
        if(ll.size() == 1)
        {
            fda = (CharFDA)ll.getFirst();
            cats.add(new Integer(0));
        } else
        {
            fda = new CharFDA(ll, true, String.valueOf('@'), recs, cats);
        }
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    public static clark.fa.CharFDA buildLeftCC(LinkedList leftRules, java.util.Hashtable recs, java.util.LinkedList cats, java.util.LinkedList rowValues)
        throws Exception
    {
        int j = 1;
        LinkedList ll = new LinkedList();
        CharFDA fda = null;
        try
        {
label0:
            for(int i = 0; i < cats.size(); i++)
            {
                Integer cat = (Integer)cats.get(i);
                int rose = cat.intValue();
                LinkedList lls;
                if(rose >= leftRules.size())
                {
                    lls = (LinkedList)recs.get(cat);
                    int k = 0;
                    do
                    {
                        if(k >= lls.size())
                            continue label0;
                        j = ((Integer)lls.get(k)).intValue();
                        fda = new CharFDA((new StringBuffer()).append("(").append((String)leftRules.get(j)).append("),\"").append(rose).append("\"").toString(), TripleFSAEngine.se, true, true, '@', '#');
                        if(fda.getRoot() == null)
                            throw new Exception("Syntax error!");
                        if(rowValues != null)
                            fda.setReturnObject(rowValues.get(j));
                        else
                            fda.setReturnObject(new Integer(j));
                        ll.add(fda);
                        k++;
                    } while(true);
                }
                j = rose;
                fda = new CharFDA((new StringBuffer()).append("(").append((String)leftRules.get(rose)).append("),\"").append(rose).append("\"").toString(), TripleFSAEngine.se, true, true, '@', '#');
                if(fda.getRoot() == null)
                    throw new Exception("Syntax error!");
                if(rowValues != null)
                    fda.setReturnObject(rowValues.get(rose));
                else
                    fda.setReturnObject(new Integer(rose));
                ll.add(fda);
            }

        }
        catch(Exception e)
        {
            throw new Exception((new StringBuffer()).append(e.getMessage()).append(" Row ").append(j).append(" Column 1").toString());
        }
        recs.clear();
        cats.clear();
        if(rowValues != null)
        {
            recs = null;
            cats = null;
        }
        fda = new CharFDA(ll, true, String.valueOf('@'), recs, cats);
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    public static clark.fa.CharFDA buildRightCC(LinkedList rightRules, java.util.Hashtable recs, java.util.LinkedList cats, java.util.LinkedList rowValues)
        throws Exception
    {
        clark.loader.Loader.getEmptyDocument();
        LinkedList ll = new LinkedList();
        CharFDA fda = null;
        int j = -1;
        try
        {
label0:
            for(int i = 0; i < cats.size(); i++)
            {
                Integer cat = (Integer)cats.get(i);
                int rose = cat.intValue();
                LinkedList lls;
                if(rose >= rightRules.size())
                {
                    lls = (LinkedList)recs.get(cat);
                    int k = 0;
                    do
                    {
                        if(k >= lls.size())
                            continue label0;
                        j = ((Integer)lls.get(k)).intValue();
                        fda = new CharFDA((new StringBuffer()).append("\"").append(rose).append("\",(").append((String)rightRules.get(j)).append(")").toString(), TripleFSAEngine.se, false, true, '@', '#');
                        if(fda.getRoot() == null)
                            throw new Exception("Syntax error!");
                        if(rowValues != null)
                            fda.setReturnObject(rowValues.get(j));
                        else
                            fda.setReturnObject(new Integer(j));
                        ll.add(fda);
                        k++;
                    } while(true);
                }
                j = rose;
                fda = new CharFDA((new StringBuffer()).append("\"").append(rose).append("\",(").append((String)rightRules.get(j)).append(")").toString(), TripleFSAEngine.se, false, true, '@', '#');
                if(fda.getRoot() == null)
                    throw new Exception("Syntax error!");
                if(rowValues != null)
                    fda.setReturnObject(rowValues.get(rose));
                else
                    fda.setReturnObject(new Integer(rose));
                ll.add(fda);
            }

        }
        catch(Exception e)
        {
            throw new Exception((new StringBuffer()).append(e.getMessage()).append(" Row ").append(j).append(" Column 2").toString());
        }
        recs.clear();
        cats.clear();
        if(rowValues != null)
        {
            recs = null;
            cats = null;
        }
        fda = new CharFDA(ll, true, String.valueOf('@'), recs, cats);
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    public static clark.fa.CharFDA buildBodyNC(LinkedList bodyRules, Hashtable recs, LinkedList cats)
        throws Exception
    {
        LinkedList ll = new LinkedList();
        int i = 0;
        do
        {
            if(i >= bodyRules.size())
                break;
            try
            {
                if(((String)bodyRules.get(i)).trim().length() == 0)
                    throw new Exception("Regular Expresion cell is empty!");
                ll.add(new Integer(i));
            }
            catch(Exception e)
            {
                throw new Exception((new StringBuffer()).append(e.getMessage()).append(" Row ").append(i + 1).toString());
            }
            i++;
        } while(true);
        recs.clear();
        cats.clear();
        CharFDA fda = new CharFDA(bodyRules.toArray(), ll.toArray(), TripleFSAEngine.se, false, recs, cats);
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    public static clark.fa.CharFDA buildLeftNC(LinkedList leftRules, Hashtable recs, LinkedList cats, LinkedList rowValues)
        throws Exception
    {
        LinkedList ai = new LinkedList();
        LinkedList ro = new LinkedList();
        int j = 0;
        for(int i = 0; i < cats.size(); i++)
        {
            Integer cat = (Integer)cats.get(i);
            int rose = cat.intValue();
            if(rose >= leftRules.size())
            {
                LinkedList lls = (LinkedList)recs.get(cat);
                j = 0;
                while(j < lls.size()) 
                {
                    int k = ((Integer)lls.get(j)).intValue();
                    ai.add((new StringBuffer()).append("(").append((String)leftRules.get(k)).append("),\"").append(rose).append("\"").toString());
                    if(rowValues != null)
                        ro.add((String)rowValues.get(k));
                    else
                        ro.add(new Integer(k));
                    j++;
                }
            }
            else
            {
                ai.add((new StringBuffer()).append("(").append((String)leftRules.get(rose)).append("),\"").append(rose).append("\"").toString());
                if(rowValues != null)
                    ro.add((String)rowValues.get(rose));
                else
                    ro.add(new Integer(rose));
            }
        }

        recs.clear();
        cats.clear();
        if(rowValues != null)
        {
            recs = null;
            cats = null;
        }
        CharFDA fda = new CharFDA(ai.toArray(), ro.toArray(), TripleFSAEngine.se, true, recs, cats);
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    public static clark.fa.CharFDA buildRightNC(LinkedList rightRules, Hashtable recs, LinkedList cats, LinkedList rowValues)
        throws Exception
    {
        LinkedList ai = new LinkedList();
        LinkedList ro = new LinkedList();
        int j = 0;
        for(int i = 0; i < cats.size(); i++)
        {
            Integer cat = (Integer)cats.get(i);
            int rose = cat.intValue();
            if(rose >= rightRules.size())
            {
                LinkedList lls = (LinkedList)recs.get(cat);
                j = 0;
                while(j < lls.size()) 
                {
                    int k = ((Integer)lls.get(j)).intValue();
                    ai.add((new StringBuffer()).append("\"").append(rose).append("\",(").append((String)rightRules.get(k)).append(")").toString());
                    if(rowValues != null)
                        ro.add((String)rowValues.get(k));
                    else
                        ro.add(new Integer(k));
                    j++;
                }
            }
            else
            {
                ai.add((new StringBuffer()).append("\"").append(rose).append("\",(").append((String)rightRules.get(rose)).append(")").toString());
                if(rowValues != null)
                    ro.add((String)rowValues.get(rose));
                else
                    ro.add(new Integer(rose));
            }
        }

        recs.clear();
        cats.clear();
        if(rowValues != null)
        {
            recs = null;
            cats = null;
        }
        CharFDA fda = new CharFDA(ai.toArray(), ro.toArray(), TripleFSAEngine.se, false, recs, cats);
        if(fda.getRoot() == null)
            throw new Exception("Ambiguous Categories!");
        else
            return fda;
    }

    // True when the expression repeats (* or +) or uses an unescaped '@' / '#' marker.
    public static boolean checkForCycles(String s)
    {
        int i = 0;
        do
        {
            if(i >= s.length())
                break;
            char c = s.charAt(i);
            if(c == '*' || c == '+')
                return true;
            if(c == '"')
            {
                if(i == 0 || s.charAt(i - 1) != '^')
                {
                    for(i++; i < s.length() && s.charAt(i) != '"' || s.charAt(i - 1) == '^'; i++)
                        if((s.charAt(i) == '@' || s.charAt(i) == '#') && s.charAt(i - 1) != '^')
                            return true;

                }
                i++;
            } else
            {
                if((c == '@' || c == '#') && (i == 0 || s.charAt(i - 1) != '^'))
                    return true;
                i++;
            }
        } while(true);
        return false;
    }

    public static int[][] findPositions(LinkedList bio, CharFDA fda, char type)
    {
        word = new Toke[bio.size()];
        int j = 0;
        for(ListIterator ite = bio.listIterator(); ite.hasNext();)
        {
            word[j] = (Toke)ite.next();
            j++;
        }

        CharacterState cs = fda.getRoot();
        res = new int[2][word.length];
        resC = 0;
        int i = 0;
        do
        {
            if(i >= word.length)
                break;
            j = move(cs, i, type);
            if(j >= 0)
            {
                res[0][resC] = i;
                res[1][resC] = j;
                i = j + 1;
                resC++;
            } else
            {
                i++;
            }
        } while(true);
        int v[][] = new int[2][resC];
        for(j = 0; j < resC; j++)
        {
            v[0][j] = res[0][j];
            v[1][j] = res[1][j];
        }

        return v;
    }

    public static int[][] findFirstPositions(LinkedList bio, CharFDA fda, char type)
    {
        word = new Toke[bio.size()];
        int i = 0;
        for(ListIterator ite = bio.listIterator(); ite.hasNext(); i++)
            word[i] = (Toke)ite.next();

        CharacterState cs = fda.getRoot();
        res = new int[2][1];
        for(int j = 0; j < word.length; j++)
        {
            i = move(cs, j, type);
            if(i >= 0)
            {
                res[0][0] = j;
                res[1][0] = i;
                return res;
            }
        }

        return null;
    }

    // Index of the last token that reaches a final state starting at i, or -1.
    private static int move(CharacterState cs, int i, char type)
    {
        int j = -1;
        for(; i < word.length; i++)
        {
            CharacterState k = cs.canMove(word[i].getValue(), '\u0003', type);
            if(k != null)
                cs = k;
            else
                cs = cs.canMove(word[i].getCat(), '\u0002', type);
            if(cs == null)
                return j;
            if(cs.isFinal())
                j = i;
        }

        return j;
    }

    public static CharFDA constructFDA(String s, char string, char list)
    {
        try
        {
            return new CharFDA(s, new SimpleTextStringEnhancer(), false, true, string, list);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(clark.editor.ClarkEditor.clarkFrame, e.getMessage(), "Error", 0);
        }
        return null;
    }

    public static boolean indexOf(LinkedList bio, CharFDA fda, char type)
    {
        return findFirstPositions(bio, fda, type) != null;
    }

    public static boolean startsWith(LinkedList bio, CharFDA fda, char type)
    {
        int b[][] = findFirstPositions(bio, fda, type);
        if(b == null)
            return false;
        else
            return b[0][0] == 0;
    }

    public static boolean endsWith(LinkedList bio, CharFDA fda, char type)
    {
        int b[][] = findPositions(bio, fda, type);
        if(b[0].length == 0)
            return false;
        else
            return b[1][b[0].length - 1] == bio.size() - 1;
    }

    public static boolean equals(LinkedList bio, CharFDA fda, char type)
    {
        int b[][] = findFirstPositions(bio, fda, type);
        if(b == null)
            return false;
        else
            return b[1][b[0].length - 1] == bio.size() - 1 && b[0][0] == 0;
    }

    static int res[][];
    static clark.tokenizer.Toke word[];
    static int resC;
}
