package clark.statistics;

import clark.sort.keys.SortKey;

/**
 * The ordering of counted values: a sort key without a tokenizer of its own (TreeInsert is given
 * the tokenizer separately).
 */
public class SortKeys extends SortKey {

	public SortKeys(String key, boolean order, boolean rev, boolean trim, boolean number,
			boolean normalize) {
		super(key, order, rev, trim, number, normalize, "[NoTokenizer]");
	}
}
