package clark.memory;

import clark.tokenizer.ClarkFilter;

import java.io.Serializable;

/**
 * Ova klasa je DTO (Data Transfer Object) objekat cija je uloga da smesti
 * informacije i/ili predmete i prenese ih do nekog agenta koji ce da iskoristi
 * zadate informacije i objekte
 */
class FilterInfo implements Serializable {
  /**
   * Napravljeni filter (<CODE>ClarkFilter</CODE> objekat).
   */
  ClarkFilter filter;

  /**
   * Konstruktor DTO objekta.
   *
   * @param filter napravljeni filter
   */
  FilterInfo(ClarkFilter filter) {
    // Stored as given. Serializing this object also serializes the filter, so the filter must be
    // serializable too.
    this.filter = filter;
  }
}
