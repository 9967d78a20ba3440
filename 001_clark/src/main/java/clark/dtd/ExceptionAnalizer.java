/*
 * Checked error from the content-model analyzer, carrying the error kind, the 1-based position and
 * the text before it.
 */
package clark.dtd;

public class ExceptionAnalizer extends Exception {
     ExceptionAnalizer(String str) 
     {
         super(str);
     }
     public static final short ERROR_LEXICAL=1;
     public static final short ERROR_SINTACTIC=2;
     public short errorType;
     public String analysedString;
     public int errorPosition;
}
