/*
 * Client bean for objects of class ATTRIBUTESEARCHOBJECT. It stores an int array under the
 * HIERARCHY attribute and reads it back through the session controller. It also returns
 * ACTION_EXT_NOT_ENTRY as its audit code and null from useLastAddedRelationClass.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeSearchObjectClientBean extends GlobalObjectClientBean implements Serializable
{
	public static String    CLASS_NAME               = "ATTRIBUTESEARCHOBJECT";
	public static final String HIERARCHY_ATTRIBUTE         = "HIERARCHY";

    public SuperObjectClientBeanDefinition  getNewDefinition (SessionController sessionController) throws Exception
    {
        return new AttributeSearchObjectClientBeanDefinition(sessionController);
    }

    public void setHierarchy (int[] value) throws Exception
    {
        setAttribute(HIERARCHY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public int[] getHierarchy () throws Exception
    {
        // The stored value is turned back into an int array with the session controller held by
        // this bean, so that controller must be set before this is called.
        return getAttribute(HIERARCHY_ATTRIBUTE).getIntegerArray(sessionController);
    }

	public int makeAuditEntry()
	{
		// Other beans in this package return ACTION_EXT_NORMAL here; this class returns the
		// NOT_ENTRY code instead.
		return AuditUtil.ACTION_EXT_NOT_ENTRY;
	}
	@Override
	public String useLastAddedRelationClass() {
		return null;
	}




}
