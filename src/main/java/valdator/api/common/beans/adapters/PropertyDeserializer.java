/*
 * Turns JSON into a Property tree. Arrays become PropertyArray, objects become PropertyMap, and
 * scalars become PropertyString, PropertyLong, PropertyDouble or PropertyBoolean. Jackson calls
 * deserialize with the parser already on a value's first token, while the String overload starts
 * its own parser. Both paths reach the recursive deserializeProperty, which reads exactly one
 * value and leaves the parser on that value's last token.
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

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class PropertyDeserializer extends JsonDeserializer<Property> {

    private static final JsonFactory jsonFactory = new JsonFactory();

    @Override
    public Property deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        // Passes the current token rather than calling nextToken, because Jackson has already
        // positioned the parser on the value.
        return deserializeProperty(jsonParser, jsonParser.getCurrentToken());
    }

    /**
     * Examples: "42" gives PropertyLong 42 and "3.5" gives a PropertyDouble. "abc" fails to parse
     * and comes back as PropertyString "abc", while the text null parses as JSON null and yields
     * null.
     */
    public static Property deserializeProperty(String toParse) {
        // input that is not valid JSON is kept as a plain string
        try {
            try (JsonParser jsonParser = jsonFactory.createJsonParser(toParse)) {
                return deserializeProperty(jsonParser, jsonParser.nextToken());
            }
        } catch (Exception e) {
            return new PropertyString(toParse);
        }
    }

    public static Property deserializeProperty(JsonParser jsonParser, JsonToken nextToken) throws JsonParseException, IOException {
        if (nextToken == JsonToken.START_ARRAY) {
            final PropertyArray propertyArray = new PropertyArray();
            nextToken = jsonParser.nextToken();
            // Each element is parsed recursively, which consumes nested arrays or objects whole.
            // The following nextToken then lands on the next element or on END_ARRAY.
            while (nextToken != JsonToken.NOT_AVAILABLE && nextToken != JsonToken.END_ARRAY) {
                final Property element = deserializeProperty(jsonParser, nextToken);
                propertyArray.add(element);
                nextToken = jsonParser.nextToken();
            }
            return propertyArray;
        } else if (nextToken == JsonToken.START_OBJECT) {
            final PropertyMap propertyMap = new PropertyMap();
            nextToken = jsonParser.nextToken();
            // Inside an object the tokens alternate between FIELD_NAME and value. For example,
            // {"a":1} reads key "a", stores value PropertyLong 1, then stops on END_OBJECT.
            while (nextToken != JsonToken.NOT_AVAILABLE && nextToken != JsonToken.END_OBJECT) {
                // key
                final String key = jsonParser.getText();
                // value
                nextToken = jsonParser.nextToken();
                JsonToken currentToken = nextToken;
                final Property value = deserializeProperty(jsonParser, currentToken);
                // Advances past the value's last token to the next FIELD_NAME or END_OBJECT.
                nextToken = jsonParser.nextToken();
                propertyMap.put(key, value);
            }
            return propertyMap;
        } else if (nextToken == JsonToken.VALUE_STRING) {
            return new PropertyString(jsonParser.getText());
        } else if (nextToken == JsonToken.VALUE_NUMBER_INT) {
            return new PropertyLong(jsonParser.getLongValue());
        } else if (nextToken == JsonToken.VALUE_NUMBER_FLOAT) {
            return new PropertyDouble(jsonParser.getDoubleValue());
        } else if (nextToken == JsonToken.VALUE_FALSE || nextToken == JsonToken.VALUE_TRUE) {
            return new PropertyBoolean(jsonParser.getBooleanValue());
        }
        // Any other token, such as VALUE_NULL, yields null, which the array and map loops pass to
        // add and put unchanged.
        return null;
    }
}
