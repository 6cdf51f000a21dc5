package valdator.roi.ejb.interfaces.remote;

/**
 * Beschreibung: Diese Schnittstelle ist die Basis aller Relations, die ihre Relationen auf Ebene der logischen Session erhalten.   
 */
public interface RemoteRelationObjectRemote
	extends InternalObjectRemote
{

}
