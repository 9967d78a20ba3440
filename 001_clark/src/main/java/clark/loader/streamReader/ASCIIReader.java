/*
 * Reads a byte stream one character per byte, optionally remapping each byte through a conversion
 * table chosen by the system's character-corrector setting; end of stream comes back as the NUL
 * character.
 */
package clark.loader.streamReader;

import clark.charConverter.CharManager;
import clark.editor.ClarkEditor;

import java.io.FileInputStream;

public class ASCIIReader implements FileStreamReader {
  private char[] convTable = null;
  private FileInputStream inFile;

  public ASCIIReader(FileInputStream inFile) {
    this.inFile = inFile;
    int encVers = ClarkEditor.SYSINFO.getCharCorrector();

    // A setting of zero or below leaves convTable null, so each byte passes through unchanged as a
    // char from 0 to 255.
    if (encVers > 0) {
      convTable = CharManager.getTable("resources/enc/" +
                                       CharManager.getFileName(encVers));
    }
  }

  /**
   * @return '\0' if the end of stream is reached
   */
  public char readChar() throws Exception {
    int ch = inFile.read();

    if (ch == -1) { /*end of file*/
      return '\0';
    }

    if (convTable == null) {
      return (char) ch;
    } else {
      return CharManager.correctChar((byte) ch, convTable);
    }
  }
}
