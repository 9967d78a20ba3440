/*
 * Serializable holder for a node test's mode, normalize flag, tokenizer and filter, set by the
 * constructor; NodeTest.getParams hands it out as the test's value.
 */
package clark.xpath;

import java.io.Serializable;

public class NodeTestParameters implements Serializable
  {
  int mode;
  boolean normalize;
  String tokenizer;
  String filter;

  public NodeTestParameters(int m, boolean n, String t, String fl)
    { mode = m; normalize = n; tokenizer = t; filter = fl; }

  public int getMode() { return mode; }
  public boolean getNormalize() { return normalize; }
  public String getTokenizer() { return tokenizer; }
  public String getFilter() { return filter; }
  }
