package valdator.roi.ejb.common;

public class BackendInformationBean
{
  /** content is stored directly in database */
  public boolean storeInDb;
  /** content is stored in file storage with de-duplicated storage backend */
  public boolean deDuplicate;
  /**
   * No comment explains this flag, and the shown code never reads it.
   */
  public boolean syncDeDuplicate;
  /** backend configuration valdator core is connected with */
  public String backendConfiguration;
  /** driver for file storage */
  public BackendDriver driver;
  /** id of storage settings object */
  public long settingsId;

  public BackendInformationBean( boolean storeInDb )
  {
    this.storeInDb = storeInDb;
  }

  @Override
  public String toString()
  {
    // The driver is used only when the content is not kept in the database, so it must be set in
    // that case.
    if( storeInDb )
    {
      return "database";
    }
    return backendConfiguration + " (" + driver.getClass().getName() + ", " + ( deDuplicate ? "DEDUP" : "NO DEDUP" ) + ")";
  }
}
