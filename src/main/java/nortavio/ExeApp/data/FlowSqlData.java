/*
 * A LitePal row for one flow template of one account: template id and name, content, status, icon,
 * notice id, version, add time and download flag. Serializable lets a row be put into an Intent or
 * Bundle.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class FlowSqlData extends DataSupport implements Serializable {
	/**
	 * Unlike most rows here, id has a setter, though LitePal still uses it as the row key.
	 */
	private int id;
	private String USER;
	private String templateID;
	private String templateName;
	private String content;
	private String status;
	private String icon;
	private String noticeId;
	/**
	 * version is text, so it compares as text: "10" sorts before "9".
	 */
	private String version;
	private String addtime;
	/**
	 * Defaults to false; its accessors are isDown and setDown.
	 */
	private boolean isDown;
	private boolean isBelongMe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public void setBelongMe(boolean isBelongMe) {
		this.isBelongMe = isBelongMe;
	}
}
