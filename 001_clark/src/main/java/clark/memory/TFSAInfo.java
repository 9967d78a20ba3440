package clark.memory;

import clark.fa.CharFDA;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Ova klasa je DTO (Data Transfer Object) objekat cija je uloga da smesti
 * informacije i/ili predmete i prenese ih do nekog agenta koji ce da iskoristi
 * zadate informacije i objekte
 */
class TFSAInfo implements Serializable {
  /** Glavni automat. */
  public CharFDA fa;

  /** Pomocni automat za prepoznavanje tokena levo od tokena koji treba
   * prepoznati.
   */
  public CharFDA faleft;

  /** Pomocni automat za prepoznavanje tokena desno od tokena koji treba
   * prepoznati.
   */
  public CharFDA faright;

  /**
   * Konstantu <CODE>TFSA.BY_RETURN</CODE> ili <CODE>TFSA.ANYWHERE</CODE> ili
   * <CODE>TFSA.FOR_LOOK</CODE> ili <CODE>TFSA.IN_HOLD</CODE>, u
   * zavisnosti da li se rezultati mogu javiti kada se nadje zavrseno stanje,
   * ili se rezultati mogu javiti samo ako prethodno nije bilo uspesno
   * uparivanje manjeg prefiksa ili se rezultat javlja tek kada se nadje
   * sledeci manji prefiks.
   */
  public int match;

  /** Konstantu <CODE>TFSA.NORMAL_MATCH</CODE> ili
   * <CODE>TFSA.ECHO_MATCH</CODE> ili <CODE>TFSA.LEX_MATCH</CODE>, u zavisnosti
   * da li se prilikom uparivanja daje dobijeni leksem ili string koji
   * pati uspenom preceira u priblizno onako kako je dobijen.
   */
  public int matchMode;

  /** Logicki indikator (true) ukoliko u glavnom automatu postoji akcija koja
   * zahteva prepoznavanje manjeg prefiksa sa leve strane.
   */
  public boolean matchl;

  /** Logicki indikator (true) ukoliko u glavnom automatu postoji akcija koja
   * zahteva prepoznavanje manjeg prefiksa sa desne strane.
   */
  public boolean matchr;

  /**
   * Indikator (true) koji govori da li za ovaj tokenizer treba vrsiti
   * normalizaciju naziva pre tokenizacije
   **/
  public boolean normalize;

  /**
   * Lista sa podacima o komentarima za ovaj tokenizer.
   **/
  public LinkedList comments;

  /**
   * Naziv tokenizera.
   */
  public String tokenizer;

  /**
   * Filter koji treba primeniti pre tokenizacije.
   */
  public String filter;

  /**
   * XPath izraz koji predstavlja podstablo DOM objekta na koji treba
   * primeniti tokenizer.
   */
  public String xpath;

  /**
   * Elementi koji opisuju smenu stabla.
   */
  public LinkedList efelements;

  /**
   * XPath izrazi koji identifikuju elemente koji opisuju smenu stabla.
   */
  public LinkedList efxpaths;

  /**
   * Stabla koja se umecu u dokument kao rezutat tokenizacije.
   */
  public LinkedList eftrees;

  /**
   * Regularni izrazi za delimitere sa leve strane glavnog automata. Prvi
   * objekat je <CODE>String</CODE> tipa, a drugi <CODE>Integer</CODE> tipa.
   * Za prvi objekat se ne koristi EscToString konverzija, vec sye pamti string
   * upisan u dijalogu u neisrpavljenom obliku.
   */
  public LinkedList leftRegExprs;

  /**
   * Regularni izrazi glavnog automata koji se uparuju pomocnim automatima za
   * leve i desne manje prefikse. Prvi objekat je <CODE>String</CODE> tipa, a
   * drugi <CODE>Integer</CODE> tipa. Za prvi objekat se ne koristi
   * EscToString konverzija, vec sye pamti string upisan u dijalogu u
   * neisrpavljenom obliku.
   */
  public LinkedList regExprs;

  /**
   * Regularni izrazi za delimitere sa desne strane glavnog automata. Prvi
   * objekat je <CODE>String</CODE> tipa, a drugi <CODE>Integer</CODE> tipa.
   * Za prvi objekat se ne koristi EscToString konverzija, vec sye pamti string
   * upisan u dijalogu u neisrpavljenom obliku.
   */
  public LinkedList rightRegExprs;

  /**
   * Lista u koju su na isti indeks kao i regularni izrazi iz <CODE>regExprs</CODE>
   * upisane odgovarajuce konstante.
   */
  public LinkedList returns;

  /**
   * Konstruktor DTO objekta.
   *
   * @param tfsa      glavni automat
   * @param tfsal     pomocni automat za prepoznavanje prefiksa sa leve strane
   * @param tfsar     pomocni automat za prepoznavanje prefiksa sa desne strane
   * @param match     konstanta <CODE>TFSA.BY_RETURN</CODE> ili
   *                  <CODE>TFSA.ANYWHERE</CODE> ili <CODE>TFSA.FOR_LOOK</CODE>
   *                  ili <CODE>TFSA.IN_HOLD</CODE>, u
   *                  zavisnosti da li se rezultati mogu javiti kada se nadje
   *                  zavrseno stanje, ili se rezultati mogu javiti samo ako
   *                  prethodno nije bilo uspesno uparivanje manjeg prefiksa ili
   *                  se rezultat javlja tek kada se nadje sledeci manji prefiks
   * @param matchMode konstantu <CODE>TFSA.NORMAL_MATCH</CODE> ili
   *                  <CODE>TFSA.ECHO_MATCH</CODE> ili <CODE>TFSA.LEX_MATCH</CODE>, u zavisnosti
   *                  da li se prilikom uparivanja daje dobijeni leksem ili string koji
   *                  pati uspenom prceira u priblizno onako kako je dobijen
   * @param matchl    indikator koji kaze da u glavnom automatu postoji akcija koja
   *                  zahteva prepoznavanje manjeg prefiksa sa leve strane
   * @param matchr    indikator koji kaze da u glavnom automatu postoji akcija koja
   *                  zahteva prepoznavanje manjeg prefiksa sa desne strane
   * @param leftExp   tabela sa regularnim izrazima za delimitere levo od glavnog automata
   *                  prvi objekat je String, drugi je Integer
   * @param regExp    tabela sa regularnim izrazima glavnog automata
   *                  prvi objekat je String, drugi je Integer
   * @param rightExpr tabela sa regularnim izrazima za delimitere desno od glavnog automata
   *                  prvi objekat je String, drugi je Integer
   * @param retarr    povratne vrednosti
   * @param commentsIndicator
   *          lista sa podacima o komentarima
   * @param tokenizer naziv tokenizera
   * @param filter    filter koji se primenjuje pre tokenizacije
   * @param normalizeIndicator
   *          indikator koji govori da li se prilikom tokenizacije vrsi
   *          nomalizacija naziva
   * @param xpathExp  XPath izraz podstabla na koje se primenjuje tokenizer
   * @param efel      elementi koji opisuju smenu stabla
   * @param efxp      XPath izrazi elemenata koji opisuju smenu stabla
   * @param eftr      stabla koja se umecu u dokument
   */
  TFSAInfo(CharFDA tfsa, CharFDA tfsal, CharFDA tfsar, int match, int matchMode,
           boolean matchl, boolean matchr, LinkedList leftExp,
           LinkedList regExp, LinkedList rightExpr, LinkedList retarr,
           LinkedList commentsIndicator, String tokenizer, String filter,
           boolean normalizeIndicator, String xpathExp, LinkedList efel,
           LinkedList efxp, LinkedList eftr) {
    // Every argument is stored by reference without checks, and serializing this object serializes
    // all of them. Many neighbouring parameters share a type, so swapping two of them compiles
    // without any warning.
    this.fa = tfsa;
    this.faleft = tfsal;
    this.faright = tfsar;
    // match and matchMode are both ints taking different constant sets. Passing one in place of
    // the other is not detected.
    this.match = match;
    this.matchMode = matchMode;
    // matchl and matchr tell whether the main automaton needs the left or right helper automaton.
    // The helpers are not checked against them.
    this.matchl = matchl;
    this.matchr = matchr;
    // Four lists of the same type come in a row. Only regExprs has its constants in returns, at
    // the same index, so their lengths and order must match.
    this.leftRegExprs = leftExp;
    this.regExprs = regExp;
    this.rightRegExprs = rightExpr;
    this.returns = retarr;
    this.comments = commentsIndicator;
    // tokenizer and filter are adjacent String parameters, so their order must be kept at every
    // call.
    this.tokenizer = tokenizer;
    this.filter = filter;
    // normalizeIndicator comes after filter in the parameter list, unlike the field order.
    this.normalize = normalizeIndicator;
    this.xpath = xpathExp;
    // The three tree-substitution lists are passed in a row as elements, XPath expressions and
    // trees, all of the same type.
    this.efelements = efel;
    this.efxpaths = efxp;
    this.eftrees = eftr;
  }
}
