/*
 * Read-only definition of one cell: its attribute, required flag, text, radio and check content,
 * option name, list and count, min/max bounds, input type, text limit and styling. Every value,
 * flags and numbers included, is held as text, so callers must parse or compare the strings
 * themselves.
 */
package nortavio.ExeApp.qc.data;

import java.util.List;

public class EntryData {
	private String cellAttr;
	private String askMust;
	private String textContent;
	private String radioContent;
	private String checkContent;
	private String optionName;
	/**
	 * The only list field; it has no default and is null until filled, unlike BlockData's
	 * colWidth.
	 */
	private List<String> option;
	private String optionNum;
	/**
	 * Bounds kept as text like optionNum; an absent value reads null, not zero.
	 */
	private String min;
	private String max;
	private String inputType;
	private String textInputLimit;
	private String textAlign;
	private String isBolder;
	private String isUnderline;
	private String isStress;
	private String fontWeight;
	private String colorType;

	public String getCellAttr() {
		return cellAttr;
	}

	public String getAskMust() {
		return askMust;
	}

	public String getTextContent() {
		return textContent;
	}

	public String getRadioContent() {
		return radioContent;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public String getOptionName() {
		return optionName;
	}

	public List<String> getOption() {
		return option;
	}

	public String getOptionNum() {
		return optionNum;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public String getInputType() {
		return inputType;
	}

	public String getTextInputLimit() {
		return textInputLimit;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public String getIsBolder() {
		return isBolder;
	}

	public String getIsUnderline() {
		return isUnderline;
	}

	public String getIsStress() {
		return isStress;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public String getColorType() {
		return colorType;
	}
}
