/*
 * Records the collected answer for one CQ. It holds identifiers, three questionnaire ids (last,
 * current, next), capture results, open, start and end time strings, an end correction, a jump
 * mark and the list of ResultBlockData. Every value except the block list is a String, and nothing
 * here computes or checks them. clone gives a second holder whose fields can be reassigned on
 * their own, while both holders share one block list.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: ResultCqData
 * @Description: 采集完成后返回的ResultCq对象
 */
public class ResultCqData implements Cloneable {
	private String lastQcId;
	private String qcId;
	private String nextQcId;
	private String id;
	private String blockCount;
	private String groupId;
	private String title;
	private String gps;
	private String pic;
	private String video;
	private String record;
	private String openTime;
	private String startTime;
	private String endTime;
	private String endCorrection;
	private String JumpMark;
	private List<ResultBlockData> block;

	/*
	 * 浅复制，block列表与原对象共用
	 */
	@Override
	public Object clone() {
		ResultCqData resultCqData = null;
		try {
			// Because the class implements Cloneable, Object.clone copies every field here, and
			// null is returned only if that exception is thrown. Example: after clone,
			// copy.setTitle("b") leaves the original's title unchanged, but editing an element of
			// copy.getBlock() changes the original's blocks too.
			resultCqData = (ResultCqData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return resultCqData;
	}

	public String getLastQcId() {
		return lastQcId;
	}

	public void setLastQcId(String lastQcId) {
		this.lastQcId = lastQcId;
	}

	public String getJumpMark() {
		return JumpMark;
	}

	public void setJumpMark(String jumpMark) {
		JumpMark = jumpMark;
	}

	public String getQcId() {
		return qcId;
	}

	public void setQcId(String qcId) {
		this.qcId = qcId;
	}

	public String getNextQcId() {
		return nextQcId;
	}

	public void setNextQcId(String nextQcId) {
		this.nextQcId = nextQcId;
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

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndCorrection() {
		return endCorrection;
	}

	public void setEndCorrection(String endCorrection) {
		this.endCorrection = endCorrection;
	}

	public List<ResultBlockData> getBlock() {
		return block;
	}

	/**
	 * Replaces only this object's reference; a clone made earlier keeps pointing at the old list.
	 */
	public void setBlock(List<ResultBlockData> block) {
		this.block = block;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Prints every field, including the block list through its elements' toString, so the text
		// grows with the number of blocks.
		return "ResultCqData [lastQcId=" + lastQcId + ", qcId=" + qcId
				+ ", nextQcId=" + nextQcId + ", id=" + id + ", blockCount="
				+ blockCount + ", groupId=" + groupId + ", title=" + title
				+ ", gps=" + gps + ", pic=" + pic + ", video=" + video
				+ ", record=" + record + ", openTime=" + openTime
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", endCorrection=" + endCorrection + ", JumpMark="
				+ JumpMark + ", block=" + block + "]";
	}

}
