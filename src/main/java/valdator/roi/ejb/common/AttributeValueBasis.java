package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Base of the single-typed attribute values (string, number, date, object reference, array).
 * The composite values AttributeValueList and AttributeValueMap extend AttributeValue directly.
 */
public abstract class AttributeValueBasis extends AttributeValue implements Serializable {
}
