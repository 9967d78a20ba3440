/*
 * Record for one result row: id, raw AVM text, query, and a saved flag that can only be switched
 * on.
 */
package clark.trale;

public class TraleInfo {

	private int id;
	private String data;
	private String query;
	private boolean saved;

	public TraleInfo(int id, String data, String query, boolean saved) {
		this.id = id;
		this.data = data;
		this.query = query;
		this.saved = saved;
	}
	public int getId() {
		return id;
	}
	public String getData() {
		return data;
	}
	public String getQuery() {
		return query;
	}
	public boolean getSaved() {
		return saved;
	}
	public void setSaved() {
		saved = true;
	}
}
