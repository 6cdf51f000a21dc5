/*
 * JAXB element type for one map entry used by PropertyMapAdapter. The key is written as an XML
 * attribute and the value as a child element.
 */
package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PropertyMapEntry")
public class PropertyMapEntry {

    @XmlAttribute
    public String key;

    /**
     * Each of the six Property subclasses is bound as a possible child element, so the element
     * read back decides which subclass is built, for example PropertyLong for a PropertyLong
     * element.
     */
    @XmlElementRefs({
            @XmlElementRef(name = "PropertyLong", type = PropertyLong.class)
            , @XmlElementRef(name = "PropertyDouble", type = PropertyDouble.class)
            , @XmlElementRef(name = "PropertyBoolean", type = PropertyBoolean.class)
            , @XmlElementRef(name = "PropertyString", type = PropertyString.class)
            , @XmlElementRef(name = "PropertyArray", type = PropertyArray.class)
            , @XmlElementRef(name = "PropertyMap", type = PropertyMap.class)
    })
    public Property value;

    /**
     * No-argument constructor that JAXB needs to create an instance before it fills the public
     * fields.
     */
    public PropertyMapEntry() {
    }

    public PropertyMapEntry(String key, Property value) {
        this.key = key;
        this.value = value;
    }
}
