/*
 * Checks outgoing mail and mail filters against an installation. The first test points the MetaDb
 * mail server settings at an SMTP listener it runs on a loopback port and waits until the settings
 * read back that port. It then files a mail with status outbox, runs the Mail cron job and waits
 * for the subject to appear in what the listener recorded. The second test gives a filter a
 * destination folder that already holds an item of the mail's name, and checks that the outbox
 * still holds the mail afterwards. The listener thread and the test thread share the received
 * buffer.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.cron.MailCronTaskFactory;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.MailFilterBean;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;

// Outgoing mail - a mail in an outbox goes out over SMTP (a small SMTP listener on loopback).
class MailServiceTest {

	/**
	 * Appended to by the listener thread and polled by the test thread; StringBuffer's
	 * synchronized methods let both use it without extra locking.
	 */
	private final StringBuffer received = new StringBuffer();

	@Test
	void aMailInTheOutboxIsSent() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// Port 0 lets the system choose a free port, with a backlog of 5, bound to loopback only.
		// Closing the socket at the end of the try makes accept throw, which ends the loop in
		// serve.
		try (ServerSocket smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			Thread listener = new Thread(() -> serve(smtp));
			// As a daemon, the listener does not keep the JVM alive while it is still blocked in
			// accept.
			listener.setDaemon(true);
			listener.start();
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/properties")) {
				mdu.setString("MailserverHostaddress", "127.0.0.1");
				mdu.setString("MailserverPort", String.valueOf(smtp.getLocalPort()));
				mdu.commit();
			}
			// the settings are read through MetaDbSuperCache, which picks up changes within 30 seconds
			long until = System.currentTimeMillis() + 35000;
			// Polls every 500 ms for up to 35 seconds. If the port never reads back, the loop
			// simply ends and the mail is sent anyway, so that failure shows up later as a missing
			// subject.
			while (!String.valueOf(smtp.getLocalPort()).equals(new RoiPropertiesMetaDb(sc).getMailserverPort())
					&& System.currentTimeMillis() < until) {
				Thread.sleep(500);
			}

			// The nanoTime suffix keeps the folder path and the subject unique, so the search for
			// "Subject: ..." in the shared buffer matches only this mail.
			String subject = "mail-" + System.nanoTime();
			FolderObjectClientBean outbox = sc.getRootFolder().createPath(subject + "/outbox");
			MailObjectSessionFacade mail = new MailObjectSessionFacade(sc);
			mail.setWithTransaction(true);
			mail.setDestinationFolder(outbox);
			mail.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, subject);
			mail.setAttribute("SUBJECT", subject);
			mail.setAttribute("FROMADDRESS", new String[] { "roi@localhost" });
			mail.setAttribute("TOADDRESS", new String[] { "someone@localhost" });
			mail.setAttribute("MAILSTATUS", "outbox");
			mail.create();

			// Runs the Mail job directly rather than waiting for a schedule; the loop below gives
			// the listener up to 20 seconds, polling every 200 ms.
			new MailCronTaskFactory().runCronJob(sc, "Mail", null);
			until = System.currentTimeMillis() + 20000;
			while (received.indexOf("Subject: " + subject) < 0 && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			// The failure message is the whole recorded text, so a miss shows what did arrive.
			assertTrue(received.indexOf("Subject: " + subject) >= 0, received.toString());
		}
	}

	// a filter's move into a folder that already holds an item of the mail's name leaves the mail where it is
	@Test
	void aFilterMoveOntoATakenNameKeepsTheMail() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "filtered-" + System.nanoTime();
		FolderObjectClientBean outbox = sc.getRootFolder().createPath(name + "/outbox");
		MailFilterBean move = new MailFilterBean();
		move.destFolder = sc.getRootFolder().createPath(name + "/sent");
		// Puts an item with the mail's name into the destination folder, so the filter's move
		// would clash on the name.
		move.destFolder.createPath(name);
		MailObjectSessionFacade mail = new MailObjectSessionFacade(sc);
		mail.setWithTransaction(true);
		mail.setDestinationFolder(outbox);
		mail.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		MailObjectClientBean created = (MailObjectClientBean) mail.create();
		new MailFilterUtils().performFilterActions(move, null, null, created);
		// Fetches the outbox again by id instead of reusing the earlier bean, so the check sees
		// the current server state.
		assertTrue(((FolderObjectClientBean) sc.getGlobalObjectById(outbox.getId())).hasItem(name));
	}

	/** Takes mails and records their data. */
	private void serve(ServerSocket smtp) {
		// Serves one connection at a time. After QUIT or a dropped connection it loops back to
		// accept, until the server socket is closed.
		while (!smtp.isClosed()) {
			try (Socket s = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1))) {
				OutputStream out = s.getOutputStream();
				out.write("220 localhost\r\n".getBytes());
				boolean data = false;
				// A minimal SMTP dialog: every command gets 250, except DATA (354, then collect
				// lines) and QUIT (221, then end the connection). In data mode each line is stored
				// until a lone "." ends the message with 250.
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (data) {
						if (line.equals(".")) {
							data = false;
							out.write("250 OK\r\n".getBytes());
						} else {
							received.append(line).append('\n');
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = true;
						out.write("354 go on\r\n".getBytes());
					} else if (line.toUpperCase().startsWith("QUIT")) {
						out.write("221 bye\r\n".getBytes());
						break;
					} else {
						out.write("250 OK\r\n".getBytes());
					}
				}
			} catch (Exception e) {
				// closed
			}
		}
	}
}
