// Stand-in for Cling's @UpnpOutputArgument: names an action's output; with getterName, the value
// is read from the returned object through that getter.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpOutputArgument {
    String name();

    String getterName() default "";

    String stateVariable() default "";
}
