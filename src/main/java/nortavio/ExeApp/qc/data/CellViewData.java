/*
 * Bundles a cell's display View with the answer state and input limits used while the cell is
 * shown. Four constructors fill different subsets. All of them set the view, attribute, required
 * flag, text and radio selection. Three add one extra group read from an EntryData: check content,
 * a score view with radio content, or an option list with option name. The fourth adds explicit
 * min, max, input mode and length limit. A field that a constructor does not set stays null until
 * its setter is called.
 */
package nortavio.ExeApp.qc.data;

import android.view.View;

import java.util.List;

/**
 * @ClassName: CellViewData
 * @Description: cell展示时的界面对象
 */
public class CellViewData {
	// cell的展示View
	private View view;
	// cell的属性
	private String cellAttr;
	// cell是否必答（cell!）
	private String askMust;
	// cell为文字
	private String textContent;
	// cell为单选时被选中的位置
	private String radioSelected;
	// checkSort
	private String checkSortSelected;
	// cell可以输入的内容的最小值
	private String min;
	// cell可以输入的内容的最大值
	private String max;
	// cell输入时输入格式的类型
	private String inputType;
	// cell可以输入的最大个数
	private String textInputLimit;

	// cell中分数的view
	private View radioView;

	/**
	 * These are filled only by the EntryData constructors: radioContent by the score-view form,
	 * checkContent by the first form and optionName by the list form.
	 */
	private String radioContent;
	private String checkContent;
	private String optionName;

	/**
	 * Copies the check content from entryData, whose getters are called, so it must be non-null.
	 * radioView, option and the min/max limits stay null.
	 */
	public CellViewData(View inputView, EntryData entryData, String ask,
			String text, String radioSeleted) {
		this.view = inputView;
		this.cellAttr = entryData.getCellAttr();
		this.askMust = ask;
		this.textContent = text;
		this.radioSelected = radioSeleted;
		this.checkContent = entryData.getCheckContent();
	}

	/**
	 * Keeps a separate score view and the radio content from entryData. checkContent and option
	 * stay null in this form.
	 */
	public CellViewData(View inputView, EntryData entryData, String ask,
			String text, String radioSeleted, View radioView) {
		this.view = inputView;
		this.cellAttr = entryData.getCellAttr();
		this.askMust = ask;
		this.textContent = text;
		this.radioSelected = radioSeleted;
		this.radioView = radioView;
		this.radioContent = entryData.getRadioContent();
	}

	/**
	 * Stores the given option list reference itself, not a copy, so later changes to that list
	 * show here. The option name comes from entryData.
	 */
	public CellViewData(View inputView, EntryData entryData, String ask,
			String text, String radioSeleted, List<String> option) {
		this.view = inputView;
		this.cellAttr = entryData.getCellAttr();
		this.askMust = ask;
		this.textContent = text;
		this.radioSelected = radioSeleted;
		this.option = option;
		this.optionName = entryData.getOptionName();
	}

	/**
	 * Takes the attribute as a plain string instead of an EntryData. inputMode is stored in the
	 * inputType field, and min, max and the limit are kept as unparsed strings.
	 */
	public CellViewData(View inputView, String cellAttr, String ask,
			String text, String radioSeleted, String min, String max,
			String inputMode, String textInputLimit) {
		this.view = inputView;
		this.cellAttr = cellAttr;
		this.askMust = ask;
		this.textContent = text;
		this.radioSelected = radioSeleted;
		this.min = min;
		this.max = max;
		this.inputType = inputMode;
		this.textInputLimit = textInputLimit;
	}

	/**
	 * This field is package-private, so code in this package can reach it without the getter.
	 */
	List<String> option;

	public List<String> getOption() {
		return option;
	}

	public void setOption(List<String> option) {
		this.option = option;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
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

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getRadioSelected() {
		return radioSelected;
	}

	public void setRadioSelected(String radioSelected) {
		this.radioSelected = radioSelected;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getCheckSortSelected() {
		return checkSortSelected;
	}

	/**
	 * No constructor sets checkSortSelected; only this setter fills it.
	 */
	public void setCheckSortSelected(String checkSortSelected) {
		this.checkSortSelected = checkSortSelected;
	}

	public View getRadioView() {
		return radioView;
	}

	public void setRadioView(View radioView) {
		this.radioView = radioView;
	}

	public String getTextInputLimit() {
		return textInputLimit;
	}

	public void setTextInputLimit(String textInputLimit) {
		this.textInputLimit = textInputLimit;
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
		// The output leaves out textInputLimit, radioContent, checkContent and optionName, so
		// those values never appear in text made by this method.
		return "CellViewData [view=" + view + ", cellAttr=" + cellAttr
				+ ", askMust=" + askMust + ", textContent=" + textContent
				+ ", radioSelected=" + radioSelected + ", checkSortSelected="
				+ checkSortSelected + ", min=" + min + ", max=" + max
				+ ", inputType=" + inputType + ", radioView=" + radioView
				+ ", option=" + option + "]";
	}

}
