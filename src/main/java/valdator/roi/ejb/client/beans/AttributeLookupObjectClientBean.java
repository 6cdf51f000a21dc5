/*
 * Client bean for attribute lookup entries that pair an identifier with two string values. Each
 * value is stored as a plain string attribute under a public static name. The definition class
 * reuses these names to set the same attributes before creation. The bean reports false from
 * isIndexAble, returns no last-added relation class, and reports a normal extended audit action.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.ADMINISTRATION, description = "Client Bean for the AttributeLookupObject Class")
public class AttributeLookupObjectClientBean extends GlobalObjectClientBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ATTRIBUTELOOKUPOBJECT";

	/**
	 * These names are non-final public statics shared with
	 * AttributeLookupObjectClientBeanDefinition; reassigning one would change the key that both
	 * classes read and write.
	 */
	public static String IDENT_ATTRIBUTE = "IDENT";
	public static String VALUE1_ATTRIBUTE = "VALUE1";
	public static String VALUE2_ATTRIBUTE = "VALUE2";
	

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new AttributeLookupObjectClientBeanDefinition(sessionController);
	}
	
	public void setIdent(String value) throws Exception
	{
		setAttribute(IDENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setValue1(String value) throws Exception
	{
		setAttribute(VALUE1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setValue2(String value) throws Exception
	{
		setAttribute(VALUE2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	@ObjDocAttribute("the identifier for the type lookup attribute") 
	public String getIdent() throws Exception
	{
		// Each getter dereferences getAttribute's result directly and returns its string form.
		return getAttribute(IDENT_ATTRIBUTE).getString();
	}
	
	@ObjDocAttribute("the 1st value of the attribute") 
	public String getValue1() throws Exception
	{
		return getAttribute(VALUE1_ATTRIBUTE).getString();
	}
	
	@ObjDocAttribute("the 2nd value of the attribute") 
	public String getValue2() throws Exception
	{
		return getAttribute(VALUE2_ATTRIBUTE).getString();
	}
	
	@Override
	public boolean isIndexAble() {
		return false;
	}
	
	@Override
	public String useLastAddedRelationClass() {
		return null;
	}

	public int makeAuditEntry() {
		return AuditUtil.ACTION_EXT_NORMAL;
	}

}
