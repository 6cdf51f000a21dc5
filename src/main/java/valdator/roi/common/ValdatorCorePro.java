/*
 * isProInstalled returns false for every instance.
 */
package valdator.roi.common;

public class ValdatorCorePro {
  public boolean isProInstalled() {
    return false;
  }
}
