/*
 * Holds one locally stored account record: login name and password, device code, token, login
 * times, version counters for each category, and values received at login such as the app menu and
 * organization list. Because it extends LitePal's DataSupport, each instance can be saved as a
 * table row, with one column per field. The class has no logic of its own and only carries state
 * through plain getters and setters. Any rule about when a version or time changes therefore lives
 * in the code that calls these setters.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class AccountData extends DataSupport {

	/**
	 * LitePal treats the int field named id as the row's primary key. Renaming or retyping any
	 * field here changes the stored column as well.
	 */
	private int id;
	// 账号
	private String USER;
	// 密码
	private String pwd;
	// 设备id
	private String code;
	// token
	private int TOKEN;
	// 本地最后一次登陆时间
	private String lastLoginTime;
	// 本地最后一次联系人更新时间
	private int contactsVersion;
	// 本地最后一次任务更新时间
	private int taskVersion;
	/**
	 * These are more version counters, alongside contactsVersion and taskVersion. As primitive
	 * ints, each reads as 0 on a new instance until it is set.
	 */
	private int workVersion;
	private int dataVersion;
	private int reportVersion;
	private int messageVersion;
	/**
	 * The run date is kept as text, like the login time strings. Any parsing or date comparison
	 * has to happen outside this class.
	 */
	private String taskRundate;
	// 在线登陆时间
	private long onLineLoginTime;
	// 用户姓名
	private String name;
	// 用户昵称
	private String nickname;
	// 用于计算统计更新报表时间
	private String theLastLoginTime;
	// 用于计算登录时的更新
	private String theCurrentLoginTime;
	// 流水号
	private String cusNo;
	// 用于解析流程是否显示留言点的
	private boolean flowIsShowPoint;
	// app版本控制数据
	private String appMenu;
	// 登录时获得的上级组织机构id
	private String orgList;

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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getTOKEN() {
		return TOKEN;
	}

	/**
	 * TOKEN is an int, so only a numeric token value can be stored in it.
	 */
	public void setTOKEN(int tOKEN) {
		TOKEN = tOKEN;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getContactsVersion() {
		return contactsVersion;
	}

	public void setContactsVersion(int contactsVersion) {
		this.contactsVersion = contactsVersion;
	}

	public int getTaskVersion() {
		return taskVersion;
	}

	public void setTaskVersion(int taskVersion) {
		this.taskVersion = taskVersion;
	}

	public int getWorkVersion() {
		return workVersion;
	}

	public void setWorkVersion(int workVersion) {
		this.workVersion = workVersion;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public int getReportVersion() {
		return reportVersion;
	}

	public void setReportVersion(int reportVersion) {
		this.reportVersion = reportVersion;
	}

	public int getMessageVersion() {
		return messageVersion;
	}

	public void setMessageVersion(int messageVersion) {
		this.messageVersion = messageVersion;
	}

	public String getTaskRundate() {
		return taskRundate;
	}

	public void setTaskRundate(String taskRundate) {
		this.taskRundate = taskRundate;
	}

	public long getOnLineLoginTime() {
		return onLineLoginTime;
	}

	/**
	 * Unlike the other login times, which are Strings, this one is a long, so callers store a
	 * number here rather than formatted text.
	 */
	public void setOnLineLoginTime(long onLineLoginTime) {
		this.onLineLoginTime = onLineLoginTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTheLastLoginTime() {
		return theLastLoginTime;
	}

	public void setTheLastLoginTime(String theLastLoginTime) {
		this.theLastLoginTime = theLastLoginTime;
	}

	public String getTheCurrentLoginTime() {
		return theCurrentLoginTime;
	}

	public void setTheCurrentLoginTime(String theCurrentLoginTime) {
		this.theCurrentLoginTime = theCurrentLoginTime;
	}

	public String getCusNo() {
		return cusNo;
	}

	public void setCusNo(String cusNo) {
		this.cusNo = cusNo;
	}

	public boolean isFlowIsShowPoint() {
		return flowIsShowPoint;
	}

	public void setFlowIsShowPoint(boolean flowIsShowPoint) {
		this.flowIsShowPoint = flowIsShowPoint;
	}

	public String getAppMenu() {
		return appMenu;
	}

	public void setAppMenu(String appMenu) {
		this.appMenu = appMenu;
	}

	public String getOrgList() {
		return orgList;
	}

	public void setOrgList(String orgList) {
		this.orgList = orgList;
	}

	@Override
	public String toString() {
		// The debug text covers id through nickname, plus cusNo. It leaves out the two login time
		// strings, flowIsShowPoint, appMenu and orgList. A field only shows up here if it is added
		// to this concatenation by hand.
		return "AccountData [id=" + id + ", USER=" + USER + ", pwd=" + pwd + ", code=" + code + ", TOKEN=" + TOKEN
				+ ", lastLoginTime=" + lastLoginTime + ", contactsVersion=" + contactsVersion
				+ ", taskVersion=" + taskVersion + ", workVersion=" + workVersion + ", dataVersion=" + dataVersion
				+ ", reportVersion=" + reportVersion + ", messageVersion=" + messageVersion + ", taskRundate="
				+ taskRundate + ", onLineLoginTime=" + onLineLoginTime + ", name=" + name + ", nickname="
				+ nickname + ", cusNo=" + cusNo + "]";
	}

}
