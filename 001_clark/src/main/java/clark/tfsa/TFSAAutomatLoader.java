/*
 * Rebuilds a stored set of automata from a text file and registers it with a TFSAIOManager. The
 * text is held in fileString and read line by line through getNext, whose cursor currentPosition
 * keeps advancing across calls. The readers must therefore run in file order: direction and name,
 * then the variable block, then three automata of three lines each. The parsed matrices,
 * return-object trees and shared variable table become three CharFDA objects, saved under a name
 * that no existing record uses. Any exception raised while reading, parsing or saving ends in an
 * error dialog on the given parent.
 */
package clark.tfsa;

import clark.fa.AVLMatrix;
import clark.fa.CharFDA;
import clark.fa.MatrixConstructor;
import clark.fa.MatrixEx;
import clark.loader.XMLReader;
import clark.tfsa.tfsaio.TFSAIOManager;

import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TFSAAutomatLoader{
	
	boolean leftToRight;
	String name;
	Hashtable variables = new Hashtable();
	String fileString;
	int root1,root2,root3;
	int[][] matrix1,matrix2,matrix3;
	private AVLMatrix returnObject1,returnObject2,returnObject3;
	
	public void loadFromFile(String filename,TFSAIOManager io,JDialog source){
		try{
			fileString = XMLReader.readData(filename,(short) 3,false);
			
			//now we have the string saved from a file. Start separating the elements
			
			//there is direction (1 char) and name (rest of the line)
			getLeftandName();
			
			//variables
			getVariables();
			
			//3 automats
			getAutomats();
			
			//now put data into the CharFDA
			CharFDA[] automats = new CharFDA[3];
			automats[0] = new CharFDA(matrix1,returnObject1,root1,variables);
			automats[1] = new CharFDA(matrix2,returnObject2,root2,variables);
			automats[2] = new CharFDA(matrix3,returnObject3,root3,variables);
			
			//finally add the record
			String finalName = name;
			// If the name is taken, numbered suffixes are tried in turn; with "g" and "g[0]" both
			// present, the loop tests "g[0]", then "g[1]", and keeps that.
			int index=0;
			while (io.getTFSANames().indexOf(finalName)!=-1){
				finalName = name + "[" + index++ + "]";
			}
			// A false result becomes an exception so that it reaches the same error dialog as a
			// parse failure.
			if (!io.addRecord(finalName,leftToRight,automats)) throw new Exception("Problem with saving automation in internal format!");
			
		}catch (Exception ex){
			JOptionPane.showMessageDialog(source,"Error occurred while loading!\n" + ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}		
	}
	
	/**
	 * Each automaton takes three lines: root state, arcs and return objects. The last character of
	 * a non-empty line is the trailing separator and is cut off before parsing. An empty
	 * return-object line yields a placeholder tree with value -1 and no object.
	 */
	private void getAutomats(){
		root1 = Integer.parseInt(getNext());
		
		String automat1 = getNext();
		matrix1 = convertStringtoCharFDA(automat1.substring(0,automat1.length()-1));
		
		String aml = getNext();
		returnObject1 = aml.length()==0 ? new AVLMatrix(-1,0,null) : convertStringtoAVL(aml.substring(0,aml.length()-1));
		
		root2 = Integer.parseInt(getNext());
		
		String automat2 = getNext();
		matrix2 = convertStringtoCharFDA(automat2.substring(0,automat2.length()-1));
		
		aml = getNext();
		returnObject2 = aml.length()==0 ? new AVLMatrix(-1,0,null) : convertStringtoAVL(aml.substring(0,aml.length()-1));

		root3 = Integer.parseInt(getNext());
		
		String automat3 = getNext();
		matrix3 = convertStringtoCharFDA(automat3.substring(0,automat3.length()-1));
		
		aml = getNext();
		returnObject3 = aml.length()==0 ? new AVLMatrix(-1,0,null) : convertStringtoAVL(aml.substring(0,aml.length()-1));
	}
	
	/**
	 * Reads object/value pairs, where object text becomes an Integer if Integer.decode accepts it
	 * and stays a String otherwise. The first pair makes the root, later pairs go through
	 * MatrixConstructor.insert, and the last value has no separator after it. With S for the
	 * separator, "5S2SabS7" gives a root holding Integer 5 with value 2, then inserts "ab" with
	 * value 7.
	 */
	private AVLMatrix convertStringtoAVL(String aml){
		int start = 0;
		int end = aml.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
		String object = aml.substring(start,end);
		Object value = object;
		try{
		  value = Integer.decode(object);
		}catch (Exception ex){}
		start = end+1;
		end = aml.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
		if (end==-1) {
			int ret = Integer.parseInt(aml.substring(start,aml.length()));
			return new AVLMatrix(ret,0,value);
		}
		else{
			int ret = Integer.parseInt(aml.substring(start,end));
			AVLMatrix leaf = new AVLMatrix(ret,0,value);
			start = end + 1;
			while (true){
				end = aml.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
				object = aml.substring(start,end);
				value = object;
				try{
				  value = Integer.decode(object);
				}catch (Exception ex){}
				start = end + 1;
				end = aml.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
				if (end==-1){
					int final_index = Integer.parseInt(aml.substring(start,aml.length()));
					MatrixConstructor.insert(leaf,final_index,value);
					return leaf;
				}
				MatrixConstructor.insert(leaf,Integer.parseInt(aml.substring(start,end)),value);
				start = end + 1;
			}
		}
		
		
	}

	/**
	 * Each variable line is name, longest flag and an optional root state and arc matrix, all
	 * split by the separator. A line ending right after the flag yields a null automaton.
	 */
	private void getVariables(){
		int end;
		int numbOfVar = Integer.parseInt(getNext());
		for (int i=0; i<numbOfVar; i++){
			int start = 0;
			String line = getNext();
			end = line.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
			String varName = line.substring(start,end);
			start = end + 1;
			end = line.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
			
			// The printer writes "0" for a longest (greedy) variable and "1" otherwise.
			Boolean leftToRight = Boolean.valueOf(line.substring(start,end).equals("0"));
			start = end + 1;
			
			MatrixEx automat;
			if (line.length()!=start) {
			   // the root state of the type automaton, then its arcs
			   end = line.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
			   int root = Integer.parseInt(line.substring(start,end));
			   start = end + 1;
			   automat = new MatrixEx(new CharFDA(convertStringtoCharFDA(line.substring(start,line.length()-1)), new AVLMatrix(-1,0,null), root, null)); //without the trailing separator
			}
			else
				automat=null;
			
			// the form MatrixEx.handleVariable reads: the type automaton and the greedy flag
			Object[] possible = new Object[2];
			possible[0] = automat;
			possible[1] = leftToRight;
			
			// A repeated variable name replaces the earlier entry.
			variables.put(varName,possible);
		}
		
	}
	
	/**
	 * Cursor into fileString used by getNext; it starts at zero and this class never resets it.
	 */
	int currentPosition=0;
	/**
	 * The input is the row count, then alternating values for rows 0 and 1, all separated, with no
	 * separator after the last one. With S for the separator, "2S1S4S3S0" gives row 0 = {1,3} and
	 * row 1 = {4,0}.
	 */
	private int[][] convertStringtoCharFDA(String automat){
		int end = automat.indexOf(TFSAAutomatPrinter.SEPARATOR);
		int i=0;
		String size = automat.substring(0, end);
		String args = automat.substring(end+1,automat.length());
		int start=0;
		String arg1,realArg;
		int[][] result = new int[2][Integer.parseInt(size)];
		while (true){
			end = args.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
			arg1 = args.substring(start,end);
			realArg = arg1;
			start = end + 1;
			
			result[0][i] = Integer.parseInt(realArg);
			end = args.indexOf(TFSAAutomatPrinter.SEPARATOR,start);
			if (end==-1){ //last
				String arg2 = args.substring(start,args.length());
				realArg = arg2;
				
				result[1][i++] = Integer.parseInt(realArg);
				break;
			} else{
				String arg2 = args.substring(start,end);
				realArg = arg2;
				result[1][i++] = Integer.parseInt(realArg);
				start = end + 1;
			}
		}
		return result;
	}

	private void getLeftandName(){
		String line = getNext();
		// The first character is a digit, and 0 means left to right, matching what the printer
		// writes.
		leftToRight = (Integer.parseInt(line.substring(0, 1))==0);
		name = line.substring(1,line.length());
	}
	
	/**
	 * At the final line no newline is left, so the rest of the text is returned and the cursor
	 * stays put; later calls return that same tail.
	 */
	private String getNext(){
		int end = fileString.indexOf("\n",currentPosition);
		if (end != -1){
			String returnString = fileString.substring(currentPosition,end);
			currentPosition = end + 1;
			
			return returnString;
		}
		else return fileString.substring(currentPosition,fileString.length());
	}
	
	
}
