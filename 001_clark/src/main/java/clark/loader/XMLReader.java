package clark.loader;

import clark.charConverter.CharManager;
import clark.charConverter.EncodingNames;
import clark.editor.ClarkEditor;

import java.io.FileInputStream;

/**
 * XML file content reader.
 */
public class XMLReader
{
    /**
     * Reads file and return its contents in sepcified encoding.
     * @param fileName String file path
     * @param encoding short result encoding
     * @param autoDetect boolean detect encoding from XML declaration
     * @return String file content
     * @throws Exception
     */
	public static String readData(String fileName, short encoding, boolean autoDetect)
		throws Exception
	{
		FileInputStream is = new FileInputStream(fileName);
		byte[] in = new byte[is.available()];
		is.read(in);
		is.close();
		return readData(in, encoding, autoDetect);
	}
       
    /**
     * Converts data from source encoding to specified result encoding.
     * @param codes byte[] input data
     * @param encoding short result encoding
     * @param autoDetect boolean detect encoding from XML declaration
     * @return String file content
     */
	public static String readData(byte[] codes, short encoding, boolean autoDetect)
	{
	    String result = "";
	    switch (encoding)
	    {
	    case 0:
	        if (!autoDetect)
	        {
	            result = new String(codes);
	            break;
	        }
	        // Result codes below 1 mean no usable declaration, and the configured system corrector
	        // is used instead.
	        int auto = detectEncoding(codes);
	        if (auto <= 0)
	        {
		        auto = ClarkEditor.SYSINFO.getCharCorrector();
	        }
	        if (auto == 0)
	        {
	            result = new String(codes);
	            break;
	        }
            result = CharManager.correctChars(codes, auto);
	        break;
	    case 1:
	        result = readAsUTF8(codes);
	        break;
	    case 2:
	        result = readAsUTF16BE(codes);
	        break;
	    case 3:
	        result = readAsUTF16LE(codes);
	        break;
	    }
	    return result;
	}
	
	/**
	 * Converts input data in UTF-8 encoding to (default) UTF-16 encoding.
	 * @param data byte[] input data
	 */
	public static String readAsUTF8(byte[] data)
	{
		// A leading 0xEF byte is always skipped; the two bytes after it are skipped too when they
		// are BB BF or BF BE.
		int index = 0;
		// check BOM
		if (data.length > 0 && data[0] == (byte)0xef)
		{
		    index++;
			if ((data[1] == (byte)0xbb && 
				data[2] == (byte)0xbf) ||
				(data[1] == (byte)0xbf &&
				 data[2] == (byte)0xbe))
			{
			    index += 2;
			}
		}
		// Capacity is the byte count, which is never less than the number of chars produced,
		// because every branch consumes at least one byte per char appended.
		StringBuffer conv = new StringBuffer(data.length);
		for (; index < data.length; index++)
		{
		    // not a UTF-8 sequence
			if ((data[index] & 0x80) == 0)
			{
			    conv.append((char)(data[index] & 0xff));
			}
			else
			{
			    // processSeq returns the index of the last byte it consumed, and the loop's own
			    // increment then moves past it.
			    index = processSeq(index, data, conv);
			}
		}
		return conv.toString();
	}
	
	// decodes the multi-byte sequence starting at index, returns index of its last byte
	private static int processSeq(int index, byte[] data, StringBuffer conv)
	{
	    // A truncated or invalid lead byte falls through to the else branch and is appended as a
	    // single Latin-1 char, so decoding never throws on bad input.
	    int offset = determineLength(data[index]);
	    if (offset != -1 && index + offset <= data.length)
	    {
	        switch (offset)
	        {
	        case 2:
                conv.append((char)((data[index] & 0x1f) << 6 | 
                		data[index + 1] & 0x3f));
		        break;
	        case 3:
                conv.append((char)((data[index] & 0x0f) << 12 | 
                		(data[index + 1] & 0x3f) << 6 |
                		data[index + 2] & 0x3f));
		        break;
		    case 4:
	            int a = (data[index] & 0x07);
	            int b = (data[index + 1] & 0x3f);
	            int c = (data[index + 2] & 0x3f);
		        int d = (data[index + 3] & 0x3f);
		        // Code points above 0xFFFF do not fit in one char, so they are written as a
		        // decimal numeric character reference, for example F0 9F 98 80 becomes
		        // "&#128512;".
		        conv.append("&#" + (a << 18 | b << 12 | c << 6 | d) + ";");
		        break;
	        }
            // This moves to the last byte of the sequence rather than past it; continuation bytes
            // are not checked for the 10xxxxxx pattern.
            index += offset - 1;
	    }
	    else
	    {
			conv.append((char)(data[index] & 0xff));
	    }
	    return index;
	}
	
	/**
	 * Counts the leading one bits of the byte. 0xC3 gives 2 and 0xE2 gives 3; zero leading ones,
	 * or more than four, give -1.
	 */
	private static int determineLength(byte b)
	{
	    int count = 0;
	    for (int i = 7; i > 0; i--)
	    {
	        if ((b & (1 << i)) > 0)
	        {
	            count++;
	        }
	        else
	        {
	            break;
	        }
	    }
	    if (count == 0 || count > 4)
	    {
	        return -1;
	    }
	    return count;
	}
	
	/**
	 * Reads file in UTF-16 big endian encoding.
	 * @param data byte[] input data
	 */
	public static String readAsUTF16BE(byte[] data)
	{
		if (data.length == 0)
		{
			return "";
		}
		byte x = data[0];
		byte y = data[1];
		// A little-endian BOM found here hands the data over to readAsUTF16LE, which sends a
		// big-endian BOM back, so each method accepts either BOM.
		if (x == (byte)0xff && y == (byte)0xfe)
		{
			return readAsUTF16LE(data);
		}
		char[] text = new char[data.length / 2];
		int i = 0;
		if (x != (byte)0xfe || y != (byte)0xff)
		{
			// Without a BOM the first two bytes are content, so they are stored as the first char.
			text[i++] = (char)(x << 8 | y & 0xff);
		}
		for (int j = 2; j < data.length - 1; j += 2)
		{
			text[i] = (char)(data[j] << 8 | 
					data[j + 1] & 0xff);
			i++;
		}
		return new String(text, 0, i);
	}
	
	/**
	 * Reads file in UTF-16 little endian encoding.
	 * @param data byte[] input data
	 */
	public static String readAsUTF16LE(byte[] data)
	{
		if (data.length == 0)
		{
			return "";
		}
		byte x = data[0];
		byte y = data[1];
		if (x == (byte)0xfe && y == (byte)0xff)
		{
			return readAsUTF16BE(data);
		}
		char[] text = new char[data.length / 2];
		int i = 0;
		if (x != (byte)0xff || y != (byte)0xfe)
		{
			// The low byte comes first here, so FF FE 41 00 decodes to "A".
			text[i++] = (char)(y << 8 | x & 0xff);
		}
		for (int j = 2; j < data.length - 1; j += 2)
		{
			text[i] = (char)(data[j + 1] << 8 | 
					data[j] & 0xff);
			i++;
		}
		return new String(text, 0, i);
	}
	
	/**
	 * Detects encoding of input resource from the encoding specified in XML preamble.
	 * @param data byte[] input data
	 * @return int code of encoding, or -1 if none is found
	 */
	private static int detectEncoding(byte[] data)
	{
		int index = 0;
		// Skips leading XML whitespace. Data that is empty or entirely whitespace returns -1.
		if (data.length == 0)
		{
			return -1;
		}
		do
		{
			if (data[index] != ' ' && data[index] != '\t' && 
					data[index] != '\n' && data[index] != '\r')
			{
				break;
			}
			index++;
			if (index == data.length)
			{
				return -1;
			}
		} 
		while (true);
		// read encoding name from declaration
		if (data[index] != '<'  || data[index + 1] != '?' ||
			(data[index + 2] != 'x' && data[index + 2] != 'X') ||
			(data[index + 3] != 'm' && data[index + 3] != 'M') ||
			(data[index + 4] != 'l' && data[index + 4] != 'L'))
		{
			return -1;
		}
		int end = 0;
		for (int i = index + 5; i < data.length - 1; i++)
		{
			if (data[i] == '?' && data[i + 1] == '>')
			{
				end = i;
				break;
			}
		}
		// Zero doubles as "not found"; a real end can't be 0, because the search starts after the
		// prefix.
		if (end == 0)
		{
			return -1;
		}
		String header = new String(data, index, end - index + 2);
		// If "encoding" is missing, indexOf returns -1 and start becomes 7, so the checks that
		// follow usually return -1. Only one space is allowed on each side of '='.
		int start = header.indexOf("encoding") + 8;
		if (header.charAt(start) == ' ')
		{
			start++;
		}
		if (header.charAt(start) != '=')
		{
			return -1;
		}
		start++;
		if (header.charAt(start) == ' ')
		{
			start++;
		}
		if (header.charAt(start) != '"' && header.charAt(start) != '\'')
		{
			return -1;
		}
		// The closing quote must match the opening one, so encoding='UTF-8" is rejected.
		end = header.indexOf(header.charAt(start), start + 1);
		if (end < 0)
		{
			return -1;
		}
		EncodingNames names = new EncodingNames();
		return names.getCode(header.substring(start + 1, end));		
	}
}
