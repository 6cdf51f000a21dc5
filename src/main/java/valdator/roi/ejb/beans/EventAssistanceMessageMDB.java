/*
 * Listens for JMS messages whose "value" property holds an object id and an event type separated
 * by pipes, and logs the two parts. It also holds helpers for recording event assistance. connect
 * opens or refreshes a system-user SessionController. init builds a class-wide table from each
 * directory user's EventAssistance application profiles, mapping user id to watched object ids and
 * the user's sequence number. saveToEventAssistance uses both to pass each interested user's
 * sequence to setBitHash for the object's folder paths before writing the event, so connect and
 * init must have run before it, since it dereferences sessionController and that table.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.EventAssistanceUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

public class EventAssistanceMessageMDB implements MessageDrivenBean, MessageListener
{	
	private MessageDrivenContext ctx = null;
	private QueueConnection conn = null;
	private QueueSession session = null;
	private SessionController sessionController = null;
	/**
	 * Shared by every instance of the bean: user id mapped to a table of watched object id to that
	 * user's sequence number, filled once by init.
	 */
	private static Hashtable userEventAssistanceHash = null;

	public void setMessageDrivenContext(MessageDrivenContext ctx)
	{
		this.ctx = ctx;
	}

	public void ejbCreate()
	{
		try
		{
			System.err.println("-------==============================----------");
			System.err.println("ejbCreate: EventAssistanceMessageMDB registered");
			System.err.println("-------==============================----------");
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	public void ejbRemove()
	{
		System.err.println("-------================================----------");
		System.err.println("ejbRemove: EventAssistanceMessageMDB unregistered");
		System.err.println("-------================================----------");
		ctx = null;
		// The session is closed before its connection; errors from either close are ignored so
		// removal does not fail on them.
		try
		{
			if(session!=null){
				session.close();
				session = null;
			}
			if(conn!=null){
				conn.close();
				conn = null;
			}
		}
		catch (Exception e){
		}
	}

	public void onMessage(Message msg)
	{
		try{
			String eventInfo = (String)msg.getObjectProperty("value");
			// StringTokenizer treats each character of "||" as a delimiter and skips empty tokens,
			// so "42||modify" yields 42 and modify; the first token must parse as a long.
			StringTokenizer st = new StringTokenizer(eventInfo,"||");
			Long id = new Long(st.nextElement().toString());
			String action = st.nextElement().toString();
			System.err.println("----==== Event Assistance ====----");
			System.err.println("Object: " + id);
			System.err.println("EventType: " + action);
		}
		catch(Throwable t){
			// Any failure, such as a missing property or too few tokens, is caught and logged
			// rather than thrown.
			t.printStackTrace(System.err);
		}
	}
	
	private void saveToEventAssistance(Long id, String action, EventAssistanceUtils eau) throws Exception{
		
		GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
		GlobalObjectClientBean mainObject = gocb.getMainObject();
		
		// An event on an object that has a different main object is attributed to that main
		// object.
		if((mainObject!=null) && (mainObject.getId().longValue() != gocb.getId().longValue())){
			gocb = mainObject;
		}
		
		if(gocb!=null){
			Hashtable folderHash = gocb.getAllFolderPathObjects();
			Enumeration folderEnum = folderHash.elements();
			
			// For every folder path of the object, each path element is checked against every
			// user's watched ids, and a match passes that user's sequence number to setBitHash.
			while(folderEnum.hasMoreElements()){
				Vector pathPieces = (Vector)folderEnum.nextElement();
				int len = pathPieces.size();
				for(int i = 0; i < len; i++){
					GlobalObjectClientBean pathObject = (GlobalObjectClientBean)pathPieces.elementAt(i);
					if(pathObject!=null){
						Long pathObjectId = pathObject.getId();
						Enumeration enumUser = userEventAssistanceHash.keys();
						while(enumUser.hasMoreElements()){
							Long userId = (Long)enumUser.nextElement();
							Hashtable userEventId = (Hashtable)userEventAssistanceHash.get(userId);
							if(userEventId.containsKey(pathObjectId)){
								eau.setBitHash((Integer)userEventId.get(pathObjectId));
							}
						}
					}
				}
			}
			// The event record carries the resolved object's id and class name plus the action
			// text.
			EventAssistanceBean eab = new EventAssistanceBean();
				eab.setId(gocb.getId());
				eab.setType(action);
				eab.setClassName(gocb.getClassName());
				
				eau.printBitHash();
				eau.insertBitHashToDB(eab, false);
		}
		
	}

	private void connect() throws Exception {
		// Connects lazily as the configured system user; if connect throws, the error is logged
		// and sessionController stays null, so the next call tries again, while later calls on a
		// live controller only reconnect when needed.
		if(sessionController==null){
			try {
				System.err.println("####### Connect #############");
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("EventAssistanceMessageMDB");
				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}else{
			sessionController.reconnectIfNeeded();
		}
	}
	
	/**
	 * this method is for initial loading the userEventAssistanceHash
	 * @throws Exception
	 */
	private void init() throws Exception {
		// Loads only while the shared table is null, so it holds users and profiles as they were
		// at first load.
		if(userEventAssistanceHash==null){
			System.err.println("in init");
			userEventAssistanceHash = new Hashtable();
			
			DirectoryUserObjectClientBean[] duocb = sessionController.getAllDirectoryUsers();
			if(duocb!=null){
				int len = duocb.length;
				for (int i = 0; i < len; i++) {
					AppUserProfileObjectClientBean[] appUp = duocb[i].getApplicationUserProfiles("EventAssistance");
					Integer userSequence = new Integer(duocb[i].getUserSequence());
					
					if(appUp!=null){
						
						Hashtable userObjectIdHash = null;
						if(userEventAssistanceHash.containsKey(duocb[i].getId())){
							userObjectIdHash = (Hashtable)userEventAssistanceHash.get(duocb[i].getId());
						}else{
							userObjectIdHash = new Hashtable();
							userEventAssistanceHash.put(duocb[i].getId(), userObjectIdHash);
						}
						
						int len1 = appUp.length;
						for (int j = 0; j < len1; j++) {
							try{
								// Each EventAssistance profile's keyword is parsed as an object
								// id; a non-numeric keyword is skipped, and for a repeated id the
								// first sequence stored is kept.
								Long objId = new Long(appUp[j].getAppKeyWord());
								if(!userObjectIdHash.containsKey(objId)){
									System.err.println("into Hash "+objId+", us = " + userSequence.intValue());
									userObjectIdHash.put(objId, userSequence);
								}
							}catch(Exception e){
							}
						}	
					}
				}
			}
		}
	}
}
