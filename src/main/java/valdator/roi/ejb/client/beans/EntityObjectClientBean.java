/*
 * Client bean for the ENTITYOBJECT class, a folder-document object whose entity class is kept in
 * the extended attribute _valdator_entity_class. Index filling and XML export both extend the base
 * output with the same two facts: the UUID of the first parent, when one exists, and the entity
 * class.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;
import java.util.Map;

@ObjDoc(groups = ObjDoc.Group.ADMINISTRATION, description = "Client Bean for the EntityObject Class")
public class EntityObjectClientBean extends FolderDocumentObjectClientBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ENTITYOBJECT";

	public static final String ENTITY_CLASS = "_valdator_entity_class";

	@Override
	public EntityObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new EntityObjectClientBeanDefinition(sessionController);
	}

	@Override
	public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
		super.fillIndexAttributes(attributes, mainObject);

		// Only the first parent is indexed. With no parent the "parent" key is left out, while
		// "class" is always put.
		GlobalObjectClientBean parent = getFirstParent();
		if (parent != null) {
			AttributeInfo.put(attributes, "parent", parent.getUUID());
		}

		AttributeInfo.put(attributes, "class", getEntityClass());

	}

	@Override
	public String getXml(boolean withEndTag) throws Exception {
		// The base XML is requested without its end tag so that PARENT and CLASS fall inside the
		// element. For parent UUID u and class C this appends <PARENT>u</PARENT><CLASS>C</CLASS>,
		// and then adds the end tag only when withEndTag is true.
		final StringBuilder sb = new StringBuilder(super.getXml(false));

		final GlobalObjectClientBean parent = getFirstParent();
		if (parent != null) {
			sb.append("<PARENT>");
			sb.append(parent.getUUID());
			sb.append("</PARENT>");
		}

		sb.append("<CLASS>");
		sb.append(getEntityClass());
		sb.append("</CLASS>");

		if (withEndTag) {
			sb.append(getXMLEndTag(sessionController));
		}

		return sb.toString();
	}

	/**
	 * Read from the extended attribute _valdator_entity_class; the value is cast to String, so any
	 * other stored type throws.
	 */
	public String getEntityClass() throws Exception {
		return (String) getExtendedAttribute(ENTITY_CLASS, false);
	}

}
