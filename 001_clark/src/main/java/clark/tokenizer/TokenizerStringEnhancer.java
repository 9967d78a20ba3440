package clark.tokenizer;

import clark.fa.StringEnhancer;

/**
 * Enhancer for the expressions of a complex tokenizer: a quoted literal gives
 * its content, and a bare name is a reference to a category of the parent
 * tokenizer, marked with a leading '\u0002'.
 */
public class TokenizerStringEnhancer implements StringEnhancer {

  public TokenizerStringEnhancer() {
  }

  public String enhanceString(String chars) throws Exception {
    if (chars.length() == 0) {
      return chars;
    }
    if (chars.charAt(0) == '"' || chars.charAt(0) == '\'') {
      char q = chars.charAt(0);
      // the closing quote must be there and not be escaped with '^'
      if (chars.length() < 2 || chars.charAt(chars.length() - 1) != q
          || escaped(chars, chars.length() - 1)) {
        throw new Exception("Expression " + chars + " not finished!\nExpected Quotation\n");
      }
      return chars.substring(1, chars.length() - 1);
    }
    char ch = TokeManager.testCatName(chars);
    if (ch != '1') {
      throw new Exception("Symbol \"" + ch + "\" not allowed in Category name " + chars + "!\n");
    }
    return '\u0002' + chars;
  }

  /**
   * True when the char at index is escaped by an odd number of '^' before it.
   */
  private static boolean escaped(String s, int index) {
    int n = 0;
    for (int i = index - 1; i > 0 && s.charAt(i) == '^'; i--) {
      n++;
    }
    return n % 2 == 1;
  }
}
