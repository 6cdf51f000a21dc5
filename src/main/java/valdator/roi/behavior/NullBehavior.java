/*
 * Behavior whose hooks all do nothing, used as the fallback.
 */
package valdator.roi.behavior;

public class NullBehavior extends BaseBehavior {
}
