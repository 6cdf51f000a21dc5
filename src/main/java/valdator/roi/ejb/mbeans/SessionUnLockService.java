/*
 * Releases the objects that sessions hold locked, one queued request at a time. Requests arrive in
 * process through the static unlock method or over a localhost socket. There, SocketThread accepts
 * each connection and hands it to an EventThread, which reads one line: a session id is queued,
 * and "finish" ends listening. Every 10 seconds the private unlock drains the shared queue and
 * unlocks each session's objects inside a transaction. When the server starts, objects in lock
 * states 4 and 8 are unlocked and session info objects are marked inactive. The stop method
 * connects to the same port so that the blocked accept returns.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.cron.Trace;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.tuple.Pair;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.LoginLogoutHandler;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.statistic.SessionControllerStatistic;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * mbean used to unlock all data for a sessionId.
 * data is inserted into a Queue together with a runnable.
 */
public class SessionUnLockService implements SessionUnLockServiceMBean
{
	private static final SystemStatistic stat = SessionControllerStatistic.getInstance();

	private SessionController sessionController;
	/**
	 * Set while the private unlock drains the queue, so a timer call that arrives during a run
	 * returns at once instead of draining in parallel.
	 */
	private boolean isRunning = false;
	// cleared by stop() before it sends "finish", so the socket thread ends once that connection
	// is accepted (EventThread, which reads "finish" later, clears it too)
	protected volatile boolean listenActive = true;

	/**
	 * Static, so it is shared by all instances; unlock(long, Runnable) and EventThread add to it,
	 * and only the private unlock removes from it. The Runnable is null for ids read from the
	 * socket.
	 */
	private final static Queue<Pair<Long, Runnable>> queue = new ConcurrentLinkedQueue<Pair<Long, Runnable>>();;

	/**
	 * The request waits until the next timer pass; its Runnable, if not null, runs just before
	 * that session's logout handlers and unlocking.
	 */
	public static void unlock (final long sessionId, final Runnable r)
	{
		queue.add (new Pair<Long, Runnable> (sessionId, r));
	}

	@Override
	public void start ()
	{
		stat.info ("Starting Session UnLock Service");

		final ValdatorCoreStartDescLogger acsdl = new ValdatorCoreStartDescLogger ();
		String startDesc = "Starting session unlock service...\n\n";
		acsdl.writeDescToFile (startDesc, "");

		// Everything below is deferred until the server reports it has started; if connect fails,
		// the method returns and no listener, timer or startup cleanup is set up.
		ServiceUtils.whenStarted (() -> {
			stat.info ("SessionUnLockService: Server is started");
			try (final Transaction t = new Transaction ())
			{
				connect ();
				t.commit ();
			}
			catch (final Exception ex)
			{
				Log.error (ex);
				return;
			}

			this.listenActive = true;
			new SocketThread ().start ();

			// Queued unlock requests are processed periodically.
			SystemTimer.ofPeriod (10000).call (this::unlock);

			try (final Transaction t = new Transaction ())
			{
				stat.info ("Unlocking all session locked objects");
				// With a null session id, objects are selected by lock state alone, so every
				// object in states 4 and 8 is unlocked whatever session holds it.
				unLockGlobalObjects (null, 4);
				unLockGlobalObjects (null, 8);
				t.commit ();
			}
			catch (final Exception ex)
			{
				stat.error (ex);
			}
			try (final Transaction t = new Transaction ())
			{
				stat.info ("set all SessionInfoObject to inactive start");
				// The cutoff is 120000 ms, two minutes before now, passed as the SILOGINDATE
				// criterion of the query below.
				setSessionInfoObjectInActive (this.sessionController, new Date (
						System.currentTimeMillis () - 120000));
				stat.info ("set all SessionInfoObject to inactive end");
				t.commit ();
			}
			catch (final Exception ex)
			{
				Log.warning (ex);
			}
		});
	}

	@Override
	public void stop ()
	{
		stat.info ("Stopping Session UnLock Service");
		this.listenActive = false;
		// Any failure to connect or to write is only logged; stop never throws.
		try (Socket socket = new Socket ("localhost", new RoiProperties ().getSessionUnlockPort ()))
		{
			try (OutputStream os = socket.getOutputStream ())
			{
				os.write ("finish\n".getBytes ());
			}
		}
		catch (final Exception ex)
		{
			stat.error (ex);
		}
	}

	/**
	 * A session with no session info object is left as it is.
	 */
	private void setSessionNotActive (final Long sessionId) throws Exception
	{
		SessionInfoObjectClientBean fc = this.sessionController.getSessionInfoObject (sessionId);

		if (fc != null)
		{
			fc.setSiActive (false);
		}
	}

	/**
	 * With a null sessionId, it matches objects whose lock-state attribute equals lockState;
	 * otherwise it matches objects locked for that session, and lockState is ignored. A failure on
	 * one object is logged and the loop goes on to the rest.
	 */
	private void unLockGlobalObjects (final Long sessionId, final int lockState) throws Exception
	{
		SuperObjectClientBean[] soArr = null;
		if (sessionId == null)
		{
			soArr = this.sessionController.getSuperObjectByAttribute (
					this.sessionController, GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE,
					new Integer (lockState), false,
					this.sessionController.getClassObject (GlobalObjectClientBean.CLASS_NAME));
		}
		else
		{
			soArr = this.sessionController.getSuperObjectByAttribute (
					this.sessionController, GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE,
					sessionId, false,
					this.sessionController.getClassObject (GlobalObjectClientBean.CLASS_NAME));
		}

		if (soArr != null)
		{
			for (int i = 0, len = soArr.length; i < len; i++)
			{
				try
				{
					GlobalObjectClientBean go = (GlobalObjectClientBean) soArr[i];
					stat.debug ().object (go).send ("Unlocking");
					go.unlock ();
				}
				catch (final Exception ex)
				{
					stat.error (ex);
				}
			}
		}
	}

	/**
	 * Connect to a SessionController. If the connection was not successful, no
	 * connection will be established and an exception is thrown.
	 */
	private void connect () throws Exception
	{
		// Replaces the controller every time; the private unlock calls this again for each queued
		// request.
		this.sessionController =
				SessionControllerAdmin.getService (SessionUnLockService.class);

	}

	private void setSessionInfoObjectInActive (final SessionController sc, final Date maxDate)
			throws Exception
	{
		// Selects active session info objects using SIACTIVE true and the SILOGINDATE cutoff; null
		// entries in the result are skipped.
		SuperObjectClientBean[] allInfoObjects = sc.getSuperObjectByAttributes (sc,
				sc.getClassObject (SessionInfoObjectClientBean.CLASS_NAME), new String[] { "SIACTIVE", "SILOGINDATE" },
				new Object[] { Boolean.TRUE, maxDate }, new int[] { 0, 1 },
				new boolean[] { false, false }, new int[] { 1, 1 }, null, null);
		if (allInfoObjects != null)
		{
			for (int i = 0, len = allInfoObjects.length; i < len; i++)
			{
				if (allInfoObjects[i] != null)
				{
					SessionInfoObjectClientBean sco = (SessionInfoObjectClientBean) allInfoObjects[i];
					sco.setSiActive (false);
				}
			}
		}
	}

	/**
	 * Per request the order is: run the Runnable outside any transaction, call the logout
	 * handlers, unlock the session's objects, mark its session info inactive, then commit. A
	 * failing Runnable is logged and the unlock still happens.
	 */
	private void unlock ()
	{
		if (this.isRunning)
			return;
		this.isRunning = true;

		try (Trace.Auto trace = Trace.auto ("Session unlock service unlock thread"))
		{
			Pair<Long, Runnable> pair;
			while ((pair = queue.poll ()) != null)
			{
				final Long sessionId = pair.getFirst ();
				final Runnable r = pair.getSecond ();
				if (r != null)
					try
					{
						r.run ();
					}
					catch (final Exception ex)
					{
						stat.error (ex);
					}

				// Throwable is caught so one failed session does not end the drain; that
				// transaction closes without commit and the loop takes the next request.
				try (final Transaction t = new Transaction ())
				{
					stat.debug ("Unlocking all objects for sessionId: " + sessionId);
					connect ();

					try
					{
						// Errors from a handler, or from fetching the handlers, are printed and
						// skipped, so the unlock below still runs.
						for (final LoginLogoutHandler plh : SessionController.getLoginLogoutHandler (this.sessionController))
						{
							if (plh !=  null)
								try
							{
									plh.preLogout (sessionController, this.sessionController.getSessionInfoObject (sessionId));
							}
							catch (final Exception ex)
							{
								ex.printStackTrace ();
							}
						}
					}
					catch (final Exception ex)
					{
						ex.printStackTrace ();
					}

					unLockGlobalObjects (new Long (sessionId), 4);
					stat.debug ("Unlocked all objects for sessionId: " + sessionId);
					setSessionNotActive (new Long (sessionId));
					t.commit ();

					stat.debug ("Finished unlocking sessionId: " + sessionId);
				}
				catch (final Throwable t)
				{
					stat.error (t);
				}
			}
			trace.ended ();
		}
		finally
		{
			// Reset in finally, so later timer passes can run even after an unexpected error.
			this.isRunning = false;
		}
	}

	public class SocketThread extends Thread
	{
		@Override
		public void run ()
		{
			try (Trace.Auto trace = Trace.auto ("Session unlock service socket thread"))
			{
				try
				{
					trace.working ("Creating server socket");
					InetAddress inetAdr =
							InetAddress.getByName ("localhost");
					// Bound to the localhost address only; a backlog of 0 lets the socket use its
					// default queue length.
					try (ServerSocket ss = new ServerSocket (
							new RoiProperties ().getSessionUnlockPort (), 0, inetAdr))
					{
						// The flag is checked only after accept returns, so clearing it takes
						// effect once one more connection arrives.
						while (SessionUnLockService.this.listenActive)
						{
							trace.waiting ("Waiting for incoming connection");
							final Socket s = ss.accept ();
							stat.debug ("SessionUnLockService: got connection");
							try
							{
								s.setTcpNoDelay (true);
							}
							catch (final Exception ex)
							{
								stat.error (ex);
							}
							stat.debug ("Starting event thread");
							new EventThread (s).start ();
						}
						trace.ended ();
					}
				}
				catch (final Exception ex)
				{
					trace.failed ();
					stat.error (ex);
				}
			}
		}
	}

	/**
	 * Reads a sessionId (or "finish") sent via Socket to the MBean and queues
	 * the sessionId for unlocking.
	 */
	public class EventThread extends Thread
	{
		private final Socket socket;

		public EventThread (final Socket s)
		{
			this.socket = s;
		}

		@Override
		public void run ()
		{
			try (Trace.Auto trace = Trace.auto ("Session unlock service event thread"))
			{
				try
				{
					trace.working ("Reading input stream");
					InputStream inputStream = this.socket.getInputStream ();
					BufferedReader br = new BufferedReader (new InputStreamReader (inputStream));

					// Read Input Stream
					String sId = br.readLine ();
					stat.debug ("SessionUnLockService: read sessionId: " + sId);
					// Only the first line is read; anything after it is ignored.
					if (sId.equals ("finish"))
					{
						SessionUnLockService.this.listenActive = false;
					}
					else
					{
						trace.working ("Executing message");
						// Text that is not a number throws NumberFormatException, which is logged
						// below and nothing is queued.
						queue.add (new Pair<Long, Runnable> (new Long (sId), null));
					}

					trace.working ("Closing stream and socket");
					br.close ();
					this.socket.close ();
					trace.ended ();
				}
				catch (final Exception ex)
				{
					trace.failed ();
					stat.error (ex);
				}
			}
		}
	}
}
