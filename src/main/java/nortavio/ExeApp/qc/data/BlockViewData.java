/*
 * Mutable block holder with the fields of BlockData, except that row, col, minQuestion and
 * maxQuestion are ints, which read 0 until set, plus a list of CellViewData.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

public class BlockViewData {
	private String title;
	private int row;
	private int col;
	private String choose;
	private int minQuestion;
	private int maxQuestion;
	/**
	 * Has no default list, so getCellViewData returns null until setCellViewData is called.
	 */
	private List<CellViewData> cellViewData;

	public List<CellViewData> getCellViewData() {
		return cellViewData;
	}

	public void setCellViewData(List<CellViewData> cellViewData) {
		this.cellViewData = cellViewData;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getChoose() {
		return choose;
	}

	public void setChoose(String choose) {
		this.choose = choose;
	}

	public int getMinQuestion() {
		return minQuestion;
	}

	public void setMinQuestion(int minQuestion) {
		this.minQuestion = minQuestion;
	}

	public int getMaxQuestion() {
		return maxQuestion;
	}

	public void setMaxQuestion(int maxQuestion) {
		this.maxQuestion = maxQuestion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
