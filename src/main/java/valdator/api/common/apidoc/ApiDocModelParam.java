/*
 * Describes one field of a documented model: a required description, an optional name and items
 * label, a required flag that is false unless set, and a ReturnType whose toString gives the
 * documentation type label.
 */
package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiDocModelParam {

    String name() default "";

    String desc();

    ReturnType type() default ReturnType.STRING;

    boolean required() default false;

    String items() default "";

    public enum ReturnType {

        /**
         * Each label is lowercase except OBJECT, so OBJECT.toString() gives "Object" while ARRAY
         * gives "array".
         */
        OBJECT("Object"), STRING("string"), MODEL("model"), DOUBLE("double"), INTEGER("integer"), BOOLEAN("boolean"), ARRAY("array");

        private String type;

        private ReturnType(String type) {
            this.type = type;
        }

        public String toString() {
            return type;
        }


    }
}
