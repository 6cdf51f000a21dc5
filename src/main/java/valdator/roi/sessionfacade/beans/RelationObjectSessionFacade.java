/*
 * Brings the relations of one global object, for one relation class, in line with a target list of
 * objects. Callers set the relation class (by definition or by name), the global object and the
 * target list, then call create or update. create reads the current relations into two tables that
 * share keys and strips every key also in the target table, so only unwanted relations remain. It
 * deletes those and then relates each target object that is not already related. update only wraps
 * create in a further transaction.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.common.SessionFacade;

import java.util.Enumeration;
import java.util.Hashtable;

public class RelationObjectSessionFacade extends SessionFacade {

	/**
	 * relationDefinition and classname describe the same relation class; each of the two setters
	 * sets both so they agree.
	 */
	private RelationObjectClientBeanDefinition	relationDefinition = null;
	private String								classname = null;
	private GlobalObjectClientBean				globalObject = null;
	/**
	 * Target objects keyed by string, built from the list passed to setRelationObjectList. Must be
	 * set before create, because getDiffSollAndIstObjects reads its keys without a null check.
	 */
	private Hashtable  							hSollRelationObjects = null;
	/**
	 * Current related objects and their relations, rebuilt on every create under the same keys so
	 * entries are removed in pairs.
	 */
	private Hashtable	 						hActRelationObjects = null;
	private Hashtable	 						hActRelations = null;
	
	public static final boolean RIGHTWARD_RELATIONSHIP = true;
	public static final boolean LEFTWARD_RELATIONSHIP = false;

	
	public RelationObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
	}

	public void setRelationObjectClientBeanDefinition(RelationObjectClientBeanDefinition relationDefinition) throws Exception {
		this.relationDefinition = relationDefinition;
        // The class name is looked up from the definition's class id.
        this.classname = sessionController.getClassObject(relationDefinition.getClassId()).getName();
	}

	public void setClassname(String classname) throws Exception {
		// The reverse path: a fresh definition gets the class id looked up for the given name.
		RelationObjectClientBeanDefinition rDef = new RelationObjectClientBeanDefinition(sessionController);
		rDef.setClassId(sessionController.getClassObject(classname).getId());
		this.relationDefinition = rDef;
		this.classname = classname;
	}
	
	public void setGlobalObject(Long globalObjectId) throws Exception {
		setGlobalObject(sessionController.getGlobalObjectById(globalObjectId));
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}
	
	public void setRelationObjectList(String[] relationObjectList) {
		hSollRelationObjects = getHashtableFromObjectList(relationObjectList);
	}
	
    public void create() throws Exception {
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            
            hActRelationObjects = new Hashtable();
            hActRelations = new Hashtable();
            fillActRelationsWithReadAccessFromGlobalObject(globalObject, classname, hActRelationObjects, hActRelations);
            // For example, with target {A,B} and current {B,C}, the diff leaves only C in both
            // current tables and C's relation is deleted. Then A is added, while B is skipped
            // because it is already related.
            getDiffSollAndIstObjects(hSollRelationObjects, hActRelationObjects, hActRelations);
            deleteRelationsFromGlobalObject(globalObject, hActRelations);
            // The diff does not shrink the target table, so targets that are already related are
            // filtered out by isAlreadyRelated inside addRelationship.
            addRelationship(globalObject, hSollRelationObjects, classname);

            
            rth = completeTransaction(rth);
        } catch (Exception e) {
        	ExceptionUtils.handleException(e);
        } finally {
        	rth = abortTransaction(rth);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void addRelationship(GlobalObjectClientBean gocb, Hashtable hSollRelationObjects, String relationClassname) throws Exception {
    	if (gocb!=null && hSollRelationObjects!=null) {
    		try {
    			int len = hSollRelationObjects.size();
    			if (len >0) {
    				Enumeration objEnum = hSollRelationObjects.elements();
    				while (objEnum.hasMoreElements()) {
    					GlobalObjectClientBean gocbChild = null;
    					// Each element has its own try, so if handleException returns without
    					// throwing, one failing target does not stop the rest.
    					try {
    						gocbChild= (GlobalObjectClientBean) objEnum.nextElement();
    						// The check uses the classname parameter while the new relation uses
    						// the relationDefinition field; create passes the classname that
    						// matches that field.
    						if (!isAlreadyRelated(gocb, gocbChild, relationClassname)) {
    							gocb.addRelationship(gocbChild, relationDefinition);
    						}
    					} catch (Exception e) {
                        	ExceptionUtils.handleException(e);
    					}
    				}
    			}
			} catch (Exception e) {
            	ExceptionUtils.handleException(e);
			}
    	}
    }
    
    @SuppressWarnings("rawtypes")
	public void getDiffSollAndIstObjects(Hashtable hSollRelationObjects, Hashtable hActRelationObjects, Hashtable hActRelations) {
    	// Only keys present in both tables are removed from the two current tables; target-only
    	// keys stay in hSollRelationObjects to be added.
    	Enumeration objEnum = hSollRelationObjects.keys();
		while(objEnum.hasMoreElements()) {
			String key = (String)objEnum.nextElement(); 
			if (hActRelationObjects.containsKey(key)) {
				hActRelationObjects.remove(key);
				hActRelations.remove(key);
			}
		}
    }
    
    public boolean isAlreadyRelated(GlobalObjectClientBean gocb, GlobalObjectClientBean gocbChild) throws Exception {
    	// Defaults the relation class to RelationObjectClientBean.CLASS_NAME.
    	return isAlreadyRelated(gocb,gocbChild,RelationObjectClientBean.CLASS_NAME);
    }

    public boolean isAlreadyRelated(GlobalObjectClientBean gocb, GlobalObjectClientBean gocbChild, String className) throws Exception {
    	int anz=0;
    	// Asks gocb for relations of className matched on the left and right object attributes
    	// against gocbChild; any non-null array counts as already related.
    	RelationObjectClientBean[] rArr = gocb.getRelations(className,
	    											RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, 
	    	                                        RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, 
	    	                                        gocbChild);
		return (rArr != null); 
    }

	public void update() throws Exception {
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            
            // create begins and completes its own transaction inside the one begun here.
            create();
            
            rth = completeTransaction(rth);
        } catch (Exception e) {
        	ExceptionUtils.handleException(e);
        } finally {
        	rth = abortTransaction(rth);
        }
    }
}
