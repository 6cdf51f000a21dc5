/*
 * Logs every hook call at info level as the method name followed by its arguments in parentheses,
 * and does nothing else. runInSync stays false from BaseBehavior, so hooks other than init are not
 * logged during synchronization.
 */
package valdator.roi.behavior;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class DebugBehavior extends BaseBehavior {
	/**
	 * Joins arguments with ", " and prints null as "null"; beforeDelete with a definition and
	 * trash true logs "beforeDelete(", the definition's text, then ", true)".
	 */
	private void log(String method, Object ... args) {
		StringBuilder line = new StringBuilder(method);
		line.append("(");
		boolean first = true;
		for (Object arg: args) {
			if (first) {
				first = false;
			} else {
				line.append(", ");
			}
			line.append(arg == null ? "null" : arg);
		}
		line.append(")");
		Log.info(line.toString());
	}
	@Override
	public void init(SessionController sessionController, GlobalObjectClientBean object, String basePath) {
		log("init", sessionController, object, basePath);
	}
	@Override
	public void afterCreate(GlobalObjectClientBeanDefinition def) {
		log("afterCreate", def);
	}

	@Override
	public void beforeUpdate(GlobalObjectClientBeanDefinition def) {
		log("beforeUpdate", def);
	}

	@Override
	public void afterUpdate(GlobalObjectClientBeanDefinition def) {
		log("afterUpdate", def);
	}

	@Override
	public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) {
		log("beforeDelete", def, trash);
	}

	@Override
	public void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other) {
		log("beforeAssociateLeft", relationDef, other);
	}

	@Override
	public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other) {
		log("beforeAssociateRight", relationDef, other);
	}

	@Override
	public void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) {
		log("afterAssociateLeft", relation, other);
	}

	@Override
	public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) {
		log("afterAssociateRight", relation, other);
	}

	@Override
	public void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) {
		log("beforeDissociateLeft", relation, other);
	}

	@Override
	public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) {
		log("beforeDissociateRight", relation, other);
	}
}
