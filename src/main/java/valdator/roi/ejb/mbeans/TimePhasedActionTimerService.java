/*
 * Runs a periodic worker that drains queued time-phased action messages and runs each object's due
 * action through one shared server session. start waits until Startup is ready, then fetches the
 * statistic singleton and schedules a WorkerThread on a SystemTimer with period 1000. stop cancels
 * that timer. Each tick tries to claim the isStarted flag, and only the tick that claims it pulls
 * messages from TimePhasedActionService until the queue returns null, then clears the flag.
 * Messages for locked or recently changed objects are stamped with the current time and re-added
 * rather than run.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.SystemTimer;
import valdator.commons.cron.Trace;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.Statistic;
import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;

public class TimePhasedActionTimerService implements TimePhasedActionTimerServiceMBean {

    /**
     * Set inside the deferred start callback and cancelled by stop.
     */
    private SystemTimer timer = null;
    /**
     * One session shared by all ticks, created lazily by connect and kept between ticks.
     */
    private SessionController gSessionController = null;
    /**
     * Claimed through isStarted() and released in run's finally block, so overlapping timer ticks
     * do not drain the queue at the same time.
     */
    private boolean isStarted = false;
    private TimePhasedActionStatistic stat;

    public TimePhasedActionTimerService() {
    }

    public void start() {
        // The body runs only once Startup reports ready, so timer and stat stay null until then.
        Startup.whenReady( () -> {
            new ValdatorCoreStartDescLogger().writeDescToFile("Starting timephased action timer service...\n\n", "");
            try {
                stat = TimePhasedActionStatistic.getInstance();
                timer = SystemTimer.ofPeriod(1000).name("TimePhasedActionTimerService")
                        .call(new WorkerThread());
            }
            catch (Exception ex) {
                // stat is still null if getInstance itself threw, so the error then goes to
                // standard error instead.
                if (stat != null) {
                    stat.error(ex, "Error starting TimePhasedActionTimerService");
                }
                else {
                    ex.printStackTrace(System.err);
                }
            }
        });
    }

    public void stop() {
        timer.cancel();
    }

    /**
     * Synchronized test-and-set: the first caller gets false and sets the flag, and any later
     * caller gets true while the flag stays set. So "!isStarted()" means the caller now owns the
     * drain loop.
     */
    private synchronized boolean isStarted() {
        if(isStarted)
            return true;
        isStarted = true;
        return false;
    }


    /**
     * Keeps one shared session; on login failure it stays null so the next message tries again,
     * and the failure is thrown to the per-message error handler.
     */
    private void connect() throws Exception {
        if(gSessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("TimePhasedActionService");
                gSessionController = SessionController.connect(credential);
            } catch (Exception e) {
                // login failed, retried on the next invocation
                gSessionController = null;
                throw e;
            }
        }
        else {
            // An existing session is reused, and reconnectIfNeeded is left to restore it instead
            // of logging in again.
            gSessionController.reconnectIfNeeded();
        }
    }

    /**
     * Runnable handed to the timer; each run is one tick.
     */
    public class WorkerThread implements Runnable {

        public void run() {
            try (Trace.Auto trace = Trace.auto("Time phased action timer service")) {
                Object o = null;
                // A tick that finds the flag already set does nothing and returns.
                if (!isStarted()) {
                    trace.starting();
                    stat.setServiceStatus(Statistic.ServiceStatus.RUNNING);
                    try {
                        // Loops until queueing returns null. Any object that is not an IntMsgBean
                        // makes the loop sleep 1000 ms before it polls again.
                        while ((o = TimePhasedActionService.queueing(null)) != null) {
                            trace.working("Invoking time phased action");
                            if(o instanceof IntMsgBean) {
                                stat.count("TimePhasedAction Invocations", 1);
                                IntMsgBean imsg = (IntMsgBean) o;
                                try {
                                    trace.working("Connecting");
                                    // Connect errors reach the catch below, which records the
                                    // failure and moves on to the next message.
                                    connect();

                                    String eventType = imsg.getEventType();
                                    String ftpa = imsg.getForceTS();
                                    // Only messages with a force timestamp or an
                                    // addRelationListener event are handled. Others, and those
                                    // without an object id, are dropped without being re-added.
                                    if (ftpa != null || (eventType != null && eventType.equals("addRelationListener"))) {
                                        Long id = imsg.getObjectId();
                                        if (id != null) {
                                            GlobalObjectClientBean gocb = null;
                                            try {
                                                gocb = gSessionController.getGlobalObjectById(id);
                                            } catch (Exception e) {
                                                // object not available, message is dropped
                                            }
                                            if (gocb != null) {
                                                TimePhasedActionUtils tau = new TimePhasedActionUtils();
                                                // Milliseconds since the object's last update, used
                                                // as a 10000 ms settle window below.
                                                long age = System.currentTimeMillis() - gocb.getUpdateDate().getTime();


                                                // The action must be set and due: its date is not in
                                                // the future and is after the epoch, so a zero date
                                                // counts as unset. Objects whose action is not yet
                                                // due are dropped here, not re-queued.
                                                if (gocb.getTimePhasedAction() != null && gocb.getTimePhasedActionDate().getTime() <= new Date().getTime() &&
                                                        gocb.getTimePhasedActionDate().getTime() > 0
                                                        ) {
                                                    // The action runs only with no lock, no session
                                                    // lock, no open-file entry keyed by the id string,
                                                    // and a last change more than 10 s ago. Example: an
                                                    // object updated 4000 ms ago gives age 4000, so the
                                                    // else branch reschedules it.
                                                    if (
                                                            (!gocb.isLocked() && !gocb.isLockedForSession() && !OpenFileHelper.randomFileHash.containsKey("" + gocb.getId()))
                                                                    && (age > 10000)) {
                                                        String taa = gocb.getTimePhasedAction();

                                                        boolean runOnEvents = false;
                                                        try {
                                                            MetaDb metaDb = gSessionController.getMetaDbInstance();
                                                            // Reads a per-action flag; for an action "archive"
                                                            // the key is
                                                            // MAIN_MODULE_MANAGEMENT/timephasedaction/control/archive/RunOnEvents.
                                                            // Only the first value counts, and parseBoolean
                                                            // gives true only for "true" in any letter case.
                                                            runOnEvents = Boolean.parseBoolean(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + taa + "/RunOnEvents")[0]);
                                                        }
                                                        catch (Throwable ex) {
                                                            // missing setting means the action does not run on events
                                                        }
                                                        if (runOnEvents) {
                                                            trace.working("Running time phased action");
                                                            tau.runAction(gSessionController, gocb);
                                                        }
                                                    }
                                                    else {
                                                        // Logs only when the object is old enough, so the
                                                        // deferral comes from a lock. The 10 s settle case
                                                        // is rescheduled silently.
                                                        if (age > 10000 && stat.logInfo()) {
                                                            stat.info().object(gocb).send("---- TimephasedAction deferred, Object is locked: " + gocb.getId() + ", " + gocb.getName());
                                                        }
                                                        trace.working("Rescheduling time phased action");
                                                        // Stamps when the message goes back into the queue.
                                                        imsg.setQueueTime(System.currentTimeMillis());
                                                        TimePhasedActionService.reAdd(imsg);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception jmsE) {
                                    trace.failed();
                                    stat.error(jmsE, "Error in worker thread");
                                }
                            }
                            else {
                                trace.waiting("Sleeping");
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        // Reached only once the queue returns null.
                        trace.ended();
                    }
                    finally {
                        // Releasing the flag lets the next tick drain again, and this also runs if
                        // an error escapes the loop.
                        isStarted = false;
                        stat.setServiceStatus(Statistic.ServiceStatus.STOPPED);
                    }
                }
            }
        }
    }

}
