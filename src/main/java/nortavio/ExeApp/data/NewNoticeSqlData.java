/*
 * A LitePal row for one conversation entry of one account, as listed by NoticeFragment.
 */
package nortavio.ExeApp.data;

import org.litepal.crud.DataSupport;

public class NewNoticeSqlData extends DataSupport {
	private int id;
	private String USER;
	/**
	 * "0" is friend, "1" group, "2" board and "3" system; a row with any other value does nothing
	 * when tapped.
	 */
	private String type;
	/**
	 * Holds the contact's userName for type "0" and the groupId for type "1".
	 */
	private String typeId;
	private String content;
	private String contentType;
	private String sender;
	/**
	 * NoticeFragment sorts on this text, descending.
	 */
	private String sendTime;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}
}
