/*
 * Definition for folder relation objects. The constructors fix the session and a class name, with
 * the folder relation class as the default. setSubChangeDate writes the SUBCHANGEDATE attribute
 * that the client bean reads.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class FolderRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	public FolderRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		super(sessionController, FolderRelationObjectClientBean.CLASS_NAME);
	}

	public FolderRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setSubChangeDate(Date value) throws Exception {
		setAttribute(FolderRelationObjectClientBean.SUBCHANGEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
