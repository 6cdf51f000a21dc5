/*
 * Exercises the crypt-key controller: creating a key pair, fetching a public key, encrypting,
 * decrypting and registering classes. Each test method raises privilegedForCrypting only around
 * its controller call. The object passes itself to the controller as the CryptKeyAuthInterface
 * whose isPrivilegedForCrypting reports that flag. main connects with the system user from
 * RoiProperties, decrypts a stored MetaDb property, and then round-trips a 117-character string
 * through encryption and decryption.
 */
package valdator.roi.ejb.clients;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class TestCryptKeys implements Serializable, CryptKeyAuthInterface
{
    private SessionController sessionController = null;

	/**
	 * If a controller call throws, the reset line after it is skipped, so the flag stays true on
	 * this instance.
	 */
	private boolean privilegedForCrypting = false;

	public TestCryptKeys(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public void testCreateCryptKeyPair() throws Exception
	{
	    CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		ckc.createCryptKeyPair("metadb",this, sessionController);
		privilegedForCrypting = false;
	}

	public void testGetPublicKey() throws Exception
	{
		CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		// Unlike the other calls, this one does not receive this object as the authorization
		// interface.
		byte[] key = ckc.getPublicKey("master",sessionController);
		privilegedForCrypting = false;
		// The key bytes are turned into text with the platform default charset.
		System.out.println("Public key: "+new String(key));
	}
	
	public String testEncrypt(String str,String key) throws Exception
	{
		CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		String s = ckc.encrypt(str,key, sessionController);
		privilegedForCrypting = false;
		return s;
	}

	public String testDecrypt(String str,String key) throws Exception
	{
		CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		String s = ckc.unencrypt(str,key,this, sessionController);
		privilegedForCrypting = false;
		return s;
	}

	public void testRegisterClass(String keyword, String classname) throws Exception
	{
		CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		ckc.registerClass(keyword, classname, "master", this, sessionController);
		privilegedForCrypting = false;
	}
	
	public void testUnregisterClass(String keyword, String classname) throws Exception
	{
		CryptKeyController ckc = new CryptKeyController();
		privilegedForCrypting = true;
		ckc.unregisterClass(keyword, classname, "master", this, sessionController);
		privilegedForCrypting = false;		
	}
	
	/**
	 * This is the value the controller can query through CryptKeyAuthInterface while a test method
	 * is running.
	 */
	public boolean isPrivilegedForCrypting()
	{
		return privilegedForCrypting;
	}

	public static void main(String args[])
	{
		try
		{
    		RoiProperties rp = new RoiProperties();
    		
    		CredentialObject co = new CredentialObject();
    		co.setUserName(rp.getRoiSystemUser());
    		co.setPassWord(rp.getRoiSystemPassword());
    		co.setModulInfo("TestCryptKeys");
    		// The session is opened with the system credentials read from RoiProperties, and every
    		// test below uses it.
    		SessionController sessionController = SessionController.connect(co);
    		
			new TestCryptKeys(sessionController);

            String str = "Das ist ein einfacher String--.";
		

			new TestCryptKeys(sessionController);

			String mdbValue = null;
			MetaDb metaDb = null;
			try
			{
				metaDb = sessionController.getMetaDbInstance();
				// Only the first element of the property's value array is used. If the MetaDb call
				// throws, mdbValue stays null and is still passed to the decrypt below.
				mdbValue = metaDb.getSimplePropertyValue("MAIN_TEST/Crypted")[0];
			}
			catch(MetaDbException me)
			{
				me.printStackTrace(System.err);	
			}
			System.out.println("MetaDb value: "+mdbValue);
			String decryptedMdbValue = new TestCryptKeys(sessionController).testDecrypt(mdbValue,"metadb");
			System.out.println("Decrypted MetaDb value: "+decryptedMdbValue+"\n\n");

			// The long input shows that a value longer than a short string survives the encrypt
			// and decrypt round trip with the "metadb" key.
			str = "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567";
            TestCryptKeys tck = new TestCryptKeys(sessionController);
            str = tck.testEncrypt(str,"metadb");
            System.out.println("Encrypted value2: " + str);
            str = tck.testDecrypt(str,"metadb");
            System.out.println("Decrypted value2: " + str);

			
			System.out.println("Fertig...");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
		
		// The explicit exit ends the JVM even if the session left non-daemon threads running.
		System.exit(0);
	}
}
