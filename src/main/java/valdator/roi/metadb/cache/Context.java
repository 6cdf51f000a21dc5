/*
 * HashMap from Long keys to tree Nodes, shared by the cache tree and its modifications.
 */
package valdator.roi.metadb.cache;

import valdator.roi.metadb.cache.tree.Node;

import java.util.HashMap;

public class Context extends HashMap<Long, Node> {

    private static final long serialVersionUID = 1L;

}
