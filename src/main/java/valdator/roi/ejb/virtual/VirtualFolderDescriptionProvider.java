package valdator.roi.ejb.virtual;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.exception.RoiException;
import valdator.roi.statistic.SmartFolderStatistic;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Liefert zu einem Basisverzeichnis die Beschreibung
 *
 */
public class VirtualFolderDescriptionProvider
{
	/**
	 * Cache-Eintrag, welcher die geladene Struktur und das zugehörige Modifizierungsdatum hält
	 */
	private class FolderDescriptionCacheEntry
	{
		/**
		 * Modification date of the configuration document when it was parsed; used to tell whether
		 * the cached structure is stale.
		 */
		private Date lastModifyDate;
		private VirtualFolderStructure structure;
		
		public FolderDescriptionCacheEntry(Date lastModifyDate, VirtualFolderStructure structure)
		{
			this.lastModifyDate = lastModifyDate;
			this.structure = structure;
		}
		
		public Date getLastModifyDate()
		{
			return this.lastModifyDate;
		}
		
		public VirtualFolderStructure getStructure()
		{
			return this.structure;
		}
	}
	
	/**
	 * Attribut, welches die UUID der Baum-Definition enthält
	 */
	private static final String ASF_TREE = "asf_tree";
	
	/**
	 * Standard-Einstellungen für den Cache
	 * Die maximale Anzahl an Einträgen ist auf 1.000 gesetzt, die Lifetime auf 10 Stunden.
	 */
	private static final int DEFAULT_MAX_CACHE_ENTRIES = 1000;
	private static final int DEFAULT_CACHE_PURGE_TIME = 5000;
	/**
	 * 36,000,000 ms = 10 hours; the purge time above is 5,000 ms = 5 seconds.
	 */
	private static final int DEFAULT_CACHE_LIFETIME = 36000000;
	
	/**
	 * Keys, wie in den optionalen Meta-DB Werten nach den Cache-Einstellungen gegraben wird
	 */
	private static final String MAX_CACHE_ENTRIES = "MAIN_MODULE_MANAGEMENT/asf/maxCacheConfigurationEntries";
	private static final String MAX_PURGE_TIME = "MAIN_MODULE_MANAGEMENT/asf/maxCacheConfigurationPurgeTime";
	private static final String MAX_LIFE_TIME = "MAIN_MODULE_MANAGEMENT/asf/maxCacheConfigurationLifeTime";
	
	/**
	 * Die eigentliche Struktur für das zugehörige Verzeichnis
	 */
	private VirtualFolderDescription description = null;
	
	/**
	 * Der zugehörige Entry-Point für diese Struktur
	 */
	private FolderObjectClientBean entryPoint = null;
	
	/**
	 * Konstruktor
	 */
	public VirtualFolderDescriptionProvider(FolderObjectClientBean entryPoint)
	{
		this.entryPoint = entryPoint;
	}

	/**
	 * Konstruktor für ein Virtuelles Verzeichnis
	 * 
	 * @param entryPoint Der Entrypoint für die Beschreibung
	 * @param description Die bereits geladene Beschreibung
	 */
	public VirtualFolderDescriptionProvider(FolderObjectClientBean entryPoint, VirtualFolderDescription description)
	{
		this.description = description;
		this.entryPoint = entryPoint;
	}

	/**
	 * Liefert die Beschreibung für diese Ordnerstruktur
	 * 
	 * @return Die Beschreibung
	 */
	public VirtualFolderDescription getDescription()
			throws Exception
	{
		return provideDescription();
	}
	
	/**
	 * Liefert die Beschreibung, wenn noch nicht vorhanden wird diese hier nachgeladen. 
	 * 
	 * @return Das zu erstellende Objekt, entweder nachgeladen oder aus Cache
	 */
	private VirtualFolderDescription provideDescription()
			throws Exception
	{
		// The description is loaded at most once per provider instance and never refreshed
		// afterwards, even if the configuration document later changes.
		if (this.description == null)
			this.description = loadFolderStructure().getContent();

		return this.description;
	}
	
	/**
	 * Lädt anhand des oben stehenden Attributs das Konfigurations-Dokument und die darin beschriebene Struktur
	 * 
	 * @return Die geladene Beschreibung
	 */
	private VirtualFolderStructure loadFolderStructure()
			throws Exception
	{
		// Zusammenbauen, welches Dokument geladen werden soll. Wenn kein Konfigurations-Dokument bestimmt werden kann, wird ein Fehler geworfen
		String configurationUUID = null;
		
		AttributeValue av = this.entryPoint.getExtendedAttribute(ASF_TREE);
		if (av != null)
			configurationUUID = av.getString();
				
		// Without a tree definition no structure can be built, so this is a hard error rather than
		// an empty description.
		if (configurationUUID == null)
			throw new RoiException("No tree definition found for folder with UUID " + this.entryPoint.getUUID());
				
		// Einstellungen des Caches ermitteln
		int[] cacheSettings = determineCacheSettings();

		// Cache names include the session id, so each session has its own caches and sessions do
		// not share entries.
		GenericCache uuidLookupCache = GenericCache.getInstance("Roi.FolderObjectClientBeanWrapper.uuidMapping." + this.entryPoint.getSessionController().getSessionId(), cacheSettings[0], cacheSettings[1], cacheSettings[2]);
		GlobalObjectClientBean currentBean; // Das zu ladende Dokument
		
		Object cachedId = uuidLookupCache.get(configurationUUID);
		if (cachedId != null)
		{
			// The cached value is the id stored below, so the cast to Long matches what put()
			// wrote.
			currentBean = this.entryPoint.getSessionController().getGlobalObjectById((Long)cachedId);
		}
		else
		{
			// Das Dokument mit der Konfiguration laden
			currentBean = this.entryPoint.getSessionController().getGlobalObjectByUUID(configurationUUID);
			
			// Konfiguration Eintragen in den Cache
			uuidLookupCache.put(configurationUUID, currentBean.getId());
		}
		
		GenericCache descriptionCache = GenericCache.getInstance("Roi.FolderObjectClientBeanWrapper.Structures." + this.entryPoint.getSessionController().getSessionId(), cacheSettings[0], cacheSettings[1], cacheSettings[2]);
		
		FolderDescriptionCacheEntry cachedConfiguration = (FolderDescriptionCacheEntry)descriptionCache.get(configurationUUID);
		if (cachedConfiguration != null)
		{
			// Datum muss stimmen
			if (!currentBean.getLastModifyDate().equals(cachedConfiguration.getLastModifyDate()))
			{
				// Beschreibung wird erstellt
				cachedConfiguration = createFolderDescriptionCacheEntry(currentBean);
				
				// In Cache schreiben
				descriptionCache.put(configurationUUID, cachedConfiguration);
				
				return cachedConfiguration.getStructure();
			}
			else
			{
				// Beschreibung im Cache ist aktuell
				return cachedConfiguration.getStructure();
			}
		}
		else
		{
			// Beschreibung wird erstellt
			cachedConfiguration = createFolderDescriptionCacheEntry(currentBean);
			
			// In Cache schreiben
			descriptionCache.put(configurationUUID, cachedConfiguration);
			
			return cachedConfiguration.getStructure();
		}
	}
	
	/**
	 * Parses the document content as JSON into a VirtualFolderStructure; parse errors are logged
	 * and rethrown as RoiException with the document UUID.
	 */
	private FolderDescriptionCacheEntry createFolderDescriptionCacheEntry(GlobalObjectClientBean currentBean)
			throws Exception
	{
		FolderDescriptionCacheEntry entry = null;
		
		// Der Inhalt wird neu geladen. Es muss gerade noch geparst werden.
		try
		{
			ObjectMapper objectMapper = new ObjectMapper();

			// The configuration object must be a file; any other object type throws
			// ClassCastException, which the IOException handler does not catch.
			FileObjectClientBean focb = (FileObjectClientBean)currentBean;

			// Daten deserialisieren
			VirtualFolderStructure folderStructure = objectMapper.readValue(focb.getContentString(), VirtualFolderStructure.class);
			entry = new FolderDescriptionCacheEntry(currentBean.getLastModifyDate(), folderStructure);
			
			return entry;
			
		}
		catch (IOException e)
		{
			SmartFolderStatistic.getInstance().error(e, "Faulty configuration: " + currentBean.getUUID());
			throw new RoiException("Faulty configuration: " + currentBean.getUUID());
		} 
	}
	
	/**
	 * Ermittelt anhand der Meta-DB die Einstellungen für den Cache
	 * 
	 * @return Alle Settings in einem Array: Index 0 = max Entries, Index 1 = Purge-Time, Index 2 = Lifetime
	 */
	private int[] determineCacheSettings()
	{
		int[] cacheSettings = new int[3];

		MetaDb metaDb = this.entryPoint.getSessionController().getMetaDbInstance();

		// Max-Cache-Entries
		int maxCacheEntries = DEFAULT_MAX_CACHE_ENTRIES;

		String[] configuredMaxCacheEntries = metaDb.getSimplePropertyValue(MAX_CACHE_ENTRIES);

		if (configuredMaxCacheEntries != null && configuredMaxCacheEntries.length > 0)
			maxCacheEntries = Integer.parseInt(configuredMaxCacheEntries[0]);

		cacheSettings[0] = maxCacheEntries;

		// Max-Purge-Time
		int maxPurgeTime = DEFAULT_CACHE_PURGE_TIME;

		String[] configuredMaxPurgeTime = metaDb.getSimplePropertyValue(MAX_PURGE_TIME);

		if (configuredMaxPurgeTime != null && configuredMaxPurgeTime.length > 0)
			maxPurgeTime = Integer.parseInt(configuredMaxPurgeTime[0]);

		cacheSettings[1] = maxPurgeTime;

		// Max-Life-Time
		int maxLifeTime = DEFAULT_CACHE_LIFETIME;
		String[] configuredMaxLifeTime = metaDb.getSimplePropertyValue(MAX_LIFE_TIME);

		if (configuredMaxLifeTime != null && configuredMaxLifeTime.length > 0)
			maxLifeTime = Integer.parseInt(configuredMaxLifeTime[0]);

		cacheSettings[2] = maxLifeTime;

		return cacheSettings;
	}

}
