/*
 * Specialises the global-object facade for folder objects. The constructor installs a folder
 * definition. setDefinitionFromFolder is called by the base class after a destination folder is
 * set. It swaps in the destination folder's create definition and carries over the previous system
 * options and every attribute except the class id.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to create/modify RoiFolderObjects<br>
 * 
 */
public class FolderObjectSessionFacade extends GlobalObjectSessionFacade {

	public FolderObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		// Sets the definition directly on the container, so its id is not reset.
		gosfc.setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController));
	}

	/**
	 * We'll set our definition from the folder, keeping the system options and
	 * attributes (except the class id) of the old definition
	 * 
	 */
	@Override
	protected void setDefinitionFromFolder() throws Exception {
		// If there is no destination folder or no create definition, the current definition stays
		// unchanged.
		if (gosfc.getDestinationFolder() != null) {
			GlobalObjectClientBeanDefinition newDef = (GlobalObjectClientBeanDefinition) gosfc.getDestinationFolder()
					.getFolderObjectCreateDefinition(gosfc.getDestinationFolder().getSessionController(), this);
			if (newDef != null) {
				// The old definition must be read before it is replaced a few lines below.
				GlobalObjectClientBeanDefinition oldDef = gosfc.getGlobalObjectDefinition();
				@SuppressWarnings("rawtypes")
				Hashtable attributes = oldDef.getAttributes();
				newDef.setAllSystemOption(oldDef.getAllSystemOption());
				// This setter resets the new definition's id to null.
				setGlobalObjectClientBeanDefinition(newDef);

				@SuppressWarnings({ "rawtypes", "unchecked" })
				Enumeration enumer = attributes.elements();
				while (enumer.hasMoreElements()) {
					@SuppressWarnings({ "unchecked" })
					Hashtable<String, Object> singleAttr = (Hashtable<String, Object>) enumer.nextElement();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Enumeration<String> enumer2 = singleAttr.keys();
					while (enumer2.hasMoreElements()) {
						@SuppressWarnings("rawtypes")
						String attrName = enumer2.nextElement();
						// The class id, compared case-insensitively, stays as the folder's
						// definition gives it. Other copied attributes overwrite same-named ones
						// in the new definition.
						if (!attrName.equalsIgnoreCase(GlobalObjectClientBean.CLASSID_ATTRIBUTE)) {
							AttributeValue av = (AttributeValue) singleAttr.get(attrName);
							newDef.setAttribute(attrName, av);
						}
					}
				}
			}
		}
	}
}
