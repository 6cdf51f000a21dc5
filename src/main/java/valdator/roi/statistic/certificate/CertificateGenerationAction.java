/*
 * Runs one of three keystore operations chosen by a form button: generating a PKCS#10 signing
 * request offered as a download, installing a self-signed certificate under the 'tomcat' alias, or
 * removing that alias. runActionSync copies the submitted form fields into static fields, and the
 * private generators then read those fields to build the X.500 subject. Those fields are therefore
 * shared by every call on the singleton, and they must be set before either generator runs. The
 * keystore path and password come from the javax.net.ssl system properties, and keystore access
 * goes through KeystoreUtil. Each operation reports failures through error and results through
 * setPromptAfterAction or setDownloadFile.
 */
package valdator.roi.statistic.certificate;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.utils.TempFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import sun.security.pkcs10.PKCS10;
import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

public class CertificateGenerationAction extends SystemAction {

	/**
	 * Both the install path and the remove path look up this alias, so the certificate installed
	 * here is the one that removeButton deletes.
	 */
	private static final String ALIAS_NAME_TOMCAT = "tomcat";
	/**
	 * RSA modulus length, used both for the CSR key pair and for the self-signed key.
	 */
	private static final int KEY_SIZE = 2048; // bits for key

	/**
	 * Single shared instance, registered under the 'Actions' group when the class is initialised;
	 * the constructor is protected, so callers use getInstance.
	 */
	private static final CertificateGenerationAction instance =
	    new CertificateGenerationAction(CoreStatistic.getInstance().getGroup("Actions"));

	/**
	 * The subject fields are static and are overwritten by each runActionSync call; the generators
	 * read them afterwards rather than taking them as parameters.
	 */
	private static String commonName;
	private static String organizationalUnit;
	private static String organization;
	private static String city;
	private static String state;
	private static String country;
	private static String confirmRemoval;
	
	
	protected CertificateGenerationAction(Statistic parent) {
		super(parent);
	}

	public static CertificateGenerationAction getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Generate a self-signed SSL certificate or a CSR (Certificate Signing Request)";
	}

	@Override
	public String getShortDescription() {
		return "Generate certificates";
	}

	/**
	 * Declares six required subject fields, three buttons and an optional confirmation field; the
	 * field names match the keys that runActionSync reads from args.
	 */
	public Collection<FormItem> formCreate(Map<String, Object> formData)
	{
		FormItem.Collection fields = new FormItem.Collection();

		fields.stringField("commonName")
				.title("Common Name, CN")
				.description(
						"Common Name (Host + Domain Name) [like 'yoursite.com' or 'subdomain.yoursite.com']")
				.allowBlank(false)
				.add();
		fields.stringField("organizationalUnit").title("Organizational Unit, OU").allowBlank(false).add();
		fields.stringField("organization").title("Organization, O").allowBlank(false).add();
		fields.stringField("city").title("City, L").allowBlank(false).add();
		fields.stringField("state").title("State, S").allowBlank(false).add();
		fields.stringField("country").title("Country, C").allowBlank(false).add();
		
		fields.button("selfsignedButton").description("Generate self-signed certificate").add();
		fields.button("csrButton").description("Generate and download CSR").add();
		fields.button("removeButton").description("Remove existing certificate").add();
		fields.stringField("confirmRemoval").title("Confirm Removal").description("Confirmation for 'Remove existing certificate', leave blank otherwise").allowBlank(true).add();

		return fields.getCollection();
	}

	@Override
	public boolean runActionSync(final Map<String, Object> args) throws SystemTaskException
	{
		// The id of the pressed button selects the operation; an id that matches none of the three
		// does nothing.
		final String button = (String) args.get("buttonId");

		// The fields are copied before dispatch because generateCSR and getSelfSignedCertificate
		// read them from the static fields, not from args.
		commonName = (String) args.get("commonName");
		organizationalUnit = (String) args.get("organizationalUnit");
		organization = (String) args.get("organization");
		city = (String) args.get("city");
		state = (String) args.get("state");
		country = (String) args.get("country");
		confirmRemoval = (String) args.get("confirmRemoval");


		if (button.equals("csrButton")) {
			generateCSR();
		} else if (button.equals("selfsignedButton")) {
            // getSelfSignedCertificate catches its own exceptions, so the start-script edit below
            // runs whether or not the certificate was installed.
            getSelfSignedCertificate();
            try
            {
                KeystoreUtil.removeAutoSelfSignedGeneration();
            }
            catch (IOException e)
            {
                error(e, "There was an error removing the self-signed certificate generation from the roi_jboss.bat start script."
                        + "Please uncomment it manually, otherwise your changes will be lost after the next system start.");
            }
        }
          
		else if (button.equals("removeButton")) {
			removeCertificate();
		}

		// Always returns false, whichever operation ran and whether or not it failed.
		return false;
	}

	private void removeCertificate()
	{
        // Only the exact, case-sensitive text 'remove' lets removal proceed; anything else only
        // shows the warning and leaves the keystore untouched.
        if (!confirmRemoval.equals("remove"))
        {
            setPromptAfterAction("WARNING: Removing an existing certificate may impair security, or lead to a non-functional system. You should only do this, if you are certain that you have to.\n\nTo confirm removal, enter 'remove' in the 'Confirm Removal' field.");
        }
        else
        {
    		try
    		{
    			// The path and password come from the JVM's javax.net.ssl system properties. If
    			// the password property is missing, toCharArray causes a NullPointerException, and
    			// the catch below reports it.
    			String keystorePath = System.getProperty("javax.net.ssl.keyStore");
    			char[] keystorePass = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
    
                KeystoreUtil keyStoreUtils = new KeystoreUtil(new File(keystorePath), keystorePass);
    			KeyStore keyStore = keyStoreUtils.getKeyStore();

                // If the alias is absent, nothing is deleted and no prompt is set, so the action
                // ends without a message.
                if (keyStore.containsAlias(ALIAS_NAME_TOMCAT))
                {
                    keyStore.deleteEntry(ALIAS_NAME_TOMCAT);
                    // save writes the modified store back to disk; deleteEntry by itself changes
                    // only the in-memory KeyStore.
                    keyStoreUtils.save(keystorePass);
                    setPromptAfterAction("The certificate has been removed successfully. The server must be restarted for the changes to take effect.");
                }
            }
    		catch (Exception e)
    		{
    			error(e, "Unable to remove certificate", null);
            }
        }
	}

	// generate a new key pair and a CSR for it, and offer the CSR for download
	private void generateCSR() {
		try
		{
			setDownloadFile(null); // reset download file, because we use this
			// field later, and would get a file there after generating this
			// certificate. When running the CSR step again, the same file would
			// be downloaded again.

			KeyPair keyPair = generateKeyPair("RSA", KEY_SIZE);
			// The request is signed with the new private key, and its subject is built from the
			// static fields set in runActionSync.
			byte[] csr = generateCSR("SHA256WithRSA", keyPair);

			File tmpFile = TempFile.createTempFile(3600000L, commonName, "csr");
			try (OutputStream os = new FileOutputStream(tmpFile))
			{
				os.write(csr);
			}
			// The download is set only after the bytes are written, so any failure before this
			// point leaves the download cleared by the reset above.
			setDownloadFile(tmpFile.getAbsolutePath());

		}
		catch (Exception e)
		{
			error(e, "Unable to generate CSR", null);
		}
	}

	private void getSelfSignedCertificate()
	{
        long validity = 1557628928L;  // in seconds, about 50 years

        try
        {
			// Generates an RSA key pair and a certificate signed with its own private key; the
			// subject is built from the static fields.
			CertAndKeyGen keyGen = new CertAndKeyGen("RSA", "SHA256WithRSA", null);

			X500Name x500Name = new X500Name(commonName, organizationalUnit, organization, city, state, country);

			keyGen.generate(KEY_SIZE);
			Certificate cert = keyGen.getSelfCertificate(x500Name, new Date(), validity);
			Certificate[] chain = { cert };

			String keystorePath = System.getProperty("javax.net.ssl.keyStore");
			char[] keystorePass = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();

            KeystoreUtil keyStoreUtils = new KeystoreUtil(new File(keystorePath), keystorePass);
            KeyStore keyStore = keyStoreUtils.getKeyStore();
            
            // Refuses to overwrite an existing entry: the warning is sent first, then the outer
            // catch picks up the thrown exception and reports it as an error, so no success prompt
            // appears.
            if (keyStore.containsAlias(ALIAS_NAME_TOMCAT))
			{
				warning()
						.detail("Your keystore already contains a matching certificate. For safety-reasons, you must first remove the existing one.")
						.send("Matching certificate already exists");
				throw new Exception("Generate self-signed certificate ignored for safety reasons");

            }
			
			
			// Writes the key and the one-element chain as JKS first; on a KeyStoreException it
			// repeats the same load, set and store as PKCS12. In both cases the private key entry
			// is protected with the keystore password itself.
			try
			{
				KeyStore store = KeyStore.getInstance("JKS");
				store.load(new FileInputStream(keystorePath), keystorePass);
				store.setKeyEntry(ALIAS_NAME_TOMCAT, keyGen.getPrivateKey(), keystorePass, chain);
				store.store(new FileOutputStream(keystorePath), keystorePass);
			}
			catch (KeyStoreException e)
			{
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(new FileInputStream(keystorePath), keystorePass);
				store.setKeyEntry(ALIAS_NAME_TOMCAT, keyGen.getPrivateKey(), keystorePass, chain);
				store.store(new FileOutputStream(keystorePath), keystorePass);
			}

            setPromptAfterAction("Self-signed certificate installed successfully. The server must be restarted for the changes to take effect.");
        } catch (Exception e) {
            error(e, "Unable to generate and import self-signed certificate", null);
        }
	}

	byte[] generateCSR(String sigAlg, KeyPair keyPair) throws InvalidKeyException, NoSuchAlgorithmException,
			CertificateException, IOException, SignatureException
	{

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(outStream);

		// Builds the subject from a distinguished-name string; for example, commonName
		// 'example.com' and OU 'IT' produce 'CN=example.com, OU=IT, O=...', with each value
		// inserted as entered.
		X500Name x500Name = new X500Name("CN=" + commonName + ", OU=" + organizationalUnit + ", O=" + organization
				+ ", L=" + city + ", S=" + state + ", C=" + country);

		// Generate PKCS#10 Certificate Signing Request (CSR)
		PKCS10 pkcs10 = new PKCS10(keyPair.getPublic());
		// Signs the encoded request with the matching private key; print then writes it as text
		// through printStream into outStream, and those bytes are returned.
		pkcs10.encodeAndSign(x500Name, keyPair.getPrivate(), sigAlg);
		pkcs10.print(printStream);

		return outStream.toByteArray();
	}

	/**
	 * Returns a fresh key pair on each call; for example, ('RSA', 2048) gives a 2048-bit RSA pair,
	 * and an unknown algorithm name throws NoSuchAlgorithmException.
	 */
	KeyPair generateKeyPair(String alg, int keySize) throws NoSuchAlgorithmException
	{
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(alg);
		keyPairGenerator.initialize(keySize);
		return keyPairGenerator.generateKeyPair();
	}
}
