/*
 * Gathers the output of a completed questionnaire: per-CQ results, record entries, journal entries
 * and a submit date string, each set and returned by reference.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: ResultQcData
 * @Description: 采集完成后返回的ResultQc对象
 */
public class ResultQcData {
	/**
	 * These fields are package-private, and the class has no toString, so printing it gives
	 * Object's default form.
	 */
	List<ResultCqData> cq;
	List<QcRecordData> record;
	List<JournalData> journal;
	String SUBMITDATE;

	public List<ResultCqData> getCq() {
		return cq;
	}

	public void setCq(List<ResultCqData> cq) {
		this.cq = cq;
	}

	public List<QcRecordData> getRecord() {
		return record;
	}

	public void setRecord(List<QcRecordData> record) {
		this.record = record;
	}

	public List<JournalData> getJournal() {
		return journal;
	}

	public void setJournal(List<JournalData> journal) {
		this.journal = journal;
	}

	public String getSUBMITDATE() {
		return SUBMITDATE;
	}

	public void setSUBMITDATE(String sUBMITDATE) {
		SUBMITDATE = sUBMITDATE;
	}

}
