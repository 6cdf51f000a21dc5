/*
 * Checks a user's name and password by posting them as JSON to an HTTP gateway, and returns true
 * only when the gateway answers 200 with a body containing "success":true. The public authenticate
 * first resolves the gateway URL: it starts from a built-in local address, opens or revives a
 * shared SessionController under a static lock, and reads the configured host from MetaDb. If any
 * of those steps fails, it keeps the built-in address. The private authenticate then builds the
 * body, adds the user's directory origin when one is known, sends it and reads the reply. Request
 * and I/O failures are logged and yield false rather than an exception.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

/**
 * Authentication handler which checks the credentials against the LDAP gateway
 */
public class LdapGatewayAuthenticationHandler implements AuthenticationHandler {
	/**
	 * Shared by every handler instance; only connect assigns it, and only while holding syncer.
	 */
	private static SessionController sessionController = null;
	/**
	 * Lock that makes concurrent first logins create a single SessionController.
	 */
	private static Object syncer = new Object();

	@Override
	public boolean authenticate(Connection conn, CredentialObject credentialObject) {
		URL url=null;
		try {
			// Default address, used whenever the session, MetaDb or configured host cannot be
			// obtained.
			url = new URL("http://localhost:8081/provisioning-gw/user/authenticate");
		} catch (MalformedURLException e) {
			System.err.println(e.getMessage());
			System.err.println("Invalid url in LDAP GW Handler");
			return false;	
		}

		String key;
		MetaDb mdb;
		try {
			connect();
			// Prefix of the MetaDb property read below as key + "/LdapGWHost".
			key = "MAIN_MODULE_MANAGEMENT/dataspace/control";
			mdb = null;
		} catch (Exception e1) {
			System.err.println(e1.getMessage());
			System.err.println("Unable to connect to SessionController, fallback to default LDAP GW URL");
			// Failing to reach the SessionController does not deny the login by itself; the check
			// still goes to the default URL.
			return authenticate(credentialObject, url);
		}
		try {
			// connect() passes its failure on, so sessionController has been set when this runs.
			mdb = sessionController.getMetaDbInstance();
		} catch (MetaDbException e) {
			System.err.println(e.getMessage());
			System.err.println("Unable to connect to MetaDb, fallback to default LDAP GW URL");
			return authenticate(credentialObject, url);
		}
		try {
			// The first property value must be a complete URL. A null result, an empty array or a
			// malformed value all land in the catch and keep the default.
			url = new URL(mdb.getSimplePropertyValue(key+"/LdapGWHost")[0]);
		} catch (Exception e) {
			System.out.println("LDAP GW Url not configured, fallback to default URL");
		}
		return authenticate(credentialObject,url);
	}

	private boolean authenticate(CredentialObject credentialObject, URL url) {
		URLConnection connection = null;
		HttpURLConnection httpConnection = null;

		try {
			connection = url.openConnection();
			// For a non-HTTP URL httpConnection stays null; headers are still set and connect is
			// attempted, but the request ends with false in the final else.
			if (connection instanceof HttpURLConnection)
			{
				httpConnection = (HttpURLConnection) connection;
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
			}		
		} catch (IOException e) {
			System.err.println(e.getMessage());
			System.err.println("Unable to urlopen in LDAP GW Handler");
			return false;	
		}	

		// A name of a"b becomes "a\"b" in the body. A null name or password turns into the text
		// null inside the quotes, because escapeJson passes null through.
		String authString = "{\"username\":\""+escapeJson(credentialObject.getUserName())+"\",\"password\":\""+escapeJson(credentialObject.getClearTextPassword())+"\"}";
		DirectoryUserObjectClientBean userObj = credentialObject.getUserObject();
		if (null!=userObj) {
			try {
				String dn=null;
				// The origin is added only for a non-empty dirorigin value; any exception here is
				// swallowed, so the body without origin is sent.
				AttributeValue av = userObj.getExtendedAttribute("dirorigin");
				if (null!=av) dn=av.getString();
				if (null!=dn && !dn.isEmpty()) {
					authString = "{\"username\":\""+escapeJson(credentialObject.getUserName())+"\",\"password\":\""+escapeJson(credentialObject.getClearTextPassword())+"\",\"origin\":\""+escapeJson(dn)+"\"}";
				}
			}
			catch (Exception e) {
			}
		}

		try {
			// Headers must be set before connect; after it they can no longer be changed.
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("User-Agent", "GDS2 LDAP-Gateway AuthenticationHandler");
			// Counts the UTF-8 bytes of the body as it is written below.
			connection.setRequestProperty("Content-Length", Integer.toString(authString.getBytes(StandardCharsets.UTF_8).length));
			connection.connect();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
			System.err.println("Unable to url connect in LDAP GW Handler");			
			return false;
		}	

		if (null != httpConnection) {
			DataOutputStream output;
			try {
				output = new DataOutputStream(httpConnection.getOutputStream());
				// The body is sent as UTF-8 so every character of the name and password is kept.
				output.write(authString.getBytes(StandardCharsets.UTF_8));
				output.flush();
				// The output is closed before getResponseCode so the whole body has been sent when
				// the reply is awaited.
				output.close();
			} catch (IOException e) {
				System.err.println(e.getMessage());
				System.err.println("Unable to send request in LDAP GW Handler");
				return false;
			}

			DataInputStream input;
			int code;
			try {
				code = httpConnection.getResponseCode();
			} catch (IOException e) {
				System.err.println(e.getMessage());
				System.err.println("Unable to fetch response code in LDAP GW Handler");
				return false;
			}
			System.out.println("Authenticating user "+credentialObject.getUserName()+" against LDAP GW "+url.toString() + " => " + Integer.toString(code));
			// The match is literal: a body with "success": true (with a space) or "success":false
			// returns false.
			if (code==200) {
				try {
					String response="";
					String tmp = null;
					input = new DataInputStream(httpConnection.getInputStream());
					// readLine drops line terminators, so a multi-line body is joined without
					// separators before the search.
					while (null != (tmp=input.readLine())) {
						response += tmp;
					}
					input.close();
					System.out.println("Authresponse='"+response+"'");
					if (!response.contains("\"success\":true"))
						return false;
					return true;
				} catch (IOException e) {
					System.err.println(e.getMessage());
					System.err.println("Unable to fetch response content in LDAP GW Handler");
					return false;
				}
			}
			else {
				try {
					String response="";
					String tmp = null;
					// This branch reads the body only for the log. For codes of 400 and above
					// HttpURLConnection.getInputStream throws, so the catch also returns false.
					input = new DataInputStream(httpConnection.getInputStream());
					while (null != (tmp=input.readLine())) {
						response += tmp;
					}
					input.close();
					System.out.println("Authresponse='"+response+"'");				
					return false;
				} catch (IOException e) {
					System.err.println(e.getMessage());
					System.err.println("Unable to fetch response content in LDAP GW Handler");
					return false;
				}
			}
		}

		else {
			System.err.println("error - not a http request!");
			return false;		
		}
	}

	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public boolean checkWithLoginLogoutHandler() {
		return false;
	}

	/**
	 * The first successful call builds the controller for the system user from RoiProperties;
	 * later calls only ask it to reconnect if needed.
	 */
	private void connect() throws Exception {
		synchronized (syncer) {
			if (sessionController == null) {
				try {
					RoiProperties rp = new RoiProperties();
					CredentialObject credentialObject = new CredentialObject();
					credentialObject.setUserName(rp.getRoiSystemUser());
					credentialObject.setAuthInterface(new ServiceAuthInterface());
					credentialObject.setModulInfo("RadiusAuthentication");
					// A failure is passed to the caller, leaving sessionController null so the next
					// call retries the connection.
					sessionController = SessionController.connect(credentialObject);
				} catch (Exception e) {
					throw e;
				}
			} else {
				sessionController.reconnectIfNeeded();
			}
		}
	}

}
