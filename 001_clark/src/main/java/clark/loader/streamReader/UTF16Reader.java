/*
 * Reads two bytes per call and joins them into one char in the current byte order. A byte-order
 * mark switches the order and is skipped by the recursive call: FE FF selects big-endian (2) and
 * FF FE little-endian (3).
 */
package clark.loader.streamReader;

import java.io.FileInputStream;

/**
 * Reads UTF-16 stream
 */
public class UTF16Reader implements FileStreamReader {
  private short enc; //UTF-16BE==2, UTF-16LE==3
  private FileInputStream inFile;

  public UTF16Reader(FileInputStream inFile, short enc) {
    this.enc = enc;
    this.inFile = inFile;
  }

  public char readChar() throws Exception {
    byte[] buffer = new byte[2];

    // A short read, such as one trailing odd byte, ends the stream and returns NUL.
    if (inFile.read(buffer) != 2) {
      return '\0';
    }

    if (buffer[0] == (byte) 0xfe && buffer[1] == (byte) 0xff) {
      enc = 2;

      return readChar();
    }

    if (buffer[1] == (byte) 0xfe && buffer[0] == (byte) 0xff) {
      enc = 3;

      return readChar();
    }

    if (enc == 2) {
      // Example: bytes 0x00,0x41 give 'A'; the low byte is masked with 0xff so a negative byte
      // does not sign-extend over the high byte.
      return (char) (((((int) buffer[0]) << 8) | (((int) buffer[1]) & 0xff)));
    } else {
      return (char) (((((int) buffer[1]) << 8) | (((int) buffer[0]) & 0xff)));
    }
  }
}
