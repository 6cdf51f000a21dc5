package valdator.roi.interfaces.webservices.client.beans.search;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;

/**
 * Reply of the search operation.
 */
public class SearchResponseBean extends BaseItemsResponseBean {
}
