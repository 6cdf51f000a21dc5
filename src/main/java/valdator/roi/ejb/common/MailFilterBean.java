/*
 * Plain holder of a mail filter's settings, read and written through public fields: an action code
 * defaulting to 0, destination and link-back folders, workflow name and description, the js string
 * and a new owner.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

public class MailFilterBean {

    public int action = 0;

    public boolean linkBack = false;

    public FolderObjectClientBean destFolder = null;

    public FolderObjectClientBean linkBackFolder = null;

    public String wfName = null;

    public String wfDescription = null;
    
    public String js = null;

    public DirectoryUserObjectClientBean newOwner = null;

}
