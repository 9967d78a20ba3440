/*
 * Holds the options of one grammar query and prepares what marking needs. Callers fill fields
 * through the setters. Then validateData or validateDataSimple checks the XPath scope and compiles
 * the element-filter keys into compiledTrees. If neither compileFSA nor setFas has installed
 * automata, validateData loads them by grammar name. mark hands the whole object to ApplyTFSA;
 * getFas and the compiled slot of getCompiledEFData stay null until those steps succeed.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.sort.SortChild;
import clark.text.ClarkSelectInfo;
import clark.tfsa.tfsaio.ALoader;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;
import java.util.Vector;

public class SettingsInfo implements ClarkSelectInfo
{

  private String grammarName;
  private boolean bContext;
  private int match;
  /**
   * Both true after construction; getBools returns this array itself, so a caller's writes change
   * the settings.
   */
  private boolean bools[];
  private String tokenizer;
  private String filter;
  private String xpath;
  private boolean normalize;
  /**
   * Slot 0 holds tags, slot 1 one key list per tag, slot 2 the third list given to setEFData.
   */
  private LinkedList[] efdata;
  private LinkedList compiledTrees;
  private MatrixEx ex[];
  private boolean undo;

  public SettingsInfo() {
    bools = new boolean[2];
    efdata = new LinkedList[3];
    this.normalize = false;
    this.match = 0;
    this.bContext = false;
    for (int i = 0; i < bools.length; ++i) {
      this.bools[i] = true;
    }    
    this.tokenizer = "";
    this.filter = "";
    this.xpath = "";
    this.efdata[0] = new LinkedList();
    this.efdata[1] = new LinkedList();
    this.efdata[2] = new LinkedList();
    this.undo = false;
  }

  public void setUndo(boolean _b) {
    undo = _b;
  }

  public boolean getUndo() {
    return undo;
  }

  /**
   * Builds a one-rule grammar: empty left and right contexts, s as expression, \w as return
   * markup, no variables. The new automata replace earlier ones, so validateData skips loading by
   * name.
   */
  public void compileFSA(String s) throws Exception {
    // Build a grammar from the single expression with empty contexts
    LinkedList[] k = new LinkedList[4];
    k[0] = new LinkedList();
    k[0].add("");
    k[1] = new LinkedList();
    k[1].add(s);
    k[2] = new LinkedList();
    k[2].add("");
    k[3] = new LinkedList();
    k[3].add("\\w");
    Vector[] v = new Vector[4];
    v[0] = new Vector();
    v[1] = new Vector();
    v[2] = new Vector();
    v[3] = new Vector();
    CharFDA fas[] = BuildTFSA.createFDA("***auto_generated***", true, k, v);        
    setFas(fas);
    grammarName = "***auto_generated***";
  }
  
  /**
   * Only the first three automata are used, so _fas needs at least three entries.
   */
  public void setFas(CharFDA[] _fas) {
    ex = new MatrixEx[3];
    ex[0] = new MatrixEx(_fas[0]);
    ex[1] = new MatrixEx(_fas[1]);
    ex[2] = new MatrixEx(_fas[2]);
  }

  public MatrixEx[] getFas() {
    return ex;
  }

  public void setBContext(boolean _b) {
    bContext = _b; 
  }

  public void setMatch(int _c) {
    match = _c;
  } 

  public void setBool(int _pos, boolean _b) {
    bools[_pos] = _b;
  }

  public void setTokenizer(String _s) {
    tokenizer = _s;
  }

  public void setXPath(String _s) {
    xpath = _s;
  }

  public void setEFData(LinkedList _tag, LinkedList _key, LinkedList _other) {
    efdata[0] = _tag;
    efdata[1] = _key;
    efdata[2] = _other;
  }

  public void setFilter(String _filter) {
    filter = _filter;
  }

  public void setGrammarName(String _s) {
    grammarName = _s;
  }

  public void setNormalize(boolean _b) {
    normalize = _b;
  }
 
  // access functions

  public String getGrammarName() {
    return grammarName;
  }

  public String getTokenizer() {
	return tokenizer;
  }

  public String getFilter() {
    return filter;
  }

  public String getXPath() {
    return xpath;
  }

  public boolean isNormalizing() {
    return normalize;
  }

  public boolean getBContext() {
    return bContext;
  }

  public boolean[] getBools() {
    return bools;
  }

  public int getMatch() {
    return match;  
  }

  /**
   * Packs two flags into 0..3: 1 when the global TFSA manager reports reverse direction for this
   * grammar, plus 2 for contexts; reverse with contexts gives 3.
   */
  public int getMatchMode() {
    int c = 0;
    if (ClarkEditor.MEMORY.tfsaManager.isReverseDirection(grammarName)) {
      ++c;
    }
    if (bContext) {
      c += 2;
    }
    return c;
  } 
  
  public LinkedList[] getEFData() {
    return efdata;
  }

  public LinkedList[] getCompiledEFData() {
    // Inserts the compiled key trees at slot 2 and moves the remaining data to slot 3.
    LinkedList[] here = new LinkedList[4];
    here[0] = efdata[0];
    here[1] = efdata[1];
    here[2] = compiledTrees;
    here[3] = efdata[2];
    return here;
  }

  public void validateData(boolean _b) throws Exception {
    if (_b) {
      if (xpath == null || xpath.trim().length() == 0) {
        throw new Exception("No XPath expression in 'Apply to' field!");
      }
      // ParseException is rethrown with the parser's message; a valid expression must also yield a
      // node set.
      try {
        if (!(MainXPath.compile(xpath).checkNodeListResult())) {
          throw new Exception("Node Set result expected!");
        }
      } catch (ParseException pe) {
        throw new Exception("Invalid XPath expression in 'Apply to'!\n" + pe.getMessage());
      } // ends catch
    } // ends if
    // Compile the Element Filter in this position
    //
    if (efdata[0].size() != 0) {
      // i is declared outside the loop so the error can name the tag whose key failed. Keys are
      // read by tag index, so efdata[1] must be at least as long as efdata[0].
      int i = 0;
      compiledTrees = new LinkedList();
      try { 
        for (i = 0; i < efdata[0].size(); ++i) {
          compiledTrees.add(SortChild.compileTrees((LinkedList)efdata[1].get(i)));
        } 
      } catch (Exception e) {
        compiledTrees = null;
        throw new Exception("Error on parsing key for element " 
                    + efdata[0].get(i) + " !\n" + e.getMessage());
      } 
    } // ends if efdata in place
    // load the grammar only when no automata are set yet
    if (ex == null) {
      // The name must be known to the manager and loading must return automata, or the query
      // cannot run.
      if (ClarkEditor.MEMORY.getTFSAManager().getTFSANames().indexOf(grammarName) == -1) {
        throw new Exception("Grammar name '" + grammarName + "' is invalid!");
      }
      CharFDA[] fas = ALoader.loadFAS(grammarName);
      if (fas == null) {
        throw new Exception("Grammar query cannot be executed!");
      }
      setFas(fas);
    }
  }
  
  public void validateDataSimple() throws Exception {
    // Compile the Element Filter in this position
    //
    if (efdata[0].size() != 0) {
      int i = 0;
      compiledTrees = new LinkedList();
      try { 
        for (i = 0; i < efdata[0].size(); ++i) {
          compiledTrees.add(SortChild.compileTrees((LinkedList)efdata[1].get(i)));
        } 
      } catch (Exception e) {
        compiledTrees = null;
        throw new Exception("Error on parsing key for element " 
                    + efdata[0].get(i) + " !\n" + e.getMessage());
      } 
    }
  }

  public void mark(Node _startNode, String regex, LinkedList _additionalReturn, LinkedList _additionalMark) 
  {
    ApplyTFSA.applyTFSAMark(_startNode, this, regex, _additionalReturn, _additionalMark);
  }

}
