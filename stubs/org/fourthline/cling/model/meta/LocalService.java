// Stand-in for Cling's LocalService: a service whose actions run on a Java object in this process
// (built by AnnotationLocalServiceBinder, the object handed out by its ServiceManager).
package org.fourthline.cling.model.meta;

import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.ServiceManager;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.action.MethodActionExecutor;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;

public class LocalService<T> extends Service<LocalDevice, LocalService> {
    private final Map<String, MethodActionExecutor> executors = new HashMap<>();
    private ServiceManager<T> manager;

    public LocalService(ServiceType serviceType, ServiceId serviceId, Map<Action<LocalService>, MethodActionExecutor> actionExecutors) {
        super(serviceType, serviceId, null);
        for (Map.Entry<Action<LocalService>, MethodActionExecutor> e : actionExecutors.entrySet()) {
            addAction(e.getKey());
            executors.put(e.getKey().getName(), e.getValue());
        }
    }

    public ServiceManager<T> getManager() { return manager; }

    public void setManager(ServiceManager<T> manager) { this.manager = manager; }

    /** Runs the invocation on the implementation object; a fault is set as the invocation's failure. */
    public void execute(ActionInvocation<LocalService> invocation) {
        MethodActionExecutor executor = executors.get(invocation.getAction().getName());
        if (executor == null || manager == null) {
            invocation.setFailure(new ActionException(ErrorCode.INVALID_ACTION, invocation.getAction().getName()));
            return;
        }
        executor.execute(invocation, manager.getImplementation());
    }
}
