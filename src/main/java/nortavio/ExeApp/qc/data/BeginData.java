/*
 * Read-only holder of a start step's action text, a note and a list of source strings; it has no
 * setters.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

public class BeginData {
	private String action;
	private String note;
	private List<String> srcs;

	public String getAction() {
		return action;
	}

	public String getNote() {
		return note;
	}

	public List<String> getSrcs() {
		return srcs;
	}
}
