/*
 * Coordinates the side effects of adding an item to a folder and removing it. Create and delete
 * first invoke the left object's own class callback (executeBeforeAddItem, executeAfterAddItem,
 * executeBeforeDeleteRelation), obtained through CallBackUtils and released with finishCallBack.
 * After that come path events, path-date queueing, folder-attribute bookkeeping and the backend
 * listener. Main-object ownership is then reassigned through the admin session: after create the
 * added item can take over as main object for its allocation subtree. Before delete, an item that
 * is its own main object is reattached to an allocation ancestor.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeXMLObjectUtils;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.mbeans.PathDateService;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FolderRelationObjectCallBack extends CustomRelationObjectCallBack {

  public FolderRelationObjectCallBack() {
  }

  public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
    ((FolderRelationObjectClientBeanDefinition) def).setSubChangeDate(new Date());
    
    // Both ends come from the definition's attributes, because no relation bean exists yet before
    // create.
    final GlobalObjectClientBean lo = def.getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    final GlobalObjectClientBean ro = def.getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    
    if (ro instanceof NoteObjectClientBean) {
      // Note objects are rejected with error code 20 before any left-object callback runs.
      throw new RoiException("Folder relations are not supported for " + ro.getClassName(), "valdator.roi.remote.exception.NotAllowed", 20, null);
    }

    // callback for leftobject
    CallBackUtils cbu = new CallBackUtils();
    try {
      // A fresh definition of the left object supplies the class id that selects its callback.
      SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);
      cbu.getCallBackFromClassId(sessionController, defLo.getClassId()).executeBeforeAddItem(sessionController, defLo, def, lo, ro);
    } finally {
      try {
        // finishCallBack runs whether or not the callback threw; a failure while finishing is only
        // printed, so the callback's own exception is the one that propagates.
        cbu.finishCallBack(sessionController);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    super.executeBeforeCreate(sessionController, def);
  }

  public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {

    final GlobalObjectClientBean lo = ((RelationObjectClientBean) clientBean).getLeftObject();

    final SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);

    GlobalObjectClientBean ro = null;

    // callback for leftobject
    CallBackUtils cbu = new CallBackUtils();
    try {
      SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
      ro = ((RelationObjectClientBean) clientBean).getRightObject();
      callBack.executeAfterAddItem(sessionController, defLo, lo, ro);
      // On success the callback is finished here and the helper is nulled, so the finally block
      // does not finish it a second time; on failure the finally block finishes it.
      cbu.finishCallBack(sessionController);
      cbu = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (cbu != null) {
          cbu.finishCallBack(sessionController);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Folder Messages
    // send path event unless the item was added to the folder on create
    Object sysOp = def.getSystemOption("addToFolderFromCreate");

    MessageUtils mu = new MessageUtils();
    // The option is cast to String: if it is absent or "false" the path event is sent, and "true"
    // or any other text suppresses it.
    if (sysOp == null || ((String) sysOp).equalsIgnoreCase("false")) {
      mu.sendUpdateToPathEvent(ro, def);
    }
    // update path date
    PathDateService.addToPathDateQueue(ro);

    // folder attribute
    AttributeXMLObjectUtils.itemAdded(lo, ro);
    // folder listener
    if (BackendHelper.backendInterface != null) {
      BackendHelper.backendInterface.folderItemAdded(lo, ro);
    }
    
    // refresh main object recursively as admin
    if(def.getSystemOption( "doNotChangeMainObject" ) == null) {
      // The right object is reloaded through the admin session controller, so the main-object
      // update is not limited by the caller's session.
      final GlobalObjectClientBean obj = asAdmin(ro);
      final GlobalObjectClientBean mainObj = obj.getMainObj();
      if(!mainObj.equals(obj)) {
        // Here old and new main are swapped: objects in the item's allocation subtree whose main
        // object is mainObj get the item itself. For example, item X with main M becomes its own
        // main, and X's children that point to M now point to X.
        setMainObjRecursive(obj, mainObj, obj, new HashSet<Long>());
      }
    }
    super.executeAfterCreate(sessionController, def, clientBean);
  }

  public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {

    final GlobalObjectClientBean lo = ((FolderRelationObjectClientBean) clientBean).getLeftObject();
    final GlobalObjectClientBean ro = ((FolderRelationObjectClientBean) clientBean).getRightObject();

    final SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);
    defLo.setAllSystemOption(def.getAllSystemOption());

    // callback for leftobject
    CallBackUtils cbu = new CallBackUtils();
    try {
      SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
      callBack.executeBeforeDeleteRelation(sessionController, defLo, lo, ro);
      cbu.finishCallBack(sessionController);
      cbu = null;
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        if (cbu != null) {
          cbu.finishCallBack(sessionController);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // message send
    MessageUtils mu = new MessageUtils();
    // Unlike create, delete always sends the path event, without checking any system option.
    mu.sendUpdateToPathEvent(ro, def);

    // update path date
    PathDateService.addToPathDateQueue(lo);
    AttributeXMLObjectUtils.itemRemoved(lo, ro);

    // if folder removed from mainobject relation...
    GlobalObjectClientBean obj = asAdmin(ro);
    GlobalObjectClientBean mainObj = null;
    try {
      // A failing lookup is treated as having no main object, which leaves mainObj null and skips
      // the reassignment.
      mainObj = obj.getMainObj();
    } catch (Exception e) {
      // not found
    }
    // Reassignment happens only when the item is its own main object and has at most one leftward
    // folder relation: a count of 1 passes, 2 skips.
    if (mainObj != null && mainObj.equals(obj) && obj.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) <= 1) {
      // ... set main object as admin
      final GlobalObjectClientBean newMainObj = findMainObj(obj);
      if (newMainObj != null) {
        // Objects whose main object is the item get the first allocation ancestor that is its own
        // main object; if no such ancestor exists, nothing changes.
        setMainObjRecursive(obj, obj, findMainObj(obj), new HashSet<Long>());
      }
    }

    super.executeBeforeDelete(sessionController, def, clientBean);
  }
  
  private GlobalObjectClientBean asAdmin(GlobalObjectClientBean obj) throws Exception {
    // Reloads the object by id through the admin session controller registered under this class's
    // name.
    return SessionControllerAdmin.getSessionControllerAdmin("FolderRelationObjectCallBack").getGlobalObjectById(obj.getId());
  }
  
  /**
   * Runs a depth-first search upward through leftward allocation relations: it returns the first
   * parent that is its own main object, otherwise it searches that parent's ancestors before
   * trying the next parent, and returns null when nothing is found.
   */
  private GlobalObjectClientBean findMainObj(GlobalObjectClientBean obj) throws Exception {
    final GlobalObjectClientBean[] sup = obj.getLeftwardRelationObjects(AllocationRelationObjectClientBean.CLASS_NAME);
    if(sup == null) {
      return null;
    }
    for(GlobalObjectClientBean supItem : sup) {
      if(supItem.getMainObj().equals(supItem)) {
        return supItem;
      }
      final GlobalObjectClientBean result = findMainObj(supItem);
      if(result != null) {
        return result;
      }
    }
    return null;
  }
  
  /**
   * Set all main objects recursive from root to children, beginning at the given {@link GlobalObjectClientBean}.
   */
  private void setMainObjRecursive(GlobalObjectClientBean obj, GlobalObjectClientBean oldMainObj, GlobalObjectClientBean newMainObj, Set<Long> done) throws Exception {
    // The id is recorded before the early return, so an object reached again through another path
    // is not visited twice.
    done.add(obj.getId());
    // Only objects still pointing at oldMainObj are updated; returning here also skips that
    // object's children.
    if(!oldMainObj.equals(obj.getMainObj())) {
      return;
    }
    final SuperObjectClientBeanDefinition def = obj.getNewDefinition(obj.getSessionController());
    // disable event autoupdate
    def.setSystemOption("doNotEA", "");
    // The create and last-modify dates are written back with their current values, so the update
    // carries them alongside the new main object.
    def.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(obj.getCreateDate()));
    def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(obj.getLastModifyDate()));
    def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(newMainObj));
    obj.update(def);
    // Children are followed through rightward allocation relations, the mirror of the leftward
    // search in findMainObj.
    final GlobalObjectClientBean[] sub = obj.getRightwardRelationObjects(AllocationRelationObjectClientBean.CLASS_NAME);
    if(sub == null) {
      return;
    }
    for(GlobalObjectClientBean subItem : sub) {
      if(!done.contains(subItem.getId())) {
        setMainObjRecursive(subItem, oldMainObj, newMainObj, done);
      }
    }    
  }
}
