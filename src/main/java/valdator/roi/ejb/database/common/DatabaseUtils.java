package valdator.roi.ejb.database.common;

import valdator.roi.ejb.common.DataBaseProperties;

/**
 * Utility Klasse um unterschiedliche Datenbanken zu unterstützen
 * 
 *
 */
public class DatabaseUtils
{
	/** das Datenbankinterface */
	static private DatabaseInterface dataBaseInterface = null;

	/**
	 * liefert die Instanz der Klasse mit dem Datenbank Interface
	 * 
	 * @return instanz
	 * @throws InstantiationException
	 *           on error
	 * @throws IllegalAccessException
	 *           on error
	 * @throws ClassNotFoundException
	 *           on error
	 */
	public static DatabaseInterface getDatabaseInterface() throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		// Not synchronized, so concurrent first calls may each build an instance. If building
		// fails nothing is cached, and the next call tries again.
		if (dataBaseInterface == null)
		{
			dataBaseInterface = new DatabaseUtils().getDatabaseInterfaceImpl();
		} // if (dataBaseInterface == null)
		return dataBaseInterface;
	}

	/**
	 * liefert das Datenbank Implementierungs Objekt
	 * 
	 * @return Implementierungs Objekt
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public DatabaseInterface getDatabaseInterfaceImpl() throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		// The configured class needs a public no-argument constructor. A class of the wrong type
		// fails here with ClassCastException.
		return (DatabaseInterface) Class.forName(new DataBaseProperties().getDatabaseInterface()).newInstance();
	}

}
