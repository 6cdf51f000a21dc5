/*
 * Listens on the pathIndexListener topic and, for each accepted event, works through the
 * topathindex table one row at a time in ascending SORTID order. For each row it loads the object
 * by ID and walks it and everything reachable through folder items and index sub-objects, sending
 * an update-path event per object. It then deletes the row in its own transaction. Incoming
 * messages only add a ticket to an in-memory queue, and the thread that passes the isStarted gate
 * keeps draining until the queue is empty. start's deferred task must have run before onMessage,
 * stop or sendCheckEvent, since they use jmsBean and eventController.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.metadata.MetadataInheritanceStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Processes the entries of the topathindex table and sends path update events
 * for each listed object and everything below it.
 */
public class OldPathIndexService implements OldPathIndexServiceMBean, MessageListener, JMSEventListenerInterface
	{
		/**
		 * Counter that rises on every queueing call, including dequeues; its values only serve as
		 * non-null tickets, so they need not be consecutive.
		 */
		private long count = 0;
		/**
		 * Gate flag, set by isStarted() when a thread takes over draining and cleared at the end
		 * of onMessage.
		 */
		private boolean isStarted = false;
		private MessageConnectionHolder messageConnectionHolder = null;
		private SessionController sessionController = null;
		/**
		 * Pending tickets, one per accepted message, guarded by the synchronized queueing method.
		 */
		private Vector queue = new Vector();
		private JMSEventListenerBean jmsBean = null;
		private JMSEventController eventController = null;
		public static boolean killTest = false;
		/**
		 * Objects walked since the last commit of the current walk; reset at the start of each
		 * walk and after each batch commit.
		 */
		private long amount = 0;
		/**
		 * Transaction of the current walk; pathWalkerRec replaces it after each batch commit, and
		 * it is null outside a walk.
		 */
		private RoiTransactionHandler globalRTH = null;
		public static boolean stopTest = false;
		/**
		 * Receives one debug entry per walked object and per index sub-object seen.
		 */
		private static final MetadataInheritanceStatistic stat = MetadataInheritanceStatistic.getInstance();

		/**
		 * Only logs right away; subscribing and registering with JMSEventController wait until
		 * ServiceUtils reports the auto-update as finished, and until then jmsBean and
		 * eventController stay null.
		 */
		public void start()
			{
				System.out.println("---------- Starting Path Index Service -------------");
				ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
				startLogger.writeDescToFile("Starting path index service...\n\n", "");

				// Captured so the anonymous Runnable registers the service itself, not the
				// Runnable, as the listener.
				final JMSEventListenerInterface jmsEventListener = this;

				ServiceUtils.whenAutoUpdateFinished(new Runnable()
					{
						@Override
						public void run()
							{
								System.out.println("PathIndexService: Service is started");
								try
									{
										connectEvents();

										jmsBean = new JMSEventListenerBean();
										// The hashCode suffix gives each service instance its own
										// listener id.
										jmsBean.setId("PathIndexService_" + jmsEventListener.hashCode());
										jmsBean.setJmsEventListener(jmsEventListener);
										eventController = JMSEventController.getInstance();
										eventController.registerListener(jmsBean);
									} catch (Exception e)
									{
									}
							}
					});

			}

		/**
		 * Unsubscribes first, then marks jmsBean for removal; jmsBean is only set once start's
		 * deferred task has run.
		 */
		public void stop()
			{
				System.out.println("---------- Stopping Path Index Service -------------");
				try
					{
						disconnectEvents();
					} catch (Exception e)
					{
					}
				jmsBean.setRemoveEvent(true);
			}

		private void connectEvents()
			{
				try
					{
						MessageUtils messageUtils = new MessageUtils();
						// The holder is kept so that disconnectEvents can unregister this exact
						// subscription.
						messageConnectionHolder = messageUtils.registerSubScriber(this, "pathIndexListener");
					} catch (Exception e)
					{
						e.printStackTrace(System.err);
					}
			}

		private void disconnectEvents()
			{
				try
					{
						MessageUtils mu = new MessageUtils();
						mu.unregisterSubScriber(messageConnectionHolder);
					} catch (Exception e)
					{
					}
			}

		public void reconnectEvent()
			{
				disconnectEvents();
				connectEvents();
			}

		/**
		 * Sends the controller's own check event on pathIndexListener; onMessage recognizes it
		 * through checkMyEvent and returns without touching the table.
		 */
		public void sendCheckEvent()
			{
				eventController.sendMyEvent(jmsBean, "pathIndexListener");
			}

		/**
		 * Test-and-set under the instance lock: it returns false to one caller, which then owns
		 * the drain loop, and true to all others until the flag is cleared.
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
		 * Enqueue and dequeue share one lock. A non-null argument appends a ticket and returns
		 * null; null removes and returns the oldest ticket, or null when the queue is empty. For
		 * example, with messages A then B: A enqueues ticket 1, a dequeue raises count to 2, and B
		 * enqueues ticket 3.
		 */
		private synchronized Long queueing(Long countL)
			{
				count++;
				if (countL != null)
					{
						queue.addElement(new Long(count));
					} else
					{
						Long nextCount = null;
						if (queue.size() > 0)
							{
								nextCount = (Long) queue.elementAt(0);
								queue.removeElementAt(0);
							}
						return nextCount;
					}
				return null;
			}

		public void onMessage(Message msg)
			{
				// In import mode the message is dropped without a ticket, so table rows wait for a
				// later event.
				if (SessionController.getImportMode())
					return;

				// checkMyEvent returning true marks the controller's own check message, which is
				// consumed here without processing.
				if (!eventController.checkMyEvent(jmsBean, msg))
					{
						System.out.println("==== Path Index Service, got event ====");
					} else
					{
						return;
					}

				// Only non-null matters; queueing(countL) uses the argument solely to choose the
				// enqueue branch.
				Long countL = new Long(count);
				queueing(countL);
				// only one thread works off the queue at a time
				if (isStarted())
					return;
				RoiTransactionHandler rth = null;

				// Each ticket triggers a full drain of the table; a ticket queued during a drain
				// causes another pass, which ends at once if the table is empty by then.
				while ((countL = queueing(null)) != null)
					{
						// Checked per ticket and again per row, so import mode stops work between
						// rows and leaves the remaining tickets queued.
						if (SessionController.getImportMode())
							break;

						Connection conn = null;
						ConnectionUtils cu = new ConnectionUtils(null);
						PreparedStatement ps = null;
						ResultSet rs = null;

						try
							{
								boolean hasMore = true;

								while (hasMore && !SessionController.getImportMode())
									{
										// Creates or refreshes sessionController before each row,
										// because pathWalker loads objects through it.
										connect();
										conn = cu.getConnection();
										String minSelect = "select min(SORTID) from topathindex";
										ps = conn.prepareStatement(minSelect);
										rs = ps.executeQuery();
										// On an empty table MIN returns one row holding SQL NULL,
										// which getLong reads as 0; the ID lookup then normally
										// finds nothing, id stays -1 and the pass ends.
										long minSortId = -1;
										if (rs != null && rs.next())
											{
												minSortId = rs.getLong(1);
											}
										rs.close();
										ps.close();

										rs = null;
										ps = null;
										if (minSortId >= 0)
											{
												String select = "select ID,SORTID from topathindex where SORTID = ? ";
												long id = -1;
												ps = conn.prepareStatement(select);
												ps.setLong(1, minSortId);
												rs = ps.executeQuery();
												if (rs != null && rs.next())
													{
														id = rs.getLong(1);
													}
												rs.close();
												ps.close();

												rs = null;
												ps = null;
												// The connection is released before the walk, which
												// can run long and manages its own transactions.
												cu.closeConnection();
												conn = null;
												if (id > 0)
													{
														try
															{
																// Walk failures are only printed; the row is still
																// deleted below, so that object is not walked again
																// for this row.
																pathWalker(id);
															} catch (Exception e)
															{
																e.printStackTrace();
															}
														connect();
														conn = cu.getConnection();
														// The delete has its own transaction, separate from
														// the walk's; if end() is not reached, the finally
														// aborts it, the row stays and the exception ends
														// this pass.
														rth = new RoiTransactionHandler();
														rth.begin();
														try
															{
																ps = conn.prepareStatement("delete from topathindex where ID=?");
																ps.setLong(1, id);
																ps.execute();
																ps.close();
																ps = null;
																rth.end();
																rth = null;
															} finally
															{
																if (rth != null)
																	rth.abort();
																if (conn != null)
																	{
																		cu.closeConnection();
																		conn = null;
																	}
															}
													} else
													{
														hasMore = false;
													}
											} else
											{
												hasMore = false;
											}
										// Closes the connection that the branches without a usable
										// row left open.
										if (conn != null)
											{
												cu.closeConnection();
												conn = null;
											}
									}
							} catch (Throwable e)
							{
								// Any failure ends the current pass; the outer loop goes on with
								// the next ticket, if there is one.
								e.printStackTrace(System.err);
							} finally
							{
								if (rs != null)
									try
										{
											rs.close();
										} catch (Exception e)
										{
										}
								rs = null;
								if (ps != null)
									try
										{
											ps.close();
										} catch (Exception e)
										{
										}
								ps = null;
								try
									{
										if (conn != null)
											{
												cu.closeConnection();
											}
									} catch (Exception e)
									{
									}
							}
					}
				// Reopens the gate so that the thread of the next message can take over draining.
				isStarted = false;
			}

		/**
		 * Resets the batch counter, opens the walk transaction and walks from the object with the
		 * given id. An id that cannot be loaded gives an empty walk that still commits. On an
		 * exception it prints and rethrows, and the finally aborts whichever batch transaction is
		 * current.
		 */
		private void pathWalker(long id) throws Exception
			{
				try
					{
						System.out.println("PathIndex: Begin PathWalk: " + id);
						amount = 0;
						globalRTH = new RoiTransactionHandler();
						globalRTH.begin();
						GlobalObjectClientBean obj = null;
						try
							{
								obj = sessionController.getGlobalObjectById(new Long(id));
							} catch (Exception e)
							{
							}
						if (obj != null)
							pathWalkerRec(obj, new HashSet<Long>());
						System.out.println("PathIndex: End PathWalk");

						globalRTH.end();
						globalRTH = null;
					} catch (Exception e)
					{
						e.printStackTrace(System.err);
						throw e;
					} finally
					{
						if (globalRTH != null)
							try
								{
									globalRTH.abort();
								} catch (Exception e2)
								{
								}
					}
			}

		/**
		 * Objects walked over all walks since the service was created; used only in the commit log
		 * line.
		 */
		long globalAmount = 0;

		/**
		 * Depth-first walk: sends gocb's update-path event, then recurses into folder items and
		 * index sub-objects whose id is new to ids, so each of those is walked at most once per
		 * walk.
		 */
		private void pathWalkerRec(GlobalObjectClientBean gocb, Set<Long> ids) throws Exception
			{
				MessageUtils mu = new MessageUtils();

				// The event is sent before any child is visited, so a parent gets its event before
				// its descendants.
				mu.sendUpdatePathEvent(gocb, null);

				amount++;
				globalAmount++;
				// The 101st call pushes amount past 100 and commits the batch. A 250-object walk
				// commits after objects 101 and 202, and pathWalker commits the last 48.
				if (amount > 100)
					{
						String actFolder = null;
						try
							{
								// The folder path only feeds the log line; if it fails, null is
								// logged.
								actFolder = gocb.getAnyFolderPath();
							} catch (Exception e)
							{
							}
						System.out.println("PathIndex: commit for " + globalAmount + ", " + actFolder);
						globalRTH.end();
						globalRTH = new RoiTransactionHandler();
						globalRTH.begin();
						amount = 0;
					}

				if (gocb instanceof FolderObjectClientBean)
					{
						FolderObjectClientBean fcb = (FolderObjectClientBean) gocb;
						for (GlobalObjectClientBean item : fcb.items())
							{
								// Set.add returns false for an id already seen, which stops cycles
								// and skips objects reachable by several routes.
								if (ids.add(item.getId())) pathWalkerRec(item, ids);
							}
					}

				stat.debug().objectId(gocb.getId()).send("PathIndex Object");

				for (SuperObjectClientBean subObject : gocb.getIndexSubObjects())
					{
						stat.debug().objectId(subObject.getId()).send("PathIndex subobject");
						if (subObject instanceof GlobalObjectClientBean)
							{
								// Skips the object when it lists itself among its own index
								// sub-objects; sub-objects that are not global objects are only
								// logged.
								if (!subObject.equals(gocb))
									{
										if (ids.add(subObject.getId())) pathWalkerRec((GlobalObjectClientBean) subObject, ids);
									}
							}
					}
			}

		/**
		 * The first call logs in as the configured system user with service auth; later calls only
		 * ask the session to reconnect if needed. A failed first login leaves sessionController
		 * null, so the next call tries again.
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
								credential.setModulInfo("PathIndexService");
								credential.setAuthInterface(new ServiceAuthInterface());
								sessionController = SessionController.connect(credential);
							} catch (Exception e)
							{
								e.printStackTrace(System.err);
							}
					} else
					{
						sessionController.reconnectIfNeeded();
					}
			}

	}
