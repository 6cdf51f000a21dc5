/*
 * Client bean for the DOCUMENTTEXTOBJECT class. It creates its matching definition and answers
 * false or null to the event assistance, preview, history, download quota, text content and
 * last-added relation class hooks of the file-object base. Its audit action depends on a
 * meta-database property read through MetaDbSuperCache.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * ClientBean for DocumentTextObjectObjects
 * 
 * 
 */
@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the NoteFileObject Class")
public class DocumentTextObjectClientBean extends FileObjectClientBean implements Serializable
{

	public static String CLASS_NAME = "DOCUMENTTEXTOBJECT";
	
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new DocumentTextObjectClientBeanDefinition(sessionController);
	}
		
	@Override
    public boolean makeEventAssistance(Long userId)
	{
		return false;
	}
	
	@Override
	public boolean supportsPreview() {
		return false;
	}
	
	@Override
	public int makeAuditEntry()
	{
	    // This defaults to true, so a property lookup that throws leaves the normal audit action.
	    // Boolean.parseBoolean yields true only for "true" in any letter case, so null or any
	    // other value selects the not-for-sync action.
	    boolean makeEntry = true;
        try
        {
            String isMasterS = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/agorumcoresync2/control/config/MasterDocumentText");
            makeEntry = Boolean.parseBoolean(isMasterS);            
        } catch (Exception e)
        {
        }
        
		if(makeEntry)
		{
			return AuditUtil.ACTION_EXT_NORMAL;
		} else
		{
			return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
		}
	}

	@Override
	public boolean shouldMakeHistory() {
		return false;
	}

	@Override
	public boolean countDownloadQuota() {
		return false;
	}

	@Override
	public boolean hasTextContent() {
		return false;
	}

    @Override
    public String useLastAddedRelationClass() {
        return null;
    }

}
