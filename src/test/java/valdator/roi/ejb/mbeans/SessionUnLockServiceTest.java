/*
 * Checks on a running server that session locks are released when a session ends, in several ways:
 * by a lock timer, by logout, by a session id written to the unlock port, and again after the
 * service is stopped and restarted through JMX. The main method lets a separate JVM log in, lock a
 * folder and disconnect, so one test can see a logout from another process reach the server. The
 * last test checks that an unregistered JMS subscriber's connection disappears from JmsHolder. The
 * helpers waitFor, sessionLockedFolder and lockState serve all the tests.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.JmsHolder;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

// The locks of ended sessions are released by SessionUnLockService (logout queue, socket), UnlockSessionLockByTimer and DeRegisterJMSService.
public class SessionUnLockServiceTest {

	/**
	 * Polls up to 300 times with 100 ms pauses (about 30 seconds), then asserts on one final call.
	 * A condition that turns true late still passes; one that never does fails against the
	 * expected TRUE.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++)
			Thread.sleep(100);
		assertEquals(Boolean.TRUE, condition.call());
	}

	/**
	 * Creates a uniquely named folder at the root and locks it for this session. The assert ties
	 * the lock to the session's id, so a later lock state of 0 shows that the lock was released.
	 */
	private static GlobalObjectClientBean sessionLockedFolder(SessionController sc) throws Exception {
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName("unlock" + System.nanoTime());
		def.setAddToFolderOption((FolderObjectClientBean) sc.findGlobalObjectByPath("/"));
		GlobalObjectClientBean folder = sc.createGlobalObject(def);
		folder.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
		assertEquals(sc.getSessionId().longValue(), folder.getLockedFor());
		return folder;
	}

	/**
	 * Fetches the object again by id through the admin session, so the state is the server's
	 * current one rather than whatever the caller's bean holds.
	 */
	private static int lockState(SessionController admin, GlobalObjectClientBean object) throws Exception {
		return admin.getGlobalObjectById(object.getId()).getLockState();
	}

	@Test
	public void locksOfAnEndedSessionAreReleased() throws Exception {
		SessionController admin = RoiTestServer.connect();

		// a session lock with a timer
		GlobalObjectClientBean byTimer = sessionLockedFolder(admin);
		// With a 500 ms timer, the lock should fall to state 0 without any logout.
		byTimer.setSessionLockWithTimer(500);
		waitFor(() -> lockState(admin, byTimer) == 0);

		// logout: the session's locks go with it; a session id sent to the service's socket
		SessionController sc = RoiTestServer.connect();
		GlobalObjectClientBean byLogout = sessionLockedFolder(sc);
		SessionController other = RoiTestServer.connect();
		GlobalObjectClientBean bySocket = sessionLockedFolder(other);
		// Only sc logs out; other stays connected, so its lock can be freed only by the id written
		// to the socket.
		sc.disconnect();
		try (Socket socket = new Socket("localhost", new RoiProperties().getSessionUnlockPort());
				OutputStream os = socket.getOutputStream()) {
			// The session id is sent as a single newline-terminated line of text.
			os.write((other.getSessionId() + "\n").getBytes());
		}
		waitFor(() -> lockState(admin, byLogout) == 0 && lockState(admin, bySocket) == 0);
		other.disconnect();
	}

	/**
	 * Returns true when the unlock port can be bound on localhost, meaning nothing is listening
	 * there; the probe socket is closed again at once.
	 */
	private static boolean portFree() {
		try (ServerSocket ss = new ServerSocket(new RoiProperties().getSessionUnlockPort(), 0, InetAddress.getByName("localhost"))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void stopEndsTheSocketAndARestartListensAgain() throws Exception {
		SessionController admin = RoiTestServer.connect();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName service = new ObjectName("valdator.roi:service=SessionUnLockService");
		// Calls the service's stop and start operations on the platform MBean server, with no
		// parameters and no signature.
		server.invoke(service, "stop", null, null);
		// "finish" ends the socket thread, which frees the port
		waitFor(SessionUnLockServiceTest::portFree);
		server.invoke(service, "start", null, null);
		// After start, the port must be taken again before the socket test runs.
		waitFor(() -> !portFree());
		SessionController other = RoiTestServer.connect();
		GlobalObjectClientBean bySocket = sessionLockedFolder(other);
		try (Socket socket = new Socket("localhost", new RoiProperties().getSessionUnlockPort());
				OutputStream os = socket.getOutputStream()) {
			os.write((other.getSessionId() + "\n").getBytes());
		}
		waitFor(() -> lockState(admin, bySocket) == 0);
		other.disconnect();
	}

	/**
	 * A command-line program: logs in, locks a folder for its session and disconnects.
	 */
	public static void main(String[] args) throws Exception {
		// Logs in as the system user from RoiProperties. The printed line "session <id> folder
		// <id>" is what programLogoutReachesTheServersService parses.
		RoiProperties rp = new RoiProperties();
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setPassWord(rp.getRoiSystemPassword());
		credential.setModulInfo("SessionUnLockServiceTest");
		SessionController sc = SessionController.connect(credential);
		GlobalObjectClientBean folder = sessionLockedFolder(sc);
		System.out.println("session " + sc.getSessionId() + " folder " + folder.getId());
		sc.disconnect();
	}

	@Test
	public void programLogoutReachesTheServersService() throws Exception {
		SessionController admin = RoiTestServer.connect();
		List<String> command = new ArrayList<String>();
		// Launches the same java binary with the test's JVM arguments and class path, passes on
		// the database and JMS URLs, and uses this class as the main class.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Dhost.db.url=" + System.getProperty("host.db.url"));
		command.add("-Dhost.jms.url=" + System.getProperty("host.jms.url"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(SessionUnLockServiceTest.class.getName());
		Process program = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reads all output before waitFor. Since stderr is merged in, reading to the end keeps the
		// child from blocking on a full pipe.
		String out = new String(program.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, program.waitFor(), out);
		// the program's first login in its JVM prints no stack trace
		assertFalse(out.contains("\tat "), out);
		// The regex keeps only the two numbers after "session" and "folder"; for example, "session
		// 17 folder 42" becomes "17 42", which split yields as session id and folder id.
		String[] ids = out.replaceAll("(?s).*session (\\d+) folder (\\d+).*", "$1 $2").split(" ");
		GlobalObjectClientBean folder = admin.getGlobalObjectById(Long.valueOf(ids[1]));
		// Both conditions must hold: the folder's lock is cleared and the session is no longer
		// active.
		waitFor(() -> lockState(admin, folder) == 0 && !admin.getSessionInfoObject(Long.valueOf(ids[0])).getSiActive());
	}

	@Test
	public void unregisteredSubscriberIsClosedByDeRegisterJMSService() throws Exception {
		RoiTestServer.connect();
		MessageUtils mu = new MessageUtils();
		// Registers a listener that ignores its messages. Its JMS id is then looked up in
		// JmsHolder before and after unregistering.
		MessageConnectionHolder holder = mu.registerSubScriber(message -> { }, "testListener");
		String jmsId = holder.getJmsId();
		assertNotNull(JmsHolder.getConnection(jmsId));
		mu.unregisterSubScriber(holder);
		waitFor(() -> JmsHolder.getConnection(jmsId) == null);
		assertNull(JmsHolder.getConnection(jmsId));
	}
}
