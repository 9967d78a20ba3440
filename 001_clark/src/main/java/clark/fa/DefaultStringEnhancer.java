package clark.fa;

/**
 * Objekat ove klase se koristi prilikom konverzije ESC stringova u strigove
 * koji se koriste u kodu. Ova metoda samo daje isti string.
 */
class DefaultStringEnhancer implements StringEnhancer {
  /**
   * Identity conversion: returns the argument unchanged, so null gives null.
   */
  public String enhanceString(String string) {
    return string;
  }
}
