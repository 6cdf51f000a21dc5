// Stand-in for com.mirrorworlds.lifestreams.mail.tnef.TnefMessage of the TNEF reader (no registry
// serves it): a TNEF message read by POI's HMEF reader, with its attachments.
package com.mirrorworlds.lifestreams.mail.tnef;

import java.util.List;

import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;
import org.apache.poi.hmef.attribute.MAPIAttribute;
import org.apache.poi.hmef.attribute.MAPIStringAttribute;
import org.apache.poi.hsmf.datatypes.MAPIProperty;

public class TnefMessage {

	private final HMEFMessage message;

	public TnefMessage(HMEFMessage message) {
		this.message = message;
	}

	public int getCount() {
		return message.getAttachments().size();
	}

	public TnefAttachment getAttachmentAt(int i) {
		List<Attachment> attachments = message.getAttachments();
		return new TnefAttachment(attachments.get(i));
	}

	/**
	 * The MIME type the message carries (its MAPI MIME tag), or null.
	 */
	public String getContentType() {
		MAPIAttribute attribute = message.getMessageMAPIAttribute(MAPIProperty.ATTACH_MIME_TAG);
		return attribute != null ? MAPIStringAttribute.getAsString(attribute) : null;
	}
}
