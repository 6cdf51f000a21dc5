package valdator.commons.system;

import java.net.InetAddress;

/**
 * Stands in for the maker's commons library (valdator.commons.system.SystemTools): puts this machine's
 * address in place of the keyword ${IP} in a setting value.
 */
public class SystemTools {

	public String replaceIp(String value) {
		if (value == null || value.indexOf("${IP}") < 0) return value;
		String ip;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			ip = InetAddress.getLoopbackAddress().getHostAddress();
		}
		return value.replace("${IP}", ip);
	}
}
