/*
 * A LitePal row for one contact of one account, matched on USER plus userName. NoticeFragment
 * reads name and nickName from it to title a friend chat.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class ContactsSqlData extends DataSupport {
	/**
	 * Assigned by LitePal on save.
	 */
	private int id;
	private String USER;
	/**
	 * Compared with a notice's typeId when a friend chat is opened.
	 */
	private String userName;
	/**
	 * First choice for a display name. When it is empty, nickName is tried, then the userName
	 * itself.
	 */
	private String name;
	private String nickName;
	private String telephone;
	private String email;
	private String image;
	private String roleName;
	private String orgName;
	private String level;
	private String version;
	/**
	 * isBelongMe and isFirst stay false until their setters run.
	 */
	private boolean isBelongMe;
	private boolean isFirst;

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public void setBelongMe(boolean isBelongMe) {
		this.isBelongMe = isBelongMe;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}
