/*
 * Serializable pair of user name and server time; serverTime is a primitive long whose unit is not
 * fixed here, and it reads 0 until set.
 */
package valdator.roi.ejb.common;

/**
 * What SystemSessionEJB.initSession returns for a new session.
 */
public class InitSessionReturnBean implements java.io.Serializable {

	private String userName;
	private long serverTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

}
