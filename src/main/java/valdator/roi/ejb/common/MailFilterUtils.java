/*
 * Finds the mail filters that apply to a user and applies them to an outgoing mail. getMailFilters
 * runs two searches, one for global filters and one for the user's own non-global filters, each
 * sorted by SORTORDER, and keeps only filters that sit in at least one folder, global ones first.
 * filterOutboxAction copies the mail content to a temporary file, checks every active filter
 * against it and records the matching move, workflow and JavaScript actions in MailFilterBean
 * objects. After the temporary file is deleted, performFilterActions runs those actions in
 * separate transactions, the move first, then the scripts, then the workflows. The returned flag
 * tells the caller whether it still has to move the mail itself.
 */
package valdator.roi.ejb.common;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.utils.TempFile;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.scripting.EngineContext;
import valdator.roi.search.SearchClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util-Klasse fuer Mail-Filter-Vorgaenge
 * 
 */
public class MailFilterUtils
{
	/**
	 * Shared statistic instance, used as the target for debug and error output when no other
	 * statistic is passed in.
	 */
	private final SystemStatistic globalStat = CoreStatistic.getInstance();
	private SystemStatistic stat = null;
	
	/**
	 * Defaultkonstruktor
	 */
    public MailFilterUtils(){
    	stat = globalStat;
	}

    /**
     * Konstruktor mit einer bestimmten Statistik-Instanz.
     *
     * @param statistic
     */
    public MailFilterUtils(SystemStatistic statistic){
    	// All debug output and action errors of this instance are sent to the given statistic
    	// instead of the shared one.
    	stat = statistic;
	}

	/**
	 * Getted alle Mailfilter fuer den Owner
	 * 
	 * @param sessionController
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public MailFilterObjectClientBean[] getMailFilters(SessionController sessionController, DirectoryUserObjectClientBean user ) throws Exception{
		// Stays null, rather than becoming an empty array, when the searches find nothing or when
		// no hit has a parent folder.
		MailFilterObjectClientBean[] mailFilterObjects = null;
		int len = 0;

		MailFilterObjectClientBean filter;
		SearchClass sc = new SearchClass(sessionController);

		// The global object class is joined with the mail filter class, so each hit is a mail
		// filter carrying its global object attributes such as the owner.
		final String[] classNameInternal = new String[2];
		classNameInternal[0] = GlobalObjectClientBean.CLASS_NAME;
		classNameInternal[1] = MailFilterObjectClientBean.CLASS_NAME;

		GlobalObjectClientBean[] globalMailFilters = null;
		GlobalObjectClientBean[] privateMailFilters = null;

		sc.setClassname(classNameInternal);
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
		// First query: every filter flagged GLOBAL, whoever owns it.
		sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", Boolean.TRUE, false);
		sc.setSearchClauseAND();
		sc.setSortSpezification(new String[]{MailFilterObjectClientBean.CLASS_NAME},
				new String[]{"SORTORDER"}, new int[]{2});
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
		globalMailFilters = sc.getItems();
		sc.closeSearch();

		sc = new SearchClass(sessionController);

		// Second query: filters owned by the given user AND not flagged GLOBAL, so a global filter
		// owned by the user is not returned twice.
		sc.setClassname(classNameInternal);
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailFilterObjectClientBean.CLASS_NAME, null);
		sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.OWNER_ATTRIBUTE, user, false);
		sc.setSearchClauseAND();
		sc.setAttributeEQUAL(MailFilterObjectClientBean.CLASS_NAME, "GLOBAL", Boolean.FALSE, false);
		sc.setSearchClauseAND();
		sc.setSortSpezification(new String[]{MailFilterObjectClientBean.CLASS_NAME},
				new String[]{"SORTORDER"}, new int[]{2});
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
		privateMailFilters = sc.getItems();
		sc.closeSearch();

		int globalCount = 0;
		int privateCount = 0;
		int i;

		// The combined count only decides whether any filtering is done; the final array is sized
		// later from the kept filters.
		len = globalMailFilters == null ? 0 : globalMailFilters.length;
		len += privateMailFilters == null ? 0 : privateMailFilters.length;

		if (len > 0)
		{
			List<MailFilterObjectClientBean> filters = new ArrayList<MailFilterObjectClientBean>();
			mailFilterObjects = new MailFilterObjectClientBean[len];

			if (globalMailFilters != null)
			{
				globalCount = globalMailFilters.length;

				for (i = 0; i < globalCount; i++)
				{
					filter = (MailFilterObjectClientBean) globalMailFilters[i];

					FolderObjectClientBean[] parents = filter.getParents();

					// Filters without a parent folder are dropped, e.g. 3 global and 2 private
					// hits, one private without a parent, give 4 filters.
					if (parents != null && parents.length > 0)
						filters.add(filter);
				}
			}

			if (privateMailFilters != null)
			{
				privateCount = privateMailFilters.length;
				for (i = 0; i < privateCount; i++)
				{
					filter = (MailFilterObjectClientBean) privateMailFilters[i];

					FolderObjectClientBean[] parents = filter.getParents();

					if (parents != null && parents.length > 0)
						filters.add(filter);
				}
			}
			// The list holds the global filters first and then the private ones, each group in the
			// order of its search.
			len = filters.size();

			if (len > 0)
			{
				mailFilterObjects = new MailFilterObjectClientBean[len];
				for (i = 0; i < len; i++)
					mailFilterObjects[i] = filters.get(i);
			}
			else
				mailFilterObjects = null;
		}

		return mailFilterObjects;
	}
	
	/**
	 * Fuehrt die Filter-Action der Mail-Filter-Objekte durch.
	 * Die Mail wird verschoben oder gestartet oder nichts => je nach Treffer
	 * 
	 * @param sessionController
	 * @param mailObject
	 * @param mailFilterObjects
	 * @return
	 * @throws Exception
	 */
	public boolean filterOutboxAction(SessionController sessionController, MailObjectClientBean mailObject, MailFilterObjectClientBean[] mailFilterObjects) throws Exception
	{
		InputStream content;
		byte[] buffer;
		FileOutputStream output;
    	boolean moveTheMail = true;
    	
        EmlParser emlParser;
        File tempFile = null;
        MailFilterBean moveAction = null;
        List<MailFilterBean> jsActions = null;
        List<MailFilterBean> workflowActions = null;
    	
		try {
			emlParser = new EmlParser(sessionController);

			// The content is copied to a temporary file because checkMailFilter takes a File and
			// is called once per filter.
			content = mailObject.getContentStream();
			buffer = new byte[1024];
			tempFile = TempFile.createTempFile(600000l);
			output = new FileOutputStream(tempFile);

			int read;

			while (true) {
				read = content.read(buffer);
				if (read < 0)
					break;
				output.write(buffer, 0, read);
			}
			output.close();
			content.close();

			// kontrolliere die Mail-Filter
			FolderObjectClientBean destFolder;
			String linkBackFolderPath;
			int filterCount, i;
			MailFilterObjectClientBean mailFilter;

			if (mailFilterObjects != null) {
				filterCount = mailFilterObjects.length;

				for (i = 0; i < filterCount; i++) {
					mailFilter = mailFilterObjects[i];
					
		        	// Null entries and inactive filters are skipped without affecting the stop
		        	// handling.
		        	if (mailFilter != null && (mailFilter.getActive()))
		        	{
	
			        	boolean isValid = false; 
			        	
			        	isValid = emlParser.checkMailFilter(tempFile, mailFilter.getMailFilterSearchAttributes(),
			        			mailFilter.getMailFilterSearchValues());
			        	
	
			        	// MailFilter ist true geworden
						if (isValid)
	        			{
	        				stat.debug("Got Mail-Filters");
	        				
	        				// Aktion Move
	        				if (mailFilter.getAction() == 1)
	        				{
	        					stat.debug("Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));
	        					// The destination is read as a numeric object id; a non-numeric
	        					// parameter throws out of this method, and then no action runs.
	        					destFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(mailFilter.getActionParameter("destinationFolder")));
	        					try (Transaction trans = new Transaction())
	        					{
	        						boolean linkBack = false;
	        						try
	        						{
	        							// A missing value or anything other than "true" leaves
	        							// linkBack false.
	        							linkBack = Boolean.parseBoolean(mailFilter.getActionParameter("linkBack"));
	        						}
	        						catch (Exception ignore) { }

	        						stat.debug("Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));

	        						// A later matching move filter without the stop flag replaces
	        						// this one, so only the last matching move is carried out.
	        						moveAction = new MailFilterBean();
	        						moveAction.linkBack = linkBack;
	        						moveAction.destFolder = destFolder;

	        						if (linkBack) {
	        							// The link-back target is the "Mail/sentbox" folder below
	        							// the home folder of the mail owner's primary profile.
	        							linkBackFolderPath = mailObject.getOwner().getPrimaryUserProfile().getHomeFolder()
	        									.getAnyFolderPath()
	        									+ "/Mail/sentbox";
	        							FolderObjectClientBean sentbox = (FolderObjectClientBean) sessionController
	        									.findGlobalObjectByPath(linkBackFolderPath);
	        							moveAction.linkBackFolder = sentbox;
	        						}

	        						trans.commit();
	        					}
	        					
	        					// Once any move filter matches, the caller is told not to move the
	        					// mail on its own.
	        					moveTheMail = false;

	        	        		// weitere Filter wurden nicht angeschaut
	        	        		if (mailFilter.getStopFilter())
	        	        			break;
	        				}
	        				
	        				// Aktion Workflow
	        				else if (mailFilter.getAction() == 6)
	        				{
	        					// Workflow actions are collected only when workflows are
	        					// available, but the stop flag below is honoured in either case.
	        					if (StartWorkflowInterface.hasWorkflow())
	        					{
		        					final String wfName = mailFilter.getActionParameter("workflowName");
		        					final String wfDescription = mailFilter.getActionParameter("workflowDescription");

		        					if (workflowActions == null)
		        						workflowActions = new ArrayList<>();
		        					MailFilterBean mfb = new MailFilterBean();
		        					mfb.wfName = wfName;
		        					mfb.wfDescription = wfDescription;
		        					workflowActions.add(mfb);
	        					}

	        	        		// weitere Filter wurden nicht angeschaut
	        	        		if (mailFilter.getStopFilter())
	        	        			break;
	        				}
	        				
	        				// Aktion JavaScript
	        				else if (mailFilter.getAction() == 7)
	        				{
	        					// JavaScript actions are also collected only when workflows are
	        					// available.
	        					if (StartWorkflowInterface.hasWorkflow())
	        					{
		        					final String js = mailFilter.getActionParameter("js");
		        					sessionController.findGlobalObjectByPathOrId(js);

		        					if (jsActions == null)
		        						jsActions = new ArrayList<>();
		        					MailFilterBean mfb = new MailFilterBean();
		        					mfb.js = js;
		        					jsActions.add(mfb);
	        					}

	        	        		// weitere Filter wurden nicht angeschaut
	        	        		if (mailFilter.getStopFilter())
	        	        			break;
	        				}
	        			}
		        	}
				}
			}
		}
		finally
		{
			// The temporary file is deleted even when a filter check throws; the exception then
			// propagates and no collected action runs.
			if (tempFile != null)
        		tempFile.delete();
		}
		
		// Actions run only after all filters were checked, so a later filter with the stop flag
		// cannot undo an earlier match.
		performFilterActions(moveAction, workflowActions, jsActions, mailObject);
	
		return moveTheMail;
	}
	
	/**
	 * Fuehrt die vorher in der MailFilter-Struktur gesammelten Aktionen fuer die Mail aus
	 * 
	 * @param moveAction
	 * @param workflowActions
	 * @param jsActions
	 * @param mailObject
	 * @throws Exception
	 */
	public void performFilterActions(
			MailFilterBean moveAction, 
			List<MailFilterBean> workflowActions,
			List<MailFilterBean> jsActions, MailObjectClientBean mailObject) throws Exception
	{
		// Each action group runs in its own transaction; a failure is logged and not rethrown, so
		// a failed move does not stop scripts or workflows.
		try (Transaction trans = new Transaction())
		{
			if (moveAction != null)
			{
				// The mail is detached from its first parent before being added to the
				// destination; the move is skipped when an item of the same name is already there.
				if (!moveAction.destFolder.hasItem(mailObject.getName()))
				{
					mailObject.getParents()[0].removeItem(mailObject);
					moveAction.destFolder.add(mailObject);
				}
				// The ACL is taken from the destination even when the move was skipped because of
				// a name clash.
				mailObject.setAcl(moveAction.destFolder.getAcl());
				if (moveAction.newOwner != null)
					mailObject.setOwner(moveAction.newOwner);
				
				// With linkBack the same mail object is also added to the sentbox, so it ends up
				// in two folders.
				if (moveAction.linkBack)
				{
					if (!moveAction.linkBackFolder.hasItem(mailObject.getName()))
						moveAction.linkBackFolder.add(mailObject);
				}
			}
			
			trans.commit();
		}
		catch(Exception e)
		{
			stat.error().sticky("Error running MailFilterAction: move").exception(e).send("Error running MailFilterAction: move");
		}
		
		if (jsActions != null)
		{
			// All scripts share one transaction, so an exception in one script skips the remaining
			// scripts and the commit.
			try (Transaction trans = new Transaction())
			{
				for (MailFilterBean jsAction: jsActions)
				{
					SessionController sc = mailObject.getSessionController();
					EngineContext context = new EngineContext(false, sc);
					// Each value is put under a long and a short name, so scripts can use either.
					context.put("sessionController", sc);
					context.put("sc", sc);
					context.put("sessionControllerAdmin", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
					context.put("sca", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
					context.put("object", mailObject);
		
					// The stored parameter is resolved as either a path or an id.
					ContentInterface ci = (ContentInterface) sc.findGlobalObjectByPathOrId(jsAction.js);
						
					Object result = context.exec(ci);
					if (result != null)
						stat.debug(result.toString());
				}
				
				trans.commit();
			}
			catch(Exception e)
			{
				stat.error().sticky("Error running MailFilterAction: JS").exception(e).send("Error running MailFilterAction: JS");
			}
		}
		
		if (workflowActions != null)
		{
			try (Transaction trans = new Transaction())
			{
				for (MailFilterBean mfb: workflowActions)
				{
					SessionController sc = mailObject.getSessionController();
					
					EngineContext context = new EngineContext(false, sc);
					
					Map<String, Object> parameters = new HashMap<>();
					parameters.put("name", mfb.wfName);
					parameters.put("description", mfb.wfDescription);
		
					context.put("sessionController", sc);
					context.put("sc", sc);
					context.put("sessionControllerAdmin", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
					context.put("sca", SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
					context.put("object", mailObject);
					context.put("parameters", parameters);
		
					// Every workflow action runs the same fixed script and passes its own name and
					// description in the "parameters" map.
					ContentInterface ci = (ContentInterface) sc.findGlobalObjectByPathOrId("/valdator/roi/customers/valdator.mail.filter/js/utils/start-workflow.js");
						
					Object result = context.exec(ci);
					if (result != null)
						stat.debug(result.toString());
				}
				
				trans.commit();
			}
			catch(Exception e)
			{
				stat.error().sticky("Error running MailFilterAction: Workflow").exception(e).send("Error running MailFilterAction: Workflow");
			}
		}
		
	}
}
