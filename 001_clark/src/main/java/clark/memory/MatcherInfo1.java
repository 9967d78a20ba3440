package clark.memory;

import clark.fa.CharFDA;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Ova klasa je DTO (Data Transfer Object) objekat cija je uloga da smesti
 * informacije i/ili predmete i prenese ih do nekog agenta koji ce da iskoristi
 * zadate informacije i objekte
 */
class MatcherInfo1 implements Serializable {
  /**
   * Automat koji odlucuje koji token treba da se iskoristi za prepoznavanje
   * manjeg entita.
   */
  public CharFDA fa;

  /**
   * Regularni izrazi koji se uparuju manjem automatu. Prvi objekat je
   * <CODE>String</CODE> tipa, a drugi <CODE>Integer</CODE> tipa. Za prvi
   * objekat se ne koristi EscToString konverzija, vec sye pamti string upisan
   * u dijalogu u neisrpavljenom obliku.
   */
  public LinkedList regExprs;

  /**
   * Lista u koju su na isti indeks kao i regularni izrazi iz <CODE>regExprs</CODE>
   * upisane odgovarajuce konstante.
   */
  public LinkedList returns;

  /**
   * Konstruktor DTO objekta.
   *
   * @param tfsa  automat koji odlucuje koji token treba da se iskoristi za
   *              prepoznavanje manjeg entita
   * @param grmrs regularni izrazi koji se uparuju automatu
   * @param rets  konstante koje odgovaraju regularnim izrazima
   */
  MatcherInfo1(CharFDA tfsa, LinkedList grmrs, LinkedList rets) {
    // The caller's lists are kept by reference. Entry i of returns is the constant for entry i of
    // regExprs, so the two lists have to be changed together. The automaton must also be
    // serializable.
    this.fa = tfsa;
    this.regExprs = grmrs;
    this.returns = rets;
  }
}
