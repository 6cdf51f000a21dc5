/*
 * Picks the first active network access rule from the MetaDb that matches the client's IPv4
 * address and module, and applies its read-only flag and parameter settings to the session.
 * getMetaDbSettings builds one NetworkAccessSettingsBean per active bundle under the accesscontrol
 * path. handleNetworkAccessSettings goes through the rules in bundle order: it checks the address
 * against each rule's netmask and network with checkNetwork, then checks the module against the
 * rule's included protocols. It stops at the first rule that passes both. The client address is
 * parsed into four octets once, in the constructor.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class NetworkAccessControllerUtils {
    private SessionController sessionController = null;
    private HttpServletRequest request = null;
    private int[] ip = null;
    private String mdbNetworkAccessBasePath = "MAIN_MODULE_MANAGEMENT/roi/control/accesscontrol";
    public NetworkAccessControllerUtils(SessionController sessionController, HttpServletRequest request) {
	this.sessionController = sessionController;
	this.request = request;
	ip = getIpFromString( sessionController.getCredential().getIp() );
    }

    /**
     * This constructor leaves sessionController null. handleNetworkAccessSettings needs a session,
     * so with this instance only checkNetwork-based code such as test can run.
     */
    public NetworkAccessControllerUtils(String ip) {
	this.ip = getIpFromString( ip );
    }

    public void handleNetworkAccessSettings() throws Exception {
	ArrayList nasBeans = getMetaDbSettings();
	if( nasBeans != null ) {
	     int len = nasBeans.size();
	     for( int i=0; i<len; i++ ) {
		 NetworkAccessSettingsBean settingsBean = (NetworkAccessSettingsBean) nasBeans.get(i);
		 if( checkNetwork( settingsBean ) == true ) {
		     String moduleInfo = sessionController.getCredential().getModulInfo();
		     boolean isValid = true;
		     // A null module info passes every rule. Otherwise the upper-cased module name must be
		     // listed in the rule, or the rule must carry ALL.
		     if( moduleInfo != null ) {
		        if( !settingsBean.getIncludedProtocols().containsKey( moduleInfo.toUpperCase() )  && !settingsBean.getIncludedProtocols().containsKey( "ALL" ) ) {
				isValid = false;
			}
		     }
		     if( isValid == true ) {
		    	 applySettings( settingsBean );
		     	 return;
		     }
		 }
	     }
	}
    }

    private boolean checkNetwork(NetworkAccessSettingsBean settingsBean) {
	boolean valid = true;
	if( ip != null ) {
	   for( int i=0; i<4; i++ ) {
	       if( (ip[i] & settingsBean.getNetmask() [i]) != settingsBean.getNetwork()[i] ) {
	           valid = false;
	           break;
	       }
	   }
	   // exclude rules invert the network match
	   valid = valid ^ (!settingsBean.getInclude());
	   return valid;
	}
	return valid;
    }

    private void applySettings( NetworkAccessSettingsBean settingsBean ) {
	sessionController.setReadOnlyMode(settingsBean.getReadOnlyMode() );
	sessionController.setNetworkAccessSettings( settingsBean.getNetworkAccessSettings() );
    }

    private ArrayList getMetaDbSettings() throws Exception {
	ArrayList nasBeans = null;
	try {
    		MetaDb metaDb = sessionController.getMetaDbInstance();
    		String[] settingBundles = metaDb.listSimplePropertyBundle(mdbNetworkAccessBasePath);
    		if( settingBundles != null ) {
		    int settingsLen = settingBundles.length;
    		    nasBeans = new ArrayList();
    		    for( int i=0; i<settingsLen; i++ ) {
			String path = mdbNetworkAccessBasePath + "/" + settingBundles[i];
			NetworkAccessSettingsBean settingsBean = new NetworkAccessSettingsBean();
			settingsBean.setNetworkAccessControllerName(settingBundles[i]);
			boolean active = false;
			// A missing or unreadable Active value makes the rule inactive, and the bundle is
			// skipped entirely.
			try{ active = Boolean.parseBoolean(metaDb.getSimplePropertyValue( path + "/Active")[0]); } catch(Exception e) {}
			if( active == true ) {
			    settingsBean.setActive( active );
			    // Include, Netmask and Network must be present for active rules; any error
			    // reading them escapes the method.
			    settingsBean.setInclude( Boolean.parseBoolean(metaDb.getSimplePropertyValue( path + "/Include")[0]) );
			    settingsBean.setNetmask( getIpFromString(metaDb.getSimplePropertyValue( path + "/Netmask")[0] ) );
			    settingsBean.setNetwork( getIpFromString(metaDb.getSimplePropertyValue( path + "/Network")[0] ) );
			    // ReadOnlyMode and the parameter hash are optional; a failed read leaves the
			    // bean's own default.
			    try{ settingsBean.setReadOnlyMode( Boolean.parseBoolean(metaDb.getSimplePropertyValue( path + "/ReadOnlyMode")[0]) ); } catch(Exception e) {}
			    try{ settingsBean.setNetworkAccessSettings( metaDb.getParameterHash(path)); } catch(Throwable e) {}
			    Hashtable includedProtocols = new Hashtable();
			    try {
				String[] incProts = metaDb.getSimplePropertyValue( path + "/IncludedProtocols" );
				if( incProts != null ) {
				    int len = incProts.length;
				    for( int protocolIndex = 0; protocolIndex<len; protocolIndex++ ) {
					includedProtocols.put( incProts[protocolIndex].toUpperCase(), "true" );
				    }
				}
			    } catch( Throwable e ) {  }
			    // A rule without IncludedProtocols applies to every module. Listed protocols are
			    // upper-cased so they match the upper-cased module name.
			    if( includedProtocols.size() == 0 ) {
				includedProtocols.put( "ALL", "true" );
			    }
			    settingsBean.setIncludedProtocols( includedProtocols );
			    nasBeans.add( settingsBean );
    			}
    		    }
    		}
    	} catch( MetaDbException e ) {
    	    e.printStackTrace( System.err );
    	    throw e;
    	}
    	return nasBeans;
    }

    public void test() {
        NetworkAccessSettingsBean settingsBean = new NetworkAccessSettingsBean();
        settingsBean.setActive( true );
        settingsBean.setInclude( true );
        settingsBean.setNetmask( getIpFromString("255.255.255.255" ) );
        settingsBean.setNetworkAccessControllerName( "Test" );
        settingsBean.setReadOnlyMode( true );
        settingsBean.setNetwork( getIpFromString("203.0.113.140" ) );
        checkNetwork( settingsBean );
    }

    private int[] getIpFromString(String ip) {
	int[] ipBytes = null;
	if( ip != null ) {
	    if( ip.indexOf(":") != -1 ) {
		int[] ipBytes2 = new int[4];
		ipBytes2[0] = 255;
		ipBytes2[1] = 255;
		ipBytes2[2] = 255;
		ipBytes2[3] = 255;
		ipBytes = ipBytes2;
	    } else {
	    	String[] ipParts = ip.split("\\.", 4);
	    	ipBytes = new int[4];
	    	for( int i=0; i<4; i++) {
	    	     ipBytes[i] = new Integer( ipParts[i] ).intValue();
	    	}
	    }
	}
	return ipBytes;
    }

    public static void main(String[] args) {
	    NetworkAccessControllerUtils na = new NetworkAccessControllerUtils( "203.0.113.140" );
	    na.test();
    }
}
