/*
 * Moves an extended attribute value from one name to another on every object the query matches.
 * The query selects items carrying the old attribute and asks for their uuid and that attribute.
 * For each item, work loads the object by uuid, copies the value under the new name, clears the
 * old one and saves.
 */
package valdator.roi.workers.sample;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.workers.QueryWorker;

import java.util.Map;

public class MetadataRenamer extends QueryWorker
{
    private final String   oldName;
    private final String   newName;
    private final String[] properties;

    public MetadataRenamer(String name, int poolSize, String oldName, String newName)
    {
        super("MetadataRenamer-" + name, poolSize);
        // The old name is lowercased for the query and the item lookup, while the new name keeps
        // its given case.
        this.oldName = oldName.toLowerCase();
        this.newName = newName;
        this.properties = new String[]{"uuid", oldName};
    }

    @Override
    protected boolean includeHidden()
    {
        return false;
    }

    @Override
    protected String getQuery()
    {
        // For an old name of "Author" the query string is "author:*".
        return this.oldName + ":*";
    }

    @Override
    protected String[] getProperties()
    {
        return this.properties;
    }

    @Override
    protected String getId(Map<String, AttributeInfo> item)
    {
        // The uuid identifies each item, which is why getProperties requests it.
        return (String) item.get("uuid").value;
    }

    @Override
    protected void work(Map<String, AttributeInfo> item)
    {
        Object value = item.get(this.oldName).value;
        // If the object lookup throws, objectId stays null and the error report carries no id.
        Long objectId = null;
        try
        {
            GlobalObjectClientBean object = SessionControllerAdmin.getService(MetadataRenamer.class).getGlobalObjectByUUID((String) item.get("uuid").value);
            objectId = object.getId();
            // The value is written under the new name before the old attribute is cleared, and one
            // save call persists both changes.
            object.setExtendedAttribute(this.newName, value);
            object.setExtendedAttribute(this.oldName, null);
            object.saveExtendedAttributes();
        }
        catch (Exception e)
        {
            // The failure is reported and not rethrown, so work returns normally for this item.
            stat.error().sticky(getName()).objectId(objectId).exception(e).send("Error while renaming metadata");
        }
    }
}
