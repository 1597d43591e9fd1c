/*
 * One submitted-task search result, read through getters only. Serializable lets it be put into an
 * Intent.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

public class ReportDtSearchData implements Serializable {
	private String taskId;
	private String taskName;
	private String userId;
	private String dateTime;

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getUserId() {
		return userId;
	}

	public String getDateTime() {
		return dateTime;
	}
}
