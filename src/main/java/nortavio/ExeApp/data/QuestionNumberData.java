/*
 * One answer card cell: id is the shown text, and status is read by NavigationAdapter.
 */
package nortavio.ExeApp.data;

public class QuestionNumberData {
	private String id;
	private int status;

	public QuestionNumberData(String id, int status) {
		this.id = id;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
