/*
 * Identifies an entity object by its numeric id alone: equals and hashCode look only at id, so
 * keys with the same id match whatever context is attached. The other fields carry lookup context
 * next to the key: attributes, a connection, an access-check flag, a class name, a bean definition
 * and a remote object. getClassId takes the class id from the attributes first and from the
 * definition second. A static counter stamps each new instance with its creation number in
 * mycount.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Hashtable;

public class DbPrimaryKey implements Serializable {

    /**
     * Must be non-null before the key is hashed or compared, since both methods unbox it.
     */
    public Long id;

    private Hashtable attributes = null;
    private Connection connection = null;
    private boolean checkObjectAccess = true;
    private String className = null;


    /**
     * Plain static counter, raised once per construction; mycount keeps the value current at that
     * moment.
     */
    private static long count = 0;
    private long mycount = 0;

    public DbPrimaryKey() {
        count++;
        mycount = count;
    }

    public int hashCode() {
        int iRet = this.id.hashCode();

        return iRet;
    }

    /**
     * Casts without a type check, so obj must be a DbPrimaryKey with a non-null id. Ids are
     * compared by numeric value.
     */
    public boolean equals(Object obj) {
        Long idTmp = ((DbPrimaryKey) obj).id;
        return (idTmp.longValue() == this.id.longValue());
    }

    private SuperObjectClientBeanDefinition definition = null;
    private SuperObjectEntityRemote superObject = null;

    public SuperObjectClientBeanDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(SuperObjectClientBeanDefinition newDefinition) {
        definition = newDefinition;
    }

    public SuperObjectEntityRemote getSuperObject() {
        return this.superObject;
    }

    public void setSuperObject(SuperObjectEntityRemote newSuperObject) {
        superObject = newSuperObject;
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable newAttributes) {
        attributes = newAttributes;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection newConnection) {
        connection = newConnection;
    }

    public boolean getCheckObjectAccess() {
        return checkObjectAccess;
    }

    public void setCheckObjectAccess(boolean newCheckObjectAccess) {
        checkObjectAccess = newCheckObjectAccess;
    }

    /**
     * Returns null when neither source is set, or when the definition itself has no class id.
     */
    public Long getClassId() throws Exception {
        Long classId = null;
        // check attributes first
        if (attributes != null && attributes.containsKey(GlobalObjectClientBean.CLASSID_ATTRIBUTE)) {
            AttributeValue av = (AttributeValue) attributes.get(GlobalObjectClientBean.CLASSID_ATTRIBUTE);
            // The attribute value must be an AttributeValue, and its long is boxed into the
            // result.
            classId = new Long(av.getLong());
        }// next check definition
        else if (definition != null) {
            classId = definition.getClassId();
        }
        return classId;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public String getClassName() {
        return className;
    }

    public long getMycount() {
        return mycount;
    }

    public void setMycount(long mycount) {
        this.mycount = mycount;
    }
}
