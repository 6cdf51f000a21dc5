/*
 * Plain holder for a queue row's numeric id and identifier string.
 */
package valdator.roi.ejb.common;

public class QueueEntry {

    public QueueEntry() {
    }

    public Long id = null;
    public String ident = null;
}
