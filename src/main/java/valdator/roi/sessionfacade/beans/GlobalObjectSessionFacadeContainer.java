/*
 * Holds, as plain mutable fields, the pieces a session facade gathers one by one before it creates
 * or updates an object. Every field starts as null and stays null until its setter is called, so a
 * null from a getter means that piece was never given. Nothing is checked or copied: each getter
 * returns exactly the reference last stored. The class has no synchronization, so an instance
 * shared between threads needs outside locking.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;

/**
 * Holds what a GlobalObjectSessionFacade collects before create or update: the definition, the
 * existing object, the destination folder, the ACLs, the class name and the content.
 */
public class GlobalObjectSessionFacadeContainer {

	private SessionController sessionController = null;

	private GlobalObjectClientBeanDefinition globalObjectDefinition = null;

	private GlobalObjectClientBean globalObject = null;

	private FolderObjectClientBean destinationFolder = null;

	private AccessControlListObjectClientBean accessControlList = null;

	/**
	 * The caller's array reference is kept as is, so later changes to that array show through
	 * getScopeACLs.
	 */
	private AccessControlListObjectClientBean[] scopeACLs = null;

	private String classname = null;

	/**
	 * The stream is only held here, never opened, read or closed; a plain InputStream yields its
	 * bytes once, so whoever reads it through getContentStream consumes it.
	 */
	private InputStream contentStream = null;

	public GlobalObjectSessionFacadeContainer(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public GlobalObjectClientBeanDefinition getGlobalObjectDefinition() {
		return globalObjectDefinition;
	}

	/**
	 * The setter's name differs from the getter's (getGlobalObjectDefinition), but both work on
	 * the same field.
	 */
	public void setGlobalObjectClientBeanDefinition(GlobalObjectClientBeanDefinition globalObjectDefinition) {
		this.globalObjectDefinition = globalObjectDefinition;
	}

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}

	public FolderObjectClientBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(FolderObjectClientBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public AccessControlListObjectClientBean getAccessControlList() {
		return accessControlList;
	}

	public void setAccessControlList(AccessControlListObjectClientBean accessControlList) {
		this.accessControlList = accessControlList;
	}

	public AccessControlListObjectClientBean[] getScopeACLs() {
		return scopeACLs;
	}

	public void setScopeACLs(AccessControlListObjectClientBean[] scopeACLs) {
		this.scopeACLs = scopeACLs;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public InputStream getContentStream() {
		return contentStream;
	}

	public void setContentStream(InputStream contentStream) {
		this.contentStream = contentStream;
	}

}
