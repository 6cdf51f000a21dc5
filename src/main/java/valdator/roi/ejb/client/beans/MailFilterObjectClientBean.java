/*
 * Client bean for a mail filter rule. It stores a sort order, an action code, flags for active,
 * all-incoming, global and stop-filter, and parallel string arrays for action parameters and
 * search criteria. The setters and getters map onto attributes one to one. getActionParameter
 * builds a name-to-value lookup from the two parameter arrays on first use and keeps it for later
 * calls.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Hashtable;

@ObjDoc(groups = ObjDoc.Group.MAIL, description = "Client Bean for the MailFilterObject Class")
public class MailFilterObjectClientBean extends FileObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "MAILFILTEROBJECT";

   public static final String SORTORDER_ATTRIBUTE = "SORTORDER";

   public static final String ACTION_ATTRIBUTE = "ACTION";

   public static final String ACTIVE_ATTRIBUTE = "ACTIVE";

   public static final String ALLINCOMING_ATTRIBUTE = "ALLINCOMING";

   public static final String ACTIONPARAMETERNAMES_ATTRIBUTE = "ACTIONPARAMETERNAMES";

   public static final String ACTIONPARAMETERVALUES_ATTRIBUTE = "ACTIONPARAMETERVALUES";

   public static final String MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE = "MAILFILTERSEARCHATTRIBUTES";

   public static final String MAILFILTERSEARCHVALUES_ATTRIBUTE = "MAILFILTERSEARCHVALUES";

   public static final String GLOBAL_ATTRIBUTE = "GLOBAL";

   public static final String STOPFILTER_ATTRIBUTE = "STOPFILTER";

   
   
   
   // filter actions
   public static final int MAILFILTERACTION_NOACTION = 0;

   public static final int MAILFILTERACTION_MOVE = 1;

   public static final int MAILFILTERACTION_DELETE = 2;

   public static final int MAILFILTERACTION_SENDANSWER = 3;

   public static final int MAILFILTERACTION_FORWARD_WITHSTORE = 4;

   public static final int MAILFILTERACTION_FORWARD_WITHOUTSTORE = 5;

   public static final int MAILFILTERACTION_STARTWORKFLOW = 6;
   
   public static final int MAILFILTERACTION_JS = 7;
   
   
   
   /**
    * Lookup table built by the first getActionParameter call and reused afterwards. The parameter
    * setters do not reset it, so later changes are not seen by this instance's lookups.
    */
   private Hashtable parameterTable = null;

   // constructor
   public MailFilterObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new MailFilterObjectClientBeanDefinition(sessionController);
   }

   public void setSortorder(long sortorder) throws Exception
   {
      // The sort order is stored as a long.
      this.setAttribute(SORTORDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(sortorder));
   }

   public void setAction(int action) throws Exception
   {
      // Expected to be one of the MAILFILTERACTION_ codes above; the value is not checked here.
      this.setAttribute(ACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(action));
   }

   public void setActive(boolean active) throws Exception
   {
      this.setAttribute(ACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(active));
   }

   public void setAllIncoming(boolean allEmails) throws Exception
   {
      this.setAttribute(ALLINCOMING_ATTRIBUTE, AttributeValue.newAttributeValueObject(allEmails));
   }

   @ObjDocAttribute("the sort order")
   public long getSortorder() throws Exception
   {
      return getAttribute(SORTORDER_ATTRIBUTE).getLong();
   }

   @ObjDocAttribute("the action")
   public int getAction() throws Exception
   {
      return getAttribute(ACTION_ATTRIBUTE).getInteger();
   }

   @ObjDocAttribute("returns if active")
   public boolean getActive() throws Exception
   {
      return getAttribute(ACTIVE_ATTRIBUTE).getBoolean();
   }

   @ObjDocAttribute("returns if all incoming")
   public boolean getAllIncoming() throws Exception
   {
      return getAttribute(ALLINCOMING_ATTRIBUTE).getBoolean();
   }

   /**
    * Names and values are kept as two arrays; index i of the names pairs with index i of the
    * values.
    */
   public void setActionParameterNames(String[] value) throws Exception
   {
      setAttribute(ACTIONPARAMETERNAMES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setActionParameterValues(String[] value) throws Exception
   {
      setAttribute(ACTIONPARAMETERVALUES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setMailFilterSearchAttributes(String[] value) throws Exception
   {
      setAttribute(MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setMailFilterSearchValues(String[] value) throws Exception
   {
      setAttribute(MAILFILTERSEARCHVALUES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setGlobal(boolean value) throws Exception
   {
      setAttribute(GLOBAL_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setStopFilter(boolean value) throws Exception
   {
      setAttribute(STOPFILTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public String[] getActionParameterNames() throws Exception
   {
      // Array attributes are decoded with the session controller.
      return getAttribute(ACTIONPARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
   }

   public String[] getActionParameterValues() throws Exception
   {
      return getAttribute(ACTIONPARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
   }

   public String[] getMailFilterSearchAttributes() throws Exception
   {
      return getAttribute(MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE).getStringArrayObject(sessionController);
   }

   public String[] getMailFilterSearchValues() throws Exception
   {
      return getAttribute(MAILFILTERSEARCHVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
   }

   @ObjDocAttribute("returns if global")
   public boolean getGlobal() throws Exception
   {
      return getAttribute(GLOBAL_ATTRIBUTE).getBoolean();
   }

   @ObjDocAttribute("returns if filter stopped")
   public boolean getStopFilter() throws Exception
   {
      return getAttribute(STOPFILTER_ATTRIBUTE).getBoolean();
   }

   public String getActionParameter(String attrName) throws Exception
   {
      if (parameterTable == null)
      {
         // The table is assigned before it is filled, so a failure while reading the arrays leaves
         // it partly built for later calls.
         parameterTable = new Hashtable();
         String[] paramNames = getActionParameterNames();
         String[] paramValues = getActionParameterValues();
         if (paramNames != null)
         {
            // The values array is expected to be at least as long as the names array.
            int len = paramNames.length;
            for (int i = 0; i < len; i++)
            {
               // Pairs with a null value are skipped, and a repeated name keeps the value from the
               // highest index. For example, names ["folder","copy"] with values ["Inbox", null]
               // give {folder=Inbox}, so looking up "copy" returns null.
               if (paramValues[i] != null)
               {
                  parameterTable.put(paramNames[i], paramValues[i]);
               }
            }
         }
      }
      // Returns null for unknown names and when no parameter names are stored.
      return (String) parameterTable.get(attrName);
   }
   
   @Override
   public boolean shouldMakeHistory()
   {
      // Changes to filter rules produce no history entries, unlike mail documents.
      return false;
   }   
   
}
