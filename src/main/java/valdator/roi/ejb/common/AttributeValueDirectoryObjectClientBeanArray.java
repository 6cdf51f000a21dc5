/*
 * Holds a list of directory objects as an array of their Long ids, with the element count kept in
 * attributeValue. Construction reduces each bean to its id. The type-name, type-code, table-name
 * and length methods describe the value for storage. getXMLTag obtains the beans through the
 * session controller and writes one element per bean.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

/*
 represents an array of directoryobjectclientbeans,
 held as their ids
*/

public class AttributeValueDirectoryObjectClientBeanArray extends AttributeValueArray
{
	/**
	 * Sets only the stored count and does not fill the id array here.
	 */
	public AttributeValueDirectoryObjectClientBeanArray(Integer counter)
	{
		super();
		this.attributeValue = counter;
	}

	public AttributeValueDirectoryObjectClientBeanArray(DirectoryObjectClientBean[] value) throws Exception
	{
        // A null or empty bean array leaves ids null, so getArrayLength gives 0 and the count
        // below is 0. For beans with ids 7 and 9, the array becomes {7, 9} and the count becomes
        // 2. A null element stops the loop with a NullPointerException.
        Long[] ids = null;
        if (value != null)
            {
            int len = value.length;
            if (len > 0)
                {
                ids = new Long[len];
                for (int i = 0; i < len; i++)
                    {
                    ids[i] = (value[i]).getId();
                    }
                }
            }
        this.attributeObjectArray = ids;
        // This must follow the assignment above, because getArrayLength reads
        // attributeObjectArray.
        this.attributeValue = new Integer(getArrayLength());
	}

	/**
	 * Method getValue.
	 * 
	 * @return Long[]
	 */
	public Long[] getValue()
	{
		return (Long[]) (Long[]) this.attributeObjectArray;
	} // getValue

	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "DIRECTORYOBJECT_ARRAY";
	} // getDataType

	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt()
	{
		return 18;
	} // getDataTypeInt

	/**
	 * Method getDataTypeEquals.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeEquals()
	{
		return this.getDataTypeInt();
	} // getDataTypeEquals

	/**
	 * Method getTableName.
	 * 
	 * @return String
	 */
	@Override
	public final String getTableName() throws Exception
	{
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        return dbi.getAvDirectoryObjectArrayTableName();
	} // getTableName

	/**
	 * Method getValueType.
	 * 
	 * @return String
	 */
	@Override
	public final String getValueType()
	{
		return "DIRECTORYOBJECT";
	} // getValueType

	/**
	 * Method getArrayLength.
	 * 
	 * @return int
	 */
	@Override
	public int getArrayLength()
	{
		return (getValue() == null ? 0 : getValue().length);
	} // getArrayLength

	/**
	 * Method getXMLTag.
	 * 
	 * @param sessionController
	 * @param attributeName
	 * @param globalObjectOnly
	 * @return String
	 */
	@Override
	public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(setXMLStartTag(attributeName));
		sb.append(">\n");
		// The beans come from getDirectoryObjectClientBeanArray with the session controller, not
		// from the stored ids. If that returns null, only the opening and closing tags are
		// written. Each element is marked ClassName="GlobalObject" RefType="ID" and carries the
		// bean's id as its text.
		DirectoryObjectClientBean[] beans;
		beans = getDirectoryObjectClientBeanArray(sessionController);
		if (beans != null)
		{
			int len = beans.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(getXMLArrayStartTag(attributeName));
				sb.append(" ClassName=\"GlobalObject\" RefType=\"ID\">");
				sb.append("" + (beans[i]).getId());
				sb.append(getXMLArrayEndTag());
			}
		}
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

}
