package clark.dtd;

import clark.fa.StringEnhancer;

/**
 * Marks a string by wrapping it in '\001' on both ends.
 */
class DTDStringEnhancer implements StringEnhancer{

    DTDStringEnhancer(){
    }

    /**
     * Functie care incercuieste string-ul cu caracterul '\001' la ambele capete
     * @param string
     * @return string
     */
    public String enhanceString(String string){
        // For example "a" becomes "\001a\001".
        return '\001'+string+'\001';
    }

}
