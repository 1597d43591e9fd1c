/*
 * Holds the answer recorded for one cell after collection. It keeps the cell's attribute and
 * required flag, a selection field for each choice style (radio, check, check-sort, dropdown
 * option), the typed text, and the choice contents and options the answer came from. Selections
 * are Strings, not parsed indexes. Each field starts null and changes only through its setter.
 * Nothing here ties a selection to the attribute, so several selection fields could be set at
 * once.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

/**
 * @ClassName: ResultCellData
 * @Description: 采集完成后返回的ResultCell对象
 * 
 */
public class ResultCellData {
	// cell的属性
	private String cellAttr;
	// 是否必答（cell!）
	private String askMust;
	/**
	 * checkSortValue and checkSortSelected are separate strings; this class does nothing to keep
	 * them consistent.
	 */
	private String checkSortValue;

	// cell为单选时被选中的位置
	private String radioSelected;
	// cell为多选时被选中的位置
	private String checkSelected;
	private String checkSortSelected;
	// cell为下拉选择时被选中的位置
	private String optionSelected;
	// 当cell为输入框时填入的值
	private String textInputContent;

	/**
	 * These fields share names with CellViewData fields, but nothing in this class copies values
	 * between the two.
	 */
	private String radioContent;
	private String checkContent;
	private String optionName;

	/**
	 * option is package-private and stored by reference through setOption. inputType is kept only
	 * as a string.
	 */
	List<String> option;
	private String inputType;

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public List<String> getOption() {
		return option;
	}

	public void setOption(List<String> option) {
		this.option = option;
	}

	public String getCellAttr() {
		return cellAttr;
	}

	public void setCellAttr(String cellAttr) {
		this.cellAttr = cellAttr;
	}

	public String getAskMust() {
		return askMust;
	}

	public void setAskMust(String askMust) {
		this.askMust = askMust;
	}

	public String getCheckSortValue() {
		return checkSortValue;
	}

	public void setCheckSortValue(String checkSortValue) {
		this.checkSortValue = checkSortValue;
	}

	public String getRadioSelected() {
		return radioSelected;
	}

	public void setRadioSelected(String radioSelected) {
		this.radioSelected = radioSelected;
	}

	public String getCheckSelected() {
		return checkSelected;
	}

	public void setCheckSelected(String checkSelected) {
		this.checkSelected = checkSelected;
	}

	public String getCheckSortSelected() {
		return checkSortSelected;
	}

	public void setCheckSortSelected(String checkSortSelected) {
		this.checkSortSelected = checkSortSelected;
	}

	public String getOptionSelected() {
		return optionSelected;
	}

	public void setOptionSelected(String optionSelected) {
		this.optionSelected = optionSelected;
	}

	public String getTextInputContent() {
		return textInputContent;
	}

	public void setTextInputContent(String textInputContent) {
		this.textInputContent = textInputContent;
	}

	public String getRadioContent() {
		return radioContent;
	}

	public void setRadioContent(String radioContent) {
		this.radioContent = radioContent;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	@Override
	public String toString() {
		// Leaves out the content fields, the option list and inputType. Only the attribute, the
		// flags and the selections are printed.
		return "ResultCellData [cellAttr=" + cellAttr + ", askMust=" + askMust
				+ ", checkSortValue=" + checkSortValue + ", radioSelected="
				+ radioSelected + ", checkSelected=" + checkSelected
				+ ", checkSortSelected=" + checkSortSelected
				+ ", optionSelected=" + optionSelected + ", textInputContent="
				+ textInputContent + "]";
	}

}
