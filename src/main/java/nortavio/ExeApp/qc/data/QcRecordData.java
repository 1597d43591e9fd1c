/*
 * Pairs a recording file path with the questionnaire id it was made for; both are null until set.
 */
package nortavio.ExeApp.qc.data;

public class QcRecordData {
	private String path;
	private String qcId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQcId() {
		return qcId;
	}

	public void setQcId(String qcId) {
		this.qcId = qcId;
	}
}
