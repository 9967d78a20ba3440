package clark.extract;

import clark.editor.ClarkEditor;
import clark.fa.execute.AbstractWord;
import clark.tfsa.PrepareWord;
import clark.tfsa.ReturnResult;
import clark.tfsa.SettingsInfo;
import clark.tfsa.TripleFSAEngine;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

/** Implements a concordance-grammar processing method
 *
 */
public class GrammarConc {
  public static int applyTFSA(ConcordanceProcessor cproc, SettingsInfo inner,
    SettingsInfo outer, Document doc, String ename, String dtdName,
    int count, Node orig, Element currentElem) {
    AbstractWord aws[] = PrepareWord.prepareWord(ename, orig, clark.editor.ClarkEditor.MEMORY.getTokenizer(inner.getTokenizer()),
                                                 clark.editor.ClarkEditor.MEMORY.getFilter(inner.getFilter()), inner.isNormalizing(),
                                                 inner.getCompiledEFData());
    // tripleMatch writes the exclusive end index of a match into these one-element arrays, which
    // is why RC starts at tpos2[0].
    int[] tpos = new int[1];
    int[] tpos2 = new int[1];

    // This first entry is never appended; it only stands in as bld until a real match replaces it.
    Node bld = cproc.createConcordanceElement(count);
    Element ielem = doc.createElement("I");
    Element lelem = doc.createElement("LC");
    Element relem = doc.createElement("RC");
    bld.appendChild(lelem);
    bld.appendChild(ielem);
    bld.appendChild(relem);
    CharacterData dataNode = null;
    TripleFSAEngine outerTFSE = null;
    if (outer != null)
      outerTFSE = new TripleFSAEngine(outer.getMatchMode(), outer.getMatch(),
        outer.getBools()[0], outer.getBools()[1], outer.getFas());
    TripleFSAEngine innerTFSE = new TripleFSAEngine(inner.getMatchMode(),
      inner.getMatch(), inner.getBools()[0], inner.getBools()[1], inner.getFas());
    for (int k=0 ; k<aws.length ; k++){
      int fstart=0;
      int fend = 0;
      int lstart=0;
      // Without outer settings the window is the whole word array.
      int ledge = aws.length;
      if (outer!=null) {
        String l = outerTFSE.tripleMatch(aws, k, 0, aws.length, tpos);

        if (l == null)
          continue;
        // An empty outer match would give a window with no words.
        if (tpos[0] == k)
          continue;

        fstart = k;
        fend = k;
        lstart = k;
        // Example: with an outer match from word 2 ending at 6, inner search covers words 2 to 5,
        // and RC stops before word 6.
        ledge = tpos[0];
      }

      int lastdst = -1;
      while ( fend < ledge ){
        String l = innerTFSE.tripleMatch(aws, fend, fstart, ledge, tpos2);

        // A failed or empty inner match moves the start on by one word.
        if ( l == null){
          fend++;
          continue;
        }
        else if ( fend == tpos2[0]){
          fend++;
          continue;
        }

        Node nbld = cproc.createConcordanceElement(count);
        Node lc;
        if (lastdst != -1) {
          // extend the left context of the previous match
          lc = bld.getFirstChild().cloneNode(true) ;
        }
        else {
          lstart = fstart;
          lc = doc.createElement("LC");
        }
        // After an earlier match lstart sits at that match's start, so matches at 3-4 and 6-7 in a
        // window starting at 2 give the second LC words 2 to 5.
        for (; lstart < fend ; lstart++)
          dataNode = ReturnResult.dropSingle(aws[lstart], lc, dataNode, doc);

        CharacterData nnprevInfo2 = null;
        nbld.appendChild(lc);
        Element htelem = doc.createElement("I");
        DocumentFragment df = null;
        try {
          df = ReturnResult.getSurroundingFragment( doc, l,
              ClarkEditor.MEMORY.getDTD( dtdName ), aws, fend, tpos2[0]) ;
        }
        catch (Exception ee) {
          throw new IllegalStateException("Cannot build the match fragment", ee);
        }
        fend = tpos2[0];
        if (df != null)
          htelem.appendChild(df);
        nbld.appendChild(htelem);
        Element rc = doc.createElement("RC");
        for (int n=tpos2[0]; n < ledge ; n++)
          nnprevInfo2 = ReturnResult.dropSingle(aws[n], rc, nnprevInfo2, doc);
        dataNode = null;
        nbld.appendChild(rc);
        currentElem.appendChild(nbld);
        lastdst = tpos2[0];
        bld = nbld;
        count++;
      }

      // Without an outer window the first pass already scanned every word.
      if (outer == null)
        return count;

      if (lastdst == -1)
        continue;
      // The loop's k++ resumes the outer search at the end of the last inner match.
      k = lastdst-1;
    }
    return count;
  }


}
