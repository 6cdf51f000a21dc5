package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Note" object.
 */
public interface NoteObjectRemote extends FileObjectRemote {
}
