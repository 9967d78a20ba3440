package clark.text;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.fa.execute.AbstractWord;
import clark.tfsa.MarkResult;
import clark.tfsa.PrepareWord;
import clark.tfsa.SelectRange;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Applies the search of a SimpleInfo (Text Replace) to a node: a simple search (type 0) looks for
 * the expression as plain text, case-insensitively unless match case is set; a regular expression
 * (type 1) runs the automaton over the tokens of the text. Each match is replaced by the markup,
 * in which "\w" stands for the matched text (ReturnResult); an empty markup deletes the match.
 */
public class ApplySimpleTFSA {

      /**
       * Replaces the matches in the text node; the content of its parent changes. The number of
       * replacements is added to vals[0].
       * @return whether the document was changed
       */
      public static boolean applyTFSA(String dtdName, Node text, SimpleInfo info, int[] vals) {
            // Only text nodes are replaced; anything else returns false unchanged.
            if (text.getNodeType() != Node.TEXT_NODE) return false;
            Node parent = text.getParentNode();
            // The matches are replaced from left to right. Their positions are counted back from
            // the end of the text, which stays in the node just before allText.
            Node allText = text.getNextSibling();
            DTD dtd = ClarkEditor.MEMORY.getDTD(dtdName);
            boolean changed = false;

            if (info.getType() == 0) {
                  String data = ((Text) text).getData();
                  int[][] pos = findText(data, info.getExpression(), info.isNormalizing());
                  for (int i = 0; i < pos[0].length; i++) {
                        // With no next sibling, the rest of the text is the parent's last child.
                        Node node = (allText != null) ? allText.getPreviousSibling() : parent.getLastChild();
                        // Stops when no text node is left there, and the remaining matches are not
                        // replaced.
                        if (node == null || node.getNodeType() != Node.TEXT_NODE) break;
                        int len = node.getNodeValue().length();
                        // Example: "aa XX bb XX cc" (14 chars) has matches at 3-5 and 9-11; after
                        // the first replacement the node holds " bb XX cc" (9 chars), so the
                        // second starts at 9 - (14 - 9) = 4.
                        SelectRange sr = new SelectRange(node, len - (data.length() - pos[0][i]),
                                                         node, len - (data.length() - pos[1][i]));
                        // A failed replacement is not counted, and the next match is still tried.
                        if (replace(parent, sr, dtd, info)) {
                              changed = true;
                              vals[0]++;
                        }
                  }
                  return changed;
            }

            AbstractWord[] word = prepareWords(dtdName, text, info);
            // getMatch true takes the longest match at each start, false the shortest.
            int[][] pos = findPositions(word, info.getFa().getFA(), info.getMatch());
            for (int i = 0; i < pos[0].length; i++) {
                  // The words of a match run from pos[0] up to and including pos[1].
                  SelectRange sr = MarkResult.getIndexes(word, pos[0][i], pos[1][i] + 1, parent, allText);
                  if (replace(parent, sr, dtd, info)) {
                        changed = true;
                        vals[0]++;
                  }
            }
            return changed;
      }

      /**
       * Finds the matches in a text node, or in the text of an element, without changing the
       * document: the ranges (SelectRange) go to borders and the markup of each match to result.
       */
      public static void applyTFSAMark(Node target, SimpleInfo info, String dtdName, LinkedList borders, LinkedList result) {
            if (info.getType() == 0) {
                  LinkedList texts;
                  // A text node is searched alone; for an element, each child text node is
                  // searched and the other children are skipped.
                  if (target.getNodeType() == Node.TEXT_NODE) {
                        texts = new LinkedList();
                        texts.add(target);
                  }
                  else texts = DOMUtils.pickChildren(target);
                  for (ListIterator lit = texts.listIterator(); lit.hasNext(); ) {
                        Node node = (Node) lit.next();
                        if (node.getNodeType() != Node.TEXT_NODE) continue;
                        int[][] pos = findText(node.getNodeValue(), info.getExpression(), info.isNormalizing());
                        for (int i = 0; i < pos[0].length; i++) {
                              // The node is not changed here, so offsets are used directly,
                              // without counting back from the end.
                              borders.add(new SelectRange(node, pos[0][i], node, pos[1][i]));
                              // One markup per range keeps borders and result parallel.
                              result.add(info.getMarkUp());
                        }
                  }
                  return;
            }

            AbstractWord[] word = prepareWords(dtdName, target, info);
            Node par = target;
            // For an element, allText stays null and the element itself is the parent.
            Node allText = null;
            // text node: work on its parent from this sibling on
            if (target.getNodeType() == Node.TEXT_NODE) {
                  allText = target.getNextSibling();
                  par = target.getParentNode();
            }
            int[][] pos = findPositions(word, info.getFa().getFA(), info.getMatch());
            for (int i = 0; i < pos[0].length; i++) {
                  borders.add(MarkResult.getIndexes(word, pos[0][i], pos[1][i] + 1, par, allText));
                  result.add(info.getMarkUp());
            }
      }

      private static AbstractWord[] prepareWords(String dtdName, Node n, SimpleInfo info) {
            return PrepareWord.prepareWord(dtdName, n,
                  ClarkEditor.MEMORY.getTokenizer(info.getTokenizer()),
                  ClarkEditor.MEMORY.getFilter(info.getFilter()),
                  info.isNormalizing(), info.getEFData());
      }

      /**
       * Puts the markup in place of the range. A markup that cannot be built leaves the text as
       * it is.
       */
      private static boolean replace(Node parent, SelectRange sr, DTD dtd, SimpleInfo info) {
            try {
                  MarkResult.markResult(parent, sr, dtd, parent.getOwnerDocument(), info.getMarkUp(), null);
                  return true;
            } catch (Exception e) {
                  // Any exception counts as no replacement.
                  return false;
            }
      }

      /**
       * Non-overlapping occurrences of expr in data, from left to right: res[0] holds the start
       * offsets and res[1] the end offsets (exclusive). Without match case, letters compare
       * case-insensitively.
       */
      private static int[][] findText(String data, String expr, boolean matchCase) {
            LinkedList starts = new LinkedList();
            int from = 0;
            // An empty expression finds nothing; matching it would never advance from.
            if (expr.length() != 0) {
                  // Stops where the rest of data is shorter than expr.
                  while (from <= data.length() - expr.length()) {
                        if (data.regionMatches(!matchCase, from, expr, 0, expr.length())) {
                              starts.add(new Integer(from));
                              // Skips past the match so matches never overlap: "aa" in "aaa" is
                              // found only at 0.
                              from += expr.length();
                        }
                        else from++;
                  }
            }
            int[][] res = new int[2][starts.size()];
            for (int i = 0; i < res[0].length; i++) {
                  res[0][i] = ((Integer) starts.get(i)).intValue();
                  res[1][i] = res[0][i] + expr.length();
            }
            return res;
      }

      /**
       * Leftmost non-overlapping matches of the automaton, longest or shortest: res[0] holds the
       * start indexes and res[1] the inclusive end indexes.
       */
      private static int[][] findPositions(AbstractWord[] data, CharFDA fa, boolean longest) {
            int start = 0;
            // At most one match starts at each word, so data.length entries are enough.
            int[][] temp = new int[2][data.length];
            int index = 0, m;
            while (start < data.length) {
                  m = move(fa, start, data, longest);
                  if (m < 0) {
                        start++;
                  } else {
                        temp[0][index] = start;
                        temp[1][index++] = m;
                        // The next search begins after the match's last word.
                        start = m + 1;
                  }
            }
            int[][] res = new int[2][index];
            for (int i = 0; i < index; i++) {
                  res[0][i] = temp[0][i];
                  res[1][i] = temp[1][i];
            }
            return res;
      }

      /**
       * Runs the automaton from the word at index, as TextMatcher does. Returns the index of the
       * last word of the match, or -1; the shortest match stops at the first final state.
       */
      private static int move(CharFDA fa, int index, AbstractWord[] data, boolean longest) {
            Hashtable matchedMark = new Hashtable();
            LinkedList mergedMarks = new LinkedList();
            int[] iaw = new int[5];
            iaw[0] = 0;
            iaw[1] = index;
            iaw[2] = -1;
            iaw[3] = -1;
            iaw[4] = -1;

            int last = -1;
            // A fresh matrix for each start index, so one attempt leaves no state for the next.
            MatrixEx matrix = new MatrixEx(fa);
            int start = index;
            while (index < data.length) {
                  if (data[index].isFiltered()) {
                        // A match may not start on a filtered word, but filtered words inside a
                        // match are skipped.
                        if (index == start) return -1;
                        else index++;
                        continue;
                  }
                  iaw[1] = index;
                  // These per-word fields are reset before each step.
                  iaw[3] = -1;
                  iaw[4] = -1;

                  int v = data[index].move(true, matrix, matchedMark, iaw, mergedMarks, null, -1);
                  // A dead move ends the run with the last final state seen, or -1.
                  if (v == -1) return last;
                  matrix.setState(v);
                  if (matrix.isFinal()) {
                        last = index;
                        // For the shortest match, the first final state ends it.
                        if (!longest) return last;
                  }
                  index++;
            }
            // At the end of data, the longest match found so far is returned.
            return last;
      }
}
