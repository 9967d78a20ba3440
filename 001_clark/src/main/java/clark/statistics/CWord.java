package clark.statistics;

/**
 * One distinct value found by the statistics and how many times it occurred.
 */
public class CWord {

	private String word;
	private String label;
	private int counter;
	private boolean text;
	private String[] values;
	private Object key;

	/**
	 * @param word the value
	 * @param label the kind of node the value came from (node name or category); may be ""
	 * @param counter the number of occurrences
	 * @param isText the value came from text nodes
	 */
	public CWord(String word, String label, int counter, boolean isText) {
		this.word = word;
		this.label = label;
		this.counter = counter;
		this.text = isText;
	}

	public String getWord() {
		return word;
	}

	public String getLabel() {
		return label;
	}

	public int getCounter() {
		return counter;
	}

	public void addCounter(int times) {
		counter += times;
	}

	public boolean isText() {
		return text;
	}

	/**
	 * The value of each sort key, when the word was made from several keys; null otherwise.
	 */
	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	/**
	 * The sort key row the word was ordered by (SortChild.generateKey), or null.
	 */
	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}
}
