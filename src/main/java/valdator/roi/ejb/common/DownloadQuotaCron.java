/*
 * Mails the download quota CSV file as a scheduled task and then deletes or renames it in the
 * repository. The task parameters supply the mail fields, the folder, the file name and whether to
 * delete. The file is copied to a local file carrying the CSV name so the attachment has that
 * name, and the local copy is removed once sending ends.
 */
package valdator.roi.ejb.common;

import valdator.commons.mail.MailUtil;
import valdator.commons.utils.TempFile;
import valdator.roi.cron.RoiCronTaskInterface;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Hashtable;

public class DownloadQuotaCron implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters)
			throws Exception {

		String body = (String) parameters.get("body");
		String subject = (String) parameters.get("subject");
		String to = (String) parameters.get("to");
		// Several recipients are separated by ';'; a missing "to" parameter throws here.
		String[] toArray = to.split(";");
		String from = (String) parameters.get("from");
		String folderPathOrId = (String) parameters.get("pathOrId");
		String csvName = (String) parameters.get("csvName");
		String deleteAfterCronJob = (String) parameters.get("deleteAfterCronJob");

		FileObjectClientBean csvFile = null;

		// Any lookup failure leaves csvFile null, and the mail is still sent, without an
		// attachment.
		if (folderPathOrId != null && !folderPathOrId.isEmpty() && csvName != null && !csvName.isEmpty()) {
			try {
				FolderObjectClientBean folder = (FolderObjectClientBean) sessionController
						.findGlobalObjectByPathOrId(folderPathOrId);
				csvFile = (FileObjectClientBean) folder.getItem(csvName);
			} catch (Exception e) {
			}
		}

		MailUtil mu = new MailUtil();
		mu.setBody(body);
		mu.setSubject(subject);
		mu.setTo(toArray);
		mu.setFrom(from);

		if (csvFile != null) {

			ContentInterface ci = csvFile;

			File tmpFile = TempFile.getTempFileFilled(csvName, ci.getContentStream(), (int) ci.getContentSize());

			// The relative path places the copy in the working directory and REPLACE_EXISTING
			// overwrites a file already there.
			File correctNamedFile = new File(csvName);

			File[] att = new File[1];

			Files.move(tmpFile.toPath(), correctNamedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

			att[0] = correctNamedFile;

			mu.setAttachments(att);
		}

		try {
			mu.sendMail();
		} finally {
			// The local copy is removed even when sending fails.
			if (csvFile != null) {
				new File(csvName).delete();
			}
		}

		if (csvFile != null) {
			if (deleteAfterCronJob != null && deleteAfterCronJob.equalsIgnoreCase("true")) {
				csvFile.delete();
			} else {
				// Renaming with the current milliseconds appended frees the plain name, so a later
				// lookup by that name no longer finds this file.
				csvFile.setName(csvName + new Date().getTime());
			}
		}
	}

}
