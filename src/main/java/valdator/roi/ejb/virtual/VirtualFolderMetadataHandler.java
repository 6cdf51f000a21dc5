package valdator.roi.ejb.virtual;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.common.utils.Metadata;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.statistic.SmartFolderStatistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler für die Metadaten des virtuellen Verzeichnisses
 *
 */
public class VirtualFolderMetadataHandler
{
	/**
	 * Link zurück auf das aktuelle Verzeichnis
	 */
	private FolderObjectClientBeanWrapper virtualFolder = null;
	
	/**
	 * Optionale, durch die MetaDB angegebene, Einstellungen für das Caching
	 */
	// Max-Cache-Entries
	private Integer maxCacheEntries = null;
	
	// Max PurgeTime
	private Integer cachePurgeTime = null;
	
	// Lifetime
	private Integer cacheLifetime = null;
	
	/**
	 * Standard-Einstellungen für den Cache. Können über die MetaDB überschrieben werden
	 */
	// Max-Cache-Entries
	private static final Integer DEFAULT_MAX_CACHE_ENTRIES = new Integer(1000);
	
	// Max PurgeTime
	private static final Integer DEFAULT_CACHE_PURGE_TIME = 5 * 1000;
	
	// Lifetime
	private static final Integer DEFAULT_CACHE_LIFETIME = 60 * 60 * 10 * 1000;
	
	
	/**
	 * Keys, wie in den optionalen Meta-DB Werten nach den Cache-Einstellungen gegraben wird
	 */
	private static final String MAX_CACHE_ENTRIES = "MAIN_MODULE_MANAGEMENT/asf/maxCacheMetaDatesEntries";
	private static final String MAX_PURGE_TIME = "MAIN_MODULE_MANAGEMENT/asf/maxCacheMetaDatesPurgeTime";
	private static final String MAX_LIFE_TIME = "MAIN_MODULE_MANAGEMENT/asf/maxCacheMetaDatesLifeTime";
	
	/**
	 * Ctor, der die aktuelle Instanz übergeben bekommt
	 * @param virtualFolder Die aktuelle Instanz
	 */
	public VirtualFolderMetadataHandler(FolderObjectClientBeanWrapper virtualFolder)
	{
		this.virtualFolder = virtualFolder;
	}
	
	/**
	 * Die Metadaten, welche derzeit der Ebene angegeben wurden, werden als
	 * Attribute-Werte geliefert
	 * 
	 * @return Die Map mit allen Attributen
	 */
	public Map<String, AttributeValue> getStructuredExtendedAttributes()
			throws Exception
	{
		Map<String, AttributeValue> structuredMap = new HashMap<String, AttributeValue>();
		Map<String, Object> metadataDescription = virtualFolder.getVirtualFolderDescriptionProvider().getDescription().getMetadata();

		// Jedes Element muss zu einer AttributeValue werden
		for (Map.Entry<String, Object> entry : metadataDescription.entrySet()) 
		{
			// es wird ein SingleValue zurückgeliefert
			structuredMap.put(entry.getKey(), AttributeValue.newAttributeValueObject(entry.getValue()));
		}
		
		return structuredMap;
	}
	
	/**
	 * Liefert die Metadaten, wie diese in einem normalen Verzeichnis
	 * dastehen
	 * Es werden Multivalues unterstützt und in einem Feld geliefert
	 * 
	 * @return Geforderte Daten
	 */
	public Map<String, AttributeValue[]> getStructuredExtendedAttributesAll()
			throws Exception
	{
		// Zuerst werden alle Metadaten gesammelt
		Map<String, Object> gatheredMetadata = gatherMetaData();
		Map<String, AttributeValue[]> structuredMap = new HashMap<String, AttributeValue[]>();

		// Jedes Element muss zu einer AttributeValue werden. Speziell MultiValues sind interessant
		for (Map.Entry<String, Object> entry : gatheredMetadata.entrySet()) 
		{
			if (entry.getValue() != null)
			{
				if (entry.getValue() instanceof List)
					structuredMap.put(entry.getKey(), ((List<AttributeValue>)entry.getValue()).toArray(new AttributeValue[0]));
				else	
					structuredMap.put(entry.getKey(), new AttributeValue[] {AttributeValue.newAttributeValueObject(entry.getValue())});
			}
		}
		
		return structuredMap;
	}
	
	/**
	 * Liefert einen MetaDatenwert speziell als Array
	 * 
	 * @param attributeName Name des Metadatums
	 * @return den gewünschten Wert - das AttributeValue-Array
	 */
	public AttributeValue[] getExtendedAttributeAll(String attributeName)
			throws Exception
	{
		Map<String, Object> gatheredMetadata = gatherMetaData();
		if (gatheredMetadata != null && gatheredMetadata.size() > 0)
		{
			Object metadataValue = gatheredMetadata.get(attributeName);
			if (metadataValue != null)
			{
				if (metadataValue instanceof List)
					return ((List<AttributeValue>)metadataValue).toArray(new AttributeValue[0]);
				else
					return new AttributeValue[] {AttributeValue.newAttributeValueObject(metadataValue)};
			}
		}
		
		return null;
	}
	
	/**
	 * Liefert aus der Objekt-Beschreibung der aktuellen Ebene den Wert für einen
	 * bestimmten Key
	 * 
	 * @param attributeName
	 * @return Der Wert oder null
	 */
	public AttributeValue getExtendedAttribute(String attributeName)
			throws Exception
	{
		Map<String, Object> metadataDescription = virtualFolder.getVirtualFolderDescriptionProvider().getDescription().getMetadata();
		if (metadataDescription != null && metadataDescription.size() > 0)
		{
			Object metadataValue = metadataDescription.get(attributeName);
			if (metadataValue != null)
				return AttributeValue.newAttributeValueObject(metadataValue);
		}
		
		return null;
	}
	
	/**
	 * Liest alle Metadaten über die komplette Hierarchie
	 * hinweg zusammen und speichert diese, wenn nicht bereits geschehen, in den Cache.
	 * 
	 * Zusätzlich wird der Facet-Wert eingetragen
	 * 
	 * @return Die gesammelten Metadaten
	 */
	private Map<String, Object> gatherMetaData()
			throws Exception
	{
		// Returns a fresh empty map on a cache miss, so an empty result means nothing is cached
		// for this level yet.
		Map<String, Object> gatheredMetadata = checkCache();
		
		// Nur sammeln, wenn nichts im Cache steht
		if (gatheredMetadata.isEmpty())
		{
			// Wird sich komplett durch die Hierarchie nach oben durcharbeiten
			if (virtualFolder.getParent() != null)
				gatheredMetadata.putAll(virtualFolder.getParent().getVirtualFolderMetadataHandler().gatherMetaData());
						
			// aktuelle Metadaten des Ordners dazu. Wird teilweise via inheritance als Multivalue gehalten
			Map<String, Object> descriptionMetadata = virtualFolder.getVirtualFolderDescriptionProvider().getDescription().getMetadata();
			
			if (descriptionMetadata != null && !descriptionMetadata.isEmpty())
			{
				// Mergen mit den Eigenen
				for (Map.Entry<String, Object> entry : descriptionMetadata.entrySet()) 
				{
					// und gleich setzen oder ins Multivalue wandern
					if (Metadata.getInheritance(virtualFolder.getSessionController(), entry.getKey()).equalsIgnoreCase("inherited"))
					{
						// Hier muss es zum MultiValue kommen
						List<AttributeValue> valueList = new ArrayList<AttributeValue>();
						
						// Besteht was in den Metadaten, kommt direkt in diese Liste
						Object metadata = gatheredMetadata.get(entry.getKey());
						
						if (metadata != null)
						{
							// Bestehende Werte übernehmen
							valueList.addAll((List<AttributeValue>)metadata);
							
							// Eventuell muss ein Multivalue eine weitere Ergänzung erfahren
							if (valueList.indexOf(entry.getValue()) == -1)
								valueList.add(AttributeValue.newAttributeValueObject(entry.getValue()));
						}
						else
						{
							// Noch nichts vorhanden, neuer Wert
							valueList.add(AttributeValue.newAttributeValueObject(entry.getValue()));
						}
						
						gatheredMetadata.put(entry.getKey(), valueList);
					}
					else
					{
						gatheredMetadata.put(entry.getKey(), entry.getValue());
					}
				}
			}	

			// Facet-Wert hinzufügen
			FolderObjectClientBeanWrapper parent = this.virtualFolder.getParent();
			
			if (parent != null)
			{
				// Facet-Attribut bestimmen
				String facetField = parent.getFacetField();
				
				if (facetField != null && !facetField.isEmpty())
					gatheredMetadata.put(facetField, this.virtualFolder.getFacetValue());
			}

			// Results are cached by folder id in a per-session cache, so later calls skip the
			// whole walk up the hierarchy.
			getCacheInstance().put(this.virtualFolder.getID(), gatheredMetadata);
		}
		
		return gatheredMetadata;
	}
	
	/**
	 * Prüft den Cache, ob noch was für diese Struktur in dieser Session dasteht
	 * 
	 * @return Cache, ansonsten leeres Objekt
	 */
	private Map<String, Object> checkCache() 
	{
		Object cachedMetaDates = getCacheInstance().get(this.virtualFolder.getID());
		
		if (cachedMetaDates == null)
		{
			cachedMetaDates = new HashMap<String, Object>();
		}
		else if (cachedMetaDates != null)
		{
			// A value that is not a map is logged as a warning and replaced with an empty map,
			// which forces the metadata to be gathered again.
			if (!(cachedMetaDates instanceof Map<?, ?>))
			{
				// Unerwarteter Wert im Cache
				SmartFolderStatistic.getInstance().warning("Cache contained not expected meta date value for level \"" + this.virtualFolder.getID() + "\"");
				
				cachedMetaDates = new HashMap<String, Object>();
			}
		}
		
		return (Map<String, Object>)cachedMetaDates;
	}

	/**
	 * Liefert den Cache, speziell für die Meta-Daten
	 * 
	 * @return Der entsprechende Cache für die Metadaten entsprechend konfiguriert
	 */
	private GenericCache getCacheInstance()
	{
		return GenericCache.getInstance("Roi.FolderObjectClientBeanWrapper.MetaDates." + this.virtualFolder.getEntryPoint().getSessionController().getSessionId(), getMaxCacheEntries(), getCachePurgeTime(), getCacheLifetime());
	}
	
	// Getter und lazy Loader für die Cache-Einstellungen
	private int getMaxCacheEntries()
	{
		// The meta db is read once per handler; a non-numeric configured value throws
		// NumberFormatException on every call because the field stays null.
		if (this.maxCacheEntries == null)
		{
			MetaDb metaDb = this.virtualFolder.getEntryPoint().getSessionController().getMetaDbInstance();

			// Max-Cache-Entries
			this.maxCacheEntries = DEFAULT_MAX_CACHE_ENTRIES;

			String[] configuredMaxCacheEntries = metaDb.getSimplePropertyValue(MAX_CACHE_ENTRIES);

			if (configuredMaxCacheEntries != null && configuredMaxCacheEntries.length > 0)
				this.maxCacheEntries = Integer.parseInt(configuredMaxCacheEntries[0]);
		}

		return this.maxCacheEntries;

	}
	
	// Getter und Lazy Loader für Purge-Time
	private int getCachePurgeTime()
	{
		if (this.cachePurgeTime == null)
		{
			MetaDb metaDb = this.virtualFolder.getEntryPoint().getSessionController().getMetaDbInstance();
			this.cachePurgeTime = DEFAULT_CACHE_PURGE_TIME;

			String[] configuredMaxPurgeTime = metaDb.getSimplePropertyValue(MAX_PURGE_TIME);

			if (configuredMaxPurgeTime != null && configuredMaxPurgeTime.length > 0)
				this.cachePurgeTime = Integer.parseInt(configuredMaxPurgeTime[0]);
		}

		return this.cachePurgeTime;
	}
	
	// Lazy-Loader und Getter für Lifetime
	private int getCacheLifetime()
	{
		if (this.cacheLifetime == null)
		{
			MetaDb metaDb = this.virtualFolder.getEntryPoint().getSessionController().getMetaDbInstance();
			this.cacheLifetime = DEFAULT_CACHE_LIFETIME;
			
			String[] configuredMaxLifeTime = metaDb.getSimplePropertyValue(MAX_LIFE_TIME);

			if (configuredMaxLifeTime != null && configuredMaxLifeTime.length > 0)
				this.cacheLifetime = Integer.parseInt(configuredMaxLifeTime[0]);
		}

		return this.cacheLifetime;
	}
}
