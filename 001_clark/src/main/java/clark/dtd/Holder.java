/*
 * Holds one node of the tree unifyTwo builds: op is an operator constant or, at a leaf, the
 * element name, while perm and del record reordered and dropped children.
 */
package clark.dtd;

class Holder {
    public Object op;
    public int changed = 0;
    public int[] perm = null;
    public int[] del = null;
    public int soFar = -1;

    Holder() {}

    Holder(Object op, int []perm) {
	this.op = op;
	this.perm = perm;
    }
    
    public String toString() {
	// For op CON with perm [1,0] and no del, this gives "1 - perm : 1 0  ; del : none".
	String result = new StringBuffer().append(op.toString()).append(" - perm : ").toString();
	if (perm != null) {
	    for (int i = 0; i < perm.length; i++)
	        result = new StringBuffer().append(result).append(perm[i]).append(" ").toString();
	} else result = new StringBuffer().append(result).append("none").toString();
	result = new StringBuffer().append(result).append(" ; del : ").toString();
	if (del != null) {
	    for (int i = 0; i < del.length; i++)
	        result = new StringBuffer().append(result).append(del[i]).append(" ").toString();
	    return result;
	} else result = new StringBuffer().append(result).append("none").toString();
	return result;
    }
}
