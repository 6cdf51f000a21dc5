/*
 * Runs a script stored as content when a lifecycle hook fires on an object. init stores the admin
 * session controller, the object and basePath. Each hook passes a name such as "AfterCreate" to
 * run, which reads a script id from basePath + name, loads that content and executes it with the
 * object, the hook arguments and both session controllers bound as variables. The update hooks
 * mark the object in the current transaction, so an update made while an update script runs does
 * not start the update scripts of that object again. A hook with no configured id, or whose script
 * is not found, does nothing.
 */
package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.scripting.EngineContext;

public class ScriptBehavior extends BaseBehavior {
  /**
   * Prefix of the transaction marker; the object id is appended so markers of different objects do
   * not block each other.
   */
  private static final String BASE_KEY = ScriptBehavior.class.getName();

  private SessionController sca;
  private GlobalObjectClientBean object;
  private String basePath;

  /**
   * Set in init; for object 42 it is BASE_KEY + "_42".
   */
  private String updateKey;

  @Override
  public void init(SessionController sca, GlobalObjectClientBean object, String basePath) throws Exception {
    this.sca = sca;
    this.object = object;
    this.basePath = basePath;
    updateKey = BASE_KEY + "_" + object.getID();
  }

  @Override
  public void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception {
    run("AfterCreate", def, null, null, false);
  }

  @Override
  public void beforeUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
    // A present marker means an update script for this object is already running in this
    // transaction. beforeUpdate and afterUpdate share the same key, so neither update script of
    // this object runs while the other is running.
    if (Transaction.get(updateKey) == null) {
      Transaction.put(updateKey, "");

      try {
        run("BeforeUpdate", def, null, null, false);
      } finally {
        // Removing the marker in finally clears it even when the script throws, so later updates
        // in the same transaction run their scripts again.
        Transaction.remove(updateKey);
      }
    }
  }

  @Override
  public void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
    if (Transaction.get(updateKey) == null) {
      Transaction.put(updateKey, "");

      try {
        run("AfterUpdate", def, null, null, false);
      } finally {
        Transaction.remove(updateKey);
      }
    }
  }

  @Override
  public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) throws Exception {
    // The delete hook is the only one that forwards trash; every other hook passes false.
    run("BeforeDelete", def, null, null, trash);
  }

  @Override
  public void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
      throws Exception {
    run("BeforeAssociateLeft", relationDef, other, null, false);
  }

  @Override
  public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
      throws Exception {
    run("BeforeAssociateRight", relationDef, other, null, false);
  }

  @Override
  public void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    // After association no definition is available, so def is null and the relation bean is bound
    // instead.
    run("AfterAssociateLeft", null, other, relation, false);
  }

  @Override
  public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    run("AfterAssociateRight", null, other, relation, false);
  }

  @Override
  public void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    run("BeforeDissociateLeft", null, other, relation, false);
  }

  @Override
  public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    run("BeforeDissociateRight", null, other, relation, false);
  }

  private void run(String name, SuperObjectClientBeanDefinition def, GlobalObjectClientBean other,
      RelationObjectClientBean relation, boolean trash) throws Exception {
    // A null id means no script is configured for this hook. An object found by that id that is
    // not a ContentInterface makes the cast below throw ClassCastException.
    var scriptId = MetaDbSuperCache.getSimplePropertyValue(sca, basePath + name);
    if (scriptId == null) {
      return;
    }

    var script = (ContentInterface) sca.findGlobalObjectByPathOrId(scriptId);
    if (script == null) {
      return;
    }

    // Each controller is bound under a long and a short name: "sessionController"/"sc" is the
    // object's own controller, "sessionControllerAdmin"/"sca" the one given to init.
    var context = new EngineContext(false, sca);
    context.put("sessionController", object.getSessionController());
    context.put("sc", object.getSessionController());
    context.put("sessionControllerAdmin", sca);
    context.put("sca", sca);
    context.put("object", object);
    context.put("def", def);
    context.put("other", other);
    context.put("relation", relation);
    context.put("trash", trash);
    context.exec(script);
  }
}
