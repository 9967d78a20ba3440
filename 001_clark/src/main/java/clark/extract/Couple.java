package clark.extract;

import clark.w3c.dom.Text;

/**
 * A class for storing two references. Used in conc textual apply.
 */

class Couple{

	/**text node reference */
	Text nod;
	/** string offset */
	int offset;

	/**
	 * Pairs a text node with a character offset in its data.
	 */
	Couple(Text nod, int offset){
		this.nod = nod;
		this.offset = offset;
	}
}
