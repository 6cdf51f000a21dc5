package valdator.roi.parser.common;

/**
 * A &lt;MetaDb&gt; tag of an &lt;ObjectList&gt;; CreateRoiObjectsFromParseObject takes no action
 * on it.
 */
public class MetaDbBean {
}
