/*
 * Tracks one report statistics sync for an account as a LitePal row: when it last ran, which
 * themes it covers, its type, its progress and its start time. Progress and total are both
 * Strings, so any ratio has to be parsed by the caller. For example, synCount "3" and synTotal
 * "10" give 30 percent. The class only stores values; it does not compute or check them.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class UpdateReportSqlData extends DataSupport implements Serializable{

	/**
	 * LitePal uses this field as the primary key of the stored row.
	 */
	private int id;
	/** 账号，用于和其他账号下的工作作区分 */
	private String USER;
	/** 最后一次统计时间 */
	private String synDatetime;
	/** 主题id(多个主题用逗号分割) */
	private String themeIds;
	/** 统计类型 */
	private String type;
	/** 同步的进度 */
	private String synCount;
	/** 同步总数 */
	private String synTotal;
	/** 同步报表启动的时间 */
	private String synStartTime;
	// 主题id
	private String themeId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUSER() {
		return USER;
	}
	public void setUSER(String uSER) {
		USER = uSER;
	}
	public String getSynDatetime() {
		return synDatetime;
	}
	public void setSynDatetime(String synDatetime) {
		this.synDatetime = synDatetime;
	}
	public String getThemeIds() {
		return themeIds;
	}
	public void setThemeIds(String themeIds) {
		this.themeIds = themeIds;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getSynCount() {
		return synCount;
	}
	public void setSynCount(String synCount) {
		this.synCount = synCount;
	}
	public String getSynTotal() {
		return synTotal;
	}
	public void setSynTotal(String synTotal) {
		this.synTotal = synTotal;
	}
	public String getSynStartTime() {
		return synStartTime;
	}
	public void setSynStartTime(String synStartTime) {
		this.synStartTime = synStartTime;
	}
	/**
	 * themeId holds one id, while themeIds can hold several comma-separated ones. This class does
	 * not keep the two in step.
	 */
	public String getThemeId() {
		return themeId;
	}
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	@Override
	public String toString() {
		// Prints every field in declaration order.
		return "UpdateReportSqlData [id=" + id + ", USER=" + USER + ", synDatetime=" + synDatetime + ", themeIds="
				+ themeIds + ", type=" + type + ", synCount=" + synCount + ", synTotal=" + synTotal + ", synStartTime="
				+ synStartTime + ", themeId=" + themeId + "]";
	}
	
	
}
