package valdator.roi.ejb.callback;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.ObjectUpdateCollector;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;

/**
 * Callback for relation objects: fills relation defaults before create, runs relation behaviors
 * and notifies listeners and the update collector for both linked objects on create and delete.
 */
public class RelationObjectCallBack extends CustomInternalObjectCallBack {

  private static final CoreStatistic stat = CoreStatistic.getInstance();

  @Override
  public void executeBeforeCreate(SessionController sessionController,
      SuperObjectClientBeanDefinition bean) throws Exception {
    // The bean is cast without a check, so this callback must only be registered for relation
    // definitions; any other type throws ClassCastException here.
    RelationObjectClientBeanDefinition relBean = (RelationObjectClientBeanDefinition) bean;
    GlobalObjectClientBean leftObject = relBean.getLeftObject();
    GlobalObjectClientBean rightObject = relBean.getRightObject();

    // Behaviors run before the compressed check and the defaults below, so they see the relation
    // without its derived name, filter flag, filter date or sort sequence.
    BehaviorManager.beforeCreateRelation(relBean, leftObject, rightObject);

    // Outside synchronization, linking to a right object whose compressed system flag is set is
    // refused; synchronization runs skip this check.
    if (!sessionController.isInSychronization()
        && (rightObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_COMPRESSED) > 0L) {
      ExceptionUtils.noAccess("Not allowed");
    }
    // set name
    relBean.setName(leftObject.getClassName() + "," + rightObject.getClassName());

    // set default values if necessary
    if (relBean.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null) {
      // default the filter flag to the value of IsFolder
      relBean.setFilterFlag(rightObject.getIsFolder());
    }
    // Each default is applied only when the attribute is absent (null), so values set explicitly
    // by the caller are kept.
    if (relBean.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
      // default the filter date to the value of the createDate of the right object
      relBean.setFilterDate(rightObject.getCreateDate());
    }
    // The sort sequence defaults to the id already on the definition, so it is only meaningful if
    // that id was assigned before this callback runs.
    if (relBean.getAttribute(RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE) == null) {
      // default the SortSequence to the value of the ID
      relBean.setSortSequence(bean.getId());
    }

    // Called last so the base callback sees the completed name and defaults.
    super.executeBeforeCreate(sessionController, bean);

  }

  /**
   * After create, behaviors run first; message publishing failures are swallowed so they never
   * abort the create.
   */
  @Override
  public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition bean,
      SuperObjectClientBean super_bean) throws Exception {

    // Here the persisted bean is used rather than the definition, so ids and class names come from
    // the stored relation.
    RelationObjectClientBean relBean = (RelationObjectClientBean) super_bean;
    GlobalObjectClientBean leftObject = relBean.getLeftObject();
    GlobalObjectClientBean rightObject = relBean.getRightObject();

    BehaviorManager.afterCreateRelation(relBean, leftObject, rightObject);

    // ########## roi-Messaging #########
    // publish the RelationEvent
    // do this in an extra try-catch, to break this, if errors
    // occur
    try {
      Long leftObjectId = leftObject.getId();
      Long rightObjectId = rightObject.getId();

      MessageBean mb = new MessageBean();
      // id and name of the event
      mb.setObjectProperty("eventType", "addRelationListener");
      // the leftObject
      mb.setObjectProperty("value", leftObjectId);
      // set the relation object
      mb.setObjectProperty("valueRelationObject", relBean.getId());
      // set the rightObject
      mb.setObjectProperty("valueRightObject", rightObjectId);
      // fullClassName of the affected Class
      mb.setObjectProperty("className", relBean.getClassName());
      // Both end class names go with the event so listeners can filter without loading the
      // objects.
      mb.setObjectProperty("classNameLeftObject", leftObject.getClassName());
      mb.setObjectProperty("classNameRightObject", rightObject.getClassName());
      // SessionId
      mb.setObjectProperty("initialSessionId", sessionController.getInitialSessionId());

      // create the MessageUtils-Instance
      MessageUtils mu = new MessageUtils();
      // publish the MessageBean to the topic
      mu.publishToTopic(sessionController, "addRelationListener", mb, true);

    } catch (Exception e) {
      // ignore, just don't publish a message
      // in case of failures

    }
    // ########## END roi-Messaging #########
    
    // our left object changed too - report that
    ObjectUpdateCollector.changed(leftObject.getUUID(), "right-added-" + relBean.getClassName());

    // our right object changed too - report that
    ObjectUpdateCollector.changed(rightObject.getUUID(), "left-added-" + relBean.getClassName());

    // Runs even if publishing failed, since that failure is caught above.
    super.executeAfterCreate(sessionController, bean, super_bean);
  }

  /**
   * Before delete, a relation whose left or right object no longer exists is still allowed to be
   * deleted.
   */
  @Override
  public void executeBeforeDelete(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
    RelationObjectClientBean relBean = (RelationObjectClientBean) super_bean;

    GlobalObjectClientBean leftObject;
    GlobalObjectClientBean rightObject;

    // Resolving an end that is gone throws RoiException; error code 101 is treated as the dangling
    // case, any other code is rethrown.
    try {
      leftObject = relBean.getLeftObject();
      rightObject = relBean.getRightObject();
    } catch (RoiException e) {
      // left or right object no longer exists
      if (e.getErrorCode() == 101) {
        stat.warning()
            .exception(e)
            .send("Deleting dangling " + relBean.getClassName() + " " + relBean + " ("
                + relBean.getLeftObjectId() + " -> " + relBean.getRightObjectId() + ")");
        // For a dangling relation, behaviors, messaging and update reports are skipped, but the
        // base callback still runs so the audit entry is written.
        super.executeBeforeDelete(sessionController, bean, super_bean);
        return;
      }
      throw e;
    }

    // Behaviors run before the event is published and before both ends are reported as changed.
    BehaviorManager.beforeDeleteRelation(relBean, leftObject, rightObject);

    // ########## roi-Messaging #########
    // publish the RelationEvent
    // do this in an extra try-catch, to break this, if errors
    // occur
    try {
      Long leftObjectId = leftObject.getId();
      Long rightObjectId = rightObject.getId();

      MessageBean mb = new MessageBean();
      // id and name of the event
      mb.setObjectProperty("eventType", "removeRelationListener");
      // the leftObject
      mb.setObjectProperty("value", leftObjectId);
      // set the relation object
      mb.setObjectProperty("valueRelationObject", relBean.getId());
      // set the rightObject
      mb.setObjectProperty("valueRightObject", rightObjectId);
      // fullClassName of the affected Class
      mb.setObjectProperty("className", relBean.getClassName());
      mb.setObjectProperty("classNameLeftObject", leftObject.getClassName());
      mb.setObjectProperty("classNameRightObject", rightObject.getClassName());
      // SessionId
      mb.setObjectProperty("initialSessionId", sessionController.getInitialSessionId());

      // create the MessageUtils-Instance
      MessageUtils mu = new MessageUtils();
      // publish the MessageBean to the topic
      mu.publishToTopic(sessionController, "removeRelationListener", mb, true);

    } catch (Exception e) {
      // ignore, just don't publish a message
      // in case of failures

    }
    // ########## END roi-Messaging #########

    // our left object changed too - report that
    ObjectUpdateCollector.changed(leftObject.getUUID(), "right-removed-" + relBean.getClassName());
    
    // our right object changed too - report that
    ObjectUpdateCollector.changed(rightObject.getUUID(), "left-removed-" + relBean.getClassName());

    // The base call creates the delete audit entry, so it must stay on every path that lets the
    // delete continue.
    super.executeBeforeDelete(sessionController, bean, super_bean);
  }

}
