package valdator.roi.statistic.certificate;

import valdator.roi.statistic.thread.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Access to the server keystore: opening and saving it, reading PEM files and installing a CA
 * reply for a key entry; also the keystore settings of the web server and the start script.
 */
public class KeystoreUtil
{
	/**
	 * Group 1 is the block type, and \1 makes the END line name the same type. DOTALL lets the
	 * body span lines, and the lazy body keeps adjacent blocks apart.
	 */
	private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

	private final File file;

	private final KeyStore keyStore;

	/**
	 * Opens the keystore file with the password; a file that does not exist gives an empty
	 * keystore, written on save.
	 */
	public KeystoreUtil(File file, char[] password) throws Exception
	{
		this.file = file;
		// Uses the JVM's default keystore type, so the file must be of that type.
		keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		if (file.exists())
		{
			try (InputStream is = new FileInputStream(file))
			{
				keyStore.load(is, password);
			}
		}
		else
		{
			// Loading null creates an empty keystore; nothing is written until save.
			keyStore.load(null, password);
		}
	}

	public KeyStore getKeyStore()
	{
		return keyStore;
	}

	public void save(char[] password) throws Exception
	{
		// Overwrites the file in place with the current entries.
		try (OutputStream os = new FileOutputStream(file))
		{
			keyStore.store(os, password);
		}
	}

	/**
	 * Reads the PEM blocks of a file: element 0 holds the Base64 content of the certificates,
	 * element 1 that of the keys. A file without PEM blocks (DER) counts as one certificate.
	 */
	public ArrayList<ArrayList<String>> getPEMBlocks(File pemFile) throws Exception
	{
		ArrayList<String> certs = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();
		byte[] content = Files.readAllBytes(pemFile.toPath());
		// ISO-8859-1 maps each byte to one char, so binary DER content survives the regex
		// unchanged.
		Matcher m = PEM_BLOCK.matcher(new String(content, StandardCharsets.ISO_8859_1));
		boolean found = false;
		while (m.find())
		{
			found = true;
			// Line breaks inside the block are removed so the body is plain Base64.
			String body = m.group(2).replaceAll("\\s", "");
			// Any type containing KEY, such as "PRIVATE KEY" or "RSA PRIVATE KEY", counts as a
			// key. Every other type counts as a certificate.
			if (m.group(1).contains("KEY"))
				keys.add(body);
			else
				certs.add(body);
		}
		if (!found)
			certs.add(Base64.getEncoder().encodeToString(content));
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		result.add(certs);
		result.add(keys);
		return result;
	}

	/**
	 * Installs a certificate reply: the chain replaces the chain of the key entry whose public key
	 * is that of the reply's own certificate (the entry of the alias if it matches, else any key
	 * entry of the keystore). Gives false when there are no certificates or no matching key.
	 */
	public boolean installReply(String alias, Set<X509Certificate> certificates, KeyStore ks, char[] storePass, char[] keyPass) throws Exception
	{
		if (certificates == null || certificates.isEmpty())
			return false;
		List<String> aliases = new ArrayList<String>();
		// The given alias is tried first, so it wins when its key matches.
		if (alias != null && ks.isKeyEntry(alias))
			aliases.add(alias);
		for (String a : Collections.list(ks.aliases()))
			if (ks.isKeyEntry(a) && !aliases.contains(a))
				aliases.add(a);

		for (String a : aliases)
		{
			Certificate own = ks.getCertificate(a);
			if (own == null)
				continue;
			X509Certificate leaf = null;
			// If several certificates carry the public key, the last one iterated wins.
			for (X509Certificate c : certificates)
				if (c.getPublicKey().equals(own.getPublicKey()))
					leaf = c;
			if (leaf == null)
				continue;

			Key key;
			try
			{
				// The store password is tried first; keyPass is used only when that fails. When
				// keyPass is null, the failure is rethrown.
				key = ks.getKey(a, storePass);
			}
			catch (Exception e)
			{
				if (keyPass == null)
					throw e;
				key = ks.getKey(a, keyPass);
			}
			// the chain runs from the reply's certificate up through its issuers
			List<X509Certificate> chain = new ArrayList<X509Certificate>();
			X509Certificate current = leaf;
			// The contains check stops on a cycle. A self-signed certificate, or an issuer missing
			// from the set, ends the chain.
			while (current != null && !chain.contains(current))
			{
				chain.add(current);
				X509Certificate issuer = null;
				if (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal()))
					for (X509Certificate c : certificates)
						if (c.getSubjectX500Principal().equals(current.getIssuerX500Principal()))
							issuer = c;
				current = issuer;
			}
			// The key is stored again under the store password, even when it was read with
			// keyPass.
			ks.setKeyEntry(a, key, storePass, chain.toArray(new Certificate[0]));
			return true;
		}
		return false;
	}

	/**
	 * Writes the keystore password into the HTTPS connector of the web server's server.xml; the
	 * file goes to the startup_updates folder, taken over on the next start.
	 */
	public static void prepareServerXML(String keystorePass) throws Exception
	{
		// Three levels above the server home; the folder is created when missing.
		File dir = new File(System.getProperty("jboss.server.home.dir")
				+ "/../../../startup_updates/jboss/server/default/deploy/jbossweb-tomcat50.sar").getAbsoluteFile();
		if (!dir.exists())
			dir.mkdirs();

		Document doc;
		try (InputStream is = new FileInputStream(ThreadPool.getServerXML()))
		{
			doc = ThreadPool.getXMLDocument(is);
		}
		Node httpsConnector = ThreadPool.getNode(doc, ThreadPool.HTTPS_CONNECTOR_QUERY);
		// Without an HTTPS connector nothing is written and the call fails.
		if (httpsConnector == null)
			throw new Exception("No HTTPS connector in server.xml");
		((Element) httpsConnector).setAttribute("keystorePass", keystorePass);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The output is written without an XML declaration.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(new File(dir, "server.xml")));
	}

	/**
	 * Removes the keytool call that generates a self-signed certificate on every start from the
	 * start scripts (roi_jboss.bat, roi_jboss.sh), where there is one.
	 */
	public static void removeAutoSelfSignedGeneration() throws IOException
	{
		String home = System.getProperty("jboss.server.home.dir");
		// Without the server home property, nothing is changed.
		if (home == null)
			return;
		for (String name : new String[] { "roi_jboss.bat", "roi_jboss.sh" })
		{
			File script = new File(home + "/../../../" + name);
			if (!script.isFile())
				continue;
			// ISO-8859-1 reads and writes every byte unchanged, whatever the script's encoding.
			List<String> lines = Files.readAllLines(script.toPath(), StandardCharsets.ISO_8859_1);
			List<String> kept = new ArrayList<String>();
			for (String line : lines)
				if (!(line.contains("keytool") && line.contains("-genkey")))
					kept.add(line);
			// Rewritten only when a line was removed. Files.write ends lines with the platform
			// separator.
			if (kept.size() != lines.size())
				Files.write(script.toPath(), kept, StandardCharsets.ISO_8859_1);
		}
	}
}
