/*
 * Runnable that calls SystemSessionEJB.getDbSizeInternal on each run and ignores any exception it
 * throws.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.SystemSessionEJB;

public class DbSizeUpdateTimer implements Runnable {

    public DbSizeUpdateTimer() {

    }

    @Override
    public void run() {
        try {
            SystemSessionEJB.getDbSizeInternal();
        } catch (Exception e) {
        }
    }
}
