/*
 * Validates a DTD element content model such as (a,b)* in two passes. The lexer consumes the given
 * StringBuffer from the front and writes one class digit per token into buf: 1 for '(', 2 for ')',
 * 3 for a name or #PCDATA, 4 for '?', '*' or '+', and 5 for ',' or '|'. It ends the string with
 * the sentinel 6, and tokenLengths records each token's source length. A recursive-descent parser
 * then walks the digits. On failure it maps the number of digits consumed back through
 * tokenLengths to a character position. startLexAnalizer must run before startSyntacticAnalizer,
 * as startValidator does.
 */
package clark.dtd;

import java.util.Vector;

/*
* Clasa ce verifica corectitudinea expresiilor regulare asociate tipurilor
* de elemente dintr-un dtd: o analiza lexicala urmata de o analiza sintactica
* prin coborare recursiva.
*/
public class RegularExpresionAnalize {
    public static final short EMTY_or_ANY = 1;
    public static final short NEED_ANALIZ = 2;
    public static final short ERROR = 3;
    private String original;
    /**
     * The caller's own buffer is emptied by the lexer.
     */
    private StringBuffer bufX = null;
    /**
     * The parser deletes each digit it consumes except ')' digits, which stay at the front until
     * their '(' is closed.
     */
    private StringBuffer buf = null;
    /**
     * This is the index of the next unread digit. Since consumed digits are deleted, everything
     * before it is a pending ')' digit.
     */
    int currentPosition;
    int bufXSize;
    int bufSize;
    /**
     * Holds the letter count for names, 1 for symbols and 7 for #PCDATA, in buf order. It is used
     * only for error positions.
     */
    Vector tokenLengths = null;
    String lexErrorString = null;
    int lexErrorPosition = -1;
    String syntacticErrorString = null;
    int ErrorPosition = 0;
    /**
     * Counts the ')' digits that were stepped over but not yet matched by an enclosing '('.
     */
    int countBracket;
    public RegularExpresionAnalize(StringBuffer bufX) {
        original = new String(bufX);
        this.bufX = bufX;
        bufXSize = this.bufX.length();
        buf = new StringBuffer();
        bufSize = 0;
        tokenLengths = new Vector();
    }

    public boolean startValidator() throws ExceptionAnalizer {
        if (startLexAnalizer()) {
            if (startSyntacticAnalizer())
                return true;
            else
                return false;
        } else
            return false;
    }

    public boolean startLexAnalizer() throws ExceptionAnalizer {
        boolean LexResult = false;
        int ExceptionPosition=0;
        try {
            LexResult = lexAnalizer();
            // The sentinel is appended only after a successful lex, and every parser method stops
            // on it.
            buf.append("6");
            return LexResult;

        } catch (Exception e) {
            ExceptionPosition=0;
            ExceptionAnalizer ea = (ExceptionAnalizer) e;
            ea.errorPosition=lexErrorPosition;
            // For example, with "(a;b)" the lexer fails at position 3, so analysedString is "(a",
            // the text before the bad character.
            ea.analysedString= original.substring(0,ea.errorPosition-1);
            ea.errorType = ExceptionAnalizer.ERROR_LEXICAL;
            throw ea;
        }
    }

    public boolean startSyntacticAnalizer() throws ExceptionAnalizer {

        boolean GrammResult = false;
        int ExceptionPosition=0;
        countBracket=0;
        currentPosition = 0;
        // The digit count before parsing lets getErrorPosition work out how many digits were
        // consumed.
        bufSize=buf.length();
        try {
            GrammResult = sRE();
        } catch (Exception e) {
            ExceptionAnalizer ea = (ExceptionAnalizer) e;

            ea.errorPosition=getErrorPosition();
            ea.analysedString= original.substring(0,ea.errorPosition-1);
            ea.errorType = ExceptionAnalizer.ERROR_SINTACTIC;
            throw ea;
        }

        // Leftover digits mean an unmatched ')'; for example "a)" leaves "26". This exception is
        // thrown outside the try, so its errorType, errorPosition and analysedString keep their
        // defaults.
        if (buf.length()==1 || buf.charAt(0)=='6')
        return GrammResult;
        else throw new ExceptionAnalizer("Parsing not finish ! ");
    }

    private boolean lexAnalizer() throws ExceptionAnalizer {
        boolean isToken;
        boolean isSymbol;
        boolean isPCData;
        int tokenLength=0;
        boolean LexResult=true;
        int ExceptionPosition=0;

        // In one pass the lexer may take a name, then one symbol, then #PCDATA. It fails only if
        // the pass matches none of them, so any other character, including whitespace, is an
        // error.
        while (bufX.length() != 0) {

            tokenLength = isToken(bufX);
            if (tokenLength != 0) {
                isToken = true;
                buf.append("3");
                tokenLengths.add(new Integer(tokenLength));
            } else
                isToken = false;

            // A name that ends the input finishes the loop before the symbol check could index an
            // empty buffer.
            if (bufX.length() == 0)
                continue;

            isSymbol = isSymbol(bufX.charAt(0));

            if (isSymbol) {
                bufX.delete(0, 1);
                tokenLengths.add(new Integer(1));
            }

            isPCData = isPCDATA(bufX);

            if (isPCData) {
                buf.append("3");
                tokenLengths.add(new Integer(7));
            }
            if (!isToken && !isSymbol && !isPCData)
                            {
                // This gives the 1-based offset of the offending character in the original text.
                lexErrorPosition=bufXSize-bufX.length()+1;
                throw new ExceptionAnalizer("Incorrect symbol at position ");
            }


        }
        return LexResult;
    }

    private boolean isSymbol(char cur) {
        if (cur == '(') {
            buf.append("1");
            return true;
        }
        if (cur == ')') {
            buf.append("2");
            return true;
        }
        if (cur == '?') {
            buf.append("4");
            return true;
        }
        if (cur == '*') {
            buf.append("4");
            return true;
        }
        if (cur == '+') {
            buf.append("4");
            return true;
        }
        if (cur == ',') {
            buf.append("5");

            return true;
        }

        if (cur == '|') {
            buf.append("5");
            return true;
        }
        return false;
    }

    private boolean isPCDATA(StringBuffer bufX) {
        char checkElement;
        String sString;

        if (bufX.length() == 0)
            return false;
        else if (bufX.length() < 7)
            return false;
        else {
            checkElement = bufX.charAt(0);
            if (checkElement == '#') {
                // Only the exact, case-sensitive text "#PCDATA" matches.
                sString = bufX.substring(1, 7);
                if (sString.equals("PCDATA")) {
                    bufX.delete(0, 7);
                    return true;
                } else
                    return false;
            } else
                return false;

        }
    }

    /**
     * A name is a letter followed by letters or digits. The method deletes it from bufX and
     * returns its length, or 0 when the first character is not a letter.
     */
    private int isToken(StringBuffer bufX) throws ExceptionAnalizer {
        char checkElement;
        int numberElements=0;
        if (bufX.length() == 0)
            return numberElements;
        if (Character.isLetter(bufX.charAt(0))) {
            bufX.delete(0, 1);
            numberElements++;
            if (bufX.length() == 0)
                return numberElements;
            checkElement = bufX.charAt(0);

            while (Character.isLetterOrDigit(checkElement)) {
                bufX.delete(0,1);
                numberElements++;
                if(bufX.length()==0)return numberElements;
                checkElement = bufX.charAt(0);
            }
            return numberElements;
        } else
            return numberElements;
    }

    public int getErrorPosition(){
        // This counts the deleted digits plus the skipped ')' digits. For "(a,)", with digits
        // "13526", the parse fails holding "26" and countBracket 0: elementsPassed is 3, len is 3,
        // and the result 4 points at ')'.
        int elementsPassed=bufSize-(buf.length()-countBracket);
        int countContor=0;
        int len=0;
        while (elementsPassed>countContor) {
            len=len+((Integer)tokenLengths.get(countContor)).intValue();
            countContor++;
        }
        return len+1;

    }

    /**
     * Parses a group or a name, then its tail. For "(a)*", with digits "13246", the inner call
     * reads "a" and steps over ')'. afterCloseBrakets consumes '*', and this outer call then
     * deletes the ')' at position 0, leaving "6".
     */
    private boolean sRE() throws ExceptionAnalizer {
        boolean afterToken=false,afterSRE=false;
        boolean closedBracket=false;

        if (buf.charAt(currentPosition)=='6')return true;

        if (buf.charAt(currentPosition)=='1') {

            buf.delete(currentPosition, currentPosition + 1);
            closedBracket=true;
            afterSRE=sRE();

        } else {
            if (buf.charAt(currentPosition)=='3') {

                buf.delete(currentPosition, currentPosition + 1);
                afterToken=afterToken();
            }
        }

        if (!afterSRE&&!afterToken) {

            throw new ExceptionAnalizer("Expecting { ( , Tag-name } !");
        }

        if (closedBracket) {
            // The matching ')' is read at index 0 because every digit before currentPosition is a
            // skipped ')'.
            if (buf.charAt(0)=='2') {
                buf.delete(0, 1);
                countBracket--;
                currentPosition=currentPosition-1;
                return true;
            } else{

                throw new ExceptionAnalizer("Expecting { ) } !");
            }
        }

        return true;
    }

    private boolean afterCloseBrakets() throws ExceptionAnalizer {
        if (buf.charAt(currentPosition)=='6')return true;
        boolean afterS=false;
        boolean afterWC=false;

        // The ')' is not deleted but stepped over, so the enclosing sRE can match it and a
        // quantifier or separator after the group is still checked.
        if (buf.charAt(currentPosition)=='2') {
            countBracket++;
            currentPosition++;
                return afterCloseBrakets();
        }

        if (buf.charAt(currentPosition)=='5') {

            buf.delete(currentPosition, currentPosition + 1);
            afterS=afterSeparator();
        } else {
            if (buf.charAt(currentPosition)=='4') {

                buf.delete(currentPosition, currentPosition + 1);
                afterWC=afterWC();

            }
        }

        if (!afterS&&!afterWC) {

            throw new ExceptionAnalizer("Expecting { ),*,+,?,\',\',| } !");
        }

        return true;
    }

    private boolean afterToken() throws ExceptionAnalizer {
        if (buf.charAt(currentPosition)=='6')return true;
        boolean afterWC=false;
        boolean afterS=false;
        if (buf.charAt(currentPosition)=='2') {
            countBracket++;
            currentPosition++;
            return afterCloseBrakets();
        }
        if (buf.charAt(currentPosition)=='4') {
            buf.delete(currentPosition, currentPosition + 1);
            afterWC=afterWC();
        } else {
            if (buf.charAt(currentPosition)=='5') {

                buf.delete(currentPosition, currentPosition + 1);
                afterS=afterSeparator();
            }
        }

        if (!afterWC&&!afterS) {

            throw new ExceptionAnalizer("Expecting { ),*,+,?,\',\',| } !");
        }
        return true;
    }

    private boolean afterWC() throws ExceptionAnalizer {
        if (buf.charAt(currentPosition)=='6')return true;
        boolean afterS=false;

        if (buf.charAt(currentPosition)=='2') {
            countBracket++;
            currentPosition++;
            return afterCloseBrakets();
        }

        if (buf.charAt(currentPosition)=='5') {

            buf.delete(currentPosition, currentPosition + 1);
            afterS=afterSeparator();
        }
        if (!afterS) {

            throw new ExceptionAnalizer("Expecting { ),\',\',| } !");
        }
        return afterS;
    }

    private boolean afterSeparator() throws ExceptionAnalizer {
        // A separator at the end of the input returns false, so the caller raises its "Expecting"
        // error.
        if (buf.charAt(currentPosition)=='6')return false;
        boolean afterToken=false;
        boolean afterSRE=false;
        if (buf.charAt(currentPosition)=='3') {

            buf.delete(currentPosition, currentPosition + 1);
            afterToken=afterToken();
        } else {
            if (buf.charAt(currentPosition)=='1') {

                // The '(' is left in place because sRE deletes it itself.
                afterSRE=sRE();
            }
        }
        if (!afterToken&&!afterSRE) {

            throw new ExceptionAnalizer("Expecting { ( , Tag-name } !");
        }
        return true;
    }
}
