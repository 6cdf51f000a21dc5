package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

/**
 * This is the bean class for the RelationObjectEJB enterprise bean.
 */
public class RelationObjectEJB extends InternalObjectEJB implements SessionBean
{

    /**
     * This during a copy (not clone, the file have to have a new id) a relation
     * @param sessionController
     * @param def  Definition where we get the Options (e.g. route name and options, ...)
     * @param relation
     * @param newLeftObject (object wo we have to attach the relation to)
     * @throws RemoteException
     * @throws Exception
     */
    public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception
    {
        // Delegates with onlyRelation false, so the right object is duplicated as a new object
        // rather than linked.
        copyRelationObject( sessionController, def, relation, newLeftObject, false);
    }
    /**
     * copyRelationObject
     * @param sessionController
     * @param def  Definition where we get the Options (e.g. route name and options, ...)
     * @param relation
     * @param newLeftObject (object wo we have to attach the relation to)
     * @param onlyRelation true-> only the Relation will be copied, the RightObject will be linked
     * @throws Exception
     */
    public void copyRelationObject(SessionController sessionController, SuperObjectClientBeanDefinition def, RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, boolean onlyRelation) throws Exception
    {
        // A relation without a right object is skipped silently; nothing is attached to
        // newLeftObject.
        GlobalObjectClientBean ro = relation.getRightObject();
        if ( ro != null)
        {
            // Linking only: the existing right object gets a second relationship, so both left
            // objects now point at the same instance.
            if( onlyRelation)
            {
                ((GlobalObjectClientBean)newLeftObject).addRelationship( ro, (RelationObjectClientBeanDefinition)relation.getNewDefinition(sessionController));
            }
            else
            {                // copy the object with the acl of the new left object
                // The definition is taken from the existing right object and then changed, so the
                // copy starts with its attributes before the ACL and kept attributes are applied.
                GlobalObjectClientBeanDefinition gocbd = (GlobalObjectClientBeanDefinition)ro.getDefinition(sessionController);
                // The copy takes the ACL of the new left object, not the ACL of the source, so
                // access follows the new parent.
                gocbd.setAcl(((GlobalObjectClientBean)newLeftObject).getAcl());
                // Must run before ro.copy, because it writes into gocbd, which the copy is built
                // from.
                leaveAttributesByCopy( def , gocbd );
                GlobalObjectClientBean goAtt = (GlobalObjectClientBean)ro.copy(gocbd);

                // SET THE RELATIONSHIP
                ((GlobalObjectClientBean)newLeftObject).addRelationship( goAtt, (RelationObjectClientBeanDefinition)relation.getNewDefinition(sessionController));
            }
        }
    }

    /**
     * check leaveAttributesByCopy and stores the values in the newDef
     * @param def
     * @param newDef
     * @throws Exception
     */
    protected void leaveAttributesByCopy(SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition newDef) throws Exception
    {
        // The option is expected to be a String array; any other type causes a ClassCastException
        // here.
        String leaveAttributes[] = (String[])def.getSystemOption("leaveAttributesByCopy");
        if ( leaveAttributes != null)
        {
            int len = leaveAttributes.length;
            for (int i = 0; i < len; i++)
            {
                AttributeValue av = def.getAttribute(leaveAttributes[i]);
                // Names that the source definition has no value for are skipped, so the copy keeps
                // whatever the definition already holds for them.
                if ( av != null)
                    newDef.setAttribute(leaveAttributes[i],av);
            }
            // The list is passed on so that nested copies made with newDef apply the same rule.
            newDef.setSystemOption("leaveAttributesByCopy", leaveAttributes);
        }
        // Always copied, even when null and even when leaveAttributesByCopy is absent.
        newDef.setSystemOption("LinkLinksInsteadOfCopy", def.getSystemOption("LinkLinksInsteadOfCopy"));
    }
}
