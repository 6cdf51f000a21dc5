/*
 * Entity objects reuse the folder-document callback behaviour unchanged and add nothing of their
 * own.
 */
package valdator.roi.ejb.callback;

public class EntityObjectCallBack extends CustomFolderDocumentObjectCallBack {

}
