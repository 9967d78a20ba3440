package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.GrammarTreeNode;
import clark.fa.MatrixEx;
import clark.fa.PreProcess;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.w3c.dom.Document;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class BuildTFSA{


  public static CharFDA[] createFDA(String grammarName, boolean hasMarkup, LinkedList[] grammar, Vector[] vars) throws Exception{
    Document tempDoc = Loader.getEmptyDocument();
    LinkedList left = grammar[0];
    LinkedList body = grammar[1];
    LinkedList right = grammar[2];
    LinkedList markup = grammar[3];
    
    //check for well formed markup
    for(int i=0; i < markup.size(); i++){
      try{
        ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                         "! Checking return mark-up!");
        XMLParser.parseString(tempDoc, (String) markup.get(i), null);
      }
      catch(Exception e){
        if(e.getMessage() != null){
          String newM = new String(e.getMessage());
          int l = newM.indexOf("at line");
          int co = newM.indexOf(",", l + 1);
          // some parser messages name no line
          if(l != -1 && co != -1){
            String part1 = newM.substring(0,l);
            String part2 = newM.substring(co,newM.length());
            newM = part1.concat(part2);
          }
          throw new GrammarException(newM, i, 3);
        }
        else{
          throw new GrammarException(e.getMessage(), i, 3);
        }
      }
    }
    
    //compile the variables
    Hashtable vartable = new Hashtable();
    Hashtable varInfo = new Hashtable();
    boolean[] charTable = new boolean[1]; //sparse char table indicator
    charTable[0] = false;
    ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                     "! Compiling Variables!");
    compileVariables(vars, vartable, varInfo, charTable);
    
    
    CharFDA[] gramFDA = new CharFDA[3];
    
    
    //compile the datastructures and check for cycles
    Hashtable charTable1 = new Hashtable();
    LinkedList problemRules = new LinkedList();
    ListIterator li = body.listIterator();
    boolean cycleFound = false;
    while(li.hasNext() && !cycleFound){
      String temp = (String) li.next();
      if(checkForCycles(temp, charTable[0])){
        cycleFound = true;
      }
    }
    
    //build the datamodel for the main automata
    ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                     "! Compiling " + 
                                     (cycleFound? "cyclic":"non-cyclic") + 
                                     " main automation!");
    if(cycleFound){
      gramFDA[0] = buildBodyCC(grammarName, body, charTable1, problemRules, vartable, varInfo);
    }
    else{
      gramFDA[0] = buildBodyNC(body, charTable1, problemRules, vartable, varInfo);
    }
    
    ClarkEditor.runGC(false);
    
    if(hasMarkup){
      
      //left context without markup
      cycleFound = false;
      li = left.listIterator();
      while(li.hasNext() && !cycleFound){
        String temp = (String) li.next();
        if(checkForCycles(temp, charTable[0])){
          cycleFound = true;
        }
      }
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling " + 
                                       (cycleFound? "cyclic":"non-cyclic") + 
                                       " left context automation!");
      if(cycleFound){
        gramFDA[1] = buildLeftCC(left, charTable1, problemRules, null,
                                 vartable, varInfo);
      }
      else{
        gramFDA[1] = buildLeftNC(left, charTable1, problemRules, null,
                                 vartable, varInfo);
      }
      
      ClarkEditor.runGC(false);
      
      //right context with the markup
      cycleFound = false;
      li = right.listIterator();
      while(li.hasNext() && !cycleFound){
        String temp = (String) li.next();
        if(checkForCycles(temp, charTable[0])){
          cycleFound = true;
        }
      }
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling " + 
                                       (cycleFound? "cyclic":"non-cyclic") + 
                                       " right context automation!");
      if(cycleFound){
        gramFDA[2] = buildRightCC(right, charTable1, problemRules, markup,
                                  vartable, varInfo);
      }
      else{
        gramFDA[2] = buildRightNC(right, charTable1, problemRules, markup,
                                  vartable, varInfo);
      }
      
      ClarkEditor.runGC(true);
      
    }
    else{
      
      //right context without markup
      cycleFound = false;
      li = right.listIterator();
      while(li.hasNext() && !cycleFound){
        String temp = (String) li.next();
        if(checkForCycles(temp, charTable[0])){
          cycleFound = true;
        }
      }
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling " + 
                                       (cycleFound? "cyclic":"non-cyclic") + 
                                       " right context automation!");
      if(cycleFound){
        gramFDA[2] = buildRightCC(right, charTable1, problemRules, null,
                                  vartable, varInfo);
      }
      else{
        gramFDA[2] = buildRightNC(right, charTable1, problemRules, null,
                                  vartable, varInfo);
      }
      
      ClarkEditor.runGC(false);
      
      //left context with the markup
      cycleFound = false;
      li = left.listIterator();
      while(li.hasNext() && !cycleFound){
        String temp = (String) li.next();
        if(checkForCycles(temp, charTable[0])){
          cycleFound = true;
        }
      }
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling " + 
                                       (cycleFound? "cyclic":"non-cyclic") + 
                                       " left context automation!");
      if(cycleFound){
        gramFDA[1] = buildLeftCC(left, charTable1, problemRules, markup,
                                 vartable, varInfo);
      }
      else{
        gramFDA[1] = buildLeftNC(left, charTable1, problemRules, markup,
                                 vartable, varInfo);
      }
      
      ClarkEditor.runGC(true);
      
    }
    return gramFDA;
  }
  
  
  public static void compileVariables(Vector[] vars, Hashtable vartable, Hashtable varInfo, boolean[] charTable) throws Exception{
    
    if(vars[0].size() == 1 && ((String) vars[0].get(0)).equals("") && ((LinkedList) vars[1].get(0)).size() == 0 && ((LinkedList) vars[2].get(0)).size() == 0){
      //empty variables
      return;
    }
    
    for(int i=0; i < vars[0].size(); i++){
      //check variable name
      String name = (String) vars[0].get(i);
      //check if empty
      if(name.length() == 0){
        throw new Exception("Empty variable name on row " +(i+1) + " !");        
      }
      //check if all ok
      if(name.length() > 1){
        throw new Exception("Incorrect variable name " + name + " on row " +(i+1) + " !");
      }
      //no duplicates
      if(vartable.containsKey(name)){
        throw new Exception("variable " + name + " defined more than once!");
      }
      
      //get the other info
      LinkedList values = (LinkedList) vars[1].get(i);
      LinkedList typeConstraints = (LinkedList) vars[2].get(i);
      boolean typeCheck = ((Boolean) vars[3].get(i)).booleanValue();
      
      //top level node
      GrammarTreeNode topNode = new GrammarTreeNode();
      topNode.setUserObject(",");
      //first part
      topNode.add(new GrammarTreeNode("\u0004"));
      //second part: the variable name
      topNode.add(new GrammarTreeNode(name));
      //third part
      GrammarTreeNode variableNode = new GrammarTreeNode();
      variableNode.setUserObject("|");
      topNode.add(variableNode);
      //first part
      variableNode.add(new GrammarTreeNode("\u0004"));
      //second part
      GrammarTreeNode varTreeNode = new GrammarTreeNode();
      varTreeNode.setUserObject(",");
      variableNode.add(varTreeNode);
      //first part
      GrammarTreeNode allValues = new GrammarTreeNode();
      allValues.setUserObject("|");
      varTreeNode.add(new GrammarTreeNode("\u0004"));
      
      //add the values at the end
      int j=0;
      try{
        boolean added = false;
        if(values.size() == 0){
          values.add("%#"); //empty cells can be empty substituions
          added = true;
        }
        for(; j != values.size(); j++){
          String s = (String) values.get(j);
          if(!s.startsWith("\"")){
            s = "\"" + s;
          }
          if(!s.endsWith("\"") && !s.endsWith("^\"")){
            s = s + "\"";
          }
          //check this value and get an grammar body for it
          GrammarTreeNode valNode = analyseVariableValue(name, s, charTable);
          checkForEmptyVariableValues(name, valNode, s);
          allValues.add(valNode);
        }
        if(added){
          values.remove(0); //remove the empty entry
        }
      }
      catch(Exception e){
        throw new Exception("Error in compiling value " + (j+1) + " for variable " + name + 
                            "!\n" + e.getMessage());
      }
      //check if only use one alternative
      if(j == 1){
        allValues = allValues.getFirstChild();
      }
      
      //put the line in
      varTreeNode.add(allValues);
      vartable.put(name, topNode);
      
      //finally create the type matrix and store it
      MatrixEx tempTypeFDA = null;
      if(typeConstraints.size() != 0){
        tempTypeFDA = new MatrixEx(new CharFDA(name, typeConstraints));
      }
      varInfo.put(name, new Object[]{tempTypeFDA, new Boolean(typeCheck)});
    }
  }
  
  public static void checkForEmptyVariableValues(String name, GrammarTreeNode top, String orgValue) throws Exception{
    if(top.isLeaf()){
      return;
    }
    else if(top.getUserObject().equals("?") || top.getUserObject().equals("*")){
      //the node says it can be empty
      throw new Exception("Variable " + name + " has value " + orgValue + " that can be empty!");      
    }
    else{
      LinkedList pieces = top.getChildren();
      for(int i=0; i < pieces.size(); i++){
        GrammarTreeNode tempNode = (GrammarTreeNode) pieces.get(i);
        if(tempNode.isLeaf()){
          //a leaf so no error yet
          return;
        }
      }
      //means all children are variables that could be empty, or that this node is a variable that can be empty
      throw new Exception("Variable " + name + " has value " + orgValue + " that can be empty!");      
    }
  }
  
  
  
  public static GrammarTreeNode analyseVariableValue(String var, String value, boolean[] charTable) throws Exception{
    //get rid of the first entry, since it is a "
    StringBuffer original = new StringBuffer(value.substring(1));
    StringBuffer sb = new StringBuffer();
    
    //process the string
    PreProcess.processString(original, sb);
    
    //remove the last ", since it seperates the 2nd part from the 3rd part
    sb.deleteCharAt(sb.length() - 1);
    //quick and dirty general processing
    String sbs = sb.toString();
    GrammarTreeNode topNode = new GrammarTreeNode();
    topNode.setUserObject(",");
    int h=0;
    for(; h < sbs.length(); h++){
      char tempChar = sbs.charAt(h);
      if(tempChar == '^'){ //a char followed by a ^; ie. escape mechanism
        h++;
        tempChar = sbs.charAt(h);
        if(tempChar != '%' && tempChar != '@' && tempChar != '#' &&
           tempChar != '"' && tempChar != '^' && tempChar != '&'){
          //a problem
          throw new Exception("Error in variable " + var + "! \"" + '^' + "\" with improper symbol \'" + tempChar + "\' after it.");
        }
        else{
          topNode.add(new GrammarTreeNode(""+tempChar));
          continue;
        }
      }
      switch(tempChar){
        case '%':
        //should become an empty regexp
        topNode.add(new GrammarTreeNode("\u0006"));
        break;
        case '@':
        //a optional symb pattern
        GrammarTreeNode newTree = new GrammarTreeNode();
        newTree.setUserObject("?");
        newTree.add(new GrammarTreeNode("\u0006"));
        topNode.add(newTree);
        break;
        case '#':
        //a repeated symb pattern
        GrammarTreeNode newTree2 = new GrammarTreeNode();
        newTree2.setUserObject("*");
        newTree2.add(new GrammarTreeNode(String.valueOf('\u0006')));
        topNode.add(newTree2);
        //switch the charTable to the sparse representation
        charTable[0] = true;
        break;
        default:
        //a "normal" symb
        topNode.add(new GrammarTreeNode(""+tempChar));
        break;
      }
    }
    //if the value is a single character, skip the sequence node
    if(h==1){
      topNode = topNode.getFirstChild();
    }
    return topNode;
  }
  
  
  public static CharFDA buildBodyCC(String grammarName, LinkedList body, Hashtable charTable, LinkedList problemRules, Hashtable vartable, Hashtable varInfo) throws Exception{
    //keep the cc automata until later to make sure no problems occur
    LinkedList fdas = new LinkedList();
    int errorRow = -1;
    for(int i=0; i < body.size(); i++){
      //create the string first
      String temp = (String) body.get(i);
      temp = temp.trim(); //get rid of white spaces
      if(temp.length() == 0){
        //problem!
        throw new GrammarException("Cell is empty!", i, 1);
      }
      errorRow = i;
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling cyclic main automation! Compiling rule number " +
                                       (i+1));
      try{
        fdas.add(new CharFDA(temp, new Integer(i), TripleFSAEngine.se, false, vartable, varInfo));
      }
      catch(Exception e){
        throw new GrammarException(e.getMessage(), i, 1);
      }
    }
    CharFDA newFDA = null;
    if(fdas.size() != 1){
      ClarkEditor.clarkFrame.setStatus("Compiling Grammar: " + grammarName + 
                                       "! Compiling cyclic main automation! Merging rules!");
      newFDA = new CharFDA(fdas, charTable, problemRules, varInfo);
    }
    else{
      problemRules.add(new Integer(0));
      newFDA = (CharFDA) fdas.getFirst();
    }
    return newFDA;
  }
  
  public static CharFDA buildLeftCC(LinkedList left, Hashtable charTable, LinkedList problemRules, LinkedList leftMarkup, Hashtable vartable, Hashtable varInfo) throws Exception{
    int rowNr = 1;
    LinkedList fdas = new LinkedList();
    for(int i=0; i < problemRules.size(); i++){
      int row = ((Integer) problemRules.get(i)).intValue();
      if(row < left.size()){
        //a left rule
        rowNr = row;
        String s = "\"" + row + "\"";
        String temp = "(" + ((String) left.get(row)) + "),";
        if(temp.length() > 3){ //has a real left part
          s = temp + s;
        }
        Object storageO = leftMarkup != null? leftMarkup.get(row) : new Integer(row);
        try{
          fdas.add(new CharFDA(s, storageO, TripleFSAEngine.se, true, vartable, varInfo));
        }
        catch(Exception e){
          throw new GrammarException(e.getMessage(), row, 0);
        }
      }
      else{
        //uses a variable
        LinkedList l = (LinkedList) charTable.get(problemRules.get(i));
        for(int x=0; x < l.size(); x++){
          int row2 = ((Integer) l.get(x)).intValue();
          String s = "\"" + row + "\"";
          String temp = "(" + ((String) left.get(row2)) + "),";
          if(temp.length() > 3){ //has a real left part
            s = temp + s;
          }
          Object storageO = leftMarkup != null ? leftMarkup.get(row2) : new Integer(row2);
          try{
            fdas.add(new CharFDA(s, storageO, TripleFSAEngine.se, true, vartable, varInfo));
          }
          catch(Exception e){
            throw new GrammarException(e.getMessage(), row2, 0);
          }
        }
      }
    }
    //no longer need the rule sets; so delete them
    charTable.clear();
    problemRules.clear();
    CharFDA newCFDA;
    if(leftMarkup != null){
      //no sets needed
      newCFDA = new CharFDA(fdas);
    }else{
      //set markup
      newCFDA = new CharFDA(fdas, charTable, problemRules, varInfo);
    }
    return newCFDA;
  }
  
  
  public static CharFDA buildRightCC(LinkedList right, Hashtable charTable, LinkedList problemRules, LinkedList rightMarkup, Hashtable vartable, Hashtable varInfo) throws Exception{
    int rowNr = -1;
    Document tempDoc = Loader.getEmptyDocument();
    LinkedList fdas = new LinkedList();
    for(int i=0; i < problemRules.size(); i++){
      int row = ((Integer) problemRules.get(i)).intValue();
      if(row < right.size()){
        //a right rule
        rowNr = row;
        String s = "\"" + row + "\"";
        String temp = ",(" + ((String) right.get(row)) + ")";
        if(temp.length() > 3){ //has a real right part
          s = s + temp;
        }
        Object storeO = rightMarkup != null ? rightMarkup.get(row) : new Integer(row);
        try{
          fdas.add(new CharFDA(s, storeO, TripleFSAEngine.se, false, vartable, varInfo));
        }
        catch(Exception e){
          throw new GrammarException(e.getMessage(), row, 2);
        }
      }
      else{
        
        //uses a variable
        LinkedList l = (LinkedList) charTable.get(problemRules.get(i));
        for(int x=0; x < l.size(); x++){
          int row2 = ((Integer) l.get(x)).intValue();
          String s = "\"" + row + "\"";
          String temp = ",(" + ((String) right.get(row2)) + ")";
          if(temp.length() > 3){ //has a real right part
            s = s + temp;
          }
          Object storeO = rightMarkup != null ? rightMarkup.get(row2) : new Integer(row2);
          try{
            fdas.add(new CharFDA(s, storeO, TripleFSAEngine.se, false, vartable, varInfo));
          }
          catch(Exception e){
            throw new GrammarException(e.getMessage(), row2, 2);
          }
        }
      }
    }
    //no longer need the rule sets; so delete them
    charTable.clear();
    problemRules.clear();
    CharFDA newCFDA;
    if(rightMarkup != null){
      //no sets needed
      newCFDA = new CharFDA(fdas);
    }else{
      //set markup
      newCFDA = new CharFDA(fdas, charTable, problemRules, varInfo);
    }
    return newCFDA;
  }
  
  
  
  public static CharFDA buildBodyNC(LinkedList body, Hashtable charTable, LinkedList problemRules, Hashtable vartable, Hashtable varInfo) throws Exception{
    //collect the rule numbers of all body rules
    LinkedList problemIRules = new LinkedList();
    for(int i=0; i < body.size(); i++){
      //create the string first
      String temp = (String) body.get(i);
      temp = temp.trim(); //get rid of white spaces
      if(temp.length() == 0){
        //problem!
        throw new GrammarException("Cell is empty!", i, 1);
      }
      problemIRules.add(new Integer(i));
    }
    //clean the problem rules
    charTable.clear();
    problemRules.clear();
    CharFDA newCFDA;

    try{
      newCFDA = new CharFDA(body.toArray(), problemIRules.toArray(), TripleFSAEngine.se, false, charTable, problemRules, vartable, varInfo);
    }
    catch(GrammarException ge){
      ge.col = 1;
      throw ge;
    }
    return newCFDA;
  }
  
  
  public static CharFDA buildLeftNC(LinkedList left, Hashtable charTable, LinkedList problemRules, LinkedList leftMarkup, Hashtable vartable, Hashtable varInfo) throws Exception{
    LinkedList problemRules9 = new LinkedList(); //copy of problem rules (real)
    LinkedList markup = new LinkedList();
    //copy the original rule numbers, fo error handling
    Vector rowNumbers = new Vector();
    for(int i=0; i < problemRules.size(); i++){
      int row = ((Integer) problemRules.get(i)).intValue();
      
      if(row < left.size()){
        //a left rule
        String s = "\"" + row + "\"";
        String temp = "(" + ((String) left.get(row)) + "),";
        if(temp.length() > 3){ //has a real left part
          s = temp + s;
        }
        problemRules9.add(s);
        if(leftMarkup != null){
          markup.add((String) leftMarkup.get(row));
        }
        else{
          markup.add(new Integer(row));
        }
        rowNumbers.add(new Integer(row));
        
      }
      else{
        //uses a variable
        LinkedList l = (LinkedList) charTable.get(problemRules.get(i));
        for(int x=0; x < l.size(); x++){
          int row2 = ((Integer) l.get(x)).intValue();
          String s = "\"" + row + "\"";
          String temp = "(" + ((String) left.get(row2)) + "),";
          if(temp.length() > 3){ //has a real left part
            s = temp + s;
          }
          problemRules9.add(s);
          if(leftMarkup != null){
            markup.add((String) leftMarkup.get(row2));
          }
          else{
            markup.add(new Integer(row2));
          }
          rowNumbers.add(new Integer(row2));
        }
      }
    }
    //clean up
    charTable.clear();
    problemRules.clear();
    CharFDA newCFDA;
    try{
      if(leftMarkup != null){
        newCFDA = new CharFDA(problemRules9.toArray(), markup.toArray(), TripleFSAEngine.se, true, vartable, varInfo);
      }else{
        newCFDA = new CharFDA(problemRules9.toArray(), markup.toArray(), TripleFSAEngine.se, true, charTable, problemRules, vartable, varInfo);
      }
    }
    catch(GrammarException ge){
      ge.row = ((Integer) rowNumbers.get(ge.row)).intValue();
      ge.col = 0;
      throw ge;
    }
    return newCFDA;
  }
  
  
  public static CharFDA buildRightNC(LinkedList right, Hashtable charTable, LinkedList problemRules, LinkedList rightMarkup, Hashtable vartable, Hashtable varInfo) throws Exception{
    LinkedList problemRules9 = new LinkedList(); //copy of problem rules (real)
    LinkedList markup = new LinkedList();
    //copy the original rule numbers, fo error handling
    Vector rowNumbers = new Vector();
    for(int i=0; i < problemRules.size(); i++){
      int row = ((Integer) problemRules.get(i)).intValue();
      
      if(row < right.size()){
        //a right rule
        String s = "\"" + row + "\"";
        String temp = ",(" + ((String) right.get(row)) + ")";
        if(temp.length() > 3){ //has a real right part
          s = s + temp;
        }
        problemRules9.add(s);
        if(rightMarkup != null){
          markup.add((String) rightMarkup.get(row));
        }
        else{
          markup.add(new Integer(row));
        }
        rowNumbers.add(new Integer(row));
        
      }
      else{
        //uses a variable
        LinkedList l = (LinkedList) charTable.get(problemRules.get(i));
        for(int x=0; x < l.size(); x++){
          int row2 = ((Integer) l.get(x)).intValue();
          String s = "\"" + row + "\"";
          String temp = ",(" + ((String) right.get(row2)) + ")";
          if(temp.length() > 3){ //has a real right part
            s = s + temp;
          }
          problemRules9.add(s);
          if(rightMarkup != null){
            markup.add((String) rightMarkup.get(row2));
          }
          else{
            markup.add(new Integer(row2));
          }
          rowNumbers.add(new Integer(row));
        }
      }
    }
    //clean up
    charTable.clear();
    problemRules.clear();
    CharFDA newCFDA;
    try{
      if(rightMarkup != null){
        newCFDA = new CharFDA(problemRules9.toArray(), markup.toArray(), TripleFSAEngine.se, false, vartable, varInfo);
      }else{
        newCFDA = new CharFDA(problemRules9.toArray(), markup.toArray(), TripleFSAEngine.se, false, charTable, problemRules, vartable, varInfo);
      }
    }
    catch(GrammarException ge){
      ge.row = ((Integer) rowNumbers.get(ge.row)).intValue();
      ge.col = 2;
      throw ge;
    }
    return newCFDA;
  }
  
  
  
  public static boolean checkForCycles(String test, boolean sparse){
    int index=0;
    int lastChar = 110;
    char c;
    while(index < test.length()){
      c = test.charAt(index);
      if(c == '+' || c == '*'){
        //a cycle
        return true;
      }
      if(c == '"'){ //start of a quoted part
        if(index == 0 || test.charAt(index-1) != '^'){ //not escaped
          index++; //move on one character
          //scan up to the closing, unescaped quote
          while(index < test.length() && !(test.charAt(index) == '"' && test.charAt(index -1) != '^')){
            c = test.charAt(index);
            if((c == '#' || (c == '&' && sparse)) && test.charAt(index-1) != '^' ){
              return true;
            }
            index++;
          }
          index++; //get rid of the closing quote
        }
        else{
          index++;
        }
      }
      else{
        if((c == '#' || (c == '&' && sparse)) && (index == 0 || test.charAt(index-1) != '^')){
          return true;
        }
        index++;
      }
    }
    return false;
  }
  
}
