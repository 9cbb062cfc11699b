// Stand-in for Cling's ServiceManager: hands out the Java object that implements a local service.
package org.fourthline.cling.model;

import org.fourthline.cling.model.meta.LocalService;

public interface ServiceManager<T> {
    LocalService<T> getService();

    T getImplementation();
}
