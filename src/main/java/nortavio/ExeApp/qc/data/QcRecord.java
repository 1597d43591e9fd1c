/*
 * Wraps the list of QcRecordData entries and holds it by reference, without checking it.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: QcRecord
 * @Description: 问卷流转的record的对象
 */
public class QcRecord {

	/**
	 * record的对象数组
	 */
	List<QcRecordData> record;

	public List<QcRecordData> getRecord() {
		return record;
	}

	public void setRecord(List<QcRecordData> record) {
		this.record=record;
	}

}
