package clark.memory;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Ova klasa je DTO (Data Transfer Object) objekat cija je uloga da smesti
 * informacije i/ili predmete i prenese ih do nekog agenta koji ce da iskoristi
 * zadate informacije i objekte
 */
class TFSAGroupInfo implements Serializable {
  /**
   * Gramatike koje cine ovu grupu.
   */
  public LinkedList grammars;

  /**
   * Konstruktor DTO objekta.
   *
   * @param grammars tabela u kojoj se pamte gramatike koje cine ovu grupu
   */
  TFSAGroupInfo(LinkedList grammars) {
    // Kept by reference, not copied. Serialization includes the list and every grammar in it, so
    // they must be serializable.
    this.grammars = grammars;
  }
}
