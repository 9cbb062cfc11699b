// Stand-in for Cling's @UpnpStateVariable: declares a state variable (on a field or in
// @UpnpStateVariables). This stand-in keeps no state-variable model; it is accepted and ignored.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface UpnpStateVariable {
    String name() default "";

    String datatype() default "";

    String defaultValue() default "";

    String[] allowedValues() default {};

    boolean sendEvents() default true;
}
