/*
 * Fans every lifecycle hook of an object out to a list of behaviors named in the meta database, so
 * several behaviors can sit where one is expected. init reads the multi-valued property basePath +
 * "Behaviors", resolves each name through BehaviorManager.getBehavior and keeps them in that
 * order. Each hook then calls the same hook on every proxied behavior in list order. An exception
 * from one behavior ends the loop and propagates, so the behaviors after it are not called. Until
 * init has run, the list is empty and each hook does nothing.
 */
package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

public class ProxyBehavior implements Behavior {
  /**
   * Filled only by init, in property order; calling init again appends a second set after the
   * first.
   */
  private final List<Behavior> proxied = new ArrayList<>();

  @Override
  public void init(SessionController sessionController, GlobalObjectClientBean object, String basePath)
      throws Exception {
    // A property with the values "A" and "B" gives the list [A, B], so A sees each hook before B.
    for (String behaviorName : sessionController.getMetaDbInstance().getSimplePropertyValue(basePath + "Behaviors")) {
      proxied.add(BehaviorManager.getBehavior(object, behaviorName));
    }
  }

  @Override
  public void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception {
    for (var behavior : proxied) {
      behavior.afterCreate(def);
    }
  }

  @Override
  public void beforeUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
    for (var behavior : proxied) {
      behavior.beforeUpdate(def);
    }
  }

  @Override
  public void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
    for (var behavior : proxied) {
      behavior.afterUpdate(def);
    }
  }

  @Override
  public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) throws Exception {
    for (var behavior : proxied) {
      behavior.beforeDelete(def, trash);
    }
  }

  @Override
  public void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
      throws Exception {
    for (var behavior : proxied) {
      behavior.beforeAssociateLeft(relationDef, other);
    }
  }

  @Override
  public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
      throws Exception {
    for (var behavior : proxied) {
      behavior.beforeAssociateRight(relationDef, other);
    }
  }

  @Override
  public void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    for (var behavior : proxied) {
      behavior.afterAssociateLeft(relation, other);
    }
  }

  @Override
  public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    for (var behavior : proxied) {
      behavior.afterAssociateRight(relation, other);
    }
  }

  @Override
  public void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    for (var behavior : proxied) {
      behavior.beforeDissociateLeft(relation, other);
    }
  }

  @Override
  public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
    for (var behavior : proxied) {
      behavior.beforeDissociateRight(relation, other);
    }
  }

  /**
   * Returns true whatever the proxied behaviors would answer themselves.
   */
  @Override
  public boolean runInSync() {
    return true;
  }
}
