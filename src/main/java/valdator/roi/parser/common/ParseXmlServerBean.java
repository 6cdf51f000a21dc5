package valdator.roi.parser.common;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;

/**
 * One &lt;Server&gt; of a &lt;ParseXmlService&gt; tag: the web service to send the jobs to and
 * the login for it; the session and transaction are kept here while the jobs run.
 */
public class ParseXmlServerBean {

  private String url = null;
  private String username = null;
  private String password = null;
  /**
   * Stays 0 when the Server tag has no TransactionTimeout.
   */
  private long transactionTimeout = 0;
  /**
   * The parser never sets this or the login response, so both are null after parsing.
   */
  private String transactionId = null;
  private LoginResponseBean loginResponseBean = null;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public long getTransactionTimeout() {
    return transactionTimeout;
  }

  public void setTransactionTimeout(long transactionTimeout) {
    this.transactionTimeout = transactionTimeout;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public LoginResponseBean getLoginResponseBean() {
    return loginResponseBean;
  }

  public void setLoginResponseBean(LoginResponseBean loginResponseBean) {
    this.loginResponseBean = loginResponseBean;
  }
}
