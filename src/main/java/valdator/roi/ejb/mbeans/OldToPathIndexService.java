/*
 * Collects object ids from updateToPathListener messages, writes them into the topathindex table
 * and then sends a pathIndexListener trigger. onMessage only buffers: messages go into queue, and
 * the thread that wins the isStarted gate moves each message's value id into idList. A timer task
 * flushes idList into the table in one transaction and publishes a trigger after the inserts. On
 * its first run outside import mode it also publishes one trigger, so rows already in the table
 * get processed after startup. idList is shared by message threads and the timer and guarded by
 * its own monitor.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.cron.Trace;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class OldToPathIndexService implements OldToPathIndexServiceMBean, MessageListener, JMSEventListenerInterface
	{

		/**
		 * One holder per connectEvents call; disconnectEvents unregisters all of them and empties
		 * the vector.
		 */
		private Vector messageConnectionHolders = new Vector();
		private boolean isStarted = false;
		private Vector queue = new Vector();
		/**
		 * Ids waiting to be written; onMessage appends and writeToPathIndexTable removes, both
		 * under synchronized(idList).
		 */
		private ArrayList idList = new ArrayList();
		private SystemTimer toIndexTimer = null;
		private JMSEventListenerBean jmsBean = null;
		private JMSEventController eventController = null;
		public static boolean killTest = false;
		private SessionController sessionController = null;
		/**
		 * Makes the timer publish one startup trigger on its first run outside import mode.
		 */
		private boolean firstRun = true;

		/**
		 * All work waits for ServiceUtils.whenStarted; the timer is created even when login or
		 * registration throws, so buffered ids can still be flushed.
		 */
		public void start()
			{
				System.err.println("---------- Starting ToPathIndex Service -------------");

				ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
				startLogger.writeDescToFile("Starting topathindex service...\n\n", "");

				final JMSEventListenerInterface jmsEventListener = this;

				ServiceUtils.whenStarted(new Runnable()
					{
						@Override
						public void run()
							{
								try
									{
										connect();
										connectEvents();

										System.err
												.println("ToPathIndexService: Server is started, sessionController: " + sessionController);

										jmsBean = new JMSEventListenerBean();
										jmsBean.setId("ToPathIndexService_" + jmsEventListener.hashCode());
										jmsBean.setJmsEventListener(jmsEventListener);
										eventController = JMSEventController.getInstance();
										eventController.registerListener(jmsBean);

									} catch (Exception e)
									{
										e.printStackTrace(System.err);
									}

								toIndexTimer = SystemTimer.ofPeriod(1000).name("ToIndexTimer").call(new ToIndexTimerTask());
							}
					});
			}

		/**
		 * Stops the timer, drops every subscription and marks jmsBean for removal; toIndexTimer
		 * and jmsBean are only set once start's deferred task has run.
		 */
		public void stop()
			{
				System.err.println("---------- Stopping ToPathIndex Service  -------------");
				toIndexTimer.cancel();
				disconnectEvents();
				jmsBean.setRemoveEvent(true);
			}

		private void connectEvents()
			{
				try
					{
						// Reset on every subscribe, including each reconnectEvent.
						killTest = false;
						MessageUtils messageUtils = new MessageUtils();
						messageConnectionHolders.addElement(messageUtils.registerSubScriber(this,
								"updateToPathListener"));
					} catch (Exception e)
					{
						e.printStackTrace(System.err);
					}
			}

		/**
		 * A failure on one holder is ignored, so the others are still unregistered, and the vector
		 * is cleared in any case.
		 */
		private void disconnectEvents()
			{
				MessageConnectionHolder messageConnectionHolder = null;
				int len = messageConnectionHolders.size();
				MessageUtils mu = new MessageUtils();
				for (int i = 0; i < len; i++)
					{
						try
							{
								messageConnectionHolder = (MessageConnectionHolder) messageConnectionHolders.elementAt(i);
								mu.unregisterSubScriber(messageConnectionHolder);
							} catch (Exception e)
							{
							}
					}
				messageConnectionHolders.clear();
			}

		public void reconnectEvent()
			{
				disconnectEvents();
				connectEvents();
			}

		public void sendCheckEvent()
			{
				eventController.sendMyEvent(jmsBean, "updateToPathListener");
			}

		/**
		 * Test-and-set under the instance lock; only the caller that gets false drains the queue.
		 */
		private synchronized boolean isStarted()
			{
				if (isStarted)
					return true;
				else
					isStarted = true;
				return false;
			}

		/**
		 * A non-null message is appended unless checkMyEvent identifies it as this listener's own
		 * check event, which is dropped; null pops the oldest message or returns null when empty.
		 */
		private synchronized Message queueing(Message msg)
			{
				if (msg != null)
					{
						if (!eventController.checkMyEvent(jmsBean, msg))
							queue.addElement(msg);
						return null;
					} else
					{
						Message nextMessage = null;
						if (queue.size() > 0)
							{
								nextMessage = (Message) queue.elementAt(0);
								queue.removeElementAt(0);
							}
						return nextMessage;
					}
			}

		public void onMessage(Message msg)
			{
				// In import mode the message is discarded rather than queued.
				if (SessionController.getImportMode())
					return;

				queueing(msg);
				if (isStarted())
					return;
				try
					{
						// An exception on one message is printed and the loop goes on with the
						// next one.
						while ((msg = queueing(null)) != null)
							try
								{
									if (SessionController.getImportMode())
										break;

									connect();

									// The value property must hold a Long; any other type throws
									// ClassCastException, caught below, and that message's id is
									// skipped.
									Long id = (Long) msg.getObjectProperty("value");

									synchronized (idList)
										{
											idList.add(id);
										}
								} catch (Exception jmsE)
								{
									jmsE.printStackTrace();
								}

					} finally
					{
						// Runs even if draining throws, so the gate always reopens.
						isStarted = false;
					}
			}

		/**
		 * Same login and reconnect logic as the path index service, except that a failed first
		 * login is not printed.
		 */
		private void connect() throws Exception
			{
				if (sessionController == null)
					{
						// not connected
						try
							{
								RoiProperties rp = new RoiProperties();
								CredentialObject credential = new CredentialObject();
								credential.setUserName(rp.getRoiSystemUser());
								credential.setAuthInterface(new ServiceAuthInterface());
								credential.setModulInfo("PathIndexService");
								sessionController = SessionController.connect(credential);
							} catch (Exception e)
							{
							}
					} else
					{
						sessionController.reconnectIfNeeded();
					}
			}

		/**
		 * Holds idList's monitor for the whole transaction, so onMessage threads adding ids wait
		 * until it finishes. Each listed id with no row gets inserted; an id already in the table,
		 * or repeated in the list, is skipped because every select runs on the same connection and
		 * sees the earlier inserts.
		 */
		private void writeToPathIndexTable() throws Exception
			{
				synchronized (idList)
					{
						RoiTransactionHandler rth = null;
						// Only these len ids are handled and then removed from the front of the
						// list.
						int len = idList.size();

						PreparedStatement ps = null;
						PreparedStatement psel = null;
						String select = null;
						String insert = null;
						Connection conn = null;
						if (len > 0)
							{
								ConnectionUtils cu = new ConnectionUtils(null);
								try
									{
										rth = new RoiTransactionHandler();
										rth.begin();
										conn = cu.getConnection();
										for (int i = 0; i < len; i++)
											{
												// Reads in order; the ids present at entry are
												// removed only after the commit.
												Long id = (Long) idList.get(i);

												select = "select * from topathindex where ID = ?";
												psel = conn.prepareStatement(select);
												psel.setLong(1, id);
												ResultSet rs = psel.executeQuery();
												if (!rs.next())
													{
														insert = "insert into topathindex (ID) values (?)";
														ps = conn.prepareStatement(insert);
														System.out.println("PathIndex: added to topathindex: " + id);
														ps.setLong(1, id);
														ps.execute();
														ps.close();
														ps = null;
													}
												rs.close();
												rs = null;
												psel.close();
												psel = null;
											}

										// trigger PathIndexService
										// ---------------------------------------

										MessageUtils messageUtils = new MessageUtils();
										// Published on every pass that gets this far, even when
										// every id was already present and nothing was inserted.
										MessageBean mb = new MessageBean();
										mb.setObjectProperty("value", "path");
										mb.setObjectProperty("eventType", "pathIndexListener");
										messageUtils.publishToTopic("pathIndexListener", mb, true);

										// end trigger

										rth.end();
										rth = null;
										// Removes exactly the ids handled; no others can have been
										// added while the monitor is held.
										idList.subList(0, len).clear();
									} catch (Exception e)
									{
										// On failure the ids stay in the list for the next run,
										// and the insertions are rolled back in finally.
										e.printStackTrace(System.err);
									} finally
									{ //Abschluss der Transaktion
										try
											{
												if (ps != null)
													ps.close();
												ps = null;
												if (psel != null)
													psel.close();
												psel = null;
												cu.closeConnection();
											} catch (Exception e)
											{
												e.printStackTrace(System.err);
											}
										try
											{
												if (rth != null)
													rth.abort();
											} catch (Exception e)
											{
											}
									}
							}
					}
			}

		/**
		 * Flushes pending ids and sends the one-time startup trigger, skipping both in import
		 * mode. Exceptions mark the trace as failed instead of reaching the timer.
		 */
		private class ToIndexTimerTask implements Runnable
			{
				@Override
				public void run()
					{
						try (Trace.Auto trace = Trace.auto("Write path index task"))
							{
								try
									{
										if (!SessionController.getImportMode())
											{
												// The size check outside the lock only decides
												// whether to call; writeToPathIndexTable reads the
												// size again under the lock.
												if (idList.size() > 0)
													{
														trace.working("Writing path index");
														writeToPathIndexTable();
													}

												if (firstRun)
													{
														trace.working("Initializing");

														// Cleared before publishing, so a failed startup
														// trigger is not sent again.
														firstRun = false;

														// trigger PathIndexService
														// ---------------------------------------

														MessageUtils messageUtils = new MessageUtils();
														MessageBean mb = new MessageBean();
														mb.setObjectProperty("value", "path");
														mb.setObjectProperty("eventType", "pathIndexListener");
														messageUtils.publishToTopic("pathIndexListener", mb, true);

														// end trigger
													}
											}

										trace.ended();
									} catch (Exception e)
									{
										trace.failed();
									}
							}
					}
			}
	}
