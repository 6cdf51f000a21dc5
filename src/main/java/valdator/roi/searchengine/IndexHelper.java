/*
 * Gathers static helpers for the text index: a factory for IndexHandlerInterface instances,
 * per-thread scoped flags, per-thread configured scripts, and global auto-commit and maintenance
 * switches. getIndexHandler reads the implementation class name from configuration once, caches
 * the Class until reset, and creates a fresh instance on every call. doAutoCommit and
 * doRealtimeIndex turn off when either a marker sits in the current Transaction or a matching
 * Modifier scope is open on the current thread. Scoped objects are meant for try-with-resources on
 * the thread that opens them.
 */
package valdator.roi.searchengine;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.Startup;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.scripting.EngineContext;
import valdator.roi.selector.Selector;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexHelper
{
  /**
   * Marks a flag as active on the current thread from construction until close. The keys live in a
   * list, so nesting works: opening noAutoCommit twice gives [NoAutoCommit, NoAutoCommit], and
   * closing the inner scope removes one entry, leaving the flag active until the outer scope
   * closes.
   */
  public static class Modifier implements AutoCloseable
  {
    private static final ThreadLocal<List<String>> MODIFIERS = new ThreadLocal<>();
    private final String key;

    private Modifier(String key)
    {
      this.key = key;
      List<String> _modifiers = MODIFIERS.get();
      if (_modifiers == null)
        MODIFIERS.set(_modifiers = new ArrayList<>());
      _modifiers.add(this.key);
    }

    @Override
    public void close()
    {
      // Must be closed on the thread that created it, because the list is looked up per thread.
      List<String> _modifiers = MODIFIERS.get();
      _modifiers.remove(this.key);
      // Dropping the ThreadLocal once no flag is left means no list stays behind on a pooled
      // thread.
      if (_modifiers.isEmpty())
        MODIFIERS.remove();
    }

    private static boolean active(String _key)
    {
      List<String> _modifiers = MODIFIERS.get();
      return _modifiers != null && _modifiers.contains(_key);
    }
  }

  /**
   * Pairs a loaded script with its compiled selector; selector is null when the configuration
   * gives no Selector value.
   */
  public static class SelectorScript
  {
    public final ContentInterface script;
    public final Selector selector;

    public SelectorScript(ContentInterface _script, Selector _selector)
    {
      script = _script;
      selector = _selector;
    }
  }

  public static class JSHandler
  {
    public final EngineContext context;

    /**
     * Filled in the order the configuration keys are listed; an entry without a Script value is
     * not added.
     */
    public final List<SelectorScript> scripts = new ArrayList<>();

    public JSHandler(EngineContext _context)
    {
      context = _context;
    }
  }

  /**
   * Loads the configured scripts once per thread, and opening it again while a handler exists
   * reuses that handler without reloading. close always removes the handler, so closing an inner
   * scope also clears it for an enclosing one.
   */
  public static class JavaScriptHandler implements AutoCloseable
  {
    private static final ThreadLocal<JSHandler> JS = new ThreadLocal<>();

    private JavaScriptHandler(SessionController sc) throws Exception
    {
      JSHandler js = JS.get();
      if (js == null)
      {
        // Set only after all scripts are loaded, so if loading throws, the thread keeps no handler.
        js = new JSHandler(new EngineContext(false, sc));
        String prefix = "MAIN_MODULE_MANAGEMENT/textindexservice/control/jshandler";
        String[] keys = MetaDbSuperCache.listSimplePropertyBundles(sc, prefix);
        // With no configured keys the thread still gets a handler, with an empty script list.
        if (keys != null)
        {
          for (String key : keys)
          {
            if (!key.startsWith("#"))
            {
              String handler = MetaDbSuperCache.getSimplePropertyValue(sc, prefix + "/" + key + "/Script");
              String selectorString = MetaDbSuperCache.getSimplePropertyValue(sc, prefix + "/" + key + "/Selector");
              // The selector is compiled before the Script check, so a compile error stops loading
              // even for an entry that has no Script.
              Selector selector = selectorString == null ? null : Selector.compile(selectorString);
              if (handler != null)
              {
                ContentInterface ci;
                try
                {
                  ci = (ContentInterface) sc.findGlobalObjectByPathOrId(handler);
                }
                catch (Exception e)
                {
                  throw new Exception("Error loading script: " + handler + " (" + key + ")", e);
                }
                if (ci == null)
                  throw new Exception("Script not found: " + handler + " (" + key + ")");
                js.scripts.add(new SelectorScript(ci, selector));
              }
            }
          }
        }
        JS.set(js);
      }
    }

    private static JSHandler getHandler()
    {
      return JS.get();
    }

    @Override
    public void close()
    {
      JS.remove();
    }
  }

  // Used in static context
  private static final SystemStatistic stat = IndexStatistic.getInstance();

  private static final String NO_AUTO_COMMIT = "NoAutoCommit";
  private static final String NO_REALTIME_INDEX = "NoRealtimeIndex";
  private static final String AUTHORITATIVE = "Authoritative";
  /**
   * Shared by all threads; only maintenanceMode changes it, and only for an admin session.
   */
  private static boolean maintenanceMode;

  private static final boolean AUTO_COMMIT_ENABLED_DEFAULT = true;
  // not final: reassigned from the configuration once updates are finished
  public static boolean autoCommitEnabled = AUTO_COMMIT_ENABLED_DEFAULT;

  static
  {
    // Runs once updates have finished; until then, and whenever the read fails, autoCommitEnabled
    // keeps its previous value, which starts as true.
    Startup.whenUpdatesFinished(() -> {
      try
      {
        autoCommitEnabled = SessionControllerAdmin.get(IndexHelper.class).getMetaDbInstance().getBoolean("MAIN_MODULE_MANAGEMENT/textindexservice/control/AutoCommit", AUTO_COMMIT_ENABLED_DEFAULT);
      }
      catch (Exception e)
      {
        stat.error(e);
      }
    });
  }

  /**
   * Resolved on the first getIndexHandler call and reused after that; reset clears it, so the next
   * call reads the IndexHandler setting again.
   */
  private static Class<?> cls;

  public static void reset()
  {
    cls = null;
  }

  public static void maintenanceMode(SessionController sc, boolean b) throws Exception
  {
    // A non-admin session gets an exception, and the flag is left unchanged.
    if (sc.isAdminEnabled())
      maintenanceMode = b;
    else
      throw new Exception("This can only be done by admin");
  }

  public static boolean isInMaintenanceMode()
  {
    return maintenanceMode;
  }

  public static Modifier noAutoCommit()
  {
    return new Modifier(NO_AUTO_COMMIT);
  }

  public static Modifier noRealtimeIndex()
  {
    return new Modifier(NO_REALTIME_INDEX);
  }

  public static Modifier authoritative()
  {
    return new Modifier(AUTHORITATIVE);
  }

  public static JavaScriptHandler javaScriptHandler(SessionController sc) throws Exception
  {
    return new JavaScriptHandler(sc);
  }

  public static JSHandler getJSHandler()
  {
    return JavaScriptHandler.getHandler();
  }

  public static void disableAutoCommit()
  {
    // Unlike noAutoCommit, this marker lasts for the whole transaction and has no scope to close;
    // only its presence is checked, not its value.
    Transaction.put(NO_AUTO_COMMIT, "");
  }

  public static void disableRealtimeIndex()
  {
    Transaction.put(NO_REALTIME_INDEX, "");
  }

  public static boolean doAutoCommit()
  {
    // The autoCommitEnabled switch plays no part in this decision.
    return Transaction.get(NO_AUTO_COMMIT) == null && !Modifier.active(NO_AUTO_COMMIT);
  }

  public static boolean doRealtimeIndex()
  {
    return Transaction.get(NO_REALTIME_INDEX) == null && !Modifier.active(NO_REALTIME_INDEX);
  }

  /**
   * Has no transaction-wide counterpart; true only inside an open authoritative scope on this
   * thread.
   */
  public static boolean isAuthoritative()
  {
    return Modifier.active(AUTHORITATIVE);
  }

  /**
   * Prefer handing over a system statistic via getIndexHandler(SystemStatistic).
   *
   * @return IndexHandlerInterface
   */
  @Deprecated
  public static IndexHandlerInterface getIndexHandler()
  {
    return getIndexHandler(new DefaultDocumentServiceStatisticHolder());
  }

  public static IndexHandlerInterface getIndexHandlerDefault()
  {
    return getIndexHandler(new DefaultDocumentServiceStatisticHolder());
  }

  public static IndexHandlerInterface getIndexHandler(SystemStatistic stat)
  {
    return getIndexHandler(new DocumentServiceStatisticHolder(stat));
  }

  public static IndexHandlerInterface getIndexHandler(DocumentServiceStatisticHolder statisticHolder)
  {
    try
    {
      if (statisticHolder == null)
      {
        statisticHolder = new DocumentServiceSearchEngineIndexSystemStatistic();
      }

      if (cls == null)
      {
        SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("IndexHelper");
        String handler = sc.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler");
        if (handler == null)
          handler = "valdator.searchengine.common.IndexHandler";
        cls = Class.forName(handler);
      }
      // A new handler is created on every call; the caller owns it and must close it.
      IndexHandlerInterface ihi = (IndexHandlerInterface) cls.newInstance();
      ihi.setSystemStatistic(statisticHolder);
      return ihi;
    }
    catch (Exception e)
    {
      // Any failure, such as an unknown class name or a class that does not implement the
      // interface, surfaces as an unchecked exception wrapping the cause.
      throw new RuntimeException(e);
    }
  }

  public static boolean supportsAdvancedSearch()
  {
    // Covers creating, querying and closing the default handler; any exception from these steps is
    // recorded and reported as no support.
    try (IndexHandlerInterface ih = getIndexHandlerDefault())
    {
      return ih.supportsAdvancedSearch();
    }
    catch (Exception e)
    {
      CoreStatistic.getInstance().error(e);
      return false;
    }
  }

  public static void commit() throws IOException
  {
    try (IndexHandlerInterface i = getIndexHandler(stat))
    {
      i.commit();
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
  }
}
