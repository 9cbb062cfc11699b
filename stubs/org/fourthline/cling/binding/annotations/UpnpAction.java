// Stand-in for Cling's @UpnpAction: marks a method as a UPnP action (name defaults to the method
// name with a capital first letter); "out" lists several outputs read through getters.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpAction {
    String name() default "";

    UpnpOutputArgument[] out() default {};
}
