package clark.statistics;

import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Counts the words of texts and the elements found by the statistics. With a tokenizer, a text is
 * split into tokens and the tokens whose category is in the filter are counted; without one,
 * every text counts as one word.
 */
public class WordCounting {

	private Tokenizer tokenizer;
	private LinkedList categoryFilter;
	private DNode words = null;
	private Hashtable categories = new Hashtable();
	private SortKeys order = new SortKeys(".", true, false, false, false, false);
	private TreeInsert insert = new TreeInsert();
	private int wordNumber = 0;
	private int elNumber = 0;

	/**
	 * @param tok the tokenizer; null counts whole texts
	 * @param categoryFilter the token categories to count (null counts all)
	 */
	public WordCounting(Tokenizer tok, LinkedList categoryFilter) {
		this.tokenizer = tok;
		this.categoryFilter = categoryFilter;
	}

	/**
	 * Counts the words of text as occurring times times.
	 */
	public void addWord(String text, int times) {
		if (tokenizer == null) {
			// Without a tokenizer the whole text is one word with an empty category.
			count(text, "", times);
			return;
		}
		LinkedList tokens = tokenizer.tokenize(text);
		for (int i = 0; i < tokens.size(); i++) {
			Toke toke = (Toke) tokens.get(i);
			// A null filter counts every category.
			if (categoryFilter != null && !categoryFilter.contains(toke.getCat()))
				continue;
			count(toke.getValue(), toke.getCat(), times);
		}
	}

	private void count(String word, String category, int times) {
		// The first word becomes the root, and TreeInsert keeps the root object in place, so words
		// is set only once; later words compare as plain strings, as no tokenizer is passed.
		if (words == null) {
			words = new DNode(word, times, 0);
			words.setText(true);
		} else
			insert.insert(words, word, times, order, null, true);
		// Only the first category seen for a word is kept.
		if (categories.get(word) == null)
			categories.put(word, category);
		// Counts occurrences: a word added with times 3 adds 3.
		wordNumber += times;
	}

	/**
	 * Counts times elements.
	 */
	public void addElNumber(int times) {
		elNumber += times;
	}

	public int getElNumber() {
		return elNumber;
	}

	/**
	 * The number of words counted, each occurrence once.
	 */
	public int getWordNumber() {
		return wordNumber;
	}

	public Tokenizer getTokenizer() {
		return tokenizer;
	}

	/**
	 * The distinct words in order, as CWord objects whose label is the token category.
	 */
	public LinkedList getWords() {
		Vector v = new Vector();
		// The in-order walk gives the words in the key's order.
		collect(words, v);
		return new LinkedList(v);
	}

	private void collect(DNode node, Vector saveIn) {
		if (node == null)
			return;
		collect(node.getLeft(), saveIn);
		saveIn.add(new CWord(node.getValue(), (String) categories.get(node.getValue()),
				node.getCounter(), true));
		collect(node.getRight(), saveIn);
	}
}
