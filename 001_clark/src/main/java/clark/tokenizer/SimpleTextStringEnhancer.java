package clark.tokenizer;

import clark.fa.StringEnhancer;

/**
 * Enhancer for searching plain text by tokens: a quoted string matches a token
 * value and a name starting with '$' matches a token category.
 */
public class SimpleTextStringEnhancer implements StringEnhancer {

  public SimpleTextStringEnhancer() {
  }

  public String enhanceString(String chars) throws Exception {
    if (chars.length() == 0) {
      return chars;
    }
    // quoted token value
    if (chars.charAt(0) == '"' || chars.charAt(0) == '\'') {
      return '\u0003' + chars.substring(1, chars.length() - 1) + '\u0003';
    }
    // token category
    if (chars.length() != 1 && chars.charAt(0) == '$') {
      return '\u0002' + chars.substring(1) + '\u0002';
    }
    if (chars.charAt(0) < 8) {
      return chars;
    }
    throw new Exception("If " + chars + " is Token Category, put '$' in front of it!");
  }
}
