/*
 * A LitePal row for one application record of one account: template, status and upload state,
 * times, the adding user, type, and the texts content and answerJson. Serializable lets a whole
 * row be put into an Intent or Bundle.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ApplySqlData extends DataSupport implements Serializable {
	/**
	 * LitePal assigns this when the row is saved; there is no setter here.
	 */
	private int id;
	/**
	 * Account column, the same USER column that other rows in this app are filtered on with
	 * USER=?.
	 */
	private String USER;
	private String applyId;
	private String templateID;
	private String templateName;
	private String icon;
	/**
	 * status and uploadStatus are text, so any comparison with them must use strings, for example
	 * "1" and not 1.
	 */
	private String status;
	private String uploadStatus;
	/**
	 * Times are kept as strings. SQL ordering on them is textual, which matches time order only
	 * when every value has the same fixed-width format.
	 */
	private String processtime;
	private String addtime;
	private String addUser;
	private String type;
	private String content;
	private String answerJson;
	/**
	 * Defaults to false until set; its getter is isIsfirstme, built from the field name as it
	 * stands.
	 */
	private boolean isfirstme;

	public int getId() {
		return id;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProcesstime() {
		return processtime;
	}

	public void setProcesstime(String processtime) {
		this.processtime = processtime;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String USER) {
		this.USER = USER;
	}

	public boolean isIsfirstme() {
		return isfirstme;
	}

	public void setIsfirstme(boolean isfirstme) {
		this.isfirstme = isfirstme;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswerJson() {
		return answerJson;
	}

	public void setAnswerJson(String answerJson) {
		this.answerJson = answerJson;
	}
}
