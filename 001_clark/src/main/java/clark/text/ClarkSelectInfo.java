package clark.text;

import clark.w3c.dom.Node;

import java.util.LinkedList;

/**
 * Settings of a search whose matches are only marked (shown), not applied: the simple and
 * regular expression search of Text Replace (SimpleInfo) and the grammar settings (SettingsInfo).
 */
public interface ClarkSelectInfo {

      /**
       * The XPath that selects the nodes to search in.
       */
      public String getXPath();

      /**
       * Finds the matches in the text of the target node without changing the document.
       *
       * @param target the node searched
       * @param dtdName the DTD of the document
       * @param borders receives the ranges (SelectRange) of the matches
       * @param results receives the markup (rule name) of each match
       */
      public void mark(Node target, String dtdName, LinkedList borders, LinkedList results);

}
