/*
 * Read-only holder of an end step's title, note and list of source strings; it has no setters.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

public class EndData {
	private String title;
	private String note;
	private List<String> srcs;

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public List<String> getSrcs() {
		return srcs;
	}
}
