/*
 * Mutable answer block: title, row and col kept as text, and an entry list of ResultCellData that
 * is null until setEntry.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

public class ResultBlockData {
	private String title;
	private String row;
	private String col;
	private List<ResultCellData> entry;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public List<ResultCellData> getEntry() {
		return entry;
	}

	public void setEntry(List<ResultCellData> entry) {
		this.entry = entry;
	}
}
