/*
 * Describes one CQ of a questionnaire design. It holds identifiers, a title, note settings,
 * switches for location, photo, video, recording and screenshot capture, display options, a list
 * of BlockData, two photo path lists and the ResultCqData that holds the answers collected for it.
 * Every flag and count is a String that callers must compare or parse, and nothing here checks
 * them. Lists and the result object are stored and returned by reference, so a change made through
 * one holder is seen by every other holder of the same object.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: CqData
 * @Description: CQ的对象
 */
public class CqData {
	// 当前CQ的id
	private String id;
	// 当前CQ的block个数
	private String blockCount;
	// groupid
	private String groupId;
	// CQ的标题
	private String title;
	// CQcell中是否有备注
	private String note;
	// cell中备注的提示信息
	private String noteHint;
	// 是否需要定位
	private String getGps;
	// 是否需要添加图片
	private String getPic;
	// 是否需要添加录像
	private String getVideo;
	// 是否需要添加录音
	private String getRecord;
	// 是否需要截图
	private String getFromPic;
	private String action;
	// 是否去掉图片边框
	private String isNoBorder;
	private String showId;
	// 字体样式
	private String fontWeight;

	// Block的对象
	private List<BlockData> block;
	// 拍照照片的url的list
	private List<String> srcs;
	/**
	 * This is a second path list, kept apart from srcs; nothing in this class copies entries
	 * between the two.
	 */
	private List<String> uploadSrcs;

	// 对应的采集结果对象
	private ResultCqData resultCqData;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * blockCount is a String set on its own and is not taken from block.size(), so the two can
	 * differ unless the caller keeps them in step.
	 */
	public String getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(String blockCount) {
		this.blockCount = blockCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNoteHint() {
		return noteHint;
	}

	public void setNoteHint(String noteHint) {
		this.noteHint = noteHint;
	}

	public String getGetGps() {
		return getGps;
	}

	public void setGetGps(String getGps) {
		this.getGps = getGps;
	}

	public String getGetPic() {
		return getPic;
	}

	public void setGetPic(String getPic) {
		this.getPic = getPic;
	}

	public String getGetVideo() {
		return getVideo;
	}

	public void setGetVideo(String getVideo) {
		this.getVideo = getVideo;
	}

	public String getGetRecord() {
		return getRecord;
	}

	public void setGetRecord(String getRecord) {
		this.getRecord = getRecord;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<BlockData> getBlock() {
		return block;
	}

	public void setBlock(List<BlockData> block) {
		this.block = block;
	}

	public List<String> getSrcs() {
		return srcs;
	}

	public void setSrcs(List<String> srcs) {
		this.srcs = srcs;
	}

	public List<String> getUploadSrcs() {
		return uploadSrcs;
	}

	public void setUploadSrcs(List<String> uploadSrcs) {
		this.uploadSrcs = uploadSrcs;
	}

	/**
	 * Returns the same ResultCqData object that was set, so an answer written through it changes
	 * the answer this CQ refers to.
	 */
	public ResultCqData getResultCqData() {
		return resultCqData;
	}

	public void setResultCqData(ResultCqData resultCqData) {
		this.resultCqData = resultCqData;
	}

	public String getGetFromPic() {
		return getFromPic;
	}

	public void setGetFromPic(String getFromPic) {
		this.getFromPic = getFromPic;
	}

	public String getIsNoBorder() {
		return isNoBorder;
	}

	public void setIsNoBorder(String isNoBorder) {
		this.isNoBorder = isNoBorder;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	@Override
	public String toString() {
		// Leaves out isNoBorder, showId, fontWeight and resultCqData. block and srcs print through
		// their elements' own toString.
		return "CqData [id=" + id + ", blockCount=" + blockCount + ", groupId="
				+ groupId + ", title=" + title + ", note=" + note
				+ ", noteHint=" + noteHint + ", getGps=" + getGps + ", getPic="
				+ getPic + ", getVideo=" + getVideo + ", getRecord="
				+ getRecord + ", getFromPic=" + getFromPic + ", action="
				+ action + ", srcs=" + srcs + ", block=" + block
				+ ", uploadSrcs=" + uploadSrcs + "]";
	}

}
