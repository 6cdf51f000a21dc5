package valdator.roi.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declare descriptions for attributes. Annotated methods must be static and
 * have zero parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ObjDocAttribute {

	/**
	 * Description text; empty by default.
	 */
	String value() default "";
}
