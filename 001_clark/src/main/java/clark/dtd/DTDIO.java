/*
 * Parses DTD text into state shared across static fields: a list of DTDElement objects, each
 * holding its content model compiled into a CharFDA automaton, plus tables of general entities,
 * parameter entities and processing instructions, and the DOCTYPE name. init() must run first,
 * because it resets that state and creates the tables the parser writes into.
 * readDataWithoutDoctype decodes a file by an encoding code and hands the text to parseDTD.
 * parseDTD cuts out each declaration and dispatches it to addNewElement, addAttributes, addPI or
 * addEntity, expanding parameter-entity references into the remaining text whenever one is
 * declared. Elements that are referenced but never declared fail the parse at the end, and a
 * failed read also computes an encoding hint from the raw bytes.
 */
package clark.dtd;

import clark.fa.CharFDA;
import clark.fa.CharFDAUtils;

import java.util.Hashtable;

public class DTDIO {
   /**
    * Holds every element seen so far, whether declared by <!ELEMENT or only referenced from a
    * content model or ATTLIST; a referenced-only entry has no automaton until its declaration is
    * parsed.
    */
   static java.util.LinkedList elements = new java.util.LinkedList();
   /**
    * Set from the name that follows "<!DOCTYPE " when parseDTD meets a doctype declaration; empty
    * otherwise.
    */
   static String docType = "";
   /**
    * General entity name to replacement text; null until init() runs, so parsing an ENTITY
    * declaration before init() throws NullPointerException.
    */
   static Hashtable entities = null;
   /**
    * Parameter entity name to replacement text, consulted by expandParameterEntities when it
    * substitutes %name; references.
    */
   static Hashtable pentities = null;
   /**
    * Maps each processing-instruction target to a LinkedList of its values, in declaration order,
    * so repeated targets accumulate.
    */
   static Hashtable PIs = null;
   /**
    * The DTD file being read; addEntity resolves SYSTEM entity paths against its parent directory.
    */
   static java.io.File current;
   /**
    * Decoding code of the DTD being read (0 platform default, 1 UTF-8, 2 UTF-16BE, 3 UTF-16LE),
    * reused by addEntity for SYSTEM entity files.
    */
   static short encoding = 0;

   public DTDIO() {
   }

   /**
    * Replaces all tables with fresh ones rather than clearing them, then seeds the five predefined
    * XML entities so that a DTD redeclaring one of them with an equal value passes the duplicate
    * check in addEntity.
    */
   public static void init() {
      elements = new java.util.LinkedList();
      docType = "";
      pentities = new Hashtable();
      entities = new Hashtable();
      entities.put("lt", "<");
      entities.put("gt", ">");
      entities.put("amp", "&");
      entities.put("apos", "'");
      entities.put("quot", "\"");

      PIs = new Hashtable();
   }

   /**
    * Turns a character reference body into its single character: "#x41" and "#65" both give "A".
    * Any other name, or digits that fail to parse, comes back unchanged, which callers use to tell
    * "not numeric" apart from "expanded".
    */
   private static String expandNumberEntity(String entity) {
      // now check if it is a character entity
      try {
         // The "#x" test must come before the plain "#" test, otherwise "#x41" would be parsed as
         // decimal and fail.
         if (entity.startsWith("#x")) {
            // hex value
            return "" + (char) Integer.valueOf(entity.substring(2), 16).intValue();
         }
         else if (entity.startsWith("#")) return "" + (char) Integer.valueOf(entity.substring(1), 10).intValue();
         else return entity;
      }
      catch (Exception e) {
         return entity;
      }
   }

   /**
    * Given the index of a '<', returns the index just past the end of that markup: past "-->" for
    * a comment, past the closing '>' of a DOCTYPE, or past the '>' that balances the opening one
    * for any other declaration. It reads nothing into the shared state.
    */
   public static int getDefinition(String text, int startIndex) throws Exception {

      int i = startIndex;

      if (!text.startsWith("<!--", startIndex)) {
         // not a comment
         if (!text.startsWith("<!DOCTYPE", startIndex)) {

            // Skips the '<' itself; c then holds the first character of the declaration body.
            i++;

            char c = text.charAt(i);
            char prevC = '<';
            boolean isPI = false;
            // A processing instruction ends only at "?>", so a bare '>' inside it does not close
            // it.
            if (c == '?') {
               isPI = true;
            }
            i++;

            char str = 'n';

            int nestedLevel = 0;

            // Keeps scanning while inside a quoted string, while nested '<' '>' pairs are
            // unbalanced, or while a PI's '>' is not preceded by '?'; for "<!ATTLIST a x CDATA
            // '>'>" the quoted '>' is ignored and the scan stops at the final '>'.
            while (c != '>' || nestedLevel != 0 || (isPI && prevC!='?') || str != 'n' ) {
               if (c == '"' || c == '\'') {
                  if (str == 'n') {
                     str = c;
                  }
                  else if (str == c) {
                     // end of string
                     str = 'n';
                  }
               }
               if (c == '<' && str == 'n') {
                  nestedLevel = nestedLevel + 1;
               }
               if (c == '>' && str == 'n') {
                  nestedLevel = nestedLevel - 1;
               }

               prevC = c;
               if (text.length() == 0) {
                  throw new Exception("Invalid DTD Declaration  :\n" + text);
               }

               i++;

               c = text.charAt(i);
            }
         }
         else {
            // doctype declaration
            i = i + 9;

            // 'n' marks "not inside a string"; otherwise str holds the opening quote character.
            char str = 'n';
            // skip possible fixed and system declarations (with their values)
            char c = text.charAt(i);
            // Quoted SYSTEM or PUBLIC identifiers are consumed whole by the inner loop, so a '>'
            // inside them does not end the DOCTYPE.
            while (c != '>' && i < text.length()) {
               // check for any quotes - this is here to overcome the problem with
               // incorrect gt/lt in the declaration
               if (c == '"' || c == '\'') {
                  str = c;
                  i++;
               }

               // Advances to just past the closing quote that matches str, then resets str so the
               // outer loop resumes normal scanning.
               while (str != 'n' && i != text.length()) {
                  if (text.charAt(i) == str) {
                     str = 'n';
                  }
                  i++;
               }

               i++;
               c = text.charAt(i);
            }
            if (i >= text.length()) {
               throw new Exception("Invalid DTD Declaration  :\n" + text);
            }
         }
      }
      else {
         // The search starts after "<!--", so the opening dashes cannot be taken as part of the
         // terminator.
         int j = text.indexOf("-->", i + 4);
         if (j == -1) {
            throw new Exception("Invalid DTD Declaration  :\n" + text);
         }
         // i + 1 is then the position just after "-->"
         i = j + 2;
      }

      // Every branch leaves i on the final '>' of the markup, so adding one gives the first index
      // after it.
      return i + 1;
   }
/**
 * Imports the document type definition from an external DTD file.
 */
   static void readDataWithoutDoctype(String uri, short encoding) throws Exception {
      StringBuffer text = null;
      // Stored before parsing so that SYSTEM entities declared in this DTD are looked up next to
      // this file.
      current = new java.io.File(uri);
      java.io.FileInputStream fis = new java.io.FileInputStream(current);
      byte[] data = new byte[fis.available()];
      fis.read(data);
      int correct;
      // Recorded in the shared field so that addEntity decodes SYSTEM entity files the same way as
      // the DTD itself.
      DTDIO.encoding = encoding;
      switch (DTDIO.encoding) {
         case 0:
            new StringBuffer(new String(data));
            // With the platform-default code, a nonzero corrector from the editor settings routes
            // the raw bytes through CharManager instead of plain String decoding.
            correct = clark.editor.ClarkEditor.SYSINFO.getCharCorrector();
            if (correct == 0) {
               text = new StringBuffer(new String(data));
            }
            else {
               text = new StringBuffer(clark.charConverter.CharManager.correctChars(data, correct));
            }
            break;
         case 1:
            text = new StringBuffer(clark.loader.XMLReader.readAsUTF8(data));
            break;
         case 2:
            text = new StringBuffer(clark.loader.XMLReader.readAsUTF16BE(data));
            break;
         case 3:
            text = new StringBuffer(clark.loader.XMLReader.readAsUTF16LE(data));
            break;
      }
      fis.close();

      // On a parse failure the encoding hint is computed from the raw bytes decoded with the
      // platform default, and the original exception is rethrown unchanged.
      try {
         parseDTD(text);
      }
      catch (Exception e) {
         checkDocumentEncoding(new String(data));
         throw e;
      }
   }

   /**
    * Walks the text one position at a time: outside declarations every character except '<' is
    * skipped, comments are jumped over, and each other "<...>" block is cut out and dispatched by
    * its keyword. The buffer can grow in place when a parameter entity is declared, and the scan
    * reads its current length on each pass. After the walk it requires at least one element and an
    * automaton for every element.
    */
   static void parseDTD(StringBuffer text) throws Exception{
      int i = 0;
      while (i < text.length()) {
         // Anything not starting with "<!--" goes through this branch; a single non-'<' character
         // is consumed and the loop continues.
         if (!(text.charAt(i) == '<' && text.charAt(i + 1) == '!' && text.charAt(i + 2) == '-' && text.charAt(i + 3) == '-')) {
            // parse declaration
            char c = text.charAt(i);
            i++;
            if (c == '<') {
               // For a DOCTYPE only its name is taken; the scan then moves to the next '<', so
               // declarations of an internal subset are parsed by this same loop and the trailing
               // "]>" is skipped as plain characters.
               if (!text.toString().regionMatches(i, "!DOCTYPE ", 0, 9)) {
                  int templateIndex = i;
                  c = text.charAt(i);
                  char prevC = '<';
                  boolean isPI = false;
                  if (c == '?') {
                     isPI = true;
                  }
                  i++;

                  char str = 'n';

                  int nestedLevel = 0;

                  // Same termination rule as in getDefinition, but c is read before i is advanced,
                  // so on exit i is one past the closing '>'.
                  while (c != '>' || nestedLevel != 0 || (isPI && prevC!='?') || str != 'n') {
                     if (c == '"' || c == '\'') {
                        if (str == 'n') {
                           str = c;
                        }
                        else if (str == c) {
                           // end of string
                           str = 'n';
                        }
                     }
                     if (c == '<' && str == 'n') {
                        nestedLevel = nestedLevel + 1;
                     }
                     if (c == '>' && str == 'n') {
                        nestedLevel = nestedLevel - 1;
                     }

                     prevC = c;
                     // Reaching the end of the buffer inside a declaration is reported with the
                     // unfinished declaration text.
                     if (i >= text.length()) {
                        throw new Exception("Declaration is not closed or invalid :\n" + text.substring(templateIndex));
                     }

                     c = text.charAt(i);
                     i++;

                  }


                  // Excludes both the '<' and the closing '>': "<!ELEMENT a (b)>" becomes
                  // "!ELEMENT a (b)", which is why the add methods start at offsets 9 and 7 and
                  // addPI drops one trailing character.
                  String declaration = text.substring(templateIndex, i - 1);
                  try {
                     if (declaration.startsWith("!ELEMENT")) {
                        addNewElement(declaration);
                     }
                     else if (declaration.startsWith("!ATTLIST")) {
                        addAttributes(declaration);
                     }
                     else if (declaration.startsWith("?")) {
                        addPI(declaration);
                     }
                     else if (declaration.startsWith("!ENTITY")) {
                        boolean isParameterEntity = addEntity(declaration);
                        // After a parameter entity is declared, its %name; references in the whole
                        // buffer are replaced at once, so declarations further on are parsed with
                        // the text already substituted.
                        if (isParameterEntity) {
                           expandParameterEntities(text);
                        }
                     }
                  }
                  catch (StringIndexOutOfBoundsException e) {
                     // The add methods scan with charAt and substring without bounds checks, so a
                     // truncated declaration surfaces here as one readable message.
                     throw new Exception("Invalid Declaration :\n" + declaration);
                  }
               }
               else {
                  // skip doctype
                  i += 9;
                  while (text.charAt(i) == ' ') {
                     i++;
                  }
                  int docTypeIdIndex = i;
                  while (text.charAt(i) != ' ') {
                     i++;
                  }
                  // The name runs up to the next space, so "<!DOCTYPE note [" yields "note".
                  docType = text.substring(docTypeIdIndex, i);
                  while (text.charAt(i) != '<') {
                     i++;
                  }
               }
            }
         }
         else {
            // Searching for "-->" from i + 1 lets the dashes of "<!--" count as the start of the
            // terminator, so "<!-->" ends here.
            int j = i + 1;
            while (text.charAt(j) != '-' || text.charAt(j + 1) != '-' || text.charAt(j + 2) != '>') {
               j++;
            }
            // this is a comment - skip it
            i = j + 3;
            // Moves to the next '<' so that text between a comment and the next declaration is not
            // examined.
            while (i < text.length() && text.charAt(i) != '<') {
               i++;
            }
         }
      }

      // check for undeclared elements
      java.util.ListIterator li = elements.listIterator();
      // An element without an automaton was only referenced, from a content model or an ATTLIST,
      // and never declared.
      while (li.hasNext()) {
         DTDElement element = (DTDElement) li.next();
         if (element.getFDA() == null) {
            throw new Exception("Element \"" + element.getType() + "\" used, but not declared!");
         }
      }
      // A DTD made only of entities, PIs or comments is rejected.
      if (elements.size() == 0) {
         throw new Exception("No elements declared!");
      }
   }

   /**
    * The declaration arrives as "?target value?". The target ends at the first whitespace
    * character, with space, tab, newline and carriage return tried in that order, and the value is
    * the rest minus the final '?'.
    */
   private static void addPI(String declaration) throws Exception {
      // find the space character
      int spaceIndex = declaration.indexOf(' ', 1);
      if (spaceIndex == -1) {
         spaceIndex = declaration.indexOf('\t', 1);
      }
      if (spaceIndex == -1) {
         spaceIndex = declaration.indexOf("\n", 1);
      }
      if (spaceIndex == -1) {
         spaceIndex = declaration.indexOf("\r", 1);
      }
      if (spaceIndex == -1) {
         throw new Exception("Invalid processing-instruction : target not found!");
      }

      String target = declaration.substring(1, spaceIndex).trim();

      target = expandNumberEntity(target);
      // length() - 1 drops the '?' that preceded the closing '>'.
      String value = declaration.substring(spaceIndex, declaration.length() - 1).trim();

      value = expandNumberEntity(value);

      java.util.LinkedList values;
      // Targets map to lists, so two PIs with the same target both keep their values.
      if (PIs.containsKey(target)) {
         values = (java.util.LinkedList) PIs.get(target);
      }
      else {
         values = new java.util.LinkedList();
         PIs.put(target, values);
      }
      values.add(value);
   }

   /**
    * Parses "!ENTITY [%] name [SYSTEM] 'value'" and stores the value in the parameter or general
    * table. It returns true for a parameter entity so that the caller expands its references into
    * the remaining text.
    */
   private static boolean addEntity(String declaration) throws Exception{
      // 7 is the length of "!ENTITY"; the whitespace loop that follows skips the separator.
      int i = 7;
      // skip all the white spaces and newlines
      while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
         i++;
      }

      // check for parameter entity
      boolean isPE = false;
      // A '%' followed by whitespace marks a parameter entity; the name starts after that
      // whitespace.
      if (declaration.charAt(i) == '%') {
         i++;
         isPE = true;
         while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
            i++;
         }
      }

      int entityIdIndex = i;
      while (declaration.charAt(i) != ' ' && declaration.charAt(i) != '\n' && declaration.charAt(i) != '\r' && declaration.charAt(i) != '\t') {
         i++;
      }
      // The name ends at the first whitespace; number references inside it are expanded before it
      // is used as a key.
      String entityId = expandNumberEntities(declaration.substring(entityIdIndex, i));
      i++;
      while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
         i++;
      }

      boolean isSystem = false;

      // With SYSTEM the quoted value is a file path read below; without it, the quoted value is
      // the replacement text.
      if (declaration.regionMatches(i, "SYSTEM", 0, 6)) {
         i += 6;
         isSystem = true;
         while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
            i++;
         }
      }
      // Either quote character may open the value, and only the same character closes it, so
      // "it's" can appear inside double quotes.
      char q = declaration.charAt(i);
      i++;

      int entityValueIndex = i;
      while (declaration.charAt(i) != q) {
         i++;
      }

      String entityValue = expandNumberEntities(declaration.substring(entityValueIndex, i));
      // A repeat declaration is rejected only when the name already exists in the general table
      // with a different value, compared after number expansion: <!ENTITY lt "&#38;#60;"> expands
      // to "<" and passes.
      if (entities.containsKey(entityId) && !entities.get(entityId).equals(entityValue)) {
         if (isPE) {
            throw new Exception("Parameter entity " + entityId + " declared more than once!");
         }
         throw new Exception("Entity " + entityId + " declared more than once!");
      }
      if (isSystem) {
         // we need to read the data
         java.io.File f = new java.io.File(current.getParentFile().getPath() + "/" + entityValue);
         // The path is the DTD file's directory joined with the quoted value, and it is opened
         // relative to that directory.
         java.io.FileInputStream fis = new java.io.FileInputStream(f);
         StringBuffer text = null;
         byte[] data = new byte[fis.available()];
         fis.read(data);

         // Decoded with the code stored by readDataWithoutDoctype; code 0 here uses plain String
         // decoding without the character corrector.
         switch (encoding) {
            case 0:
               text = new StringBuffer(new String(data));
               break;
            case 1:
               text = new StringBuffer(clark.loader.XMLReader.readAsUTF8(data));
               break;
            case 2:
               text = new StringBuffer(clark.loader.XMLReader.readAsUTF16BE(data));
               break;
            case 3:
               text = new StringBuffer(clark.loader.XMLReader.readAsUTF16LE(data));
               break;
         }
         fis.close();
         if (isPE) {
            pentities.put(entityId, expandNumberEntities(text.toString()));
         }
         else {
            entities.put(entityId, expandNumberEntities(text.toString()));
         }
      }
      else {
         if (isPE) {
            pentities.put(entityId, entityValue);
         }
         else {
            entities.put(entityId, entityValue);
         }
      }

      return isPE;
   }


   /**
    * Adds each attribute definition of one "!ATTLIST" declaration to its element, creating a
    * placeholder element if it has not been seen. Each definition is validated as it is read:
    * declared type, at most one ID, and a default consistent with the type and with #FIXED.
    */
   private static void addAttributes(String declaration) throws Exception{
      int i = 9;
      boolean hasID = false;
      // remove newlines from declaration
      StringBuffer newDecl = new StringBuffer(declaration.length() + 1);
      // Tabs become spaces, while newlines, carriage returns and other characters up to 0x0D are
      // dropped, so the scanning below only has to handle ' ' as a separator.
      for (int j = 0; j < declaration.length(); j++) {
         char c = declaration.charAt(j);
         if (c == '\t') {
            newDecl.append(' ');
         }
         else if (c > 0xd) {
         newDecl.append(c);
      }
   }
      // The appended space guarantees that every token, including the last, is followed by a space
      // that indexOf(' ') can find.
      newDecl.append(' ');
      declaration = newDecl.toString();

      while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
         i++;
      }
      // get element type
      DTDElement element = null;
      // 9 is the length of "!ATTLIST "; the element name runs to the next space.
      String elementType = expandNumberEntities(declaration.substring(i, declaration.indexOf(' ', i)));
      // find this element
      i = declaration.indexOf(' ', i);
      java.util.ListIterator li = elements.listIterator();
      DTDElement temp = null;
      while (li.hasNext()) {
         temp = (DTDElement) li.next();
         if (temp.getType().equals(elementType)) {
            element = temp;
            break;
         }
      }
      // An ATTLIST may precede its element's declaration; the placeholder has no automaton and
      // addNewElement fills it in later.
      if (element == null) {
         // element not declared, but used in AttList
         element = new DTDElement();
         element.setType(elementType);
         elements.add(element);
      }

      // read attributes
      while (i < declaration.length()) {
         // Each attribute definition must be preceded by whitespace, so "x CDATA #IMPLIEDy CDATA
         // #IMPLIED" is rejected rather than merged.
         if (!(declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t')) {
            throw new Exception("Touching declarations of attributes for element '" + element.getType() + "'!");
         }
         while (i < declaration.length() && (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t')) {
            i++;
         }
         if (i >= declaration.length()) {
            break;
         }

         int nameIndex = i;
         String name = expandNumberEntities(declaration.substring(nameIndex, declaration.indexOf(' ', i)));

         i = declaration.indexOf(' ', i);
         while (i < declaration.length() && declaration.charAt(i) == ' ') {
            i++;
         }
         if (i >= declaration.length()) {
            throw new Exception("Syntax error for attribute '" + name + "' of element '" + element.getType() + "'!");
         }

         StringBuffer type;
         // An enumeration is kept with all spaces removed, so "( a | b )" is stored as "(a|b)";
         // this is the form the default-value check below relies on.
         if (declaration.charAt(i) == '(') {
            // read enumeration
            String typeString = declaration.substring(i, declaration.indexOf(')', i) + 1);
            type = new StringBuffer(expandNumberEntities(typeString));
            while (type.toString().indexOf(' ') != -1) {
               type.deleteCharAt(type.toString().indexOf(' '));
            }
            i = declaration.indexOf(')', i) + 1;
         }
         else {
            // get the type string
            String types = expandNumberEntities(declaration.substring(i, declaration.indexOf(' ', i)));
            // Only these eight keyword types are accepted; anything else that is not a
            // parenthesised enumeration is an error.
            if (!(types.equals("CDATA") || types.equals("ID") || types.equals("IDREF") ||
                  types.equals("IDREFS") || types.equals("NMTOKEN") || types.equals("NMTOKENS") ||
                   types.equals("ENTITY") || types.equals("ENTITIES"))) {
               throw new Exception("Type for attribute '" + name + "' of element '" + element.getType() + "' is incorrect - " + types + "!");
            }
            type = new StringBuffer(types);
            i = declaration.indexOf(' ', i);
         }
         // A second ID attribute in the same ATTLIST is rejected; hasID is local, so separate
         // ATTLIST declarations for one element are checked independently.
         if (type.toString().equals("ID")) {
            if (hasID) {
               throw new Exception("Two attributes of type ID in " + element.getType() + " !");
            }
            else {
               hasID = true;
            }
         }
         // skip white spaces
         while (i < declaration.length() && declaration.charAt(i) == ' ') {
            i++;
         }
         if (i >= declaration.length()) {
            throw new Exception("Syntax error for attribute '" + name + "' of element '" + element.getType() + "'!");
         }
         boolean fixed = false;
         // Advancing by 6 rather than 7 leaves the space after "#FIXED" for the whitespace skip
         // that follows.
         if (declaration.regionMatches(i, "#FIXED ", 0, 7)) {
            // fixed value
            fixed = true;
            i = i + 6;
         }
         // skip white spaces
         while (i < declaration.length() && declaration.charAt(i) == ' ') {
            i++;
         }
         if (i >= declaration.length()) {
            throw new Exception("Syntax error for attribute '" + name + "' of element '" + element.getType() + "'!");
         }
         String value = null;
         // #REQUIRED and #IMPLIED are stored as the value itself and cannot follow #FIXED.
         if (declaration.regionMatches(i, "#REQUIRED", 0, 9) || declaration.regionMatches(i, "#IMPLIED", 0, 8)) {
            if (fixed) {
               throw new Exception("Type mismatch for attribute '" + name + "' of element '" + element.getType() + "'!");
            }
            value = expandNumberEntities(declaration.substring(i, declaration.indexOf(' ', i)));
            i = declaration.indexOf(' ', i);
         }
         else {
            // must be default value, quoted
            char q = declaration.charAt(i);
            if (q != '\'' && q != '"') {
               throw new Exception("Default value for attribute '" + name + "' of element '" + element.getType() + "' must be quoted!");
            }
            else {
               // An empty quoted default such as "" is stored as "#IMPLIED".
               if (declaration.charAt(i + 1) == q) {
                  // empty attribute
                  value = "#IMPLIED";
                  i = i + 2;
               }
               else {
                  value = expandNumberEntities(declaration.substring(i + 1, declaration.indexOf(q, i + 1)));
                  i = declaration.indexOf(q, i + 1) + 1;
               }
            }
         }
         String typeStr = type.toString();
         // The default must equal one enumeration member: type "(a|b)" with value "b" gives
         // "|a|b|", which contains "|b|"; value "c" throws.
         if (typeStr.charAt(0) == '(' && !value.equals("#REQUIRED") && !value.equals("#IMPLIED")) {
            // enumeration can be default value 
            if (("|" + type.substring(1, type.length() - 1) + "|").indexOf("|" + value + "|") == -1) {
               throw new Exception("Default value for attribute '" + name + "' of element '" + element.getType() + "' must be among " + typeStr + "!");
            }
         }
         else if ((typeStr.equals("NMTOKEN") || typeStr.equals("IDREF") || typeStr.equals("ID")) && value.indexOf(' ') != -1) {
            throw new Exception("Default value for attribute '" + name + "' of element '" + element.getType() + "' must be single (no ' ') !");
         }
         // The #FIXED marker is kept inside the stored value rather than in a separate field.
         if (fixed) {
            value = "#FIXED "+value;
         }
         
         element.addAttribute(new Attribute(name, type.toString(), value));
      }
   }

   /**
    * Parses "!ELEMENT name model", reusing a placeholder for the name if one exists, and compiles
    * the whitespace-free model into the element's automaton. Every name in the model that is not
    * yet in the list gets a placeholder, which parseDTD later requires to be declared.
    */
   private static void addNewElement(String declaration) throws Exception{
      DTDElement element = new DTDElement();
      int i = 9;
      // skip all the white spaces and newlines
      while (declaration.charAt(i) == ' ' || declaration.charAt(i) == '\n' || declaration.charAt(i) == '\r' || declaration.charAt(i) == '\t') {
         i++;
      }

      // The name starts after "!ELEMENT " (9 characters) plus any further whitespace, and ends at
      // the next whitespace.
      int typeIndex = i;
      while (declaration.charAt(i) != ' ' && declaration.charAt(i) != '\n' && declaration.charAt(i) != '\r' && declaration.charAt(i) != '\t') {
         i++;
      }
      element.setType(expandNumberEntities(declaration.substring(typeIndex, i)));
      i = i + 1;
      boolean isNewElement = true;

      // now check whether this element is already declared
      java.util.ListIterator li = elements.listIterator();
      DTDElement temp = null;
      while (li.hasNext()) {
         temp = (DTDElement) li.next();
         // A placeholder created by an earlier reference or ATTLIST is taken over so that its
         // attributes are kept.
         if (temp.getType().equals(element.getType())) {
            element = temp;
            isNewElement = false;
            break;
         }
      }
      if (isNewElement) {
         elements.add(element);
      }
      // An existing automaton means this name was already fully declared.
      if (element.getFDA() != null) {
         throw new Exception("Element " + element.getType() + " declared more than once!");
      }
      else {
         // parse the rest of the declaration
         String regExp = removeWhiteSpaces(expandNumberEntities(declaration.substring(i)).trim());
         if (regExp.length() == 0) {
            throw new Exception("Element " + element.getType() + " has no body!");
         }
         // The stored model has no whitespace: "( a , b )" is kept as "(a,b)".
         element.setRegularExpression(regExp);

         // build the automata itself
         if (regExp.equals("EMPTY") || regExp.equals("(EMPTY)")) {
            // EMPTY compiles from an empty pattern, and ANY from "#ANY*"; neither adds
            // placeholders for child elements.
            element.setFDA(new CharFDA("", DTDImpl.se));
         }
         else if (regExp.equals("ANY") || regExp.equals("(ANY)")) {
            element.setFDA(new CharFDA("#ANY*" , DTDImpl.se));
         }
         else {
            // Automaton build errors are rethrown with the element name prefixed to the message.
            try {
               // (#PCDATA) is mixed content: like (#PCDATA)* it also allows an empty element
               element.setFDA(new CharFDA(regExp.equals("(#PCDATA)") ? "(#PCDATA)*" : regExp, DTDImpl.se));
            }
            catch (Exception e) {
               throw new Exception("Error in declaration of element " + element.getType() + ":\n" + e.getMessage());
            }
            // store also all the other contained elements
            java.util.LinkedList atoms = CharFDAUtils.findAtoms(regExp);
            // #PCDATA is not an element name and is skipped; any other name absent from the list
            // gets an entry without an automaton.
            java.util.ListIterator ni = atoms.listIterator();
            while (ni.hasNext()) {
               String name = (String) ni.next();
               if (name.equals("#PCDATA")) {
                  continue;
               }
               // find the element
               boolean found = false;
               java.util.ListIterator ei = elements.listIterator();
               while (ei.hasNext()) {
                  if (((DTDElement) ei.next()).getType().equals(name)) {
                     found = true;
                     break;
                  }
               }
               if (!found) {
                  DTDElement contained = new DTDElement();
                  contained.setType(name);
                  elements.add(contained);
               }
            }
         }
      }
   }

   /**
    * Returns the input itself when it contains no space, tab, CR or LF, and otherwise a copy with
    * all four removed.
    */
   private static String removeWhiteSpaces(String original) {
      if (original.indexOf(' ') == -1 && original.indexOf('\t') == -1 && original.indexOf('\r') == -1 && original.indexOf('\n') == -1) return original;
      StringBuffer sb = new StringBuffer(original.length());
      for (int i = 0; i < original.length(); i++) {
         char c = original.charAt(i);
         if (!(c == ' ' || c == '\t' || c == '\r' || c == '\n')) {
            sb.append(c);
         }
      }
      return sb.toString();
   }




   /**
    * Replaces every %name; whose name is in the parameter-entity table with its value padded by
    * one space on each side. The index is not advanced after a replacement, so references inside
    * the inserted value are expanded too. Unknown names are left as they are, and the first '%'
    * with no ';' after it ends the whole pass.
    */
   public static void expandParameterEntities(StringBuffer text) {
      int i = 0;
      int k = 0;
      while (i < text.length()) {
         if (text.charAt(i) == '%') {
            int j = i + 1;
            while (j < text.length() && text.charAt(j) != ';') {
               j++;
            }
            if (j >= text.length()) {
               return;
            }

            String entity = text.substring(i + 1, j);
            String value = (String) pentities.get(entity);
            // For "%common;" defined as "a|b", the reference becomes " a|b "; the padding keeps
            // the value from joining the tokens beside it.
            if (value != null) {
               text.replace(i, j + 1, " "+value+" ");
               k++;
            }
            else {
               i++;
            }
         }
         else {
            i++;
         }
      }
   }

   /**
    * Expands numeric character references in place and leaves named ones like &lt; untouched. Text
    * with no '&' is returned as is, and the first '&' with no later ';' ends expansion, leaving
    * the rest unchanged.
    */
   public static String expandNumberEntities(String text) {
      if (text.indexOf('&') == -1) {
         return text;
      }
      StringBuffer sb = new StringBuffer(text);
      int i = 0;
      int k = 0;
      while (i < sb.length()) {
         // After a replacement i stays put, so a produced '&' is examined again: "&#38;#60;"
         // becomes "&#60;" and then "<".
         if (sb.charAt(i) == '&') {
            int j = i + 1;
            while (j < sb.length() && sb.charAt(j) != ';') {
               j++;
            }
            if (j >= sb.length()) {
               return sb.toString();
            }

            String entity = sb.substring(i + 1, j);

            String expanded = expandNumberEntity(entity);
            // An unchanged result means the name was not numeric, so the scan steps past this '&'
            // and keeps the reference.
            if (!expanded.equals(entity)) {
               sb.replace(i, j + 1, expanded);
               k++;
            }
            else {
               i++;
            }
         }
         else {
            i++;
         }
      }
      return sb.toString();
   }

        // returns a hint about the probable character encoding of the file
        static String checkDocumentEncoding(String text) throws Exception {
                // Codes 0, 2 and 3 give a message; -1 and any other code give null.
                switch (getFileEncoding(text)) {
                case 0:
                        return "The file character encoding is most probably ASCII or UNICODE (UTF-8)";
                case 2:
                        return "The file character encoding is most probably UNICODE (UTF-16BE)";
                case 3:
                        return "The file character encoding is most probably UNICODE (UTF-16LE)";
                }
                return null;
        }

        /**
         * Guesses the encoding by inspecting the first '<' of text decoded with one char per byte.
         * "<!" directly adjacent and followed by a DTD keyword means code 0; a single filler
         * character between '<' and '!' means UTF-16, and the parity of the '!' index selects BE
         * (2) or LE (3). Any other layout returns -1.
         */
        private static short getFileEncoding(String ce) {
                int index = 0;
                int i = ce.indexOf("<");
                int j = ce.indexOf("!", i);
                int k = ce.indexOf("?", i);
                if(i + 1 == k) {
                        // our tag is "<?" !
                        return -1;
                }
                else if (i + 1 == k) {
                        // our tag is "<?" !

                        if (isOddIndex(k)) {
                                // this means that UTF-16BE is implied!!
                                return 2;
                        } else {
                                // UTF-16LE
                                return 3;
                        }
                } else if (i+1 == j) {
                        // our tag is "<!" !

                        //this means that UTF-8 is implied!!!!
                        if (isDTDElement8(ce,j)) {
                                // Only "<!" followed by a comment, doctype, entity, element or
                                // attlist keyword counts as 8-bit text.
                                return 0;
                        } else {
                                return -1;
                        }
                } else if (i+2 == j) {
                        // With one filler character between '<' and '!', the keyword letters sit
                        // at every other index, which isDTDElement16 checks.
                        if (isDTDElement16(ce,j)) {
                                // this is a DTD element, UTF-16
                                if (isOddIndex(j)) {
                                        // this is 0021 : UTF-16BE
                                        return 2;
                                } else {
                                        // UTF-16LE
                                        return 3;
                                }
                        } else {
                                return -1;
                        }
                } else {
                        // cannot decide
                        return -1;
                }
      }

      /**
       * Reads the seven characters after '!' in lower case, so keywords match in any case. At
       * least seven characters must follow the '!', otherwise substring throws.
       */
      private static boolean isDTDElement8(String ce, int j) {
                String elemStr = ce.substring(j+1,j+8).toLowerCase();
                if (elemStr.indexOf("--",0) == 0 || /* comment */
                        elemStr.indexOf("doctype",0) == 0 || /* doctype declaration */
                        elemStr.indexOf("entity",0) == 0 || /* entity element */
                        elemStr.indexOf("element",0) == 0 || /* element element */
                        elemStr.indexOf("attlist",0) == 0) /* attributes list element */ {
                        return true;
                }
                return false;
      }
        private static boolean isDTDElement16(String ce, int j) {
                // Takes the 14 characters starting two past '!', skipping the filler that follows
                // it, so keyword letters fall on indices 0, 2, 4 and so on; at least 16 characters
                // must follow the '!'.
                String elemStr = ce.substring(j+2,j+16).toLowerCase();
                if (isComment16(elemStr) || /* comment */
                        isDoctype16(elemStr) || /* doctype declaration */
                        isEntity16(elemStr) || /* entity element */
                        isElement16(elemStr) || /* element element */
                        isAttlist16(elemStr)) /* attributes list element */ {
                        return true;
                }
                return false;
      }

      /**
       * In UTF-16BE the high byte comes first, so in ASCII text the '!' byte sits at an odd
       * offset; in UTF-16LE it sits at an even one.
       */
      private static boolean isOddIndex(int j) {
                return j%2 == 0 ? false : true;
      }

      /**
       * indexOf(s, n) == n holds exactly when the character at n is s, so this checks for '-' at
       * indices 0 and 2 and ignores the filler between them.
       */
      private static boolean isComment16(String str) {
                int s0 = str.indexOf("-", 0);
                int s2 = str.indexOf("-", 2);
                if (s0 == 0 && s2 == 2) return true;
                return false;
      }
        /**
         * Matches the letters of "doctype" at even indices 0 through 12; the odd indices hold
         * filler and are not checked.
         */
        private static boolean isDoctype16(String str) {
                int s0 = str.indexOf("d", 0);
                int s2 = str.indexOf("o", 2);
                int s4 = str.indexOf("c", 4);
                int s6 = str.indexOf("t", 6);
                int s8 = str.indexOf("y", 8);
                int s10 = str.indexOf("p", 10);
                int s12 = str.indexOf("e", 12);
                if (s0 == 0 && s2 == 2 && s4 == 4 && s6 == 6 &&
                        s8 == 8 && s10 == 10 && s12 == 12) return true;
                return false;

      }
        /**
         * Matches "entity" at even indices 0 through 10; index 12 is not checked.
         */
        private static boolean isEntity16(String str) {
                int s0 = str.indexOf("e", 0);
                int s2 = str.indexOf("n", 2);
                int s4 = str.indexOf("t", 4);
                int s6 = str.indexOf("i", 6);
                int s8 = str.indexOf("t", 8);
                int s10 = str.indexOf("y", 10);

                if (s0 == 0 && s2 == 2 && s4 == 4 && s6 == 6 &&
                        s8 == 8 && s10 == 10) return true;
                return false;
      }
        /**
         * Matches "element" at even indices 0 through 12.
         */
        private static boolean isElement16(String str) {
                int s0 = str.indexOf("e", 0);
                int s2 = str.indexOf("l", 2);
                int s4 = str.indexOf("e", 4);
                int s6 = str.indexOf("m", 6);
                int s8 = str.indexOf("e", 8);
                int s10 = str.indexOf("n", 10);
                int s12 = str.indexOf("t", 12);
                if (s0 == 0 && s2 == 2 && s4 == 4 && s6 == 6 &&
                        s8 == 8 && s10 == 10 && s12 == 12) return true;
                return false;
      }
      /**
       * Matches "attlist" at even indices 0 through 12.
       */
      private static boolean isAttlist16(String str) {
                int s0 = str.indexOf("a", 0);
                int s2 = str.indexOf("t", 2);
                int s4 = str.indexOf("t", 4);
                int s6 = str.indexOf("l", 6);
                int s8 = str.indexOf("i", 8);
                int s10 = str.indexOf("s", 10);
                int s12 = str.indexOf("t", 12);
                if (s0 == 0 && s2 == 2 && s4 == 4 && s6 == 6 &&
                        s8 == 8 && s10 == 10 && s12 == 12) return true;
                return false;
      }
}
