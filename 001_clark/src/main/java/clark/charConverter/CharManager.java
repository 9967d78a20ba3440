/*
 * Builds character conversion data for 8-bit text from encoding table files, loaded as DOM
 * documents whose TR rows hold a byte code cell followed by a Unicode code cell, both in
 * hexadecimal. Integer ids pick the encoding, and getFileName turns an id into a file name under
 * resources/enc. getTable reads the upper half of a table into a 128-entry array, which
 * correctChars and correctChar use to decode bytes. getReverseTable builds the opposite
 * Unicode-to-byte map, which uni2ascii uses to encode strings. Nothing is cached, so each table
 * call reloads its file.
 */
package clark.charConverter;

import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 *
 * <p>Title: CharManager</p>
 * <p>Description: Char manager helper class</p> 
 */
public class CharManager {
  /**
   * Encoding ids run from 0 to 34 with no gaps. CharManagerDialog passes its selected combo box
   * index straight in as an id, so this order must match the order of its items. DEFAULT selects
   * no table: getFileName gives an empty name and getISOName gives UTF-8.
   */
  public static final int DEFAULT=0;      // System Default
  public static final int CYRILLIC=1;
  public static final int LATIN_1=2;
  public static final int LATIN_2=3;
  public static final int LATIN_5=4;
  public static final int GREEK=5;
  public static final int HEBREW=6;
  public static final int BALTIC=7;
  public static final int ARABIC=8;
  public static final int THAI=9;
  public static final int VIET_NAM=10;
  public static final int ISO_CYRILLIC=11;
  public static final int ISO_GREEK=12;
  public static final int ISO_TURKISH=13;
  public static final int ISO_ARABIC=14;
  public static final int ISO_BALTIC=15;
  public static final int ISO_HEBREW=16;
  public static final int ISO_LATIN_9=17;
  public static final int ISO_LATIN_1=18;
  public static final int ISO_LATIN_2=19;
  public static final int ISO_LATIN_3=20;
  public static final int OEM_CYRILLIC=21;
  public static final int OEM_US=22;
  public static final int OEM_ARABIC=23;
  public static final int OEM_GREEK=24;
  public static final int OEM_BALTIC=25;
  public static final int OEM_LATIN1=26;
  public static final int OEM_LATIN2=27;
  public static final int OEM_TURKISH=28;
  public static final int OEM_LATIN1E=29;
  public static final int OEM_HEBREW=30;
  public static final int OEM_RUSSIAN=31;
  public static final int KOI8_R=32;
  public static final int KOI8_U=33;
  public static final int KOI8_C=34;
  
  /**
   * Get the Font Reverse Table that matches correct char with latin1 char 
   * @param encoding int
   * @return HashMap UniToLatin1
   */   
  public static HashMap getReverseTable(int encoding) {
    Document doc=null;
    
    // Keys are Unicode chars at or above 128 and values are byte codes from 128 to 255, both boxed
    // as Character. If loading throws, this map is returned empty, never null.
    HashMap table=new HashMap(160);

    // Load encoding file into Document Object Model
    try {
      doc=Loader.loadDocumentAux("resources/enc/"+getFileName(encoding), null, (short)0, false);
    } catch (Exception e) {
      return table;
    }

    // Each match is the second cell of a row, which holds the Unicode code; the byte code is read
    // from the cell before it.
    LinkedList tdList=MainXPath.processXPath("/TR/td[2]", doc.getDocumentElement());
      
    ListIterator it;
    Node node1, node2;
    int latin1, uni; 
      
    for (it=tdList.listIterator(); it.hasNext();) {
      node1=(Node)it.next();
      node2=node1.getFirstChild();
      // test if is Field Translation
      if (node2!=null && node2.getNodeType()==Node.TEXT_NODE) {
        // test if is Upper page
        uni=getCode(node2.toString());
        // Codes below 128 need no mapping and are skipped, as are cells that do not parse, since
        // getCode gives -1 for them.
        if (uni < 128) continue;

        LinkedList siblingList=MainXPath.processXPath("preceding-sibling::td/text()", node1);
        if (siblingList.size()==0) continue;

        node2=(Node)siblingList.get(0);
        if (node2.getNodeType()!=Node.TEXT_NODE) continue;
        
        latin1=getCode(node2.toString());
        
        // For example, a row with cells E9 and 0439 maps U+0439 to 0xE9. Byte codes outside 128 to
        // 255 are skipped, and a later row with the same Unicode code overwrites the earlier
        // entry.
        if (latin1<128 || latin1>255) continue;
        table.put(new Character((char)uni), new Character((char)latin1));
      }
    }
    return table;
  }
  
  /**
   * Get the Font Table that matches latin1 with correct char
   * @param fileName String
   * @return char[] the conversion table array
   */   
  public static char[] getTable(String fileName) {
    Document doc=null;
    
    // Load encoding file into Document Object Model
    try {
      doc=Loader.loadDocumentAux(fileName, null, (short)0, false);
    } catch (Exception e) {
      return null;
    }

    // First cells hold the byte codes; a document with none of them gives null rather than an
    // empty table.
    LinkedList tdList=MainXPath.processXPath("/TR/td[1]", doc.getDocumentElement());
    if (tdList.size()==0) return null;
      
    // Index i holds the Unicode char for byte 128+i. A '\0' slot means no mapping, and correctChar
    // then keeps the byte's own value.
    char[] table=new char[128];
    Arrays.fill(table, '\0');
    
    ListIterator it;
    Node node1, node2;
    int latin1, uni, counter=0; 
      
    for (it=tdList.listIterator(); it.hasNext();) {
      node1=(Node)it.next();
      node2=node1.getFirstChild();
      // test if is Field Translation char
      if (node2!=null && node2.getNodeType()==Node.TEXT_NODE) {
        // test if is Upper page
        latin1=getCode(node2.toString());
        // Only upper-half byte codes are stored; an unparsable cell gives -1 and is skipped here
        // too.
        if (latin1 < 128 || latin1 >255) continue;

        LinkedList siblingList=MainXPath.processXPath("following-sibling::td/text()", node1);
        if (siblingList.size()==0) continue;

        node2=(Node)siblingList.get(0);
        if (node2.getNodeType()!=Node.TEXT_NODE) continue;

        uni=getCode(node2.toString());
        
        // A Unicode cell that is not hex leaves its slot at '\0'. For example, cells E9 and 0439
        // put char 0x0439 at index 0xE9-128 = 105, and a later row for the same byte overwrites
        // it.
        if (uni==-1) continue;
        table[latin1-128]=(char)uni;
        counter++;
      }
    }
    return table;
  }

  /**
   * Get the Font Table that matches latin1 with correct char
   * @param encoding int
   * @return char[] the conversion table array
   */   
  public static char[] getTable(int encoding) {
    // Uses the same path building as getReverseTable and returns null whenever getTable(String)
    // does.
    return getTable("resources/enc/"+getFileName(encoding));
  }
  
  /**
   * Gets the hexadecimal code from a string, or -1 if it is not a number
   * @param str String
   * @return int
   */   
  private static int getCode(String str) {
    int code = -1;
    try {
      // The text is trimmed and read as base 16, so " E9 " gives 233. Text that is not a hex
      // number makes this return -1, which callers treat as no code.
      code = Integer.parseInt(str.trim(), 16);
    } catch (NumberFormatException nfe) {
    }
    return code;
  }  

  /**
   * Convert the bytes into a string, replacing upper chars with the encoding's chars
   * @param bytes byte[]
   * @param encoding int
   * @return String
   */      
  public static String correctChars(byte[] bytes, int encoding) {
    StringBuffer sb=new StringBuffer(bytes.length);
    // The table file is reloaded on every call. If it cannot be loaded, the bytes are decoded with
    // the platform default charset instead.
    char[] table=getTable("resources/enc/"+getFileName(encoding));
    
    if (table==null) return new String(bytes);
    
    // One char is produced per byte, so the result has the same length as the input.
    for (int i=0; i<bytes.length; i++) sb.append(correctChar(bytes[i], table));

    return sb.toString();
  }
  
  /**
   * Convert a byte char to an unicode
   * @param c byte
   * @return char
   */     
  public static char correctChar(byte c, char[] table) {
    // Masking with 0xFF turns a negative byte into its unsigned value, so (byte)0xE9, which is
    // -23, becomes 233 and reaches the table lookup.
    return correctChar((int)c & 0x000000FF, table);
  }
  
  /**
   * Convert an integer char to an unicode
   * @param c int
   * @return char
   */     
  public static char correctChar(int c, char[] table) {
    // c must be at most 255, since only 128 slots exist, and codes 0 to 127 pass through
    // unchanged. For example, c=233 reads table[105]; if that slot is '\0', the result is char 233
    // itself.
    if (c>127) {
      char uc=table[c-128];
      return uc=='\0' ? (char)c : uc;
    }
    return (char)c;
  }    

  /**
   * Convert unicode char string into a byte array
   * @param str String
   * @param table HashMap
   * @return byte[]
   */     
  public static byte[] uni2ascii(String str, HashMap table) {
    byte[] bytes=new byte[str.length()];
    char c;
    for (int i=0; i<str.length(); i++) {
      c=str.charAt(i);
      // Chars at or above 128 are looked up in a map from getReverseTable, and a char with no
      // entry becomes 63, the code for '?'. Lower chars are copied as their low byte, so the
      // output always has one byte per char.
      if (c>=128) {
        Character ch=(Character)table.get(new Character(c));
        if (ch!=null) bytes[i]=(byte)ch.charValue(); else bytes[i]=63;
      } else bytes[i]=(byte)(c & 0x00FF);
    }
    return bytes;
  }

  /**
   * Get File Name from encoding options
   * @param enc int
   * @return String
   */  
  public static String getFileName(int enc) {
    // Returns resource file names, not charset names, which getISOName supplies. DEFAULT and any
    // id outside 0 to 34 give an empty name.
    switch (enc) {
      case DEFAULT:
        return "";
      case CYRILLIC:
        return "1251.enc";
      case LATIN_1:
        return "1250.enc";
      case LATIN_2:
        return "1252.enc";
      case LATIN_5:
        return "1254.enc";
      case GREEK:
        return "1253.enc";
      case HEBREW:
        return "1255.enc";
      case BALTIC:
        return "1257.enc";
      case ARABIC:
        return "1256.enc";
      case THAI:
        return "874.enc";
      case VIET_NAM:
        return "1258.enc";
      case ISO_CYRILLIC:
        return "iso-8859-5.enc";
      case ISO_GREEK:
        return "iso-8859-7.enc";
      case ISO_TURKISH:
        return "iso-8859-9.enc";
      case ISO_ARABIC:
        return "iso-8859-6.enc";
      case ISO_BALTIC:
        return "iso-8859-4.enc";
      case ISO_HEBREW:
        return "iso-8859-8.enc";
      case ISO_LATIN_9:
        return "iso-8859-15.enc";
      case ISO_LATIN_1:
        return "iso-8859-1.enc";
      case ISO_LATIN_2:
        return "iso-8859-2.enc";
      case ISO_LATIN_3:
        return "iso-8859-3.enc";
      case OEM_CYRILLIC:
        return "OEM-855.enc";
      case OEM_US:
        return "OEM-437.enc";
      case OEM_ARABIC:
        return "OEM-720.enc";
      case OEM_GREEK:
        return "OEM-737.enc";
      case OEM_BALTIC:
        return "OEM-775.enc";
      case OEM_LATIN1:
        return "OEM-850.enc";
      case OEM_LATIN2:
        return "OEM-852.enc";
      case OEM_TURKISH:
        return "OEM-857.enc";
      case OEM_LATIN1E:
        return "OEM-858.enc";
      case OEM_HEBREW:
        return "OEM-862.enc";
      case OEM_RUSSIAN:
        return "OEM-866.enc";
      case KOI8_R:
        return "koi8-r.enc";
      case KOI8_U:
        return "koi8-u.enc";
      case KOI8_C:
        return "koi8-c.enc";
    }
    return "";
  }

  /**
   * Get Encoding Name
   * @param enc int
   * @return String
   */    
  public static String getEncName(int enc) {
    // DEFAULT has no case here, so it gives null, as unknown ids do.
    switch (enc) {
      case CYRILLIC:
        return "Cyrillic (Windows-1251)";
      case LATIN_1:
        return "Latin 1 (Windows-1250)";
      case LATIN_2:
        return "Latin 2 (Windows-1252)";
      case LATIN_5:
        return "Latin 5 (Windows-1254)";
      case GREEK:
        return "Greek (Windows-1253)";
      case HEBREW:
        return "Hebrew (Windows-1255)";
      case BALTIC:
        return "Baltic (Windows-1257)";
      case ARABIC:
        return "Arabic (Windows-1256)";
      case THAI:
        return "Thai (Windows-874)";
      case VIET_NAM:
        return "Viet Nam (Windows-1258)";
      case ISO_CYRILLIC:
        return "Cyrillic (ISO 8859-5)";
      case ISO_GREEK:
        return "Greek (ISO 8859-7)";
      case ISO_TURKISH:
        return "Turkish (ISO 8859-9)";
      case ISO_ARABIC:
        return "Arabic (ISO 8859-6)";
      case ISO_BALTIC:
        return "Baltic (ISO 8859-4)";
      case ISO_HEBREW:
        return "Hebrew (ISO 8859-8)";
      case ISO_LATIN_9:
        return "Latin 9 (ISO 8859-15)";
      case ISO_LATIN_1:
        return "Latin 1 (ISO 8859-1)";
      case ISO_LATIN_2:
        return "Latin 2 (ISO 8859-2)";
      case ISO_LATIN_3:
        return "Latin 3 (ISO 8859-3)";
      case OEM_CYRILLIC:
        return "Cyrillic (OEM 855)";
      case OEM_US:
        return "US Codepage (OEM 437)";
      case OEM_ARABIC:
        return "Arabic (OEM 720)";
      case OEM_GREEK:
        return "Greek (OEM 737)";
      case OEM_BALTIC:
        return "Baltic (OEM 775)";
      case OEM_LATIN1:
        return "Multilingual Latin 1 (OEM 850)";
      case OEM_LATIN2:
        return "Latin 2 (OEM 852)";
      case OEM_TURKISH:
        return "Turkish (OEM 857)";
      case OEM_LATIN1E:
        return "Multilingual Latin 1 + euro (OEM 858)"; 
      case OEM_HEBREW:
        return "Hebrew (OEM 862)";
      case OEM_RUSSIAN:
        return "Russian (Cyrillic 2) (OEM 866)";
      case KOI8_R:
        return "Cyrillic Russian (KOI8-R)";
      case KOI8_U:
        return "Cyrillic Ukrainian (KOI8-U)";
      case KOI8_C:
        return "Cyrillic Ancient (KOI8-C)";
    }
    return null;
  }
 
  /**
   * Get the ISO name of the encoding
   * @param enc int
   * @return String
   */    
  public static String getISOName(int enc) {
    // DEFAULT and unknown ids both fall back to UTF-8.
    switch (enc) {
      case DEFAULT:
        return "UTF-8";
      case CYRILLIC:
        return "windows-1251";
      case LATIN_1:
        return "windows-1250";
      case LATIN_2:
        return "windows-1252";
      case LATIN_5:
        return "windows-1254";
      case GREEK:
        return "windows-1253";
      case HEBREW:
        return "windows-1255";
      case BALTIC:
        return "windows-1257";
      case ARABIC:
        return "windows-1256";
      case THAI:
        return "windows-874";
      case VIET_NAM:
        return "windows-1258";
      case ISO_CYRILLIC:
        return "iso-8859-5";
      case ISO_GREEK:
        return "iso-8859-7";
      case ISO_TURKISH:
        return "iso-8859-9";
      case ISO_ARABIC:
        return "iso-8859-6";
      case ISO_BALTIC:
        return "iso-8859-4";
      case ISO_HEBREW:
        return "iso-8859-8";
      case ISO_LATIN_9:
        return "iso-8859-15";
      case ISO_LATIN_1:
        return "iso-8859-1";
      case ISO_LATIN_2:
        return "iso-8859-2";
      case ISO_LATIN_3:
        return "iso-8859-3";
      case OEM_CYRILLIC:
        return "IBM855";
      case OEM_US:
        return "IBM437";
      case OEM_ARABIC:
        return "IBM720";
      case OEM_GREEK:
        return "IBM737";
      case OEM_BALTIC:
        return "IBM775";
      case OEM_LATIN1:
        return "IBM850";
      case OEM_LATIN2:
        return "IBM852";
      case OEM_TURKISH:
        return "IBM857";
      case OEM_LATIN1E:
        return "IBM00858";
      case OEM_HEBREW:
        return "IBM862";
      case OEM_RUSSIAN:
        return "IBM866";
      case KOI8_R:
        return "KOI8-R";
      case KOI8_U:
        return "KOI8-U";
      case KOI8_C:
        return "KOI8-C";
    }
    return "UTF-8";
  }

}
