package clark.tokenizer;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The "[NoTokenizer]" tokenizer: it does not split the text, the whole text is
 * one token of category UNKNOWN.
 */
public class NOTokenizer implements Tokenizer, Serializable {

  public static final String NAME = "[NoTokenizer]";

  public NOTokenizer() {
  }

  /**
   * The text is never split, even when it is empty, so the list always holds exactly one token.
   */
  public LinkedList tokenize(String text) {
    LinkedList l = new LinkedList();
    l.add(new Toke(Toke.UNKNOWN, text));
    return l;
  }

  /**
   * Nothing is normalized here, so this returns the same list as tokenize.
   */
  public LinkedList tokenizeNorm(String text) {
    return tokenize(text);
  }

  public String getName() {
    return NAME;
  }

  public boolean isPrimitive() {
    return false;
  }

  public TokeManager getPrimitive() {
    return null;
  }

  public Tokenizer getParent() {
    return null;
  }

  /**
   * The name is fixed.
   */
  public void setTokenizerName(String name) {
  }

  /**
   * A fresh empty list is made on each call, so a caller that adds to it changes nothing here.
   */
  public LinkedList getCat() {
    return new LinkedList();
  }

  /**
   * UNKNOWN is the only category that a token from this tokenizer can have.
   */
  public LinkedList getCats() {
    LinkedList l = new LinkedList();
    l.add(Toke.UNKNOWN);
    return l;
  }

  public LinkedList getWCat() {
    return new LinkedList();
  }

  public LinkedList getVal() {
    return new LinkedList();
  }

  /** Nothing is edited, so there is nothing to undo. */
  public void undoint() {
  }

  public void undo() {
  }

  public void clear() {
  }

  public String save() {
    return "";
  }

  public String savecomp() {
    return "";
  }

  /**
   * It has no automaton, so no tokenizer can be compiled over it.
   */
  public boolean isCompiled() {
    return false;
  }
}
