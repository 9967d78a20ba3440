/*
 * Writes a set of automata as the line-based text that TFSAAutomatLoader parses. The text holds a
 * direction digit joined to the name, then a variable count with one line per variable. For each
 * of three automata it then holds the root state, the arc matrix and the return-object tree.
 * Fields inside a line are split by SEPARATOR, and each record ends with a newline.
 */
package clark.tfsa;

import clark.fa.AVLMatrix;
import clark.fa.CharFDA;
import clark.fa.MatrixEx;

import java.util.Enumeration;
import java.util.Hashtable;

public class TFSAAutomatPrinter{

	public static final char SEPARATOR = (char)3;
	
	public static String printAutomat(CharFDA[] automats,boolean leftToRight,String name){
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append((leftToRight)?"0":"1"); //direction
		returnBuffer.append(name+"\n");
		// Only the first automaton's variable table is written, and the loader hands that one
		// table to all three rebuilt automata.
		Hashtable variables = automats[0].getVariables();
		if (!variables.isEmpty()){
			returnBuffer.append(Integer.toString(variables.size())+"\n");
			Enumeration e = variables.keys();
			while (e.hasMoreElements()){
				String currentVar  = (String)e.nextElement();
				Object[] possible = (Object[])variables.get(currentVar);
				returnBuffer.append(currentVar + SEPARATOR + ((((Boolean)possible[1]).booleanValue())?"0":"1") + SEPARATOR);
				if (possible[0]==null){
					returnBuffer.append("\n");
				}else{
					CharFDA automat = ((MatrixEx)possible[0]).getFA();
					// the loader needs the root state to rebuild the automaton
					returnBuffer.append(Integer.toString(automat.getRootState())+SEPARATOR);
					convertCharFDAtoString(returnBuffer,automat);
				}
			}
			
		}
		else{ //0 variables
			returnBuffer.append("0"+"\n");
		}
		
		for (int i=0;i<3;i++){
			returnBuffer.append(Integer.toString(automats[i].getRootState()) + "\n");
			CharFDA automat = automats[i];
			convertCharFDAtoString(returnBuffer,automat);
			convertAVLtoString(returnBuffer,automat.getReturnObjects());
			returnBuffer.append("\n");
		}
		return returnBuffer.toString();
	}
	
	/**
	 * Walks the tree in preorder and writes "object S value S" for each node with a non-null
	 * object. The loader turns the first pair into the root and inserts the rest.
	 */
	public static void convertAVLtoString(StringBuffer returnBuffer,AVLMatrix automat){

		if (automat.getObject()!=null){
			returnBuffer.append(automat.getObject().toString()+SEPARATOR+Integer.toString(automat.getValue())+SEPARATOR);
		}
		if (automat.getLeft()!=null) convertAVLtoString(returnBuffer,automat.getLeft());
		if (automat.getRight()!=null) convertAVLtoString(returnBuffer,automat.getRight());
	}
	
	private static void convertCharFDAtoString(StringBuffer returnBuffer,CharFDA automat){
  	int[][] matrix = automat.getArcs();

  	// The row count comes first so the loader can size its two-row array before it reads the
  	// pairs.
  	returnBuffer.append(Integer.toString(matrix[0].length)+SEPARATOR);
  	for (int i=0; i<matrix[0].length; i++){
  		returnBuffer.append(Integer.toString(matrix[0][i])+SEPARATOR+Integer.toString(matrix[1][i])+SEPARATOR);
  	}
	  returnBuffer.append("\n");
	}
}
