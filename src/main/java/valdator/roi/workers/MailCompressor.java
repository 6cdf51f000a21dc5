/*
 * Compresses mail bodies and attachments matched by a MetaDb-configured search query. A single
 * instance is created with concurrency from MetaDb (default 0). It reconfigures and starts only
 * after startup, when advanced search is supported and the MailCompression module is active. The
 * query worker base asks for the uuid property of each hit, uses it as the job id, and calls
 * work(), which loads the object by uuid and compresses it. ifCompatible and ifNotCompatible let
 * other code run callbacks under the same condition or its negation.
 */
package valdator.roi.workers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.Startup;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.searchengine.IndexHelper;

import java.util.Map;

/**
 * Compresses mail objects (mail bodies and attachments) found by the
 * configured query.
 *
 */
public class MailCompressor
extends QueryWorker
{
	private static final String METADB_CONCURRENCY = "MAIN_MODULE_MANAGEMENT/workers/MailCompressor/Concurrency";
	private static final String METADB_QUERY = "MAIN_MODULE_MANAGEMENT/workers/MailCompressor/Query";
	private static final int DEFAULT_CONCURRENCY = 0;
	private static final String[] PROPERTIES = { "uuid" };

	private static final MailCompressor instance = new MailCompressor();

	public static void ifCompatible(final Runnable callback)
	{
		Startup.whenReady(() -> {
			if (IndexHelper.supportsAdvancedSearch())
				InstallUtil.ifModuleActive("MailCompression", callback);
		});
	}

	public static void ifNotCompatible(final Runnable callback)
	{
		// The callback runs when advanced search is unsupported, or when it is supported and the
		// module is not active.
		Startup.whenReady(() -> {
			if (IndexHelper.supportsAdvancedSearch())
				InstallUtil.ifModuleNotActive("MailCompression", callback);
			else
				callback.run();
		});
	}

	/**
	 * Applies the current query and concurrency from MetaDb to the running instance.
	 */
	public static void reconfigure()
	{
		final MetaDb mdb = SessionControllerAdmin.getService(MailCompressor.class).getMetaDbInstance();
		instance.setQuery(mdb.getString(METADB_QUERY));
		instance.setConcurrency(mdb.getInt(METADB_CONCURRENCY, DEFAULT_CONCURRENCY));
	}

	private String query;

	private MailCompressor()
	{
		super("MailCompressor",
				SessionControllerAdmin.getService(MailCompressor.class).getMetaDbInstance()
				.getInt(METADB_CONCURRENCY, DEFAULT_CONCURRENCY));
		ifCompatible(() -> {
			reconfigure();
			start();
		});
	}

	@Override
	protected boolean includeHidden()
	{
		return true;
	}

	private void setQuery(final String query)
	{
		// A blank or missing query is stored as null. Otherwise the query is bracketed and
		// narrowed to mail bodies or attachments without the listed system flags. For example
		// "from:x" becomes "(from:x) (ismailattachment:true OR ismailbody:true) NOT systemflag:(2
		// OR 131072 OR 262144)".
		if (query == null || query.trim().isEmpty())
			this.query = null;
		else
			this.query = "(" + query
					+ ") (ismailattachment:true OR ismailbody:true) NOT systemflag:(2 OR 131072 OR 262144)";
	}

	@Override
	protected String getQuery()
	{
		return query;
	}

	@Override
	protected String[] getProperties()
	{
		return PROPERTIES;
	}

	@Override
	protected String getId(Map<String, AttributeInfo> item)
	{
		return (String)item.get("uuid").value;
	}

	@Override
	protected void work(Map<String, AttributeInfo> item)
	{
		// Stays null if the uuid lookup fails, so the error report then carries no object id.
		Long objectId = null;
		try
		{
			GlobalObjectClientBean object = SessionControllerAdmin.getService(MailCompressor.class).getGlobalObjectByUUID((String)item.get("uuid").value);
			objectId = object.getId();

			EmlParser.compress(object);
		}
		catch (Exception e)
		{
			// Errors are reported, not thrown, under a sticky key named after this worker, so one
			// failing mail does not stop processing of later items.
			stat.error()
				.sticky(getName())
				.objectId(objectId)
				.exception(e)
				.send("Error while executing mail compressor");
		}
	}

}
