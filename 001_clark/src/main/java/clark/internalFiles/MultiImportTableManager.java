/*
 * Table model behind the multi-import dialog, with one row per selected file holding its path, a
 * DTD name and a document name. The data lives in three public parallel vectors that
 * MultiImportDialog reads directly. Document names are kept unique against both the existing
 * stored names and the other rows.
 */
package clark.internalFiles;

import java.io.File;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MultiImportTableManager extends AbstractTableModel {
    
    /**
     * Absolute paths, one per row; never edited after construction.
     */
    public Vector fileNames = new Vector();
    public Vector dtds = new Vector();
    public Vector docNames = new Vector();

    private Vector oldNames; // names of already existing documents

    
    public MultiImportTableManager(File[] files, Vector newOldNames) {
      oldNames = newOldNames;
      for (int i = 0; i < files.length; i++) {
        fileNames.add(files[i].getAbsolutePath());
        dtds.add(""); // no dtd
        String docName=getClearFileName(files[i].getAbsolutePath());
        docNames.add(getUniqueDocName(docName));
      }
    }
    
    public int getColumnCount() {
      return 3;
    }

    public int getRowCount() {
      return fileNames.size();
    }

    public Object getValueAt(int r, int c) {
      switch (c) {
        case 0: return fileNames.get(r);
        case 1: return dtds.get(r);
        default: return docNames.get(r);
      }
    }
    
    /**
     * Column classes are looked up once and cached in these static fields.
     */
    static Class comboBoxClass=null, stringClass=null;
    
    public Class getColumnClass(int c) {
      if (c==1)
        return comboBoxClass==null ? 
               (comboBoxClass = classForName("javax.swing.JComboBox")) :
               comboBoxClass;
      else
        return stringClass==null ? 
               (stringClass = classForName("java.lang.String")) :
               stringClass;
    }
    
    public String getColumnName(int c) {
      switch (c) {
        case 0: return "File Name";
        case 1: return "DTD Name";
        case 2: return "Document Name";
      }
      return "";
    }
    
    public boolean isCellEditable(int rowIndex, int colIndex) {
      // Only the DTD and document-name columns accept edits.
      return colIndex>0;
    }
    
    public void setValueAt(Object aValue, int r, int c) {
      if (c==1) // it's a dtd
        dtds.setElementAt(aValue, r);
      else {   // it's a doc name
        
        // A blank entry falls back to the file name without its directory.
        String docName = aValue.toString().trim();
        if (docName.length()==0) // use other string
          docName=getClearFileName((String)fileNames.get(r));
          
        // clear the old name first so it does not collide with the new one
        docNames.setElementAt("", r);
        
        // check if such a name does not exist in oldNames, if so,
        // create new one
        docNames.setElementAt(getUniqueDocName(docName), r);
      }
    }
    
    /**
     * Returns the name itself when neither list contains it; otherwise it returns the first free
     * "name(n)" from n=1 upward. For two files named a.xml the rows get "a.xml" and "a.xml(1)".
     */
    private String getUniqueDocName(String docName) {
      if (oldNames.indexOf(docName)==-1 && docNames.indexOf(docName)==-1)      
        return docName; // it's unique

      // else create new one
      int postfix = 1;
      while (true) {
        if (oldNames.indexOf(docName+"("+postfix+")")==-1 && 
            docNames.indexOf(docName+"("+postfix+")")==-1)        
          return docName+"("+postfix+")";
          
        postfix++;
        
      }
    }
    
    /**
     * Returns the text after the last "/" or "\", and null when the path contains neither.
     */
    public static String getClearFileName(String fName) {
      int lslash = fName.lastIndexOf("/");
      int rslash = fName.lastIndexOf("\\");
      int slash = Math.max(lslash, rslash);
      
      if (slash!=-1)
        return fName.substring(slash+1);

      return null; // no path separator found
    }

    static Class classForName(String pClassName) {
      try {
        return Class.forName(pClassName);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }  
    
}
