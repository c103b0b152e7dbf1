package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter; it carries no value and changes nothing.
 */
@Target(ElementType.PARAMETER)
public @interface ParameterMarker {
}
