/*
 * A plain holder of an int responseCode, a text retCode, text data and a flag for whether a new
 * login is needed.
 */
package nortavio.ExeApp.data;

public class ResultStatusData {
	private int responseCode;
	private String retCode;
	private String data;
	/**
	 * Stays false until setNeedLogin is called.
	 */
	private boolean isNeedLogin;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isNeedLogin() {
		return isNeedLogin;
	}

	public void setNeedLogin(boolean isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}
}
