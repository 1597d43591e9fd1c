/*
 * Top-level questionnaire design request: an id, a begin part, the ordered list of CqData and an
 * end part, plus a separate question id.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: QcData
 * @Description: 问卷设计的请求对象
 */
public class QcData {
	/**
	 * id, begin, cq and end are package-private, so code in this package can use them without the
	 * accessors.
	 */
	String id;
	// begin的对象
	BeginData begin;
	// cq的对象的List
	List<CqData> cq;
	// 问卷的id
	private String QUESTIONID;
	// end的对象
	EndData end;

	public String getQUESTIONID() {
		return QUESTIONID;
	}

	public void setQUESTIONID(String qUESTIONID) {
		QUESTIONID = qUESTIONID;
	}

	public BeginData getBegin() {
		return begin;
	}

	public void setBegin(BeginData begin) {
		this.begin = begin;
	}

	public List<CqData> getCq() {
		return cq;
	}

	public void setCq(List<CqData> cq) {
		this.cq = cq;
	}

	public EndData getEnd() {
		return end;
	}

	public void setEnd(EndData end) {
		this.end = end;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// QUESTIONID is not included in this text.
		return "QcData [id=" + id + ", begin=" + begin + ", cq=" + cq
				+ ", end=" + end + "]";
	}

}
