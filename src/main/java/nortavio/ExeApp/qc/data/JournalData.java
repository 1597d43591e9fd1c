/*
 * One journal line of event name, value and time text; fields are set only through the
 * three-argument constructor and have no getters.
 */
package nortavio.ExeApp.qc.data;

public class JournalData {
	private String event;
	private String value;
	private String time;

	public JournalData() {
	}

	public JournalData(String event, String value, String time) {
		this.event = event;
		this.value = value;
		this.time = time;
	}
}
