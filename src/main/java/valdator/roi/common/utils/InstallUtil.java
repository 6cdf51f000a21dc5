/*
 * Provides install and startup helpers: opening a session, importing XML-defined objects when they
 * are absent, uploading local files and directory trees into repository folders, switching modules
 * on or off in the meta database, and visiting every directory user in id batches. Module state is
 * kept under BASE_KEY_MODULES as "<module>/Active". isModuleActive reads that key either through
 * MetaDbSuperCache or directly, and setModuleActive writes it and cascades the change along module
 * dependencies. A "firstRun" file in the server home directory marks a first run until
 * firstRunDone deletes it. Most instance helpers take an already connected SessionController,
 * which newConnect can supply.
 */
package valdator.roi.common.utils;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.ModuleManagement;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.scripting.EngineContext;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Set;

public class InstallUtil {

	public static final String	BASE_KEY_MODULES	= "MAIN_MODULE_MANAGEMENT/roi/control/modules";
	public static final String	BASE_KEY_PREVIEW	= "MAIN_MODULE_MANAGEMENT/preview/control";

	/**
	 * Imports the document only when no class object named uniqueName exists yet, so repeated
	 * installs do not recreate it. parseDocument gets a null check path here, so it always parses
	 * once it is reached.
	 */
	public void createDBObject( SessionController sessionController , String uniqueName , String pathOffset , String path ) throws Exception {
		ClassObjectClientBean cocb = null;

		cocb = sessionController.getClassObject( uniqueName );
		if ( cocb == null ) {
			parseDocument( sessionController , null , pathOffset , path );
		}
	}

	/**
	 * The marker path is the jboss.server.home.dir property plus "/firstRun". If the property is
	 * unset, string concatenation makes the path start with "null".
	 */
	public static boolean isFirstRun() {
		return firstRunMarker().exists();
	}

	public static void firstRunDone() {
		File marker = firstRunMarker();
		if ( marker.exists() ) {
			marker.delete();
		}
	}

	private static File firstRunMarker() {
		return new File( System.getProperty( "jboss.server.home.dir" ) + "/firstRun" );
	}

	public static boolean isModuleActive( String metaDbKey ) {
		return isModuleActive( metaDbKey , true );
	}

	/**
	 * A null or empty key counts as active, so callers without a module key are never gated. For
	 * example, key "Preview" is read from
	 * "MAIN_MODULE_MANAGEMENT/roi/control/modules/Preview/Active". On the cached path the string
	 * is given to Boolean.parseBoolean, so a missing value reads as false, matching the false
	 * default of the direct read.
	 */
	public static boolean isModuleActive( String metaDbKey , boolean cached ) {
		if ( metaDbKey == null || metaDbKey.isEmpty() ) {
			return true;
		}
		SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin( InstallUtil.class.getName() );
		String key = BASE_KEY_MODULES + "/" + metaDbKey + "/Active";
		if ( cached ) {
			return Boolean.parseBoolean( MetaDbSuperCache.getSimplePropertyValue( sessionController , key ) );
		} else {
			return sessionController.getMetaDbInstance().getBoolean( key , false );
		}
	}

	/**
	 * The activity check runs inside the deferred lambda, so it sees the module state as it is
	 * once auto-update has finished, not as it was when the callback was registered.
	 */
	public static synchronized void ifModuleActive( String module , Runnable callback ) {
		ServiceUtils.whenAutoUpdateFinished( () -> {
			if ( isModuleActive( module ) ) {
				callback.run();
			}
		} );
	}

	/**
	 * Mirrors ifModuleActive: the callback runs after auto-update only if the module is then
	 * inactive, including when its Active value is missing.
	 */
	public static synchronized void ifModuleNotActive( String module , Runnable callback ) {
		ServiceUtils.whenAutoUpdateFinished( () -> {
			if ( ! isModuleActive( module ) ) {
				callback.run();
			}
		} );
	}

	/**
	 * Commits the module's own flag before recursing. Enabling also enables every dependency, and
	 * their dependencies in turn. Disabling also disables every module that depends on this one.
	 * This keeps an active module from being left with an inactive prerequisite.
	 */
	public static void setModuleActive( SessionController sessionController , String keyName , boolean enabled ) throws Exception {
		try ( MetaDbUtil mdbUtils = new MetaDbUtil( sessionController , BASE_KEY_MODULES ) ) {
			mdbUtils.setBoolean( keyName + "/Active" , enabled );
			mdbUtils.commit();
		}
		if ( enabled ) {
			Set<String> dependencies = ModuleManagement.getDependencies( keyName );
			if ( dependencies != null ) {
				for ( String dependency : dependencies ) {
					setModuleActive( sessionController , dependency , true );
				}
			}
		} else {
			Set<String> reverseDependencies = ModuleManagement.getReverseDependencies( keyName );
			if ( reverseDependencies != null ) {
				for ( String dependency : reverseDependencies ) {
					setModuleActive( sessionController , dependency , false );
				}
			}
		}

	}

	public void makePAIPublic( SessionController sessionController , String paiName ) throws Exception {
	}

	/**
	 * If checkObject resolves to an existing global object, nothing happens. The document path is
	 * plain concatenation, so offsetPath must end with its own separator (for example "/opt/x/" +
	 * "a.xml"). The parsed object tree is handed to CreateRoiObjectsFromParseObject, which creates
	 * the repository objects.
	 */
	public void parseDocument( SessionController sessionController , String checkObject , String offsetPath , String docPath ) throws Exception {
		GlobalObjectClientBean gocb = null;

		if ( checkObject != null ) {
			gocb = sessionController.findGlobalObjectByPath( checkObject );
		}
		if ( gocb == null ) {
			String path = offsetPath + docPath;
			System.err.println( "Document : " + path );
			RoiXMLParser roiXMLParser = new RoiXMLParser( sessionController );

			roiXMLParser.setDocument( path );
			ParserObject po = roiXMLParser.parse();

			CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject( sessionController );

			createRoiObjectsFromParseObject.create( po );
		}
	}

	/**
	 * script is a file path whose content is read as UTF-8 and evaluated. The same session
	 * controller is exposed to the script under both "sc" and "sca". The stream is closed by
	 * try-with-resources after evaluation.
	 */
	public static Object runJS( SessionController sessionController , String script ) throws FileNotFoundException , IOException {
		try ( InputStream stream = new FileInputStream( script ) ) {
			EngineContext context = new EngineContext( false , sessionController );
			context.put( "sc" , sessionController );
			context.put( "sca" , sessionController );
			String scriptContent = StringConverterUtils.toString( stream , StandardCharsets.UTF_8 );
			return context.eval( scriptContent );
		}
	}

	public SessionController newConnect( String name , String pass ) throws Exception {
		return newConnect( name , pass , null );
	}

	/**
	 * The first attempt uses CredentialObject's default encryption setting. Any exception triggers
	 * a single retry with DES encryption disabled. The first exception is discarded, and a failure
	 * of the retry propagates to the caller.
	 */
	public SessionController newConnect( String name , String pass , ClassBasedAuthInterface authInt ) throws Exception {
		SessionController sessionController;
		try {
			CredentialObject credential = new CredentialObject();
			credential.setUserName( name );
			credential.setPassWord( pass );
			credential.setModulInfo( "InstallUtil" );
			credential.setNotSetNtPassword( true );
			credential.setAuthInterface( authInt );

			sessionController = SessionController.connect( credential );
		} catch ( Exception e ) {
			// retry without DES encryption
			CredentialObject credential = new CredentialObject();
			credential.setUserName( name );
			credential.setPassWord( pass );
			credential.setUseDesEncryption( false );
			credential.setModulInfo( "InstallUtil" );
			credential.setNotSetNtPassword( true );
			credential.setAuthInterface( authInt );
			sessionController = SessionController.connect( credential );
		}
		return sessionController;
	}

	/**
	 * For example, "a/b/c" becomes "a\b\c" where the separator is a backslash, and stays unchanged
	 * where it is "/".
	 */
	public String mapPathToOS( String path ) {
		return path.replace( '/' , File.separatorChar );
	}

	public DirectoryGroupObjectClientBean createGroup( SessionController sessionController , String name , String description ) throws Exception {
		DirectoryGroupObjectClientBeanDefinition dgboDef = new DirectoryGroupObjectClientBeanDefinition( sessionController );
		dgboDef.setName( name );
		dgboDef.setDescription( description );

		DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) sessionController.createGlobalObject( dgboDef );
		return group;
	}

	public CustomAclObjectClientBean createAcl( SessionController sessionController , String name ) throws Exception {
		CustomAclObjectClientBeanDefinition aclDef = new CustomAclObjectClientBeanDefinition( sessionController );
		aclDef.setName( name );

		CustomAclObjectClientBean acl = (CustomAclObjectClientBean) sessionController.createGlobalObject( aclDef );
		return acl;
	}

	/**
	 * Only builds the definition and does not persist it. The caller attaches it to an ACL, and
	 * the permission bundle is resolved by its name.
	 */
	public AccessControlEntryObjectClientBeanDefinition createAceDefinition( SessionController sessionController , String permissionBundle ,
			DirectoryObjectClientBean grantee , boolean granted ) throws Exception {
		AccessControlEntryObjectClientBeanDefinition aceDef = new AccessControlEntryObjectClientBeanDefinition( sessionController );
		PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName( permissionBundle );

		aceDef.addPermissionBundle( pb );
		aceDef.setGrantee( grantee );
		aceDef.setGranted( granted );
		return aceDef;
	}

	/**
	 * Does nothing when an object named like the local file already exists in toFolder, so
	 * existing content is never updated here. toFolder must resolve to a folder, because the
	 * lookup result is cast to FolderObjectClientBean.
	 */
	public void uploadFile( SessionController sessionController , String fromFile , String toFolder ) throws Exception {
		File file = new File( fromFile );
		String myFile = toFolder + "/" + file.getName();
		GlobalObjectClientBean bean = sessionController.findGlobalObjectByPath( myFile );
		if ( bean == null ) {
			FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( toFolder );
			FileObjectSessionFacade fileSF = new FileObjectSessionFacade( sessionController );
			fileSF.setWithTransaction( true );
			fileSF.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE , file.getName() );
			fileSF.setDestinationFolder( folder );
			FileInputStream fis = new FileInputStream( file );
			fileSF.setContentStream( fis );
			fileSF.create();
		}
	}

	public static void uploadDir( String sourcePath , FolderObjectClientBean target ) throws Exception {
		uploadDir( sourcePath , target , true );
	}

	/**
	 * Walks depth-first: each subdirectory is mirrored by target.createPath(name) and each file
	 * goes through uploadFile, with replaceAll passed down unchanged.
	 */
	public static void uploadDir( String sourcePath , FolderObjectClientBean target , boolean replaceAll ) throws Exception {
		for ( String name : new File( sourcePath ).list() ) {
			File file = new File( sourcePath , name );
			String path = file.getPath();
			if ( file.isDirectory() ) {
				uploadDir( path , target.createPath( name ) , replaceAll );
			} else {
				uploadFile( file , target , replaceAll );
			}
		}
	}

	public static void uploadFile( File file , FolderObjectClientBean target ) throws Exception {
		uploadFile( file , target , true );
	}

	/**
	 * A new item gets the local file's modification time as its content-modify date, so later
	 * calls with replaceAll false can compare the two. An existing item is overwritten when
	 * replaceAll is set, or when the two timestamps differ by even one millisecond.
	 */
	public static void uploadFile( File file , FolderObjectClientBean target , boolean replaceAll ) throws Exception {
		ContentInterface existing = (ContentInterface) target.getItem( file.getName() );
		Date lastModified = new Date( file.lastModified() );
		if ( existing == null ) {
			FileObjectSessionFacade fosf = new FileObjectSessionFacade( target.getSessionController() );
			fosf.setWithTransaction( true );
			fosf.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE , file.getName() );
			fosf.setDestinationFolder( target );
			fosf.setContentStream( new FileInputStream( file ) );
			existing = (ContentInterface) fosf.create();
			existing.setLastContentModifyDate( lastModified );
		} else if ( replaceAll || ( lastModified.getTime() != existing.getLastContentModifyDate().getTime() ) ) {
			existing.setContent( new FileInputStream( file ) );
			existing.setLastContentModifyDate( lastModified );
		}
	}

	/**
	 * Lock that serialises every getInstalledModuleVersion lookup across callers.
	 */
	private static final Object versionCheckSync = new Object();

	/**
	 * Returns the first version object whose MODUL attribute equals moduleName. No match, or any
	 * exception during the lookup, yields null.
	 */
	public static VersionObjectClientBean getInstalledModuleVersion( SessionController sessionController , String moduleName ) {
		synchronized ( versionCheckSync ) {
			VersionObjectClientBean version = null;

			try {
				SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute( sessionController , "MODUL" , moduleName , false ,
						sessionController.getClassObject( VersionObjectClientBean.CLASS_NAME ) );
				if ( soArr != null && soArr.length > 0 ) {
					return ( (VersionObjectClientBean) soArr[ 0 ] );
				}
			} catch ( Exception e ) {
			}

			return ( version );
		}
	}

	/**
	 * Callback for forEachUser; an exception thrown from run stops the whole iteration and
	 * propagates.
	 */
	public static interface UserHandler {

		public void run( DirectoryUserObjectClientBean user ) throws Exception;

	}

	/** run the given handler for each user **/
	public static void forEachUser( SessionController sessionController , String msg , UserHandler handler ) throws Exception {
		// Scans ids from 0 up to the current sequence id in windows of 50,000 from calcEndId. For
		// each window it queries the user ids over a direct JDBC connection, loads each bean, and
		// passes it to the handler. For example, maxId 120000 gives windows [0,50000),
		// [50000,100000) and [100000,120001), logged as 41.67%, 83.33% and 100.00%, after which
		// the loop stops. With maxId 0 no window runs.
		long maxId = 0 , newId;

		newId = sessionController.getSequenceId();
		maxId = newId;

		long startId = 0;
		long endId = calcEndId( startId , maxId );

		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

		DecimalFormat df = new DecimalFormat( ",##0.00" );

		try ( Connection conn = new ConnectionUtils().getConnection() ) {
			while ( endId != -1 ) {
				long amount = 0;
				try ( PreparedStatement pStmt = conn
						.prepareStatement( "select a.id from globalobject a, directoryuserobject b where a.id=b.id and a.id >= ? and a.id < ?" ) ) {
					pStmt.setLong( 1 , startId );
					pStmt.setLong( 2 , endId );

					try ( ResultSet resultSet = pStmt.executeQuery() ) {
						while ( resultSet.next() ) {
							long id = resultSet.getLong( 1 );
							handler.run( (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById( id ) );
							amount ++;
						}
					}
				}
				double percent = ( (double) endId / (double) maxId ) * 100.0;
				System.out.println( msg + ": (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount );
				startLog.writeDescToFile( msg , df.format( percent ) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount );

				startId = endId;
				endId = calcEndId( startId , maxId );
			}
		}
	}

	/**
	 * Returns -1 once startId has reached maxId, which ends the loop. The last window ends at
	 * maxId + 1 because the query's upper bound is exclusive, so id maxId itself is included.
	 */
	private static long calcEndId( long startId , long maxId ) {
		long newEndId = maxId + 1;
		if ( startId >= maxId ) {
			newEndId = -1;
		} else if ( ( startId + 50000 ) > maxId ) {
			newEndId = maxId + 1;
		} else {
			newEndId = startId + 50000;
		}
		return ( newEndId );
	}

	/**
	 * Applies the preview defaults at most once per installation. The flag PreviewDefaultsApplied
	 * is written in the same commit as the settings, so later calls find it set and skip the
	 * block. The settings are only applied while the Preview module is active.
	 */
	public static void applyPreviewStandardSettings( SessionController sc ) {
		try ( MetaDbUtil mdu = new MetaDbUtil( sc , BASE_KEY_MODULES + "/Preview" , true ) ) {
			if ( mdu.getBoolean( "Active" , false ) && ! previewDefaultsApplied( sc ) ) {
				try ( MetaDbUtil mdv = new MetaDbUtil( sc , BASE_KEY_PREVIEW ) ) {
					mdv.setBoolean( "CreatePreviewInBackground" , false );
					mdv.setInt( "MasterPreviewExpirationPeriod" , 1 );
					mdv.setInt( "ThumbPreviewExpirationPeriod" , 1 );
					mdv.setBoolean( "PreviewDefaultsApplied" , true );
					mdv.commit();
				}
			}
		}
	}

	private static boolean previewDefaultsApplied( SessionController sc ) {
		try ( MetaDbUtil mdp = new MetaDbUtil( sc , BASE_KEY_PREVIEW , true ) ) {
			return mdp.getBoolean( "PreviewDefaultsApplied" , false );
		}
	}

}
