/*
 * Lets JAXB write a Map<String, Property> as an array of PropertyMapEntry key/value pairs, and
 * rebuild the map from such an array when reading.
 */
package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class PropertyMapAdapter extends XmlAdapter<PropertyMapEntry[], Map<String, Property>> {

    @Override
    public PropertyMapEntry[] marshal(Map<String, Property> v) throws Exception {
        // The array is sized to the map and filled in entrySet iteration order.
        final PropertyMapEntry[] result = new PropertyMapEntry[v.size()];
        int i = 0;
        for (Map.Entry<String, Property> entry : v.entrySet()) {
            result[i++] = new PropertyMapEntry(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public Map<String, Property> unmarshal(PropertyMapEntry[] v) throws Exception {
        // This is a HashMap, so entry order is not kept, and if two entries share a key the later
        // one wins.
        final Map<String, Property> propertyMap = new HashMap<>();
        for (PropertyMapEntry entry : v) {
            propertyMap.put(entry.key, entry.value);
        }
        return propertyMap;
    }

}
