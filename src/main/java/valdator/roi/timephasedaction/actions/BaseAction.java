package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;

/**
 * Basis Klasse für die einzelnen Aktionen mit Methoden für den Zugriff auf die MetaDB Einträge.
 * Die Standardimplementierung erlaubt keine Ausführung.
 */
public class BaseAction implements TimePhasedActionInterface {

  /**
   * Prüft vor der Ausführung, ob die Aktion auf das Objekt angewendet werden kann
   * 
   * @param stat
   * @param sessionController Aktueller Sessioncontroller
   * @param gocb Objekt das geprüft werden soll
   * @param action Action die geprüft werden soll
   * @return true wenn die Aktion ausgeführt werden darf
   * @throws Exception
   */
  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {
    // The default denies every object, so a subclass must override this to take effect.
    return false;
  }

  /**
   * Prüft vor der Ausführung, ob die Aktion auf den Klassennamen anzuwenden ist
   * 
   * @param stat
   * @param sessionController Aktueller Sessioncontroller
   * @param className Classename des Objektes das geprüft werden soll
   * @param action Action die geprüft werden soll
   * @return true wenn die Aktion ausgeführt werden darf
   * @throws Exception
   */
  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      String className, String action) throws Exception {
    // The default denies every class name.
    return false;
  }

  /**
   * Gibt zurück ob diese Aktion aktuell ausgeführt wird
   * 
   * @param stat
   * @return true wenn die Aktion läuft
   */
  @Override
  public boolean isRunning(SystemStatistic stat) {
    // false means the action is not reported as busy.
    return false;
  }

  /**
   * Schnelle Ausführung der Aktion.
   * 
   * @param stat
   * @param sessionController SessionController
   * @param gocb GlobalObjectClientBean auf den die Aktion angewandt wird.
   * @param action Pfad der Aktion
   * @throws Exception
   */
  @Override
  public void invokeFast(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {

  }

  /**
   * Ausführung der Aktion. Hier sollen alle Aktionen erfolgen, die Änderungen in ROI hervorrufen.
   * 
   * @param stat
   * @param sessionController SessionController
   * @param gocb GlobalObjectClientBean auf den die Aktion angewandt wird.
   * @param action Pfad der Aktion
   * @throws Exception
   */
  @Override
  public void invoke(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {}

  /**
   * Nachgelagerte Ausführung der Aktion.
   * 
   * @param stat
   * @param sessionController SessionController
   * @param gocb GlobalObjectClientBean auf den die Aktion angewandt wird.
   * @param action Pfad der Aktion
   * @throws Exception
   */
  @Override
  public void invokePost(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {

  }

  /**
   * Liefert den MetaDB-Pfad, unter dem die Parameter der Aktion liegen.
   * 
   * @param action Action welche ausgeführt wird
   * @return Pfad der Parameter in der MetaDB
   */
  protected String getMetaDbParametersPath(String action) {
    // Example: action "a" and parameter "P" resolve to
    // "MAIN_MODULE_MANAGEMENT/timephasedaction/control/a/Parameters/P".
    String metaDbPath = "MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + action
        + "/Parameters/";
    return metaDbPath;
  }

  /**
   * Lese von MetaDB den Parameter für die Aktion aus. Bei MultiProperty wird nur der erste Eintrag
   * genutzt
   * 
   * @param sessionController
   * @param parameterName Name des Parameters in MetaDB
   * @param action Action welche ausgeführt wird (Wichtig für den Pfad)
   * @return Inhalt des Parameters, null wenn nicht gesetzt
   * @throws Exception
   */
  protected String getMethodParameter(SessionController sessionController, String parameterName,
      String action) throws Exception {
    String parameter = null;

    try {
      // Any failure, whether a null array, an empty array or a lookup error, yields null.
      parameter = getMethodParameterArray(sessionController, parameterName, action)[0];
    } catch (Exception e) {
      // Parameter nicht gesetzt: null zurückgeben
    }
    return parameter;
  }

  /**
   * Lese von MetaDB den Parameter für die Aktion aus.
   * 
   * @param sessionController
   * @param parameterName Name des Parameters in MetaDB
   * @param action Action welche ausgeführt wird (Wichtig für den Pfad)
   * @return Parameter als Array
   * @throws Exception
   */
  protected String[] getMethodParameterArray(SessionController sessionController,
      String parameterName, String action) throws Exception {

    String[] parameter =
        MetaDbSuperCache.getSimplePropertyValues(sessionController, getMetaDbParametersPath(action)
            + parameterName);
    return parameter;
  }

  /**
   * Liest die Namen der Einträge unter einem Parameter aus
   * 
   * @param sessionController
   * @param parameterBundleName Name des übergeordneten Parameters in MetaDB
   * @param action Action welche ausgeführt wird (Wichtig für den Pfad)
   * @return Namen der Einträge als Array
   * @throws Exception
   */
  protected String[] getMethodParameterNames(SessionController sessionController,
      String parameterBundleName, String action) throws Exception {

    String[] names =
        MetaDbSuperCache.listSimplePropertyEntries(sessionController, getMetaDbParametersPath(action)
            + parameterBundleName);
    return names;
  }
}
