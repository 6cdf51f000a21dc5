/*
 * After a note relation is created, the main object of its left object is set on the right object.
 * It is also set on objects reached through the right object's rightward attribute relations, if
 * such an object has exactly one leftward attribute relation. Then the base after-create runs.
 * Finally, an update event is sent for the main object.
 */
package valdator.roi.ejb.callback;

import java.util.Objects;

import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class NoteRelationObjectCallBack extends CustomAllocationRelationObjectCallBack {

	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		/**
		 * ermöglicht das erben des mainObjektes über Relationen hinweg. Beispiel
		 * AI->NOTE+<-AXO-->POS
		 */
		NoteRelationObjectClientBean arocb = (NoteRelationObjectClientBean) clientBean;
		GlobalObjectClientBean leftObject = arocb.getLeftObject();
		GlobalObjectClientBean rightObject = arocb.getRightObject();
		GlobalObjectClientBean mainObject = leftObject.getMainObject();
		rightObject.setMainObject(mainObject);

		// Untersuche die über Attributrelationen verbundenen Objekte & setze
		// MainObject dafür, wenn sie nur eine solche Relation haben
		RelationObjectClientBean[] axoRelations = rightObject
				.getRightwardRelations(AttributeRelationObjectClientBean.CLASS_NAME);
		if (axoRelations != null) {
			for (RelationObjectClientBean rel : axoRelations) {
				try {
					GlobalObjectClientBean axo = rel.getRightObject();
					// Objects that already point at this main object are skipped. An object with
					// zero or several leftward attribute relations keeps its current main object.
					if (!Objects.equals(axo.getMainObjectId(), mainObject.getId())) {
						RelationObjectClientBean[] leftRelations = axo
								.getLeftwardRelations(AttributeRelationObjectClientBean.CLASS_NAME);
						if (leftRelations != null && leftRelations.length == 1) {
							axo.setMainObject(mainObject);
						}
					}
				} catch (Exception e) {
					// A failure on one relation is printed and the loop moves on to the next, so
					// one bad object does not stop the others.
					e.printStackTrace();
				}
			}
		}
		super.executeAfterCreate(sessionController, def, clientBean);

		MessageUtils mu = new MessageUtils();
		GlobalObjectClientBean mainObj = ((NoteRelationObjectClientBean) clientBean).getLeftObject().getMainObject();
		if (mainObj != null) {
			SuperObjectClientBeanDefinition defUpd = mainObj.getNewDefinition(clientBean.getSessionController());
			defUpd.setSystemOption("doNotEA", "true");
			mu.sendUpdateEvent(mainObj, defUpd);
		}
	}
}
