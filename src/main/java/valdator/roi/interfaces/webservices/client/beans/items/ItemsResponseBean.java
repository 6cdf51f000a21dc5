package valdator.roi.interfaces.webservices.client.beans.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;

/**
 * Reply with a list of items.
 */
public class ItemsResponseBean extends BaseItemsResponseBean {
}
