/*
 * Read-only block definition with an entry list and integer column widths; title, row, col, choose
 * and the min/max question values are all kept as text.
 */
package nortavio.ExeApp.qc.data;

import java.util.ArrayList;
import java.util.List;

public class BlockData {
	private String title;
	private String row;
	private String col;
	private String choose;
	private String minQuestion;
	private String maxQuestion;
	/**
	 * Starts as an empty list, so getColWidth is non-null by default; entry has no default and is
	 * null until filled.
	 */
	private List<Integer> colWidth = new ArrayList<Integer>();
	private List<EntryData> entry;

	public String getTitle() {
		return title;
	}

	public String getRow() {
		return row;
	}

	public String getCol() {
		return col;
	}

	public String getChoose() {
		return choose;
	}

	public String getMinQuestion() {
		return minQuestion;
	}

	public String getMaxQuestion() {
		return maxQuestion;
	}

	public List<Integer> getColWidth() {
		return colWidth;
	}

	public List<EntryData> getEntry() {
		return entry;
	}
}
