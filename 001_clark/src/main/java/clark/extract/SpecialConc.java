package clark.extract;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.fa.execute.AbstractWord;
import clark.tfsa.PrepareWord;
import clark.tfsa.SettingsInfo;
import clark.tfsa.TripleFSAEngine;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * All members are static; concordances are appended to the caller's conc element and the running
 * concordance count is returned.
 */
public class SpecialConc {

  /**
   * Token counter shared by prepareWord, which uses it as the index of the next token when filling
   * couples, and by applyTFSASpecialSimple, which reuses it as its scan position; both uses reset
   * it to 0 first.
   */
  private static int irc; // running token index

  /**
   * Chooses the scan mode: with a null sir, hits are searched over the whole token array,
   * otherwise only inside regions matched by sir. Returns nconc plus the number of concordances
   * appended.
   */
  public static int applyTFSASpecial(ConcordanceProcessor proc,
                                     SettingsInfo si,
                                     SettingsInfo sir,
                                     Element root, Document doc, String dtd,
                                     int nconc, Element conc) {

    if (sir == null) {
      return SpecialConc.applyTFSASpecialSimple(proc, si, root, doc,
                                                dtd, nconc, conc);
    } else {
      return SpecialConc.applyTFSASpecialWithRestriction(proc,
                                                         si, sir,
                                                         root, doc,
                                                         dtd, nconc, conc);
    }
      
  }
  
  public static int applyTFSASpecialSimple(ConcordanceProcessor proc,
                                           SettingsInfo si,
                                           Node root, Document doc,
                                           String dtd, int nconc,
                                           Element conc) {
    // The tokenizer may be null here; prepareWord then falls back, per text node, to the DTD
    // tokenizer of that text's parent element.
    Tokenizer t = ClarkEditor.MEMORY.getTokenizer(si.getTokenizer());
    ClarkFilter fi = ClarkEditor.MEMORY.getFilter(si.getFilter());

    Hashtable couples = new Hashtable();
    LinkedList word = new LinkedList();
    // prepareWord numbers tokens from irc, so it must start at 0 for token i to match both couples
    // key i and abw[i].
    SpecialConc.irc = 0;
    prepareWord(root, t, si.isNormalizing(), word, couples, dtd, fi);
    AbstractWord[] abw = PrepareWord.listToAbstractWordArray(word);
    int[] indexes = new int[1];

    // Reset again because the same counter now serves as the scan position.
    SpecialConc.irc = 0;
    TripleFSAEngine tfe = new TripleFSAEngine(si.getMatchMode(),
                                              si.getMatch(),
                                              (si.getBools())[0],
                                              (si.getBools())[1],
                                              si.getFas());
    // A non-null result is taken as a match starting at irc, with one past its last token left in
    // indexes[0]. A zero-length match counts as a miss, so irc still advances and the loop ends.
    while (SpecialConc.irc < abw.length) {
      if ((tfe.tripleMatch(abw, SpecialConc.irc, 0,
                           abw.length, indexes) != null) &&
          (SpecialConc.irc != indexes[0])) {
        // The concordance element is created by proc and numbered with nconc.
        Node conco = proc.createConcordanceElement(nconc);
        int ircc0 = SpecialConc.irc;
        Element cs = doc.createElement("LC");
        conco.appendChild(cs);
        Couple cc0 = (Couple)couples.get(new Integer(SpecialConc.irc));
        boolean[] tmpl = new boolean[1];
        // With m and ref both root, generateLeft appends everything from the start of root up to
        // the hit start straight into LC, without wrapping it in a copy of root.
        SpecialConc.generateLeft(root, cs, root, doc, cc0.nod,
                                 cc0.offset, tmpl);
        // Scanning resumes after the hit, so hits never overlap.
        SpecialConc.irc = indexes[0];
        Couple cc1 = (Couple)(couples.get(new Integer(SpecialConc.irc-1)));
        // End character position of the hit in its text node is the last token's offset plus its
        // length; e.g. token 4 at offset 6 with value "cat" gives 9.
        int ipos2 = ((Toke)(abw[SpecialConc.irc-1])).getValue().length()+
                    cc1.offset;
        conco.appendChild(SpecialConc.getFragment(doc, cc0.nod, cc0.offset,
                                                  cc1.nod, ipos2, root, "I"));
        Element cd = doc.createElement("RC");
        conco.appendChild(cd);
        // tmpl serves only as an output slot here; the value written by generateLeft is
        // overwritten and not read.
        SpecialConc.generateRight(root, cd, root, doc, cc1.nod,
                                  ipos2, tmpl);
        conc.appendChild(conco);
        nconc++;
      } else {
        SpecialConc.irc++;
      }
    }
    return nconc;
  }

  /**
   * Restricted mode: sir's engine first marks a region of tokens [i, ie), then si's engine finds
   * hits confined to that region, and LC and RC are cut at the region bounds instead of at the
   * ends of root.
   */
  public static int applyTFSASpecialWithRestriction(ConcordanceProcessor proc,
                                                    SettingsInfo si,
                                                    SettingsInfo sir,
                                                    Element root,
                                                    Document doc, String dtd,
                                                    int nconc, Element conc) {
    Tokenizer t = ClarkEditor.MEMORY.getTokenizer(si.getTokenizer());
    // Unlike the simple mode, a missing tokenizer is replaced once by the DTD tokenizer for root's
    // own element name.
    if (t == null) {
      t = ClarkEditor.MEMORY.getDTDTokenizerForElement(dtd,
                                                       root.getNodeName());
    }
    ClarkFilter fi = ClarkEditor.MEMORY.getFilter(si.getFilter());
    boolean normalized = si.isNormalizing();
    int[] indexes = new int[1];
    int[] indexes2 = new int[1];
    ClarkFilter fir = ClarkEditor.MEMORY.getFilter(sir.getFilter());

    Hashtable couples = new Hashtable();
    LinkedList word = new LinkedList();
    SpecialConc.irc = 0;
    prepareWord(root, t, si.isNormalizing(), word, couples, dtd, fi);
    AbstractWord[] abw = PrepareWord.listToAbstractWordArray(word);
    int i = 0;

    TripleFSAEngine tfer = new TripleFSAEngine(sir.getMatchMode(),
                                               sir.getMatch(),
                                               (sir.getBools())[0],
                                               (sir.getBools())[1],
                                               sir.getFas());

    TripleFSAEngine tfe = new TripleFSAEngine(si.getMatchMode(),
                                              si.getMatch(),
                                              (si.getBools())[0],
                                              (si.getBools())[1],
                                              si.getFas());

    while (i < abw.length) {

      // A zero-length region counts as a miss, so i still advances.
      if ((tfer.tripleMatch(abw, i, 0, abw.length, indexes) != null) &&
          (i != indexes[0])) {
        // cas reussi
        int i1 = i, ii = i;
        int ie = indexes[0];
        Couple cc2 = (Couple)couples.get(new Integer(i1));
        Text nod1 = cc2.nod;
        int offset1 = cc2.offset;
        Couple cc3 = (Couple)couples.get(new Integer(ie-1));
        Text nod2 = cc3.nod;
        // offset2 is the character position just after the region's last token; it ends every RC
        // built in this region.
        int offset2 = ((Toke)(abw[ie-1])).getValue().length()+
                      cc3.offset;
        // last holds the end of the latest hit in the region; -1 means no hit was found.
        int last = -1;
        while (ii < ie) {
          // The bounds i1 and ie confine the match to the current region.
          if ((tfe.tripleMatch(abw, ii, i1,
                               ie, indexes2) != null) &&
              (ii != indexes2[0])) {
            Node conco = proc.createConcordanceElement(nconc);
            
            // A hit at token 0 gets an empty LC. Any other hit gets the region text from its start
            // to the hit start, which is empty when the hit opens the region.
            if (ii != 0) {
              Couple cc0 = (Couple)couples.get(new Integer(ii));
              conco.appendChild(SpecialConc.getFragment(doc, nod1, offset1,
                                                        cc0.nod, cc0.offset,
                                                        root, "LC"));
            } else {
              conco.appendChild(doc.createElement("LC"));
            }
            // Start position of the hit, read before ii moves past it.
            Couple cc1 = (Couple)couples.get(new Integer(ii));
            Text nodI1 = cc1.nod;
            int offsetI1 = cc1.offset;
            // Jumping past the hit keeps hits inside a region from overlapping.
            ii = indexes2[0];
            last = indexes2[0];
            Couple cc2I = (Couple)couples.get(new Integer(ii-1));
            Text nodI2 = cc2I.nod;
            int offsetI2 = ((Toke)(abw[ii-1])).getValue().length()+
                           cc2I.offset;
            conco.appendChild(SpecialConc.getFragment(doc, nodI1, offsetI1,
                                                      nodI2, offsetI2,
                                                      root, "I"));
            // A hit that ends exactly at the region end gets an empty RC.
            if (ii != ie) {
              conco.appendChild(SpecialConc.getFragment(doc, nodI2, offsetI2,
                                                        nod2, offset2,
                                                        root, "RC"));
            } else {
              conco.appendChild(doc.createElement("RC"));
            }
            conc.appendChild(conco);
            nconc++;
          } else {
            ii++;
          }
        }
        // The next region search resumes at the end of the last hit, not at the region end. E.g.
        // region [3, 8) with its last hit at [4, 6) restarts at token 6, so tokens 6 and 7 can
        // open a new region; with no hit, the search moves on one token.
        if (last == -1) {
          i++;
        } else {
          i = last;
        }
      } else {
        i++;
      }
    }
    return nconc;
  }
  
  /**
   * Builds an element named etiquette that holds a copy of the document between (fst, first) and
   * (lst, last), with the ancestors below ref rebuilt around it. ok tracks whether an ancestor is
   * only partly covered: such ancestors become split elements, while wholly covered ones are
   * shallow clones that keep their tag.
   */
  private static Node getFragment(Document doc,
				  Text fst, int first, Text lst, int last,
				  Node ref, String etiquette) {
    Element e = doc.createElement(etiquette);
    String datafst = fst.getData();
    String datalst = lst.getData();
    boolean ok;
    // The range counts as partial unless it starts at character 0 of fst and ends at the very end
    // of lst.
    ok = (!(first == 0 && last == datalst.length()));
    // Same text node: the piece is a substring, or an empty fragment when first equals last.
    if (fst == lst) {
      Node fg = null;
      if (first == last) fg = doc.createDocumentFragment();
      else fg = doc.createTextNode(datafst.substring(first, last));
      Node p = fst.getParentNode();

      while (p != ref && !etiquette.equals("I")) {
		ok = (ok || (fg.getPreviousSibling()!=null) ||
	      (fg.getNextSibling()!=null));
        Node n = null;
        // An empty piece is carried up as an empty fragment, so no empty ancestor copies are
        // produced.
        if (fg.getNodeType() != Node.DOCUMENT_FRAGMENT_NODE || fg.hasChildNodes()) {
          if (ok) n = SpecialConc.createSplitNode(p);
          else n = p.cloneNode(false);
        } else {
          n = doc.createDocumentFragment();
        }
        n.appendChild(fg);
        fg = n;
        p = p.getParentNode();
      }
      e.appendChild(fg);
      return e;
    }
    
    // Different nodes: build the ancestor chains that run from just below ref down to fst and to
    // lst.
    DocumentFragment df = doc.createDocumentFragment();
	Node p1 = fst.getParentNode();
	LinkedList lfst = new LinkedList();
	lfst.add(fst);
	while (p1 != ref) {
		lfst.addFirst(p1);
		p1 = p1.getParentNode();
	}
	Node p2 = lst.getParentNode();
	LinkedList llst = new LinkedList();
	llst.add(lst);
	while (p2 != ref) {
		llst.addFirst(p2);
		p2 = p2.getParentNode();
	}

	// Dropping the shared ancestors leaves fst1 and lst1 as the distinct children of the deepest
	// common ancestor that lead to fst and lst; this needs fst and lst to be distinct nodes under
	// ref.
	while (lfst.getFirst() == llst.getFirst()) {
		lfst.removeFirst();
		llst.removeFirst();
	}

	Node fst1 = (Node)(lfst.getFirst());
	Node lst1 = (Node)(llst.getFirst());

	boolean[] tmpl = new boolean[1];
	tmpl[0] = false;
	// If fst1 is fst itself, the tail of its text is enough. Otherwise generateRight copies what
	// follows (fst, first) inside fst1 and reports in tmpl whether fst1 is only partly covered.
	if (lfst.size() != 1) {
		df.appendChild(SpecialConc.generateRight(fst1, fst1, ref, doc,
													fst, first, tmpl));
	} else {
		df.appendChild(doc.createTextNode(datafst.substring(first, datafst.length())));
	}
	ok = (ok || (tmpl[0] == true));
	
	// Siblings strictly between fst1 and lst1 lie wholly inside the range and are copied deeply.
	Node n1 = fst1.getNextSibling();
	while (n1 != (Node)(llst.getFirst())) {
		df.appendChild(n1.cloneNode(true));
		n1 = n1.getNextSibling();
	}
	// Mirror of the fst side: either the head of lst's text, or generateLeft's copy of what
	// precedes (lst, last) inside lst1.
	if (llst.size() != 1) {
		df.appendChild(SpecialConc.generateLeft(lst1, lst1, ref, doc,
		                                        lst, last, tmpl));
	} else {
		df.appendChild(doc.createTextNode(datalst.substring(0, last)));
	}
	ok = (ok || (tmpl[0] == true));
	// n0 is the deepest common ancestor; when it is ref, the pieces go straight into e.
	Node n0 = fst1.getParentNode();
	if (n0 != ref) {
		Node fg = null;
		if (!ok) {
          // Even when both ends are whole, n0 is split if the range misses a child before fst1 or
          // after lst1.
          if ((fst1.getPreviousSibling() == null) &&
              (lst1.getNextSibling() == null)) {
            ok = false;
          } else {
            ok = true;
          }
		}
		if (ok) {
          fg = SpecialConc.createSplitNode(n0);
		} else {
          fg = n0.cloneNode(false);
		}
		fg.appendChild(df);
		n0 = n0.getParentNode();
		// Each higher ancestor up to ref wraps the result as a split element or a shallow copy, or
		// as an empty fragment when fg has no children.
		while (n0 != ref) {
          ok = (ok || (fg.getPreviousSibling()!=null) ||
                (fg.getNextSibling()!=null));
          Node n = null;
          if ((fg.getPreviousSibling()==null) &&
              (fg.getNextSibling()==null)) {
            if (fg.hasChildNodes()) n = SpecialConc.createSplitNode(n0);
            else n = doc.createDocumentFragment();
          } else {
            if (fg.hasChildNodes()) n = n0.cloneNode(false);
            else n = doc.createDocumentFragment();
          }
          n.appendChild(fg);
          fg = n;
          n0 = n0.getParentNode();
		}
		e.appendChild(fg);
	} else {
      e.appendChild(df);
	}
	return e;
  }
  
  /**
   * Stands in for an element that a range covers only in part. It creates a split element with all
   * of n's attributes, plus n's tag name in tagName, or in tagName_split when the copied
   * attributes already give a non-empty tagName, as when n is itself a split element.
   */
  public static Node createSplitNode(Node n) {
    Element e = n.getOwnerDocument().createElement("split");
    NamedNodeMap nnm = n.getAttributes();
    for (int i=0 ; i<nnm.getLength() ; i++) {
      Attr attr = (Attr)(nnm.item(i));
      e.setAttribute(attr.getNodeName(), attr.getNodeValue());
    }
    if (!e.getAttribute("tagName").equals("")) {
      e.setAttribute("tagName_split", n.getNodeName());
    } else {
      e.setAttribute("tagName", n.getNodeName());
    }
    return e;
  }
  
  /**
   * Copies everything inside m that precedes position offset in nod, rebuilding each ancestor
   * between nod and m. circl starts false only when offset is the end of nod and nod is its
   * parent's last child, and turns true once an ancestor has a next sibling. While it is true,
   * ancestors become split elements rather than shallow clones; its final value is reported in
   * outcircl[0].
   */
  private static Node generateLeft(Node m, Node assembl, Node ref,
                                   Document doc, Text nod, int offset,
                                   boolean[] outcircl) {
    DocumentFragment df = doc.createDocumentFragment();
    boolean circl = !((nod.getData().length() == offset) &&
                      (nod.getNextSibling() == null));
    Node cs = nod.getPreviousSibling();
    // At offset 0 the text node contributes nothing, so copying starts with its previous sibling.
    if (offset != 0) {
      df.appendChild(doc.createTextNode(nod.getData().substring(0, offset)));
    } else {
      if (cs != null) {
        df.appendChild(cs.cloneNode(true));
        cs = cs.getPreviousSibling();
      }
    }
    while (cs != null) {
      df.insertBefore(cs.cloneNode(true), df.getFirstChild());
      cs = cs.getPreviousSibling();
    }
    Node ms = nod.getParentNode();
    Node prec = null;
    // Climbing one level: the copy built so far is wrapped in ms, then deep copies of ms's earlier
    // siblings are prepended.
    while (ms != m) {
      if (df.hasChildNodes()) {
        if (circl) {
          prec = SpecialConc.createSplitNode(ms);
          prec.appendChild(df);
          df = doc.createDocumentFragment();
        } else {
          prec = ms.cloneNode(false);
          prec.appendChild(df);
        }
      }
      df = doc.createDocumentFragment();
    	Node as = ms.getPreviousSibling();
      if (prec != null) {
        df.appendChild(prec);
      } else {
        if (as != null) {
          df.appendChild(as.cloneNode(true));
          as = as.getPreviousSibling();
        }
      }
      while (as != null) {
        df.insertBefore(as.cloneNode(true), df.getFirstChild());
        as = as.getPreviousSibling();
      }
      prec = null;
      // circl is updated after ms has been wrapped, so it decides how the next ancestor up is
      // wrapped.
      circl = (circl ? circl : (ms.getNextSibling()==null ? false : true));
      ms = ms.getParentNode();
    }
    outcircl[0] = circl;
    // When m is ref, the content goes into assembl unwrapped and assembl itself is returned.
    if (m == ref) {
      assembl.appendChild(df);
      return assembl;
    }
    // An empty partial copy is returned as a bare fragment rather than as an empty split element.
    if (circl) {
      if (df.hasChildNodes()) {
        Node snod = SpecialConc.createSplitNode(m);
        snod.appendChild(df);
        return snod;
      } else {
        return df;
      }
    } else {
      Node as = m.cloneNode(false);
      as.appendChild(df);
    	return as;
    }
  }
  
  /**
   * Mirror of generateLeft that copies everything inside m after the position. circhaut starts
   * false only when offset is 0 and nod is its parent's first child, and turns true once an
   * ancestor has a previous sibling. Later siblings are appended in document order.
   */
  private static Node generateRight(Node m, Node assembl, Node ref,
                                    Document doc, Text nod, int offset,
                                    boolean[] outcirchaut) {
    DocumentFragment df = doc.createDocumentFragment();
    boolean circhaut = !((0 == offset) && (nod.getPreviousSibling() == null));
    Node cs = nod.getNextSibling();
    // At the end of nod the text contributes nothing, so copying starts with its next sibling.
    if (offset != nod.getData().length()) {
      df.appendChild(doc.createTextNode(nod.getData().substring(offset, nod.getData().length())));
    } else {
      if (cs != null) {
        df.appendChild(cs.cloneNode(true));
        cs = cs.getNextSibling();
      }
    }
    while (cs != null) {
      df.appendChild(cs.cloneNode(true));
      cs = cs.getNextSibling();
    }
    
    Node ms = nod.getParentNode();
    Node prec = null;
    while (ms != m) {
      if (df.hasChildNodes()) {
        if (circhaut) {
          prec = SpecialConc.createSplitNode(ms);
          prec.appendChild(df);
          df = doc.createDocumentFragment();
        } else {
          prec = ms.cloneNode(false);
          prec.appendChild(df);
        }
      }
      df = doc.createDocumentFragment();
    	Node as = ms.getNextSibling();
      if (prec != null) {
        df.appendChild(prec);
      } else {
        if (as != null) {
          df.appendChild(as.cloneNode(true));
          as = as.getNextSibling();
        }
      }
      while (as != null) {
        df.appendChild(as.cloneNode(true));
        as = as.getNextSibling();
      }
      prec = null;
      // circhaut is updated after ms has been wrapped, so it decides how the next ancestor up is
      // wrapped.
      circhaut = (circhaut ? circhaut : (ms.getPreviousSibling()==null ? false : true));
      ms = ms.getParentNode();
    }
    outcirchaut[0] = circhaut;
    // When m is ref, the content goes into assembl unwrapped and assembl itself is returned.
    if (m == ref) {
      assembl.appendChild(df);
      return assembl;
    }
    if (circhaut) {
      if (df.hasChildNodes()) {
        Node snod = SpecialConc.createSplitNode(m);
        snod.appendChild(df);
        return snod;
      } else {
        return df;
      }
    } else {
      Node as = m.cloneNode(false);
      as.appendChild(df);
    	return as;
    }
  }

  private static Node generateLeft1(Node m, Node assembl, Node ref,
								Document doc, Text nod, int offset) {
    boolean circl = !(nod.getData().length() == offset);
    LinkedList l = new LinkedList();
    l.add(nod);
    Node ms = nod.getParentNode();
    while (ms != m) {
      l.addFirst(ms);
      ms = ms.getParentNode();
    }
    Node result = null;
    if (m == ref) {
      result = assembl;
    } else {
		if (circl || ((Node)(l.getFirst())).getNextSibling() != null) {
			result = SpecialConc.createSplitNode(m);
		} else {
			result = m.cloneNode(false);
		}
    }
    ms = result;
    while (l.size() != 1) {
      Node nsuiv = (Node)(l.removeFirst());
      if (circl || ((Node)(l.getFirst())).getNextSibling() != null) {
        Node na = SpecialConc.createSplitNode(nsuiv);
        ms.appendChild(na);
      } else {
        ms.appendChild(nsuiv.cloneNode(false));
      }
      Node as = nsuiv.getPreviousSibling();
      while (as != null) {
        ms.insertBefore(as.cloneNode(true), ms.getFirstChild());
        as = as.getPreviousSibling();
      }
      ms = ms.getLastChild();
    }
    Node as = nod.getPreviousSibling();
    if (circl) {
      if (offset != 0) {
        ms.appendChild(doc.createTextNode(nod.getData().substring(0, offset)));
      } else {
        if (as != null) {
          ms.appendChild(as.cloneNode(true)); // copie profonde!
          as = as.getPreviousSibling();
        }
      }
    } else {
      ms.appendChild(nod.cloneNode(false)); // copie pas profonde
    }
    while (as != null) {
        ms.insertBefore(as.cloneNode(true), ms.getFirstChild());
        as = as.getPreviousSibling();
    }
    while (ms != null &&
           ms.getNodeName().equals("split") &&
           (((Element)(ms)).getAttribute("tagName_split").length()!=0 ||
            ((Element)(ms)).getAttribute("tagName").length()!=0)
          ) {
      if (!ms.hasChildNodes()) {
        Node pa = ms.getParentNode();
        if (pa == null) return doc.createDocumentFragment();
        pa.removeChild(ms);
        ms = pa;
      } else {
        ms = ms.getParentNode();
      }
    }
    return result;
  }

  private static Node generateRight1(Node m, Node assembl, Node ref,
                                     Document doc, Text nod, int offset) {
    boolean circhaut = !(0 == offset);
    LinkedList l = new LinkedList();
    l.add(nod);
    Node ms = nod.getParentNode();
    while (ms != m) {
      l.addFirst(ms);
      ms = ms.getParentNode();
    }
    Node result = null;
    if (m == ref) {
      result = assembl;
    } else {
		if (circhaut || ((Node)(l.getFirst())).getPreviousSibling() != null) {
			result = SpecialConc.createSplitNode(m);
		} else {
			result = m.cloneNode(false);
		}
    }
    ms = result;
    while (l.size() != 1) {
      Node nsuiv = (Node)(l.removeFirst());
      if (circhaut || ((Node)(l.getFirst())).getPreviousSibling() != null) {
        Node na = SpecialConc.createSplitNode(nsuiv);
        ms.appendChild(na);
      } else {
        ms.appendChild(nsuiv.cloneNode(false));
      }
      Node as = nsuiv.getNextSibling();
      while (as != null) {
        ms.appendChild(as.cloneNode(true));
        as = as.getNextSibling();
      }
      ms = ms.getFirstChild();
    }
    Node as = nod.getNextSibling();
    if (circhaut) {
      if (offset != nod.getData().length()) {
        ms.appendChild(doc.createTextNode(nod.getData().substring(offset, nod.getData().length())));
      } else {
        if (as != null) {
          ms.appendChild(as.cloneNode(true)); // copie profonde!
          as = as.getNextSibling();
        }
      }
    } else {
      ms.appendChild(nod.cloneNode(false)); // copie pas profonde
    }
    while (as != null) {
        ms.appendChild(as.cloneNode(true));
        as = as.getNextSibling();
    }
    while (ms != null &&
           ms.getNodeName().equals("split") &&
           (((Element)(ms)).getAttribute("tagName_split").length()!=0 ||
            ((Element)(ms)).getAttribute("tagName").length()!=0)
          ) {
      if (!ms.hasChildNodes()) {
        Node pa = ms.getParentNode();
        if (pa == null) return doc.createDocumentFragment();
        pa.removeChild(ms);
        ms = pa;
      } else {
        ms = ms.getParentNode();
      }
    }
    return result;
  }

  /**
   * Depth-first walk over m's children. It appends each token of every text or CDATA node to word
   * in document order, and stores in couples, under the token's index irc, the text node and the
   * token's start offset in it. An element for which the filter returns true is skipped along with
   * its whole subtree.
   */
  private static void prepareWord(Node m, Tokenizer toke,
                                  boolean normalized, LinkedList word,
                                  Hashtable couples, String dtd,
                                  ClarkFilter fi) {
    ListIterator il = DOMUtils.pickChildren(m).listIterator();
    while (il.hasNext()) {
      Node n = (Node)(il.next());
      switch (n.getNodeType()) {
      case Node.ELEMENT_NODE:
        if (!(fi != null && fi.filterElement(n))) {
          prepareWord(n, toke, normalized, word, couples, dtd, fi);
        }
        break;
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        Tokenizer t = toke;
        // When no tokenizer is given, the DTD tokenizer for the text's parent element m is used.
        if (t == null) {
          t = ClarkEditor.MEMORY.getDTDTokenizerForElement(dtd,
                                                           m.getNodeName());
        }
        Text ntext = (Text)n;
        LinkedList l = null;
        if (normalized) {
          l = t.tokenizeNorm(ntext.getData());
        } else {
          l = t.tokenize(ntext.getData());
        }
        // offset is the summed length of this node's earlier token values; e.g. tokens "le" and
        // "chat" start at 0 and 2. Callers add a token's length to its offset to find where it
        // ends.
        int offset = 0;
        Toke toki = null;
        while (l.size() != 0) {
          toki = (Toke)(l.removeFirst());
          couples.put(new Integer(SpecialConc.irc), new Couple(ntext, offset));
          word.add(toki);
          offset += toki.getValue().length();
          SpecialConc.irc++;
        }
        break;
      }
    }
  }

}
