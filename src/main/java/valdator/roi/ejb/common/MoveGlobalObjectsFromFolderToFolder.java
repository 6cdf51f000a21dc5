/*
 * Moves every object held in one folder into another folder, and repeats this for each user folder
 * under a home base folder. The path overloads resolve folders with findGlobalObjectByPath and
 * call the bean overloads. move hands each item to RoiFileSystem.move and then calls leaveAcl with
 * the destination folder's ACL. moveAllHomeObjects puts each sub-folder's name in place of
 * $$USERNAME$$ in the destination path. main connects as the system user and runs one fixed home
 * move inside a RoiTransactionHandler, aborting the transaction if anything fails.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public class MoveGlobalObjectsFromFolderToFolder {
    private SessionController sessionController = null;
    public MoveGlobalObjectsFromFolderToFolder(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /* Verschieben aller in einem Ordner enthaltenen GlobalObjekte in einen Zielordner */
    public void move( String sourceFolder, String destinationFolder ) throws Exception {
	FolderObjectClientBean mySourceFolder = null;
	FolderObjectClientBean myDestinationFolder = null;
	// A null path leaves that folder null, and the bean overload then does nothing. A path that
	// resolves to an object that is not a folder fails at the cast.
	if( sourceFolder != null ) {
	    mySourceFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( sourceFolder );
	}
	if( destinationFolder != null ) {
	    myDestinationFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( destinationFolder );
	}
	move( mySourceFolder, myDestinationFolder );
    }

    /* Verschieben aller in einem Ordner enthaltenen GlobalObjekte in einen Zielordner */
    public void move( FolderObjectClientBean sourceFolder, FolderObjectClientBean destinationFolder ) throws Exception {
	// Both folders must be non-null; otherwise nothing is moved and no error is raised. The item
	// array is fetched once, before any item is moved.
	if( sourceFolder != null && destinationFolder != null ) {
	    GlobalObjectClientBean[] items = sourceFolder.getItems();
	    RoiFileSystem rfs = new RoiFileSystem( sessionController );
	    if( items != null ) {
	        int len = items.length;
		for( int i=0; i<len; i++ ) {
		   rfs.move( sourceFolder, destinationFolder, items[i] );
		   // The item takes its ACL from the destination through leaveAcl right after each move.
		   items[i].leaveAcl( destinationFolder.getAcl(), null );
		}
	    }
	}
    }

    public void moveAllHomeObjects( String baseHomePath, String destinationPath ) throws Exception {
	if( baseHomePath != null ) {
	    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( baseHomePath );
	    moveAllHomeObjects( folder, destinationPath );
	}
    }

    public void moveAllHomeObjects( FolderObjectClientBean folder, String destinationPath ) throws Exception {
        // depth is never changed, so only the direct sub-folders of the base folder are handled.
        // Items that are not folders are skipped.
        int depth = 0;
	if( folder != null ) {
	    GlobalObjectClientBean[] items = folder.getItems();
	    if( items != null ) {
	        int len = items.length;
		for( int i=0; i<len; i++ ) {
		    if( items[i] instanceof FolderObjectClientBean && depth == 0) {
			StringUtils su = new StringUtils();
			// For example, a sub-folder "user1" with the destination
			// "/Home/$$USERNAME$$/MyFiles/profile" gives "/Home/user1/MyFiles/profile". If this
			// lookup yields null, move skips that user.
			String myDestPath = su.strReplace( destinationPath, "$$USERNAME$$", items[i].getName() );
			FolderObjectClientBean myDestinationPath = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(  myDestPath );
			move( (FolderObjectClientBean) items[i], myDestinationPath );
		    }
		}
	    }
	}
    }

    public static void main(String[] args) {
    	try {
    	    RoiProperties rp = new RoiProperties();
	    CredentialObject credential = new CredentialObject();
	    credential.setUserName( rp.getRoiSystemUser() );
	    credential.setAuthInterface( new ServiceAuthInterface() );
	    credential.setModulInfo( "MoveGlobalObjectsFromFolderToFolder" );
	    SessionController sessionController = SessionController.connect( credential );
	    MoveGlobalObjectsFromFolderToFolder moveGlobalObjectsFromFolderToFolder = new MoveGlobalObjectsFromFolderToFolder( sessionController );
	    RoiTransactionHandler rth = null;
	    // rth is set to null after end, so the finally block aborts only when begin, the move or
	    // end threw. The exception caught by the inner catch is not reported.
	    try {
            	 rth = new RoiTransactionHandler();
        	 rth.begin();
    	       	 moveGlobalObjectsFromFolderToFolder.moveAllHomeObjects( "/agorum/roi/Files/d4wdemo/Home", "/Home/$$USERNAME$$/MyFiles/profile" );
        	 rth.end();
        	 rth = null;
    	    } catch(Exception e) {
    	    } finally {
            	   try {
                	   if (rth != null) {
				rth.abort();
				rth = null;
                	   }
            	    } catch (Exception e) { }
    	    }
	} catch (Exception e) {
	    e.printStackTrace(System.err);
	}
	System.err.println("Programm ende");
    }
}
