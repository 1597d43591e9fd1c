/*
 * A plain holder pairing an int type code with one int value and one string value. It is not
 * persisted.
 */
package nortavio.ExeApp.data;

public class OperData {
	private int type;
	private int intValue;
	private String stringValue;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
