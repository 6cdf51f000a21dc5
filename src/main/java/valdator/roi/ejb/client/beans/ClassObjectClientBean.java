/*
 * Client bean for class-definition objects of class CLASSOBJECT. It reads metadata of a class from
 * attributes: database object name, EJB JNDI name, client bean class, unique name and superclass.
 * It fetches the full attribute table for its id from the session controller. The attribute key
 * constants here are shared with ClassObjectClientBeanDefinition, which writes them.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

public class ClassObjectClientBean extends DataBaseObjectClientBean implements Serializable
{
    public static String    CLASS_NAME                 = "CLASSOBJECT";
    public static String    ENTITYHOMECLASS_ATTRIBUTE  = "ENTITYHOMECLASS";
    public static String    JNDINAMEEJB_ATTRIBUTE      = "JNDINAMEEJB";
    public static String    EJBHOMECLASS_ATTRIBUTE     = "EJBHOMECLASS";
    public static String    CLIENTBEANCLASS_ATTRIBUTE  = "CLIENTBEANCLASS";
    public static String    CALLBACKCLASSPATH_ATTRIBUTE  = "CALLBACKCLASSPATH";

    public static String    SUPERCLASS_ATTRIBUTE       = "SUPERCLASS";

    public static String    DATABASEOBJECTNAME_ATTRIBUTE = "DATABASEOBJECTNAME";
    public static String    DESCRIPTION_ATTRIBUTE      = "DESCRIPTION";
    public static String    JNDINAMEHOME_ATTRIBUTE     = "JNDINAMEHOME";
    public static String    UNIQUENAME_ATTRIBUTE       = "UNIQUENAME";
    public static String    CLASSACL_ATTRIBUTE         = "CLASSACL";
    public static String    PARTITIONED_ATTRIBUTE      = "PARTITIONED";
    public static String    ABSTRACT_ATTRIBUTE         = "ABSTRACT";
    public  static String   FINAL_ATTRIBUTE            = "FINAL";


    /**
     * Every class object bean sets the inherited getNoUpdateCounter flag to true when it is built.
     */
    public ClassObjectClientBean ()
    {
    	getNoUpdateCounter = true;
    }
    
    public SuperObjectClientBeanDefinition  getNewDefinition (SessionController sessionController) throws Exception
    {
        return new ClassObjectClientBeanDefinition(sessionController);
    }
    /**
     * Get all attributes for this class object
     * @return Hashtable of all attributes for this class
     */
    public Hashtable getEffectiveAttributes() throws Exception
    {
        // The table is not built from this bean's attributes. It comes from the session
        // controller, looked up by this object's id.
        return sessionController.getAllAttributesFromClassId(id);
    }


    public String getDataBaseObjectName () throws Exception
    {
        return getAttribute(DATABASEOBJECTNAME_ATTRIBUTE).getString();
    }

    public String getJndiNameEjb () throws Exception
    {
        return getAttribute(JNDINAMEEJB_ATTRIBUTE).getString();
    }

    public String getClientBeanClass () throws Exception
    {
        return getAttribute(CLIENTBEANCLASS_ATTRIBUTE).getString();
    }
   
    public ClassObjectClientBean getSuperClass (SessionController sessionController) throws Exception
    {
    	// The attribute is resolved through the passed controller, not the bean's own, and then
    	// cast. An attribute holding a different type would throw ClassCastException.
    	return (ClassObjectClientBean)getAttribute(SUPERCLASS_ATTRIBUTE).getDataBaseObjectClientBean(sessionController);
    }

    public String getUniqueName () throws Exception
    {
        return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
    }

    public SuperObjectClientBean clone(SessionController sessionController)
	{
		// A fresh ClassObjectClientBean is passed to super.clone, so the copy keeps this concrete
		// type.
		return super.clone((ClassObjectClientBean)new ClassObjectClientBean(), sessionController);
	}
    
    /**
     * Never throws. If getId fails, id stays null and the result is the text "null". Otherwise the
     * result is the id as a string, for example "42".
     */
    public String toString()
    {
    	String id = null;
		try
		{
			id = ""+getId();
		}
		catch (Exception e) {}
    	return ""+id;
    }
    

}
