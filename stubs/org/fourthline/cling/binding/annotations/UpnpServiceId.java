// Stand-in for Cling's @UpnpServiceId: the service id (namespace defaults to schemas-upnp-org).
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpServiceId {
    String namespace() default "upnp-org";

    String value();
}
