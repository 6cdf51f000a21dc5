package valdator.roi.ejb.virtual;

import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.statistic.SmartFolderStatistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hilfsfunktionen und Hilfsklasse, um Verzeichnisstrukturelemente
 * entsprechend
 * zu behandeln
 * 
 * 
 */
public class VirtualFolderHelper
{
	/**
	 * Ermittelt das TargetFolder für virtuelle Verzeichnisse
	 * 
	 * @param virtualFolder
	 *            Das aktuelle Verzeichnis
	 * @return Der Ziel-Ordner
	 */
	public static FolderObjectClientBean determineTargetFolder(FolderObjectClientBeanWrapper virtualFolder)
			throws Exception
	{
		// Returns null when the description has no target folder or the lookup fails; the failure
		// case is logged.
		String targetFolderDefinition = getResolvedTargetFolder(virtualFolder);
		if (targetFolderDefinition != null && !targetFolderDefinition.isEmpty())
		{
			// Ziel-Ordner anhand der aufgelösten Definition nachschlagen
			FolderObjectClientBean targetFolder = (FolderObjectClientBean) Beans.tryLookup(virtualFolder.getSessionController(), targetFolderDefinition);

			if (targetFolder != null)
				return targetFolder;

			SmartFolderStatistic.getInstance().error("Target directory \"" + targetFolderDefinition + "\" not found");
		}
		
		return null;
	}
	
	/**
	 * Liefert den Ziel-Ordner der Beschreibung mit eingesetzten Metadaten
	 * 
	 * @param virtualFolder Das aktuelle Verzeichnis
	 * @return Der aufgelöste Ziel-Ordner
	 * @throws Exception
	 */
	public static String getResolvedTargetFolder(FolderObjectClientBeanWrapper virtualFolder)
			throws Exception
	{
		return fillTemplate(virtualFolder.getVirtualFolderDescriptionProvider().getDescription().getTargetFolder(), virtualFolder);
	}
	
	/**
	 * Liefert die Abfrage der Beschreibung mit eingesetzten Metadaten
	 * 
	 * @param virtualFolder Das aktuelle Verzeichnis
	 * @return Die aufgelöste Abfrage
	 * @throws Exception
	 */
	public static String getResolvedQuery(FolderObjectClientBeanWrapper virtualFolder)
			throws Exception
	{
		return fillTemplate(virtualFolder.getVirtualFolderDescriptionProvider().getDescription().getQuery(), virtualFolder);
	}
	
	/**
	 * Fills the template with the first value of every attribute. Values from the virtual folder
	 * take precedence, and values from the entry point are appended after them.
	 */
	private static String fillTemplate(String toBeFilled, FolderObjectClientBeanWrapper virtualFolder)
			throws Exception
	{
		if (toBeFilled != null && !toBeFilled.isEmpty())
		{
			// Metadaten des virtuellen Verzeichnisses zusammensammeln
			Map<String, AttributeValue[]> replacementData = virtualFolder.getVirtualFolderMetadataHandler().getStructuredExtendedAttributesAll();
			
			// Meta-Daten des Einstiegspunkts ergänzen
			for (Map.Entry<String, AttributeValue[]> curEntry : virtualFolder.getEntryPoint().getStructuredExtendedAttributesAll().entrySet()) 
			{
			    // Keys present only on the entry point are taken over unchanged.
			    if (!replacementData.containsKey(curEntry.getKey()))
			    {
			    	replacementData.put(curEntry.getKey(), curEntry.getValue());
			    }
			    else
			    {
			    	// multivalue muss vertiefend betrachtet werden
			    	AttributeValue[] existing = replacementData.get(curEntry.getKey());
			    	List<AttributeValue> existingList = new ArrayList<AttributeValue>(Arrays.asList(existing));
			    	
			    	// Adds entry point values that are not already present, so there are no
			    	// duplicates and the virtual folder's own values keep their leading position.
			    	for (AttributeValue single : curEntry.getValue())
			    		if (existingList.indexOf(single) == -1)
			    			existingList.add(single);
			    	
			    	replacementData.put(curEntry.getKey(), existingList.toArray(new AttributeValue[0]));
			    }
			}
			
			// Jeweils den ersten Wert in eine HashMap übertragen
			Map<String, Object> attributes = new HashMap<String, Object>();
			
			for (Map.Entry<String, AttributeValue[]> curEntry : replacementData.entrySet())
			{
				AttributeValue[] value = curEntry.getValue();
				// Only index 0 reaches the template, so later multivalue entries have no effect on
				// it.
				if (value != null && value.length > 0)
					attributes.put(curEntry.getKey(), value[0]);
			}
			
			return TemplateUtil.fillTemplate(attributes, toBeFilled);
		}
		
		// A null or empty template is returned unchanged.
		return toBeFilled;
	}
}
