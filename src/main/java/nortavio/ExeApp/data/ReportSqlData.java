/*
 * Stores one report theme's display settings for an account as a LitePal row. It names the report
 * and theme, keeps switches and counts copied from a JSON description, and keeps a local version
 * number. areaList holds raw JSON text rather than parsed values. The class parses nothing itself;
 * callers copy values in and read them back.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ReportSqlData extends DataSupport implements Serializable{

	/**
	 * LitePal uses this field as the primary key of the stored row.
	 */
	private int id;
	private String USER;
	// 主题id
	private String themeId;
	// 报表id
	private String reportId;
	/**
	 * type has no fixed set of values here; it is stored as given.
	 */
	private String type;
	// 项目的id
	private String items;
	// 主题name
	private String reportName;
	// json中dataType字段
	private String dataType;
	// json中showType字段
	private String showType;
	// json中isShowItem字段
	private boolean isShowItem;
	// json中isShowArea字段
	private boolean isShowArea;
	// json中isShowDate字段
	private boolean isShowDate;
	// 本地存储的这一主题的版本（用于判断是否更新）
	private int version;
	// json中areaCount字段
	private int areaCount;
	// json中itemCount字段
	private int itemCount;
	// json中areaList里存放的json，作用是用于拼areaName和areaCode
	private String areaList;
	// 主题名称
	private String themeName;
	// 结构类型(指标型还是标准型)（"0":标准型，"1":指标型）
	private String isInclueUser;
	// 指标的话是图还是表("chart":指标型的表格式数据，"map":指标型的地理图数据)
	private String reportType;
	// 用于判断项目是不是点击第一个，是的话就更新数据
	boolean isFirst;
	
	
	

	/**
	 * The isFirst field has package access, unlike the private fields, so classes in this package
	 * can also reach it without these accessors.
	 */
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String uSER) {
		USER = uSER;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public boolean isShowItem() {
		return isShowItem;
	}

	public void setShowItem(boolean isShowItem) {
		this.isShowItem = isShowItem;
	}

	public boolean isShowArea() {
		return isShowArea;
	}

	public void setShowArea(boolean isShowArea) {
		this.isShowArea = isShowArea;
	}

	public boolean isShowDate() {
		return isShowDate;
	}

	public void setShowDate(boolean isShowDate) {
		this.isShowDate = isShowDate;
	}

	/**
	 * An unset version reads as 0 on a new instance.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Nothing here ties areaCount to areaList or itemCount to items. Callers keep each pair
	 * consistent themselves.
	 */
	public int getAreaCount() {
		return areaCount;
	}

	public void setAreaCount(int areaCount) {
		this.areaCount = areaCount;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	
	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getAreaList() {
		return areaList;
	}

	public void setAreaList(String areaList) {
		this.areaList = areaList;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	/**
	 * The "0" and "1" structure codes are Strings, so compare them with equals rather than ==.
	 */
	public String getIsInclueUser() {
		return isInclueUser;
	}

	public void setIsInclueUser(String isInclueUser) {
		this.isInclueUser = isInclueUser;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	@Override
	public String toString() {
		// The debug text leaves out reportType and isFirst.
		return "ReportSqlData [id=" + id + ", USER=" + USER + ", themeId=" + themeId + ", reportId=" + reportId
				+ ", items=" + items + ", reportName=" + reportName + ", dataType=" + dataType + ", showType="
				+ showType + ", isShowItem=" + isShowItem + ", isShowArea=" + isShowArea + ", isShowDate="
				+ isShowDate + ", version=" + version + ", areaCount=" + areaCount + ", itemCount=" + itemCount
				+ ", themeName=" + themeName + ", isInclueUser=" + isInclueUser + "]";
	}

	
	
}
