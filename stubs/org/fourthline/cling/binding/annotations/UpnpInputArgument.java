// Stand-in for Cling's @UpnpInputArgument: names an action's input parameter.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface UpnpInputArgument {
    String name();

    String stateVariable() default "";
}
