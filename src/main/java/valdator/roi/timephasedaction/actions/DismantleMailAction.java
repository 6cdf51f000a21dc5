/*
 * Takes the attachments out of a mail and puts them into the mail's first parent folder. Each
 * attachment is either moved there under a free name or copied as a new file with a note holding
 * the mail body. Afterwards the mail can be deleted. The MetaDB parameters DeleteMail and
 * AttachAsNote pick the mode, and AccessLevelSource sets the access needed. A static flag shared
 * by all instances is set in isRunning and cleared in invoke; the real work happens in invokeFast.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

public class DismantleMailAction extends BaseAction {
  /**
   * Lock object so the check and set of isRunning happen as one step.
   */
  public static Object syncObj = new Object();
  /**
   * True from the moment isRunning claims it until invoke resets it.
   */
  public static boolean isRunning = false;

  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {
    // Only mails pass, which the cast to MailObjectClientBean in invokeFast depends on.
    if (!(gocb instanceof MailObjectClientBean)) {
      return false;
    } else {
      // The required level comes from the AccessLevelSource parameter under this action's MetaDB
      // path.
      String accessLevelSource =
          this.getMethodParameter(sessionController, "AccessLevelSource", action);
      return gocb.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
    }
  }

  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      String className, String action) throws Exception {
    return className.equals(MailObjectClientBean.CLASS_NAME);
  }

  @Override
  public boolean isRunning(SystemStatistic stat) {
    // Test-and-set under the lock: the first caller sees false and sets the flag, and every later
    // caller sees true until invoke clears it.
    synchronized (syncObj) {
      if (isRunning == false) {
        isRunning = true;
        return false;
      }

      return true;
    }
  }

  @Override
  public void invokeFast(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {
    // parseBoolean yields false for a missing (null) parameter, so both options default to off.
    dismantleMail(stat,
        sessionController,
        (MailObjectClientBean)gocb,
        Boolean.parseBoolean(getMethodParameter(sessionController, "DeleteMail", action)),
        Boolean.parseBoolean(getMethodParameter(sessionController, "AttachAsNote", action)));
  }

  @Override
  public void invoke(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {
    // Releases the flag taken in isRunning.
    isRunning = false;
  }

  private void dismantleMail(SystemStatistic stat, SessionController sessionController,
      MailObjectClientBean mail, boolean deleteMail, boolean attachAsNote) throws Exception {
    FolderObjectClientBean[] parents = mail.getParents();
    if (parents != null && parents.length > 0) {
      // Only the first parent is used, both as the target folder and for the delete options.
      FolderObjectClientBean parent = parents[0];

      GlobalObjectClientBean[] attachments = mail.getMailAttachments();
      // With no attachments nothing is done, and the mail is kept even if DeleteMail is set.
      if (attachments != null && attachments.length > 0) {
        ContentInterface mailBody = null;
        if (attachAsNote) {
          // The body is fetched once and reused for the note of every attachment.
          mailBody = (ContentInterface)mail.getBestBodyPart();
        }

        for (GlobalObjectClientBean attachment : attachments) {
          if (attachAsNote) {
            stat.debug().object(mail).send("attach as note");

            ContentInterface attachmentCi = (ContentInterface)attachment;

            FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
            fosf.setWithTransaction(true);
            fosf.setDestinationFolder(parent);
            fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                uncollideName(parent, attachment.getName()));
            fosf.setContentStream(attachmentCi.getContentStream());

            GlobalObjectClientBean attachmentCopy = fosf.create();

            // The copy takes its ACL from the mail, but its creator, owner and create date from
            // the original attachment.
            attachmentCopy.setAcl(mail.getAcl());
            attachmentCopy.setCreator(attachment.getCreator());
            attachmentCopy.setOwner(attachment.getOwner());
            attachmentCopy.setCreateDate(attachment.getCreateDate());

            NoteObjectSessionFacade noteSessionFacade =
                new NoteObjectSessionFacade(sessionController);
            noteSessionFacade.setWithTransaction(true);
            noteSessionFacade.setNameWithId(true);
            // The note hangs under the new file copy, not under the mail.
            noteSessionFacade.setParentObject(attachmentCopy);
            noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
            noteSessionFacade.setContentStream(mailBody.getContentStream());

            noteSessionFacade.create();
            stat.debug().object(mail).send("note created");
          } else {
            // Without notes the original attachment itself is renamed and added to the folder.
            String name = uncollideName(parent, attachment.getName());

            stat.debug().object(mail).send("attach no note");
            stat.debug().object(mail).send("new name: " + name);

            attachment.setName(name);
            parent.add(attachment);

            stat.debug().object(mail).send("added to: " + parent.getID());
          }
        }

        // Deletion happens only after every attachment has been handled.
        if (deleteMail) {
          stat.debug().object(mail).send("delete mail ...");
          if (attachAsNote) {
            // In note mode the mail is deleted through a definition carrying two system options;
            // otherwise it is only removed from the parent folder.
            SuperObjectClientBeanDefinition def = mail.getNewDefinition(sessionController);
            def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
            def.setSystemOption("parentFolderOfDeleteObject", parent);

            mail.delete(def);
          } else {
            parent.removeItem(mail);
          }
        }
      } else {
        stat.info().object(mail).send("has no attachments, skipping");
      }
    } else {
      stat.warning().object(mail).send("Got no parent folder, aborting");
    }
  }

  /**
   * Returns the name unchanged if it is free. Otherwise it appends " (n)" before the extension,
   * starting at n=1. Example: if "report.pdf" and "report (1).pdf" exist, the result is "report
   * (2).pdf".
   */
  private static String uncollideName(FolderObjectClientBean parent, String name) throws Exception {
    // Exists in parent folder?
    if (! parent.hasItem(name)) {
      return name; // No, nothing to do here
    }

    // Try with a number appended
    String extension = "";
    // Splits at the last dot, so "a.tar.gz" gives base "a.tar" and extension ".gz". With no dot,
    // "notes" becomes "notes (1)".
    int i = name.lastIndexOf('.');
    if (i >= 0) {
      // Handle extension
      extension = name.substring(i);
      name = name.substring(0, i);
    }

    String newName;
    i = 0;
    do {
      // The pre-increment makes "(1)" the first candidate.
      newName = name + " (" + ++i + ")" + extension;
    } while (parent.hasItem(newName));

    return newName;
  }
}
