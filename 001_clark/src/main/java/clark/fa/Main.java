package clark.fa;

public class Main {

  /**
   * Konstruktor prazne klase
   */
  Main() {
  }

  /**
   * Glavni metod
   *
   * @param argv argumenti komandne linije
   * @throws Exception ako dodje do greske
   */
  public static void main(String argv[]) throws Exception{
    // The morphology file path is fixed, so runs need that file at exactly this location.
    CharFDA fda=CharFDA.readMorphology("c:\\z\\java\\XMLProject\\generate.txt");
    System.out.println(fda.markString("глава"));

  }
}
