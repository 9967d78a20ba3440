package clark.fa;

public class ClassDescription {
	public char arcs[];
	public int classes[];
	public int classID; // the ID of the class where a state with such a description shall be put
	public int oldID; // the ID that a state with such a description has in the actual FDA
	public boolean isFinal;
	public Object retO;

	public ClassDescription(
		char arcs[],
		int classes[],
		int classID,
		int oldID,
		boolean isFinal,
		Object retO) {
		this.arcs = arcs;
		this.classes = classes;
		this.classID = classID;
		this.oldID = oldID;
		this.isFinal = isFinal;
		this.retO = retO;
	}

	/**
	 * Arcs may appear in any order; each must exist in both with the same class and the same
	 * oldID.
	 */
	public boolean theSame(
		char arcs[],
		int classes[],
		int oldID) {
		if (this.oldID != oldID)
			return false;
		if (this.arcs.length != arcs.length)
			return false;
		for (int i = 0; i < this.arcs.length; i++) {
			int j = 0;
			for (; j < arcs.length; j++) {
				if (this.arcs[i] == arcs[j])
					break;
			}
			if (j >= arcs.length)
				return false;
			if (this.classes[i] != classes[j])
				return false;
		}
		return true;
	}

}
