/*
 * Carries the display-side form of a CQ. It has the same identifiers, title, capture switches and
 * display options as CqData, plus a qcId, and it holds a list of BlockViewData instead of
 * BlockData. There are no note fields and no link to answer data. All values are Strings set
 * through setters; none is derived or checked here.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: CqViewData
 * @Description: cqView的对象
 */
public class CqViewData {
	// 当前CQ的id
	private String id;
	// 当前CQ的block个数
	private String blockCount;
	// groupid
	private String groupId;
	// CQ的标题
	private String title;
	// 是否需要定位
	private String getGps;
	// 是否需要添加图片
	private String getPic;
	// 是否需要添加录像
	private String getVideo;
	// 是否需要添加录音
	private String getRecord;
	/**
	 * qcId has no counterpart in CqData, so copying the CqData fields alone leaves it null.
	 */
	private String qcId;
	//是否有截图功能
	private String getFromPic;
	//是否不要边框
	private String isNoBorder;
	private String showId;
	//字体颜色和样式
	private String fontWeight;


	public String getQcId() {
		return qcId;
	}

	public void setQcId(String qcId) {
		this.qcId = qcId;
	}

	// Block的对象
	private List<BlockViewData> block;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	/**
	 * Returns the stored list itself, so edits by the caller change this object's blocks.
	 */
	public List<BlockViewData> getBlock() {
		return block;
	}

	public void setBlock(List<BlockViewData> block) {
		this.block = block;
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
		// Prints only id, blockCount, groupId, title and block. The capture switches, qcId,
		// showId, isNoBorder and fontWeight are not shown.
		return "CqViewData [id=" + id + ", blockCount=" + blockCount
				+ ", groupId=" + groupId + ", title=" + title + ", block="
				+ block + "]";
	}

}
