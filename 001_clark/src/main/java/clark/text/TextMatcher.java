/*
 * Runs a character automaton over an array of words to find matches. move starts at one index,
 * feeds the words through a fresh MatrixEx, and returns the last index where the automaton was in
 * a final state, or -1. findPositions scans left to right for matches that do not overlap.
 * findFirstPositions returns only the first match. indexOf, startsWith, endsWith and equals are
 * built on these two.
 */
package clark.text;

import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.fa.execute.AbstractWord;

import java.util.Hashtable;
import java.util.LinkedList;

public class TextMatcher {
      
      /**
       * Row 0 holds match starts and row 1 holds inclusive match ends. Example: a match covering
       * 2..4 is stored as (2,4), and the scan goes on from index 5.
       */
      public static int[][] findPositions(AbstractWord[] data, CharFDA fa, char mand) {
            int start = 0;
            // Sized to data.length because each start index can yield at most one match. The
            // result is trimmed to the real count below.
            int[][] temp = new int[2][data.length];
            int index = 0, m;
            
            while (start < data.length) {
                  m = move(fa, start, mand, data);
                  if (m < 0) {
                        start++;
                  } else {
                        temp[0][index] = start;
                        temp[1][index++] = m;
                        start = m + 1;
                  }
            }
            
            int[][] res = new int[2][index];
            for (int i=0; i<index; i++) {
                  res[0][i] = temp[0][i];
                  res[1][i] = temp[1][i];
            }
            return res;
      }
      
      /**
       * Returns null when nothing matches, while findPositions returns empty rows in that case.
       */
      public static int[][] findFirstPositions(AbstractWord[] data, CharFDA fa, char mand) {
            int m;
            int[][] res = new int[2][1];
            for (int i=0; i<data.length; i++) {
                  m = move(fa, i, mand, data);
                  if (m >= 0) {
                        res[0][0] = i;
                        res[1][0] = m;
                        return res;
                  }
            }
            return null;
      }
      
      /**
       * Each call gets a new MatrixEx, so a failed attempt at one start index leaves no state
       * behind for the next.
       */
      private static int move(CharFDA fa, int index, char mand, AbstractWord[] data) {
            Hashtable matchedMark = new Hashtable();
            LinkedList mergedMarks = new LinkedList();
            int[] iaw = new int[5];
            iaw[0] = 0;
            iaw[1] = index;
            iaw[2] = -1;
            iaw[3] = -1;
            iaw[4] = -1;
            
            int last = -1;
            
            MatrixEx matrix = new MatrixEx(fa);
            
            int start = index;
            while (index < data.length) {
                  if (data[index].isFiltered()) {
                        // A filtered word at the start index rules out a match there; filtered
                        // words after the start are skipped.
                        if (index == start) return -1;
                        else index++;
                        continue;
                  }
                  
                  iaw[1] = index; 
                  iaw[3] = -1; 
                  iaw[4] = -1;
                  
                  int v = data[index].move(true, matrix, matchedMark, iaw, mergedMarks, null, -1);
                  
                  // When there is no transition, the result is the longest final position reached
                  // so far; it is -1 if no final state was reached.
                  if (v == -1) return last;
                  matrix.setState(v);
                  if (matrix.isFinal())
                        last = index;
                  index++;
            }
            return last;
      }
      
      public static boolean indexOf(AbstractWord[] data, CharFDA fa, char mand) {
            return findFirstPositions(data, fa, mand) != null;
      }
      
      public static boolean startsWith(AbstractWord[] data, CharFDA fa, char mand) {
            int[][] pos = findFirstPositions(data, fa, mand);
            if (pos==null)  return false;
            
            return pos[0][0] == 0;
      }
      
      public static boolean endsWith(AbstractWord[] data, CharFDA fa, char mand) {
            int[][] pos = findPositions(data, fa, mand);
            if (pos[0].length == 0) return false;
            // True when the last match found by the left-to-right scan ends on the final word.
            return pos[1][pos[0].length-1] == data.length-1;
      }
      
      public static boolean equals(AbstractWord[] data, CharFDA fa, char mand) {
            int[][] pos = findFirstPositions(data, fa, mand);
            if (pos == null) return false;
            // True when the first match covers every word. Example: with five words, a match from
            // 0 to 4 gives true, and a match from 0 to 3 gives false.
            return pos[1][pos[0].length-1] == data.length-1 && pos[0][0] == 0;
      }
}
