// Stand-in for Cling's DefaultServiceManager: creates the service's implementation object once
// (from its no-argument constructor) and hands it out.
package org.fourthline.cling.model;

import org.fourthline.cling.model.meta.LocalService;

public class DefaultServiceManager<T> implements ServiceManager<T> {
    protected final LocalService<T> service;
    protected final Class<T> serviceClass;
    protected T serviceImpl;

    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }

    @Override
    public LocalService<T> getService() {
        return service;
    }

    @Override
    public synchronized T getImplementation() {
        if (serviceImpl == null) {
            try {
                serviceImpl = createServiceInstance();
            } catch (Exception ex) {
                throw new RuntimeException("Could not create service instance of " + serviceClass, ex);
            }
        }
        return serviceImpl;
    }

    protected T createServiceInstance() throws Exception {
        // Only the no-argument constructor is tried here; Cling first tries a constructor that
        // takes the LocalService.
        return serviceClass.getDeclaredConstructor().newInstance();
    }
}
