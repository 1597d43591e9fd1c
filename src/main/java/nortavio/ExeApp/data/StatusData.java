/*
 * Carries a server reply's status code and message, plus whether the user must log in again. All
 * three values are set together in the constructor and can be changed afterwards through setters.
 */
package nortavio.ExeApp.data;

public class StatusData {

// 返回的状态码
	private String statusCode;
// 返回的状态信息
	private String statusInfo;
// 是否需要重新登录
	private boolean isNeedLogin;
	
	/**
	 * There is no no-argument constructor, so every instance must be given all three values when
	 * it is created.
	 */
	public StatusData(String statusCode, String statusInfo, boolean isNeedLogin) {
		this.statusCode = statusCode;
		this.statusInfo = statusInfo;
		this.isNeedLogin = isNeedLogin;
	}
	
	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public boolean isNeedLogin() {
		return isNeedLogin;
	}

	public void setNeedLogin(boolean isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}

	@Override
	public String toString() {
		return "StatusData [statusCode=" + statusCode + ", statusInfo=" + statusInfo + ", isNeedLogin=" + isNeedLogin
				+ "]";
	}

}
