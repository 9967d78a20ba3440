/*
 * Bundles the parameters of one run into package-access fields; the constructor copies each
 * argument into the field of the same name and does nothing else.
 */
package clark.tfsa;

import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Tokenizer;

import java.util.LinkedList;

class ExecutionSettings {

	int       beg;
	int       length;
	int       match;

	boolean   prefBool; 
	boolean   sufBool;
	boolean   norm;
	
	Long      dtdIndex;
	
    Tokenizer tm;
    ClarkFilter    fm;
	
	LinkedList[] efdata;
	
	Object[] word;
	
	
	/**
	 * No argument is checked, and the arrays are stored as references, so they stay shared with
	 * the caller.
	 */
	ExecutionSettings(int beg, 
						            int length, 
						            int match, 
						            boolean prefBool, 
						            boolean sufBool, 
						            boolean norm, 
						            Long dtdIndex, 
						            Tokenizer tm, 
						            ClarkFilter fm, 
						            LinkedList[] efdata, 
						            Object[] word ) {

		this.beg        = beg; 
		this.length     = length;
		this.match      = match;

		this.prefBool  = prefBool; 
		this.sufBool   = sufBool;
		this.norm      = norm;
		
		this.dtdIndex  = dtdIndex;
	
    	this.tm        = tm;
	    this.fm        = fm;
		
		this.efdata    = efdata;
		
		this.word = word;
	}
	
}
