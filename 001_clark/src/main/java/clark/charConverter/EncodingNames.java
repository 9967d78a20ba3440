/*
 * Translates encoding identifiers into the small integer codes used by the converter. getCode
 * takes a charset name or one of its aliases, and detectRTFEncoding takes the numeric code page
 * written in RTF. Both are stateless static lookups that return -1 when nothing matches. Where
 * both accept the same page they give the same code: "windows-1250" and RTF "1250" both yield 2,
 * and "cp866" and "866" both yield 31.
 */
package clark.charConverter;

public class EncodingNames {

    /**
     Maps common encoding names to the converter's encoding codes.
     @return the code if the name is known, otherwise -1
    */
    public static int getCode(String encoding) {
        // Trimming lets a padded name such as " KOI8-R " match, but inner spaces are kept. A null
        // name throws NullPointerException here, before any comparison.
        encoding = encoding.trim();
	// Each test compares ignoring case and returns on its first match, so "WINDOWS-1251" and
	// "Windows-1251" both give 1.
	if (encoding.equalsIgnoreCase("windows-1251")) return 1;
	if (encoding.equalsIgnoreCase("windows-1250")) return 2;
	if (encoding.equalsIgnoreCase("windows-1252")) return 3;
	if (encoding.equalsIgnoreCase("windows-1254")) return 4;
	if (encoding.equalsIgnoreCase("windows-1253")) return 5;
	if (encoding.equalsIgnoreCase("windows-1255")) return 6;
	if (encoding.equalsIgnoreCase("windows-1257")) return 7;
	if (encoding.equalsIgnoreCase("windows-1256")) return 8;
	// The codes do not follow the order of the tests: windows-1258 gives 10 while windows-874,
	// tested after it, gives 9. Callers depend only on the returned number.
	if (encoding.equalsIgnoreCase("windows-1258")) return 10;
	if (encoding.equalsIgnoreCase("windows-874")) return 9;
	// Every spelling in a group yields the same code, so "Cyrillic" and "iso-ir-144" both return
	// 11.
	if (encoding.equalsIgnoreCase("ISO-8859-5") || encoding.equalsIgnoreCase("iso-ir-144") ||
	    encoding.equalsIgnoreCase("ISO_8859-5") || encoding.equalsIgnoreCase("ISO_8859-5:1988") ||
	    encoding.equalsIgnoreCase("cyrillic") || encoding.equalsIgnoreCase("csISOLatinCyrillic"))
	    return 11;
	if (encoding.equalsIgnoreCase("ISO_8859-7:1987") || encoding.equalsIgnoreCase("iso-ir-126") ||
	    encoding.equalsIgnoreCase("ISO_8859-7") || encoding.equalsIgnoreCase("ISO-8859-7") ||
	    encoding.equalsIgnoreCase("ELOT_928") || encoding.equalsIgnoreCase("ECMA-118") ||
	    encoding.equalsIgnoreCase("greek") || encoding.equalsIgnoreCase("greek8") ||
	    encoding.equalsIgnoreCase("csISOLatinGreek"))
	    return 12;
	if (encoding.equalsIgnoreCase("ISO-8859-9-Windows-Latin-5") || encoding.equalsIgnoreCase("csWindows31Latin5") ||
	    encoding.equalsIgnoreCase("ISO_8859-9:1989") || encoding.equalsIgnoreCase("iso-ir-148") ||
	    encoding.equalsIgnoreCase("ISO_8859-9") || encoding.equalsIgnoreCase("ISO-8859-9") || 
	    encoding.equalsIgnoreCase("latin5") || encoding.equalsIgnoreCase("csISOLatin5") ||
	    encoding.equalsIgnoreCase("l5"))
	    return 13;
	if (encoding.equalsIgnoreCase("ISO_8859-6:1987") || encoding.equalsIgnoreCase("iso-ir-127") ||
	    encoding.equalsIgnoreCase("ISO_8859-6") || encoding.equalsIgnoreCase("ISO-8859-6") ||
	    encoding.equalsIgnoreCase("ECMA-114") || encoding.equalsIgnoreCase("ASMO-708") ||
	    encoding.equalsIgnoreCase("arabic") || encoding.equalsIgnoreCase("csISOLatinArabic"))
	    return 14;
	if (encoding.equalsIgnoreCase("ISO_8859-4:1988") || encoding.equalsIgnoreCase("iso-ir-110") ||
	    encoding.equalsIgnoreCase("ISO_8859-4") || encoding.equalsIgnoreCase("ISO-8859-4") ||
	    encoding.equalsIgnoreCase("latin4") || encoding.equalsIgnoreCase("l4") ||
	    encoding.equalsIgnoreCase("csISOLatin4"))
	    return 15;
	if (encoding.equalsIgnoreCase("ISO_8859-8:1988") || encoding.equalsIgnoreCase("iso-ir-138") ||
	    encoding.equalsIgnoreCase("ISO_8859-8") || encoding.equalsIgnoreCase("ISO-8859-8") ||
	    encoding.equalsIgnoreCase("hebrew") || encoding.equalsIgnoreCase("csISOLatinHebrew"))
	    return 16;
	// Only these two spellings are accepted for 17. A form without a separator, such as
	// "ISO8859-15", falls through to -1.
	if (encoding.equalsIgnoreCase("iso-8859-15") || encoding.equalsIgnoreCase("ISO_8859-15"))
	    return 17;
	if (encoding.equalsIgnoreCase("ISO_8859-1:1987") || encoding.equalsIgnoreCase("iso-ir-100") ||
	    encoding.equalsIgnoreCase("ISO_8859-1") || encoding.equalsIgnoreCase("ISO-8859-1") ||
	    encoding.equalsIgnoreCase("latin1") || encoding.equalsIgnoreCase("l1") ||
	    encoding.equalsIgnoreCase("IBM819") || encoding.equalsIgnoreCase("CP819") ||
	    encoding.equalsIgnoreCase("csISOLatin1"))
	    return 18;
	if (encoding.equalsIgnoreCase("ISO_8859-2:1987") || encoding.equalsIgnoreCase("iso-ir-101") ||
	    encoding.equalsIgnoreCase("ISO_8859-2") || encoding.equalsIgnoreCase("ISO-8859-2") ||
	    encoding.equalsIgnoreCase("latin2") || encoding.equalsIgnoreCase("l2") ||
	    encoding.equalsIgnoreCase("csISOLatin2") || encoding.equalsIgnoreCase("ISO-8859-2-Windows-Latin-2") ||
	    encoding.equalsIgnoreCase("csWindows31Latin2"))
	    return 19;
	if (encoding.equalsIgnoreCase("ISO_8859-3:1988") || encoding.equalsIgnoreCase("iso-ir-109") ||
	    encoding.equalsIgnoreCase("ISO_8859-3") || encoding.equalsIgnoreCase("ISO-8859-3") ||
	    encoding.equalsIgnoreCase("latin3") || encoding.equalsIgnoreCase("l3") ||
	    encoding.equalsIgnoreCase("csISOLatin3"))
	    return 20;
	// Bare numbers count as names here, so getCode("855") returns 21, the same result as
	// detectRTFEncoding("855").
	if (encoding.equalsIgnoreCase("IBM855") || encoding.equalsIgnoreCase("855") ||
	    encoding.equalsIgnoreCase("cp855") || encoding.equalsIgnoreCase("csIBM855"))
	    return 21;
	if (encoding.equalsIgnoreCase("IBM437") || encoding.equalsIgnoreCase("cp437") ||
	    encoding.equalsIgnoreCase("437") || encoding.equalsIgnoreCase("csPC8CodePage437"))
	    return 22;
	if (encoding.equalsIgnoreCase("IBM720")) return 23;
	if (encoding.equalsIgnoreCase("IBM737")) return 24;
	if (encoding.equalsIgnoreCase("IBM775") || encoding.equalsIgnoreCase("cp775") ||
	    encoding.equalsIgnoreCase("csPC775Baltic"))
	    return 25;
	if (encoding.equalsIgnoreCase("IBM850") || encoding.equalsIgnoreCase("cp850") ||
	    encoding.equalsIgnoreCase("850") || encoding.equalsIgnoreCase("csPC850Multilingual"))
	    return 26;
	if (encoding.equalsIgnoreCase("IBM852") || encoding.equalsIgnoreCase("cp852") ||
	    encoding.equalsIgnoreCase("852") || encoding.equalsIgnoreCase("csPCp852"))
	    return 27;
	if (encoding.equalsIgnoreCase("IBM857") || encoding.equalsIgnoreCase("857") ||
	    encoding.equalsIgnoreCase("cp857") || encoding.equalsIgnoreCase("csIBM857"))
	    return 28;
	// Code 29 is reachable only through these four spellings. getCode("858") returns -1, although
	// detectRTFEncoding("858") gives 29.
	if (encoding.equalsIgnoreCase("IBM00858") || encoding.equalsIgnoreCase("CCSID00858") ||
	    encoding.equalsIgnoreCase("CP00858") || encoding.equalsIgnoreCase("PC-Multilingual-850+euro"))
	    return 29;
	if (encoding.equalsIgnoreCase("IBM862") || encoding.equalsIgnoreCase("cp862") ||
	    encoding.equalsIgnoreCase("862") || encoding.equalsIgnoreCase("csPC862LatinHebrew"))
	    return 30;
	if (encoding.equalsIgnoreCase("IBM866") || encoding.equalsIgnoreCase("cp866") ||
	    encoding.equalsIgnoreCase("866") || encoding.equalsIgnoreCase("csIBM866"))
	    return 31;
	if (encoding.equalsIgnoreCase("KOI8-R") || encoding.equalsIgnoreCase("csKOI8R"))
	    return 32;
	// KOI8-C gets 34 and KOI8-U gets 33. The two tests match disjoint names, so their order has no
	// effect.
	if (encoding.equalsIgnoreCase("KOI8-C")) return 34;
	if (encoding.equalsIgnoreCase("KOI8-U")) return 33;

	// Any name that matches no alias ends here, including one that is blank after trimming.
	return -1;
    }

    /**
     Maps the code page number used by RTF to the corresponding encoding code.

     @param name the numeric code page
     @return the encoding code if there is one, otherwise -1
    */
    public static int detectRTFEncoding(String name) {
	// The initial -1 survives a failed parse, so the check below rejects unparsable input without
	// a separate flag.
	int id = -1;

        try {
            // parseInt accepts only an optional sign followed by decimal digits. Input such as
            // "1251 " or "12.5", or a null name, throws NumberFormatException, which the empty
            // catch swallows.
            id = Integer.parseInt(name);
        }
        catch (Exception e) {}

        // The threshold also rejects real numbers below 100, so "0" or "-5" return -1. Numbers of
        // 100 or more with no case also give -1, but through the default branch.
        if (id < 100) // parse error
            return -1;

        // Each case returns the code that getCode gives for the matching name: 1251 gives 1 like
        // windows-1251, and 819 gives 18 like CP819.
        switch (id) {
            case 1250:
                return 2;
            case 1251:
                return 1;
            case 1252:
                return 3;
            case 1253:
                return 5;
            case 1254:
                return 4;
            case 1255:
                return 6;
            case 1256:
                return 8;
            case 1257:
                return 7;
            case 1258:
                return 10;
            case 874:
                return 9;
            case 866:
                return 31;
            case 862:
                return 30;
            case 858:
                return 29;
            case 857:
                return 28;
            case 852:
                return 27;
            case 850:
                return 26;
            case 775:
                return 25;
            case 737:
                return 24;
            case 720:
                return 23;
            // 709 maps to 14, the code getCode gives to the group containing "arabic" and
            // "ASMO-708". No other number here maps to 14.
            case 709:
                return 14;
            case 855:
                return 21;
            case 437:
                return 22;
            case 819:
                return 18;
            // Unlisted pages of 100 or more, such as 1000, end here with -1.
            default:
                return -1;
        }
    }
}
