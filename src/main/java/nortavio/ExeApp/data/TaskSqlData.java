/*
 * A LitePal row for one task of one account. It holds identifiers, name, content, scheduling
 * texts, type, icon, subject page, priority, a linked noticeId, and download state with a float
 * progress.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class TaskSqlData extends DataSupport {
	/**
	 * LitePal assigns id on save; TASKID is a separate text identifier with its own accessors.
	 */
	private int id;
	private String USER;
	private String TASKID;
	private String taskName;
	private String content;
	private String cycle;
	private String remark;
	/**
	 * startTime, endTime and timeDuration are text, so ordering or comparing them in SQL is
	 * textual.
	 */
	private String startTime;
	private String endTime;
	private String timeDuration;
	private String type;
	private String icon;
	/**
	 * subjectpage and priority are text as well, so "10" sorts before "9".
	 */
	private String subjectpage;
	private String priority;
	private String noticeId;
	/**
	 * A String rather than a boolean, with only a setter here.
	 */
	private String isRepeat;
	/**
	 * Defaults to false; its accessors are isDown and setDown.
	 */
	private boolean isDown;
	/**
	 * A float that defaults to 0; its scale is whatever callers store.
	 */
	private float downProcess;

	public int getId() {
		return id;
	}

	public String getTASKID() {
		return TASKID;
	}

	public void setTASKID(String TASKID) {
		this.TASKID = TASKID;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getTimeDuration() {
		return timeDuration;
	}

	public void setTimeDuration(String timeDuration) {
		this.timeDuration = timeDuration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSubjectpage() {
		return subjectpage;
	}

	public void setSubjectpage(String subjectpage) {
		this.subjectpage = subjectpage;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setIsRepeat(String isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public float getDownProcess() {
		return downProcess;
	}

	public void setDownProcess(float downProcess) {
		this.downProcess = downProcess;
	}
}
