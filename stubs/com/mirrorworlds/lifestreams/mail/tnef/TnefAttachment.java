// Stand-in for com.mirrorworlds.lifestreams.mail.tnef.TnefAttachment of the TNEF reader (no
// registry serves it): one attachment of a TNEF message read by POI's HMEF reader.
package com.mirrorworlds.lifestreams.mail.tnef;

import org.apache.poi.hmef.Attachment;

public class TnefAttachment {

	private final Attachment attachment;

	public TnefAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * The long file name where there is one, else the 8.3 name, or null.
	 */
	public String getFilename() {
		String name = attachment.getLongFilename();
		return name != null ? name : attachment.getFilename();
	}

	public byte[] getContentBytes() {
		return attachment.getContents();
	}
}
