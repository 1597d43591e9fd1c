/*
 * A LitePal row for one group of one account. NoticeFragment finds it by USER and groupId, titles
 * the chat with groupName, and picks the chat type from groupType.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class GroupSqlData extends DataSupport {
	private int id;
	private String USER;
	private String groupId;
	private String groupName;
	/**
	 * "0" marks a public group. Any other value, null included, makes NoticeFragment open the chat
	 * as type "2".
	 */
	private String groupType;
	private String addUser;
	private String addtime;
	/**
	 * Has a getter but no setter, so it is true only when a loaded row stores true.
	 */
	private boolean isDelete;

	public int getId() {
		return id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public boolean isDelete() {
		return isDelete;
	}
}
