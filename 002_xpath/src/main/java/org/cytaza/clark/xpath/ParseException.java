/*
 * Unchecked, so parse failures need no throws clauses; only this package can construct it.
 */
package org.cytaza.clark.xpath;

public class ParseException extends RuntimeException{
    ParseException(String errorString){
        super(errorString);
    }
    ParseException(){}
}
