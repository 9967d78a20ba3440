package clark.tokenizer;

import clark.common.TableHandler;
import clark.editor.ClarkEditor;
import clark.fa.AVLMatrix;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * A user-defined (complex) tokenizer. Each row gives a category name and a
 * regular expression over the categories of the parent tokenizer and quoted
 * literals. The compiled automaton tokenizes the text by longest match.
 */
public class FSATokenizer implements Tokenizer, TableHandler, Serializable {

  private String tname;

  /** category names, one per row */
  private LinkedList wcat;

  /** expressions, aligned with wcat */
  private LinkedList val;

  private Tokenizer parent;

  /** the compiled automaton; null when the tokenizer is not compiled */
  private CharFDA fa = null;

  /** category name -> arc number of the primitive root, built on first use */
  private transient Hashtable primNumbers = null;

  transient LinkedList ucat = null;

  transient LinkedList uval = null;

  transient Tokenizer uparent = null;

  transient CharFDA ufa = null;

  // /////////////////////////////////////////////////////////////////////////

  public FSATokenizer(String name, LinkedList wcat, LinkedList val, Tokenizer parent) {
    this.tname = name;
    // the lists may belong to another tokenizer, so they are copied
    this.wcat = new LinkedList();
    this.wcat.addAll(wcat);
    this.val = new LinkedList();
    this.val.addAll(val);
    this.parent = parent;
  }

  public FSATokenizer(String name, Tokenizer parent) {
    this.tname = name;
    this.parent = parent;
    // A new tokenizer starts with one blank row.
    wcat = new LinkedList();
    val = new LinkedList();
    wcat.add("");
    val.add("");
  }

  // /////////////////////////////////////////////////////////////////////////

  public void setFA(CharFDA fa) {
    this.fa = fa;
  }

  public boolean isCompiled() {
    return fa != null;
  }

  public boolean isPrimitive() {
    return false;
  }

  public TokeManager getPrimitive() {
    Tokenizer t = parent;
    while (t != null && !t.isPrimitive()) {
      t = t.getParent();
    }
    return (TokeManager) t;
  }

  public Tokenizer getParent() {
    return parent;
  }

  public String getName() {
    return tname;
  }

  public void setTokenizerName(String name) {
    tname = name;
  }

  public LinkedList getWCat() {
    return wcat;
  }

  public LinkedList getVal() {
    return val;
  }

  public LinkedList getCat() {
    LinkedList l = new LinkedList();
    for (int i = 0; i < wcat.size(); i++) {
      String string = (String) wcat.get(i);
      if (l.indexOf(string) == -1) {
        l.add(string);
      }
    }
    return l;
  }

  /**
   * All the categories the tokenizer can give: its own and its parents'.
   */
  public LinkedList getCats() {
    LinkedList l = getCat();
    if (parent != null) {
      LinkedList p = parent.getCats();
      for (int i = 0; i < p.size(); i++) {
        if (l.indexOf(p.get(i)) == -1) {
          l.add(p.get(i));
        }
      }
    }
    return l;
  }

  // /////////////////////////////////////////////////////////////////////////

  public void setValueAt(Object value, int row, int col) {
    switch (col) {
    case 0:
      char ch = TokeManager.testCatName( (String) value);
      if (ch != '1') {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Symbol \"" + ch +
                                      "\" not allowed in Category Declaration!",
                                      "Category Name",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (( (String) value).trim().equals("")) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Category name is empty!",
                                      "Category Name",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      wcat.set(row, value);
      break;
    default:
      val.set(row, value);
      break;
    }
    TokeDialog.updateModified();
    fa = null;
  } // setValueAt()...

  /**
   * Sets a new parent. A tokenizer cannot be its own ancestor.
   */
  public void changePar(Tokenizer p) {
    if (p == null) {
      return;
    }
    Tokenizer t = p;
    while (t != null) {
      if (t == this) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Tokenizer " + p.getName() + " cannot be parent of " +
                                      tname + "!",
                                      "Change Parent",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      t = t.getParent();
    }
    if (!p.isPrimitive() && p.getPrimitive() == null) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "Tokenizer " + p.getName() + " cannot be parent!",
                                    "Change Parent",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    parent = p;
    primNumbers = null;
    if (TokeDialog.parenttoke != null) {
      TokeDialog.parenttoke.setText(p.getName());
    }
    TokeDialog.updateModified();
    fa = null;
  } // changePar()...

  // /////////////////////////////////////////////////////////////////////////

  public int last() {
    return wcat.size() - 1;
  }

  public void up(int index) {
    change(index, index - 1);
  }

  public void down(int index) {
    change(index, index + 1);
  }

  public void change(int index, int index1) {
    Object t = wcat.get(index);
    wcat.set(index, wcat.get(index1));
    wcat.set(index1, t);
    t = val.get(index);
    val.set(index, val.get(index1));
    val.set(index1, t);
    TokeDialog.updateModified();
    fa = null;
  }

  public void insert(int index) {
    wcat.add(index, "");
    val.add(index, "");
    TokeDialog.updateModified();
    fa = null;
  }

  public void delete(int index) {
    wcat.remove(index);
    val.remove(index);
    TokeDialog.updateModified();
    fa = null;
  }

  // /////////////////////////////////////////////////////////////////////////

  public void undoint() {
    ucat = (LinkedList) wcat.clone();
    uval = (LinkedList) val.clone();
    uparent = parent;
    ufa = fa;
  }

  public void undo() {
    // undoint must have run first
    wcat = (LinkedList) ucat.clone();
    val = (LinkedList) uval.clone();
    parent = uparent;
    fa = ufa;
    primNumbers = null;
  }

  public void clear() {
    ucat = null;
    uval = null;
    uparent = null;
    ufa = null;
  }

  // /////////////////////////////////////////////////////////////////////////

  private String testcat() {
    for (int i = 0; i < wcat.size(); i++) {
      if (( (String) wcat.get(i)).trim().equals("")) {
        return "Empty Category Declaration!";
      }
    }
    return "";
  }

  public String save() {
    String err = testcat();
    if (err.length() == 0) {
      clear();
      ClarkEditor.MEMORY.addTokenizer(tname, this);
      // the descendants are built on the old definition
      TokenizerCompiler.precakToks(this, ClarkEditor.MEMORY);
      undoint();
      return "Tokenizer is successfully saved.";
    }
    return "Tokenizer is not saved!\n" + err;
  } // save() ...

  public String savecomp() {
    String m = save();
    if (m.indexOf("Tokenizer is successfully saved") == -1) {
      return m;
    }
    m = m + TokenizerCompiler.compile(this, ClarkEditor.MEMORY);
    // the snapshot keeps the compiled automaton
    undoint();
    return m;
  } // savecomp() ...

  // /////////////////////////////////////////////////////////////////////////

  public LinkedList tokenize(String text) {
    TokeManager prim = getPrimitive();
    if (prim == null) {
      return new NOTokenizer().tokenize(text);
    }
    return match(prim.tokenize(text));
  }

  public LinkedList tokenizeNorm(String text) {
    TokeManager prim = getPrimitive();
    if (prim == null) {
      return new NOTokenizer().tokenize(text);
    }
    return match(prim.tokenizeNorm(text));
  }

  /**
   * Joins the one-char tokens of the primitive tokenizer into the longest tokens that the
   * automaton accepts. A char where no token starts stays as the primitive gave it.
   */
  private LinkedList match(LinkedList chars) {
    if (fa == null) {
      // not compiled: the parent's tokens
      if (parent instanceof FSATokenizer) {
        return ((FSATokenizer) parent).match(chars);
      }
      return chars;
    }
    if (primNumbers == null) {
      Hashtable h = new Hashtable();
      getPrimitive().generateNumbers(h);
      primNumbers = h;
    }
    Toke[] t = (Toke[]) chars.toArray(new Toke[chars.size()]);
    LinkedList result = new LinkedList();
    MatrixEx m = new MatrixEx(fa);
    int root = fa.getRootState();
    int i = 0;
    while (i < t.length) {
      // all the states reached after reading t[i..j]
      LinkedList states = new LinkedList();
      states.add(new Integer(root));
      int end = -1;
      Object cat = null;
      for (int j = i; j < t.length && states.size() != 0; j++) {
        LinkedList next = new LinkedList();
        char c = t[j].getValue().charAt(0);
        Integer num = (Integer) primNumbers.get(t[j].getCat());
        for (int k = 0; k < states.size(); k++) {
          int st = ( (Integer) states.get(k)).intValue();
          m.setState(st);
          // the char itself
          int n = m.getNext(c);
          if (n != -1) {
            addState(next, n);
          }
          // the primitive category of the char
          if (num != null) {
            m.setState(st);
            n = m.getNext('\u0003');
            if (n != -1) {
              m.setState(n);
              n = m.getNext( (char) (num.intValue() + 15));
              if (n != -1) {
                addState(next, n);
              }
            }
          }
        }
        states = next;
        for (int k = 0; k < states.size(); k++) {
          m.setState( ( (Integer) states.get(k)).intValue());
          if (m.isFinal()) {
            Object ro = returnObject(fa.getReturnObjects(), m.getState());
            if (ro != null) {
              end = j;
              cat = ro;
              break;
            }
          }
        }
      }
      if (end == -1) {
        result.add(t[i]);
        i++;
      } else {
        StringBuffer value = new StringBuffer();
        StringBuffer real = new StringBuffer();
        for (int k = i; k <= end; k++) {
          value.append(t[k].getValue());
          real.append(t[k].getRealVal());
        }
        result.add(new Toke(cat.toString(), value.toString(), real.toString()));
        i = end + 1;
      }
    }
    return result;
  } // match()...

  /**
   * The return object of the state, or null when it has none.
   */
  private static Object returnObject(AVLMatrix h, int state) {
    while (h != null && h.getValue() != state) {
      h = (h.getValue() > state) ? h.getLeft() : h.getRight();
    }
    return (h == null) ? null : h.getObject();
  }

  private static void addState(LinkedList l, int state) {
    Integer s = new Integer(state);
    if (!l.contains(s)) {
      l.add(s);
    }
  }

  public String toString() {
    return tname;
  }
} // class FSATokenizer...
