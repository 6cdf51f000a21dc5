/*
 * Declares a container of BaseObject items that can be listed, added, removed and counted in two
 * ways.
 */
package valdator.roi.ejb.common;

public interface FolderObject extends BaseObject {

	public BaseObject[] items() throws Exception;

	public void remove(BaseObject item) throws Exception;

	public void add(BaseObject item) throws Exception;

	public int getRealItemsCount() throws Exception;

	public int getItemsCount() throws Exception;

}
