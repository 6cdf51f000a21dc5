/*
 * Writes a Property tree as JSON, the reverse of PropertyDeserializer. Scalar subclasses become
 * JSON numbers, booleans and strings, PropertyArray becomes a JSON array and PropertyMap a JSON
 * object. serialize calls itself for each array element and map value, so nesting of any depth is
 * written in one pass on the same generator.
 */
package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class PropertySerializer extends JsonSerializer<Property> {

    @Override
    public void serialize(Property property,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException, JsonProcessingException
    {

        // A null property fails every instanceof test, so it reaches the last branch and is
        // written as JSON null.
        if (property instanceof PropertyLong) {
            final PropertyLong propertyLong = (PropertyLong) property;
            jsonGenerator.writeNumber(propertyLong.getLong());
        } else if (property instanceof PropertyDouble) {
            final PropertyDouble propertyDouble = (PropertyDouble) property;
            // Written as a JSON float, so 2.0 appears as 2.0 and PropertyDeserializer reads it
            // back as a PropertyDouble, not a PropertyLong.
            jsonGenerator.writeNumber(propertyDouble.getDouble());
        } else if (property instanceof PropertyBoolean) {
            final PropertyBoolean propertyBoolean = (PropertyBoolean) property;
            jsonGenerator.writeBoolean(propertyBoolean.getBoolean());
        } else if (property instanceof PropertyString) {
            final PropertyString propertyString = (PropertyString) property;
            jsonGenerator.writeString(propertyString.getString());
        } else if (property instanceof PropertyArray) {
            final PropertyArray propertyArray = (PropertyArray) property;
            jsonGenerator.writeStartArray();
            for (Property element : propertyArray) {
                serialize(element, jsonGenerator, serializerProvider);
            }
            jsonGenerator.writeEndArray();
        } else if (property instanceof PropertyMap) {
            final PropertyMap propertyMap = (PropertyMap) property;
            final Map<String, Property> properties = propertyMap.getProperties();
            // Each key is written with writeFieldName before its value, as the generator requires
            // inside an object. Keys follow the iteration order of the map returned by
            // getProperties.
            jsonGenerator.writeStartObject();
            for (Map.Entry<String, Property> entry : properties.entrySet()) {
                final String key = entry.getKey();
                Property value = entry.getValue();
                jsonGenerator.writeFieldName(key);
                serialize(value, jsonGenerator, serializerProvider);
            }
            jsonGenerator.writeEndObject();
        } else if (property == null) {
            jsonGenerator.writeNull();
        }
    }
}
