/*
 * Plain holder for a String-keyed map of OperData, a cqId and a page number, with no logic. The
 * setter keeps whatever map reference it is given.
 */
package nortavio.ExeApp.data;

import java.util.Map;

/** 
 * 分页操作时，用于传值的实体类 
 */
public class OperMapIds {

	private Map<String, OperData> operMap;
	private String cqId;
	private int page;
	public Map<String, OperData> getOperMap() {
		return operMap;
	}
	public void setOperMap(Map<String, OperData> operMap) {
		this.operMap = operMap;
	}
	public String getCqId() {
		return cqId;
	}
	public void setCqId(String cqId) {
		this.cqId = cqId;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
	
	
}
