package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.util.MetaDbUtil;

// Download quota - downloads over the threshold are logged to the CSV file, which the cron entry mails and removes.
class DownloadQuotaTest {

	@Test
	void downloadsOverTheThresholdAreLoggedAndMailed() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "quota" + System.nanoTime();
		FolderObjectClientBean folder = sc.getRootFolder().createPath(name);
		String base = "MAIN_MODULE_MANAGEMENT/roi/control/downloadquota";
		try (MetaDbUtil mdu = new MetaDbUtil(sc, base)) {
			// A period of 60000 ms. With threshold 2, after two downloads the protocol holds no
			// guest line; the third adds one.
			mdu.setString("PeriodOfRecord", "60000");
			// no ExcludedUserList: nobody is excluded
			mdu.setString("Threshold", "2");
			mdu.setString("statistics/CSVName", name + ".csv");
			mdu.setString("statistics/CSVFolderPathOrId", "/" + name);
			mdu.setString("Active", "true");
			mdu.commit();
		}
		// the settings are read through MetaDbSuperCache, which picks up changes within 30 seconds
		long until = System.currentTimeMillis() + 35000;
		// Waits at most 35 s for the change to be seen.
		while (!MetaDbSuperCache.isTrue(sc, base + "/Active") && System.currentTimeMillis() < until) {
			Thread.sleep(500);
		}
		Long csvId;
		try {
			// the downloads of one user (the system user's count includes the workers' reads)
			SessionController guest = RoiTestServer.connect("guest", "welcome");
			FileObjectClientBean file = (FileObjectClientBean) guest.getGlobalObjectById(
					FileObjectClientBean.createFile(sc, "download.txt", folder, new ByteArrayInputStream("x".getBytes())).getId());
			FileObjectClientBean csv = null;
			String text = "";
			for (int i = 0; i < 3; i++) {
				// writing the protocol file is no download: two downloads stay below the threshold
				if (i == 2) {
					// Read in a service session, so this read is not counted as a download.
					csv = (FileObjectClientBean) SessionControllerAdmin.getService("DownloadQuotaTest").getGlobalObjectById(folder.getItem(name + ".csv").getId());
					try (InputStream in = csv.getContentStream()) {
						text = new String(in.readAllBytes());
					}
					assertFalse(text.contains(";guest;"), text);
				}
				try (InputStream in = file.getContentStream()) {
					in.readAllBytes();
				}
			}
			csvId = csv.getId();
			// The guest line may be written later, so this polls for up to 60 s.
			for (long end = System.currentTimeMillis() + 60000; !text.contains(";guest;") && System.currentTimeMillis() < end; Thread.sleep(500)) {
				try (InputStream in = ((FileObjectClientBean) sc.getGlobalObjectById(csvId)).getContentStream()) {
					text = new String(in.readAllBytes());
				}
			}
			assertTrue(text.contains(";guest;"), text);
			// the quota writes its protocol file in a service session, whose writes are no downloads
			// (else the first one calls back into the quota before it is built)
			Field admin = DownloadQuota.class.getDeclaredField("sessionControllerAdmin");
			admin.setAccessible(true);
			assertTrue(((SessionController) admin.get(DownloadQuota.getInstance(sc))).isService());
		} finally {
			try (MetaDbUtil mdu = new MetaDbUtil(sc, base)) {
				mdu.setString("Active", "false");
				mdu.commit();
			}
		}

		// A free port on loopback with a backlog of 5.
		try (ServerSocket smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// A daemon thread, so a connection that never comes does not keep the JVM alive.
			Thread listener = new Thread(() -> accept(smtp));
			listener.setDaemon(true);
			listener.start();
			// The mail settings point at the local server.
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort()));
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("to", "admin@localhost");
			parameters.put("from", "roi@localhost");
			parameters.put("subject", "Download quota");
			parameters.put("body", "see attachment");
			parameters.put("pathOrId", "/" + name);
			parameters.put("csvName", name + ".csv");
			// Asks the cron to remove the CSV file once it is mailed.
			parameters.put("deleteAfterCronJob", "true");
			// as the cron runs it: in a service session, whose reads are not counted
			new DownloadQuotaCron().runCronJob(SessionControllerAdmin.getSessionControllerAdmin("DownloadQuotaTest"), name, parameters);
		}
		// the mailed file is gone (downloads still counted meanwhile may have started a new one)
		GlobalObjectClientBean after = folder.getItem(name + ".csv");
		assertTrue(after == null || !csvId.equals(after.getId()));
	}

	/** A minimal SMTP server that accepts every mail. */
	private static void accept(ServerSocket smtp) {
		// Serves one connection only. It answers 250 to every command, 354 after DATA and 221 to
		// QUIT, and reads message lines until a lone dot.
		try (Socket s = smtp.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
			OutputStream out = s.getOutputStream();
			out.write("220 localhost\r\n".getBytes());
			boolean data = false;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (data) {
					// A lone dot ends the message data.
					data = !line.equals(".");
					if (!data) out.write("250 OK\r\n".getBytes());
				} else if (line.toUpperCase().startsWith("DATA")) {
					data = true;
					out.write("354 go on\r\n".getBytes());
				} else {
					out.write((line.toUpperCase().startsWith("QUIT") ? "221 bye\r\n" : "250 OK\r\n").getBytes());
				}
			}
		} catch (Exception e) {
			// closed
		}
	}
}
