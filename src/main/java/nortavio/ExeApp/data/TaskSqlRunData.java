/*
 * A LitePal row for one run of a task by one account. It holds task id and name, type, duration,
 * status, timing, answer text, current page, and separate upload, download and merge progress.
 * Serializable lets a run be put into an Intent or Bundle.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class TaskSqlRunData extends DataSupport implements Serializable {
	private int id;
	private String USER;
	private String taskId;
	private String taskName;
	private String type;
	private String duration;
	/**
	 * status, duration and priority are text, so SQL ordering on them is textual.
	 */
	private String status;
	private String remark;
	private String startTime;
	private String endTime;
	/**
	 * runId is a text identifier distinct from the LitePal id.
	 */
	private String runId;
	private String currentDate;
	private String priority;
	/**
	 * answer, submitTime and uploadTime are read through getters here but have no setters.
	 */
	private String answer;
	private String submitTime;
	private String uploadTime;
	/**
	 * Stays 0 until a stored value is loaded.
	 */
	private int currentPage;
	/**
	 * Unlike in ApplySqlData, uploadStatus is an int here. Upload and download each keep an int
	 * status code next to an int progress.
	 */
	private int uploadStatus;
	private int uploadProgress;
	private int downStatus;
	private int downProgress;
	/**
	 * The only float progress field; the other progress fields are ints.
	 */
	private float merProgress;

	public int getId() {
		return id;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getAnswer() {
		return answer;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public int getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}

	public float getMerProgress() {
		return merProgress;
	}

	public void setMerProgress(float merProgress) {
		this.merProgress = merProgress;
	}
}
