/*
 * Deletes an object by sending ObjectList XML through the inherited XML parse service. The element
 * is named after the deleted object's class name. It holds a Delete tag for the object, a
 * ParentFolderOfDeleteObject tag for the parent folder, and up to three empty flag elements
 * switched on by the boolean setters. Callers must set deleteObject before doWs; the parent folder
 * is written as it stands.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;

public class WsDeleteObject extends WsXmlParserUtils 
{
	private ObjectLookupBean deleteObject = null;
	private ObjectLookupBean parentFolderObject = null;
	
	/**
	 * All three flags default to false, so a plain delete sends none of the flag elements.
	 */
	private boolean deleteIfExists = false;
	private boolean deleteAllReferencesFromThisObject = false;
	private boolean deleteAllReferences = false;

  public WsDeleteObject(LoginResponseBean loginResponseBean, String url, String transactionId) 
  {
    super(loginResponseBean, url, transactionId);
  }

	public ParseXMLResponseBean doWs() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		
		// Reads the class name from deleteObject, so a null deleteObject throws a
		// NullPointerException here before anything is sent.
		sb.append("<"+deleteObject.getClassName()+">\n");
			sb.append(createTagFromObjectLookupBean(deleteObject,"Delete"));
	
			sb.append(createTagFromObjectLookupBean(parentFolderObject,"ParentFolderOfDeleteObject"));
			
			// Each flag adds an empty element only when true; false leaves the element out rather
			// than sending a false value. For example, with only deleteIfExists set, the sole flag
			// written is <DeleteIfExist />, without the trailing s of the field name.
			if(deleteIfExists)
			{
				sb.append("<DeleteIfExist />\n");
			}
			if(deleteAllReferencesFromThisObject)
			{
				sb.append("<DeleteAllReferencesFromThisObject />\n");
			}
			if(deleteAllReferences)
			{
				sb.append("<DeleteAllReferences />\n");
			}
		// Closes with the same class name as the opening tag, so the element stays balanced.
		sb.append("</"+deleteObject.getClassName()+">\n");
		
		sb.append("</ObjectList>\n");//Schluß der XML-Datei
		setXml(sb.toString());
		// Sends the XML with this instance's transaction id and returns the parsed reply.
		ParseXMLResponseBean parseXMLResponseBean = this.doParsXMLService(getTransactionId());
		return parseXMLResponseBean;
	}
	public ObjectLookupBean getDeleteObject() {
		return deleteObject;
	}
	public void setDeleteObject(ObjectLookupBean deleteObject) {
		this.deleteObject = deleteObject;
	}
	public ObjectLookupBean getParentFolderObject() {
		return parentFolderObject;
	}
	public void setParentFolderObject(ObjectLookupBean parentFolderObject) {
		this.parentFolderObject = parentFolderObject;
	}
	public boolean isDeleteIfExists() {
		return deleteIfExists;
	}
	public void setDeleteIfExists(boolean deleteIfExists) {
		this.deleteIfExists = deleteIfExists;
	}
	public boolean isDeleteAllReferencesFromThisObject() {
		return deleteAllReferencesFromThisObject;
	}
	public void setDeleteAllReferencesFromThisObject(
			boolean deleteAllReferencesFromThisObject) {
		this.deleteAllReferencesFromThisObject = deleteAllReferencesFromThisObject;
	}
	public boolean isDeleteAllReferences() {
		return deleteAllReferences;
	}
	public void setDeleteAllReferences(boolean deleteAllReferences) {
		this.deleteAllReferences = deleteAllReferences;
	}
	
}
