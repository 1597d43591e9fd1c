/*
 * A LitePal row keeping two counters, count1 and count2, for one customer number, theme, task,
 * area set and date range, plus the time it was last updated.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class StateReportSqlData extends DataSupport {
	private int id;
	private String cusNo;
	private String themeId;
	private String taskId;
	private String areaIds;
	/**
	 * Dates are text, so SQL comparisons on them are textual.
	 */
	private String startDate;
	private String endDate;
	private String lastUpdateTime;
	/**
	 * Both counts are ints and stay 0 until set.
	 */
	private int count1;
	private int count2;

	public int getId() {
		return id;
	}

	public void setCusNo(String cusNo) {
		this.cusNo = cusNo;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setAreaIds(String areaIds) {
		this.areaIds = areaIds;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getCount1() {
		return count1;
	}

	public void setCount1(int count1) {
		this.count1 = count1;
	}

	public int getCount2() {
		return count2;
	}

	public void setCount2(int count2) {
		this.count2 = count2;
	}
}
