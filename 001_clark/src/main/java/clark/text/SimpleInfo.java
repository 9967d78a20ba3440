/*
 * Holds the settings of one replace query and checks them before use. validateData checks that the
 * "Apply to" XPath compiles and, when asked, that it yields a node set. In regular-expression mode
 * it builds a character automaton from the search expression and markup, then wrapped in a
 * MatrixEx. In both modes it parses the markup against textreplacequery.dtd. ReplaceProcessor
 * fills the fields through the setters, and ApplySimpleTFSA reads them through the getters and is
 * called back through mark.
 */
package clark.text;

import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.tfsa.TripleFSAEngine;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;

public class SimpleInfo implements ClarkSelectInfo {
      
      private String expr;
      private String markUp;
      private byte type;
      private boolean match;
      private boolean normalize;
      private String tokenizer;
      private String filter;
      private String xpath;
      /**
       * Three lists, created empty by the constructor and handed out as they are by getEFData.
       */
      private LinkedList[] efdata = new LinkedList[3];
      private MatrixEx matrix;
      
      public SimpleInfo(){
            normalize = false;
            match = true;
            markUp = "";
            expr = "";
            // Type 1 is regular-expression mode and type 0 is simple search, as set by
            // ReplaceProcessor.
            type = 1;
            tokenizer = "";
            filter = "";
            xpath = "";
            efdata[0] = new LinkedList();
            efdata[1] = new LinkedList();
            efdata[2] = new LinkedList();
      }
      
      public void setFa(CharFDA fa) {
            // A new MatrixEx is built around the automaton each time this is called.
            matrix = new MatrixEx(fa);
      }
      
      public MatrixEx getFa() {
            return matrix;
      }
      
      public void setMatch(boolean m) {
            match = m;
      }
      
      public void setTokenizer(String t) {
            tokenizer = t;
      }
      
      public void setXPath(String x) {
            xpath = x;
      }
      
      public void setFilter(String f) {
            filter = f;
      }
      
      public void setExpression(String e) {
            expr = e;
      }
      
      public void setMarkUp(String mark){
            markUp = mark;
      }
      
      public void setType(byte t) {
            type = t;
      }
      
      /**
       * In regex mode this is the normalize flag; in simple mode ReplaceProcessor stores the
       * match-case flag here.
       */
      public void setNormalize(boolean n) {
            normalize = n;
      }
      
      public String getExpression() {
            return expr;
      }
      
      public String getMarkUp() {
            return markUp;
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
      
      public boolean getMatch() {
            return match;
      }
      
      public byte getType() {
          return type;
      }
      
      public LinkedList[] getEFData() {
            return efdata;
      }
      
      /**
       * The checks run in a fixed order: XPath, then the automaton, then the markup. The first
       * failure throws an Exception whose message names the faulty field and includes the cause.
       */
      public void validateData(boolean nodeSetRequired) throws Exception {
            try {
                  // The empty branch means the check passes: either no node set is required, or
                  // the compiled XPath reports a node-list result.
                  if (!nodeSetRequired || MainXPath.compile(xpath).checkNodeListResult())
                        ;
                  else
                        throw new Exception("Node Set result expected!");
            } catch (ParseException pe) {
                  throw new Exception("Apply to xpath expression is invalid!\n"+pe.getMessage());
            }
            
            // only regular expressions are compiled to an automaton
            if (type == 1) {
                  try {
                        setFa(new CharFDA(expr, markUp, TripleFSAEngine.se, false));
                  } catch (Exception e) {
                        throw new Exception("Error in search expression!\n"+e.getMessage());
                  }
            }
            try {
                  // The replacement markup must parse against the textreplacequery.dtd held in
                  // ClarkEditor.MEMORY.
                  XMLParser.parseString(Loader.getEmptyDocument(), markUp, ClarkEditor.MEMORY.getDTD("textreplacequery.dtd"));
            } catch (Exception e) {
                  throw new Exception("Error in replacing string!\n"+e.getMessage());
            }
      }
      
      public void mark(Node textNode, String text, LinkedList borders, LinkedList result) {
            ApplySimpleTFSA.applyTFSAMark(textNode, this, text, borders, result);
      }
}
