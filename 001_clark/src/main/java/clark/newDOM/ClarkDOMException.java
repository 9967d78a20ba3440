package clark.newDOM;

import clark.w3c.dom.DOMException;

/**
* DOMException thrown by the nodes of this implementation.
*/
public class ClarkDOMException extends DOMException {

    ClarkDOMException(int code, String message) {
        // The int code is narrowed to a short, so only DOM code values fit.
        super((short) code, message);
    }
}
