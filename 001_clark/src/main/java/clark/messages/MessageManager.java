/*
 * Maps a numeric message or title identifier and a language code to a fixed user-facing string,
 * using an outer switch on the identifier and an inner switch on the language. Language 0 selects
 * English and 1 Bulgarian; getLang always reports 0, so callers that pass its result get English.
 * Only message identifiers 7 and 8 read the argument list, taking its first element as a String to
 * splice into the text. Any identifier or language outside the known cases ends at the shared
 * fallback string.
 */
package clark.messages;

import java.util.LinkedList;

/** The message manager about strings in this application;
 */
public class MessageManager {

    /** Get message
     * @param messageID message identifier (1..11)
     * @param language the language (0 - English, 1 - Bulgarian)
     * @param arguments message arguments; the first one is inserted into some of the messages
     */
    public static String getMessage(int messageID,int language,LinkedList arguments) {
        // Each inner switch returns for languages 0 and 1; for any other language its empty
        // default ends the inner switch with no break, so control falls into the next outer case,
        // repeats this, and finally leaves the outer switch. Example: messageID 3 with language 2
        // drops through cases 4 to 11 and returns the fallback at the end of the method.
        switch(messageID){
            case 1:
                switch (language) {
                    case 0:
                        return  "You cannot paste here!";
                    case 1:
                        return "Не можете да пастирате тук"+"Съобщение1 БГ";
                    default:{}
                }
            case 2:
                switch (language) {
                    case 0:
                        return  "Insert name for DTD !";
                    case 1:
                        return "Въведете име за DTD";
                    default:{}
                }
            case 3:
                switch (language) {
                    case 0:
                        return  "The selected DTD is currently in use by opened document(s) in the editor!\nThis operation will cause changes in other file(s) related to this DTD!";
                    case 1:
                        return "Съобщение1 БГ";
                    default:{}
                }
            case 4:
                switch (language) {
                    case 0:
                        return  "There is DTD with this name !\n Do You want to overwrite it?";
                    case 1:
                        return "Има DTD с такова име!\nИскате ли да го препокриете?";
                    default:{}
                }
            case 5:
                switch (language) {
                    case 0:
                        return  "The DTD creation was succesfully completed!";
                    case 1:
                        return "DTD файла е създаден успешно!";
                    default:{}
                }
            case 6:
                switch (language) {
                    case 0:
                        return  "The DTD update was succesfully completed";
                    case 1:
                        return "DTD файла е упреснен оспешно.";
                    default:{}
                }
            case 7:
                switch (language) {
                    case 0:
                        // The first argument must be a String: a null list throws
                        // NullPointerException, an empty LinkedList makes get(0) throw
                        // IndexOutOfBoundsException, and a non-String element fails the cast with
                        // ClassCastException.
                        return  "Choose a preferred DOCTYPE for "+(String)arguments.get(0);
                    case 1:
                        return "Избор на DOCTYPE за "+(String)arguments.get(0);
                    default:{}
                }
            case 8:
                switch (language) {
                    case 0:
                        // Example: with a first argument of "5" the English text is "There are 5
                        // found results."; the count must already be a String, because it is cast
                        // here and not converted.
                        return  "There are "+ (String)arguments.get(0)+" found results.";
                    case 1:
                        return "Има "+(String)arguments.get(0)+" намерени резултата.";
                    default:{}
                }
            case 9:
                switch (language) {
                    case 0:
                        return "There are no found results";
                    case 1:
                        return "Няма намерени резултати.";
                    default:{}
                }
            case 10:
                switch (language) {
                    case 0:
                        return "There are no more results!";
                    case 1:
                        return "Няма повече резултати.";
                    default:{}
                }
            case 11:
                switch (language) {
                    case 0:
                        return "Empty data for serch";
                    case 1:
                        return "Нещо с данните";
                    default:{}
                }
        }
        // Returned for identifiers outside 1..11 and, through the fall-through above, for any
        // language other than 0 or 1.
        return "There are no more messages";
    }
 /** Title of message
     * @param titleID title identifier (1..9)
     * @param language message language (0 - English, 1 - Bulgarian)
     */
    public static String getTitle(int titleID,int language,LinkedList arguments) {

        // Uses the same fall-through scheme as getMessage: a language other than 0 or 1 passes
        // through the remaining cases to the fallback below, and the argument list is never read.
        switch (titleID) {
            case 1:
                switch (language) {
                    case 0:
                        return  "Error in pasting";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 2:
                switch (language) {
                    case 0:
                        return  "Empty";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 3:
                switch (language) {
                    case 0:
                        return  "Update Careful";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 4:
                switch (language) {
                    case 0:
                        return  "Duplicated name";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 5:
                switch (language) {
                    case 0:
                        return  "Error";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 6:
                switch (language) {
                    case 0:
                        return  "Message";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }

            case 7:
                switch (language) {
                    case 0:
                        return "Error in DTD Construction";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 8:
                switch (language) {
                    case 0:
                        return "Loading DTD";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
            case 9:
                switch (language) {
                    case 0:
                        return "Element Description error";
                    case 1:
                        return "Съобщение1";
                    default:{}
                }
        }
        // Shares the message fallback text, so an unknown title identifier gives the same string
        // as an unknown message.
        return "There are no more messages";
    }

    /** The current language; - now it is always English (0)
     */
    public static int getLang(){
        // Fixed at 0, English; no other language is ever reported.
        return 0;
    }
}
