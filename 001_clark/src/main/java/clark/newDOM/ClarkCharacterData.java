package clark.newDOM;

import clark.w3c.dom.CharacterData;
import clark.w3c.dom.DOMException;
import clark.w3c.dom.Node;

public class ClarkCharacterData extends ClarkAbstractNode implements CharacterData {

    String data;

    ClarkCharacterData(String data) {
        this.data = data;
    }

    public String getNodeValue() {
        return data;
    }

    public String getNodeName() {
        return null;
    }

    /**
     * Returns -1, which no DOM node type uses; only subclasses report a real type.
     */
    public short getNodeType() {
        // base type; subclasses return their own node type
        return -1;
    }

    public Node cloneNode(boolean deep) {
        ClarkCharacterData clone = new ClarkCharacterData(this.data);
        clone.ownerDocument = this.ownerDocument;
        return clone;
    }

    /**
    * Data of Node.
    */
    public String getData() {
        return data;
    }

    /**
    * Sets the data.
    */
    public void setData(String data) {
        this.data = data;
    }

    /**
    * Length of the data.
    */
    public int getLength() {
        return data.length();
    }

    /**
    * Returns a substring from this node.
    */
    public String substringData(int offset, int count) throws DOMException {
        // A range that runs past the end is clipped: offset 2, count 10 on "hello" gives "llo".
        // Negative or oversized offsets still throw from substring.
        if (offset + count >= data.length()) {
            return data.substring(offset);
        }
        return data.substring(offset, offset + count);
    }

    /**
    * Returns a substring from this node starting from offset.
    */
    public String substringData(int offset) throws DOMException {
        return data.substring(offset);
    }

    /**
    * Appends the arg string to the data.
    */
    public void appendData(String arg) throws DOMException {
        data = data + arg;
    }

    /**
    * Inserts the string arg at the specified offset.
    */
    public void insertData(int offset, String arg) throws DOMException {
        data = data.substring(0, offset) + arg + data.substring(offset);
    }

    /**
    * Deletes the substring specified by offset and count.
    */
    public void deleteData(int offset, int count) throws DOMException {
        // Same clipping as substringData: the tail from offset is simply dropped.
        if (offset + count >= data.length()) {
            data = data.substring(0, offset);
        } else {
            data = data.substring(0, offset) + data.substring(offset + count);
        }
    }

    /**
    * Removes the substring from data() starting from specified offset,
    * till the end of data().
    */
    public void deleteData(int offset) throws DOMException {
        data = data.substring(0, offset);
    }

    /**
    * Substitutes the substring specified by offset and count with the string
    * arg.
    */
    public void replaceData(int offset, int count, String arg) throws DOMException {
        // When the range reaches the end, arg replaces the whole tail.
        if (offset + count >= data.length()) {
            data = data.substring(0, offset) + arg;
        } else {
            data = data.substring(0, offset) + arg + data.substring(offset + count);
        }
    }
}
