/*
 * A LitePal row linking one member to one groupId for one account.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class GroupMemberSqlData extends DataSupport {
	/**
	 * Set by LitePal on save.
	 */
	private int id;
	private String USER;
	private String groupId;
	private String member;

	public int getId() {
		return id;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
}
