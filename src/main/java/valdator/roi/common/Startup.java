/*
 * Runs callbacks at three startup phases: system ready, API ready and updates finished. Each phase
 * has a handler list and a volatile flag. A when-method queues a handler while the flag is false,
 * or starts it on a new thread once the flag is true. The matching signal method sets the flag and
 * then runs the queued handlers in its own thread. The static initializer queues, for each phase,
 * a run of the MetaDb entries configured under that phase's name; each entry either loads a class
 * or executes a script.
 */
package valdator.roi.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.CoreStatistic;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.EngineContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Startup {
    private static final CoreStatistic stat = CoreStatistic.getInstance();

    /**
     * Each list is also the lock that guards its flag. A handler is therefore either queued before
     * the flag flips or started directly afterwards, and none is lost.
     */
    private static final List<Runnable> readyHandlers = new ArrayList<>();
    private static final List<Runnable> readyApiHandlers = new ArrayList<>();
    private static final List<Runnable> updateFinishedHandlers = new ArrayList<>();

    private static volatile boolean ready, apiReady, updatesFinished;

    static {
        // Calling ready(), apiReady() or updatesFinished() initializes this class first. These
        // MetaDb-driven runs are therefore always queued before any flag can be set, and they run
        // ahead of handlers queued later.
        whenReady(() -> run("whenReady"));
        whenApiReady(() -> run("whenApiReady"));
        whenUpdatesFinished(() -> run("whenUpdatesFinished"));
    }

    /**
     * Entry names are sorted as strings, so "10" runs before "9". A value without "/" is a class
     * name loaded with Class.forName, which runs its static initializer. Any other value is a
     * content path executed as a script.
     */
    private static void run(final String type) {
        final SessionController sc = SessionControllerAdmin.getService(Startup.class);
        final MetaDb metaDb = sc.getMetaDbInstance();

        final String base = "MAIN_MODULE_MANAGEMENT/roi/control/startup/" + type;
        final String[] names = metaDb.listEntries(base);
        Arrays.sort(names);

        for (final String name : names) {
            try {
                final String classOrScript = metaDb.getString(base + "/" + name);
                if (classOrScript.indexOf("/") < 0) {
                    stat.debug().send("Loading class: " + classOrScript);
                    Class.forName(classOrScript);
                } else {
                    stat.debug().send("Running script: " + classOrScript);
                    final ContentInterface ci = Beans.lookup(sc, classOrScript);
                    final EngineContext context = new EngineContext(false, sc);
                    // The same admin session is exposed to scripts under four names.
                    context.put("sessionController", sc);
                    context.put("sc", sc);
                    context.put("sessionControllerAdmin", sc);
                    context.put("sca", sc);
                    stat.debug().send("Script result: " + context.exec(ci));
                }
            } catch (final NoClassDefFoundError | Exception e) {
                stat.warning().exception(e).send("Could not run autostart handler: " + name);
            }
        }
    }

    /**
     * Diese Methode führt {@code handler} aus, sobald die Updates abgeschlossen sind.
     * <p>
     * Sind sie bereits abgeschlossen, läuft {@code handler} in einem neuen Thread, sonst
     * später im Thread, der {@link #updatesFinished()} aufruft.
     */
    public static void whenUpdatesFinished(final Runnable handler) {
        synchronized (updateFinishedHandlers) {
            if (!updatesFinished) {
                updateFinishedHandlers.add(handler);
                return;
            }
        }
        new Thread(handler).start();
    }

    /**
     * Diese Methode führt {@code handler} aus, sobald das System bereit ist.
     * <p>
     * Ist es bereits bereit, läuft {@code handler} in einem neuen Thread, sonst
     * später im Thread, der {@link #ready()} aufruft.
     */
    public static void whenReady(final Runnable handler) {
        synchronized (readyHandlers) {
            if (!ready) {
                readyHandlers.add(handler);
                return;
            }
        }
        new Thread(handler).start();
    }

    /**
     * Diese Methode führt {@code handler} aus, sobald das API bereit ist.
     * <p>
     * Ist es bereits bereit, läuft {@code handler} in einem neuen Thread, sonst
     * später im Thread, der {@link #apiReady()} aufruft.
     */
    public static void whenApiReady(final Runnable handler) {
        synchronized (readyApiHandlers) {
            if (!apiReady) {
                readyApiHandlers.add(handler);
                return;
            }
        }
        new Thread(handler).start();
    }


    public static void ready() {
        synchronized (readyHandlers) {
            // The flag is set under the list's lock and the handlers run after the lock is
            // released. No handler can be added once the flag is true, so iterating the list
            // without the lock is consistent.
            ready = true;
        }
        callHandlers(readyHandlers);
    }

    public static void updatesFinished() {
        synchronized (updateFinishedHandlers) {
            updatesFinished = true;
        }
        callHandlers(updateFinishedHandlers);
    }

    public static void apiReady() {
        synchronized (readyApiHandlers) {
            apiReady = true;
        }
        callHandlers(readyApiHandlers);
    }

    /**
     * Handlers run one after another in the calling thread. An Exception is logged and the next
     * handler runs. Any other Throwable is printed and rethrown, which skips the remaining
     * handlers.
     */
    private static void callHandlers(final List<Runnable> handlers) {
        for (final Runnable handler : handlers) {
            try {
                handler.run();
            } catch (final Exception e) {
                CoreStatistic.getInstance().error(e);
            } catch (final Throwable t) {
                t.printStackTrace();
                throw t;
            }
        }
    }

    /**
     * The flags are volatile, so these getters can read them without taking a lock.
     */
    public static boolean isReady() {
        return ready;
    }

    public static boolean isApiReady() {
        return apiReady;
    }

    public static boolean isUpdatesFinished() {
        return updatesFinished;
    }
}
