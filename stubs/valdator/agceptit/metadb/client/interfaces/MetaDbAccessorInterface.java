package valdator.agceptit.metadb.client.interfaces;

import java.util.Vector;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;

/**
 * Stands in for the maker's MetaDb client library
 * (valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface): the store behind the MetaDb
 * facade. The implementation is named in the settings bundle valdator.agceptit.metadb.client.settings.MetaDb
 * (AccessorClass) and answers every read of the facade.
 */
public interface MetaDbAccessorInterface {

	/**
	 * Opens (or checks) the connection described by the environment; returns its session id.
	 */
	public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException;

	public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException;

	/**
	 * The bundle or entry at the key, or null if there is none.
	 */
	public PropertyElementBean getElement(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

	/**
	 * The entry at the key, or null if there is none.
	 */
	public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

	/**
	 * The bundles and entries directly below the bundle at the key, or null if there is no such bundle.
	 */
	public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

	/**
	 * The names of the groups of the connected user.
	 */
	public Vector getAllGroupsOfUser(MetaDbEnvironment mdbEnv) throws MetaDbException;

	public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv) throws MetaDbException;

	public String[] getPropertyChanges(MetaDbEnvironment mdbEnv) throws MetaDbException;
}
