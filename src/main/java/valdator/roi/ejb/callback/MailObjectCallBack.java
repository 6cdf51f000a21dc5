/*
 * Adjusts the definition at each step of a mail object's lifecycle before the folder-document base
 * class handles it. New mails get RECENT set to true. Copies have INREPLAYTO cleared and keep
 * their definition in the transaction under COPY_CONTEXT until the copy ends. Updates pass changed
 * create or modify dates on to attached mail documents. After an update, mails in drafts, outbox
 * or sentbox trigger a read event for their creator.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

public class MailObjectCallBack extends CustomFolderDocumentObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
			throws Exception {
		def.setAttribute("RECENT", new AttributeValueBoolean(true));
		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		def.setAttribute("INREPLAYTO", null);
		// The definition is stored before super, so code that runs during the copy can fetch it
		// from the transaction. executeAfterCopy removes it again.
		Transaction.put(MailObjectClientBean.COPY_CONTEXT, def);
		super.executeBeforeCopy(sessionController, def, clientBean);
	}

	@Override
	public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
		super.executeAfterCopy(sessionController, def, clientBeanSource, clientBeanDestination);
		// The entry is removed only after super returns, so the base after-copy logic can still
		// read COPY_CONTEXT.
		Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
	}

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		leaveAclToThisObject(sessionController, def, clientBean);

		// geänderte Erstellungs- und Änderungsdaten an die Mail-Anhänge weitergeben
		if ((def.getAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE) != null)
				|| (def.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) != null)) {
			// Each attachment that is a mail document gets its own new definition that carries
			// only the changed dates. That attachment is updated before the mail's own update goes
			// on. Other attachment types are left as they are.
			MailObjectClientBean mail = (MailObjectClientBean) clientBean;
			GlobalObjectClientBean[] attachments = mail.getMailAttachments();
			if (attachments != null) {
				for (GlobalObjectClientBean attachment : attachments) {
					if (attachment instanceof MailDocumentObjectClientBean) {
						SuperObjectClientBeanDefinition subDef = attachment.getNewDefinition(sessionController);
						AttributeValue avCD = def.getAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
						// A date is copied only if the mail's definition contains it, so an update
						// that changes one date leaves the other attachment date untouched.
						if (avCD != null) {
							subDef.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, avCD);
						}
						AttributeValue avLD = def.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE);
						if (avLD != null) {
							subDef.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, avLD);
						}
						attachment.update(subDef);
					}
				}
			}
		}

		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		super.executeAfterUpdate(sessionController, def, clientBean);

		MailObjectClientBean mail = (MailObjectClientBean) clientBean;
		String status = mail.getMailStatus();

		// Calling equals on the literal means a null status sends no event rather than failing.
		if ("drafts".equals(status) || "outbox".equals(status) || "sentbox".equals(status)) {
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);
			acu.sendReadEvent(mail, false, mail.getCreator().getId());
		}
	}
}
