package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean):
 * how a web-service provider is deployed: its class, its allowed methods and the beans it exchanges.
 */
public class DeploymentDescriptorBean {

	private TypeMappingBean[] typeMappings;
	private String[] methods;
	private String providerClass;

	public TypeMappingBean[] getTypeMappings() {
		return typeMappings;
	}

	public void setTypeMappings(TypeMappingBean[] typeMappings) {
		this.typeMappings = typeMappings;
	}

	public String[] getMethods() {
		return methods;
	}

	public void setMethods(String[] methods) {
		this.methods = methods;
	}

	public String getProviderClass() {
		return providerClass;
	}

	public void setProviderClass(String providerClass) {
		this.providerClass = providerClass;
	}
}
