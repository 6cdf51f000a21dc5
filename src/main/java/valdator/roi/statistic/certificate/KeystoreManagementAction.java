/*
 * Manages the server keystore file named by the javax.net.ssl.keyStore property through three
 * buttons: import an uploaded keystore in its place, export it as a download, or change its
 * password. Import first writes the upload to a sibling file and opens it through KeystoreUtil
 * with the given password, so a bad file or a wrong password fails before the old keystore is
 * deleted and the new one is renamed into place. A password change rewrites the keystore, then
 * updates the password system property, the metadb entry and server.xml, and finally removes the
 * automatic self-signed generation from the start script, in that order. Any exception ends in
 * error(e), and the method returns false.
 */
package valdator.roi.statistic.certificate;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Map;

/**
 * 
 * Action that allows import, export and change of keystore
 *
 */
public class KeystoreManagementAction extends SystemAction {

	/**
	 * Single shared instance, registered under the 'Actions' group and obtained through
	 * getInstance.
	 */
	private static final KeystoreManagementAction instance =
	    new KeystoreManagementAction(CoreStatistic.getInstance().getGroup("Actions"));

	protected KeystoreManagementAction(Statistic parent) {
		super(parent);
	}

	public static KeystoreManagementAction getInstance() {
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "Import or export a keystore";
	}

	@Override
	public String getShortDescription()
	{
		return "Keystore management";
	}

	public Collection<FormItem> formCreate(final Map<String, Object> formData)
	{
		FormItem.Collection fields = new FormItem.Collection();

		fields.attachment("keystore").title("Keystore").description("Keystore file to import").add();
		fields.passwordField("password").title("Keystore password").description("Enter the password of the keystore file to import.").add();
		fields.passwordField("newPassword").title("New password").description("Enter new password for 'Change keystore password', otherwise leave blank.").allowBlank(true).add();
		fields.button("import").description("Import keystore").add();
		fields.button("export").description("Export keystore").add();
		fields.button("change").description("Change keystore password").add();

		return fields.getCollection();
	}

	@SuppressWarnings("unchecked")
	public boolean runActionSync(Map<String, Object> args) throws SystemTaskException
	{
		try
		{


			final Map<String, Statistic.Attachment> attachments = (Map<String, Statistic.Attachment>) args.get("attachments");
			String button = (String) args.get("buttonId");

			String keystoreName, newKeystoreName;
			File keystore;
			keystoreName = System.getProperty("javax.net.ssl.keyStore");
			keystore = new File(keystoreName);
			// Derives the temporary import path by replacing everything from the last dot; for
			// example, '/conf/server.keystore' becomes '/conf/servernew.keystore'. A path with no
			// dot makes substring throw, and the outer catch reports that exception.
			newKeystoreName = keystoreName.substring(0, keystoreName.lastIndexOf(".")) + "new.keystore";
			String keystorePass = (String) args.get("password");
			String newKeystorePass =(String) args.get("newPassword");
			final Statistic.Attachment newKeystoreAttachment = attachments.get("keystore");

			if ("import".equals(button))
			{
				// An attachment with a null or empty file name counts as missing; the error is
				// reported and nothing on disk changes.
				if(newKeystoreAttachment.getFileName()==null || newKeystoreAttachment.getFileName().isEmpty())
				{
					error(null, "No attachment supplied", null);
				}
				else
				{

					InputStream is = newKeystoreAttachment.getStream();

					File newKeystore = new File(newKeystoreName);
					StringConverterUtils.pipe(is, new FileOutputStream(newKeystore));

					// opening the keystore checks the file and the password
					new KeystoreUtil(newKeystore, keystorePass.toCharArray());


					// remove old keystore file, replace it with new one
					if (keystore.exists() && !keystore.delete())
					{
						throw new Exception("Unable to replace old keystore file");
					}
					// The rename target is the same path as the keystore just deleted, so after a
					// successful import the javax.net.ssl.keyStore property points at the imported
					// file.
					if (!newKeystore.renameTo(new File(System.getProperty("javax.net.ssl.keyStore"))))
					{
						throw new Exception("Unable to move new keystore file '" + newKeystore.getAbsolutePath() + "' into place");
					}
					setPromptAfterAction("Keystore imported successfully. The server must be restarted for the changes to take effect.");
				}
			}
			else if ("export".equals(button))
			{
				// Offers the current keystore file itself for download; export neither needs nor
				// checks a password.
				keystore = new File(System.getProperty("javax.net.ssl.keyStore"));
				setDownloadFile(keystore.getAbsolutePath());
			}
			else if ("change".equals(button))
			{

				// The new password is checked before the old one, and both checks run before the
				// keystore is read or written.
				if(newKeystorePass.length() <= 0)
				{
					throw new Exception("No new keystore password supplied");
				}
				if(keystorePass.length() <= 0)
				{
					throw new Exception("No old keystore password supplied");
				}

				changePassword(keystore, keystorePass, newKeystorePass);				

				setPromptAfterAction("Password changed successfully. The server must be restarted for the changes to take effect.");

			}


		}
		catch (Exception e)
		{
			error(e);
		}

		return false;
	}


	/**
	 * Rereads the keystore as JKS with the old password, so a wrong old password fails at load
	 * before anything is written; it then stores the keystore back over the same file under the
	 * new password.
	 */
	private void changePassword(File keystore, String oldPass, String newPass) throws Exception {

		KeyStore newStore;
		newStore = KeyStore.getInstance("JKS");
		newStore.load(new FileInputStream(keystore.getAbsoluteFile()), oldPass.toCharArray());
		newStore.store(new FileOutputStream(keystore), newPass.toCharArray());

		// set new password in property
		System.setProperty("javax.net.ssl.keyStorePassword", newPass);

		// store the new password in the metadb
		MetaDbAccessor mdba = new MetaDbAccessor(getName());
		// try-with-resources closes the write util after the commit.
		try (final MetaDbUtil mdbu = mdba.getWriteUtil("MAIN_MODULE_MANAGEMENT/roi/control/keystore")) {
			mdbu.setString("KeystorePassword", newPass);
			mdbu.commit();
		}

		// If server.xml cannot be updated, the copy under startup_updates is deleted and an
		// exception naming the live server.xml is thrown. By then the keystore file, the system
		// property and the metadb already hold the new password, and none of them is restored.
		try {
			// write the new password into server.xml
			KeystoreUtil.prepareServerXML(newPass);
		} catch (Exception ex) {
			// remove old server.xml from startup_updates
			String startupUpdatePath = System.getProperty("jboss.server.home.dir")
					+ "/../../../startup_updates/jboss/server/default/deploy/jbossweb-tomcat50.sar/server.xml";
			File xml = new File(startupUpdatePath);
			xml.delete();

			throw new Exception("Unable to set the new password in file: '" +
					System.getProperty("jboss.server.home.dir")
					+ "/deploy/jbossweb-tomcat50.sar/server.xml" + "'. " +
					"Please replace the password in this file with your changed password, to avoid serious problems " +
					"with your keystore", ex);
		}

		// remove the self-signed certificate generation from the start script
		KeystoreUtil.removeAutoSelfSignedGeneration();

	}


}
