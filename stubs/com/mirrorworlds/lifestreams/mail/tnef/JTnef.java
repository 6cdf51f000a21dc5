// Stand-in for the TNEF reader com.mirrorworlds.lifestreams.mail.tnef.JTnef (no registry serves
// it): reads a TNEF stream (winmail.dat) with POI's HMEF reader.
package com.mirrorworlds.lifestreams.mail.tnef;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hmef.HMEFMessage;

public class JTnef {

	/**
	 * Reads the TNEF stream; throws when it is not a TNEF message.
	 */
	public static TnefMessage createTnefMessage(InputStream is) throws IOException {
		return new TnefMessage(new HMEFMessage(is));
	}
}
