package clark.memory;

import clark.tokenizer.Tokenizer;

import java.io.Serializable;

/**
 * Ova klasa je DTO (Data Transfer Object) objekat cija je uloga da smesti
 * informacije i/ili predmete i prenese ih do nekog agenta koji ce da iskoristi
 * zadate informacije i objekte
 */
class TokenizerInfo implements Serializable {
  /**
   * Napravljeni tokenizer (<CODE>Tokenizer</CODE> objekat).
   */
  Tokenizer tokenizer;

  /**
   * Konstruktor DTO objekta.
   *
   * @param tokenizer napravljeni tokenizer
   */
  TokenizerInfo(Tokenizer tokenizer) {
    // Stored as given. Serializing this object also serializes the tokenizer, so it must be
    // serializable.
    this.tokenizer = tokenizer;
  }
}
