/*
 * Stores one notice received by the app as a LitePal row, tagged through USER with the account it
 * belongs to. Next to the text fields (title, content, sender, send time), it keeps String flags
 * that record whether each attached resource has been fetched: GPS, picture, recording and video.
 * It also keeps primitive booleans for read, downloaded and replied state. Because the class
 * implements Serializable, every field type added here must also be serializable. No method
 * contains logic; callers read and write each field through its accessor.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class NoticeSqlData extends DataSupport implements Serializable{

	/**
	 * LitePal uses this field as the primary key of the stored row.
	 */
	private int id;
	/**
	 * Account name stored on each row, so notices from several accounts can live in one table and
	 * be filtered by this column.
	 */
	private String USER;
	// app获取到的消息id
	private String noticeId;
	private String type;
	private String contentType;
	private String title;
	private String content;
	private String resourceId;
	private String noticeid1;
	private String sendtime;
	private String sender;
	private String exterd1;
	private String exterd2;
	/**
	 * exterd1 to exterd3 have no fixed meaning in this class; they are stored exactly as given.
	 */
	private String exterd3;
	// 是否已读，作为筛选条件
	private boolean isRead;
	// 是否获取文件完毕
	private String isGetGps;
	/**
	 * The other fetch flags are Strings like isGetGps, not booleans. Their values are whatever
	 * text the callers write, and null until set.
	 */
	private String isGetFromPic;
	private String isGetPic;
	private String isGetRecord;
	private String isGetVideo;
	private String GPS;
	private String headPth;
	/**
	 * These are primitives, so on a new instance isDown and isReply both start as false.
	 */
	private boolean isDown;
	private boolean isReply;
	
	private String showName;
	
	public String getHeadPth() {
		return headPth;
	}
	public void setHeadPth(String headPth) {
		this.headPth = headPth;
	}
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
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getNoticeid1() {
		return noticeid1;
	}
	public void setNoticeid1(String noticeid1) {
		this.noticeid1 = noticeid1;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getExterd1() {
		return exterd1;
	}
	public void setExterd1(String exterd1) {
		this.exterd1 = exterd1;
	}
	public String getExterd2() {
		return exterd2;
	}
	public void setExterd2(String exterd2) {
		this.exterd2 = exterd2;
	}
	public String getExterd3() {
		return exterd3;
	}
	public void setExterd3(String exterd3) {
		this.exterd3 = exterd3;
	}
	public boolean isRead() {
		return isRead;
	}
	/**
	 * The setter drops the "is" prefix, following the bean pattern for a boolean field named
	 * isRead. The getter is isRead().
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getIsGetGps() {
		return isGetGps;
	}
	public void setIsGetGps(String isGetGps) {
		this.isGetGps = isGetGps;
	}
	public String getIsGetFromPic() {
		return isGetFromPic;
	}
	public void setIsGetFromPic(String isGetFromPic) {
		this.isGetFromPic = isGetFromPic;
	}
	public String getIsGetPic() {
		return isGetPic;
	}
	public void setIsGetPic(String isGetPic) {
		this.isGetPic = isGetPic;
	}
	public String getIsGetRecord() {
		return isGetRecord;
	}
	public void setIsGetRecord(String isGetRecord) {
		this.isGetRecord = isGetRecord;
	}
	public String getIsGetVideo() {
		return isGetVideo;
	}
	public void setIsGetVideo(String isGetVideo) {
		this.isGetVideo = isGetVideo;
	}
	public String getGPS() {
		return GPS;
	}
	public void setGPS(String gPS) {
		GPS = gPS;
	}
	public boolean isDown() {
		return isDown;
	}
	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}
	public boolean isReply() {
		return isReply;
	}
	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	@Override
	public String toString() {
		// The debug text leaves out the fetch flags, GPS, headPth, isDown and showName. Those
		// fields must be added here to appear in logs.
		return "NoticeSqlData [id=" + id + ", USER=" + USER + ", noticeId=" + noticeId + ", type=" + type
				+ ", contentType=" + contentType + ", content=" + content + ", resourceId=" + resourceId
				+ ", noticeid1=" + noticeid1 + ", sendtime=" + sendtime + ", sender=" + sender + ", exterd1="
				+ exterd1 + ", exterd1=" + exterd1 + ", exterd2=" + exterd2 + ", exterd3=" + exterd3 + ", isRead="
				+ isRead + ", title=" + title + ", isReply=" + isReply + "]";
	}
	
	
	
}
