// Stand-in for Cling's AnnotationLocalServiceBinder: reads a @UpnpService class (its @UpnpAction
// methods, their @UpnpInputArgument parameters and @UpnpOutputArgument outputs) into a LocalService.
package org.fourthline.cling.binding.annotations;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.action.MethodActionExecutor;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.ActionArgument;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;

public class AnnotationLocalServiceBinder {

    @SuppressWarnings("unchecked")
    public LocalService read(Class<?> clazz) throws ValidationException {
        UpnpService annotation = clazz.getAnnotation(UpnpService.class);
        if (annotation == null) throw new ValidationException("Given class is not an @UpnpService: " + clazz);
        ServiceId serviceId = new ServiceId(annotation.serviceId().namespace(), annotation.serviceId().value());
        ServiceType serviceType = new ServiceType(annotation.serviceType().namespace(),
                annotation.serviceType().value(), annotation.serviceType().version());

        Map<Action<LocalService>, MethodActionExecutor> actions = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                UpnpAction action = method.getAnnotation(UpnpAction.class);
                if (action == null) continue;
                String name = action.name().isEmpty()
                        ? Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1) : action.name();
                if (containsAction(actions, name)) continue;
                readAction(method, name, action, actions);
            }
        }
        // This stub ignores every stateVariable attribute and puts no state variables into the
        // LocalService, unlike Cling, which ties each action argument to a related state variable
        // and also reads @UpnpStateVariable declarations.
        return new LocalService(serviceType, serviceId, actions);
    }

    private static boolean containsAction(Map<Action<LocalService>, MethodActionExecutor> actions, String name) {
        for (Action<LocalService> a : actions.keySet()) if (a.getName().equals(name)) return true;
        return false;
    }

    private static void readAction(Method method, String name, UpnpAction action,
                                   Map<Action<LocalService>, MethodActionExecutor> actions) throws ValidationException {
        List<ActionArgument<LocalService>> arguments = new ArrayList<>();
        String[] inputNames = new String[method.getParameterTypes().length];
        java.lang.annotation.Annotation[][] params = method.getParameterAnnotations();
        for (int i = 0; i < params.length; i++) {
            for (java.lang.annotation.Annotation a : params[i]) {
                if (a instanceof UpnpInputArgument) inputNames[i] = ((UpnpInputArgument) a).name();
            }
            if (inputNames[i] == null) {
                throw new ValidationException("Parameter " + i + " of " + method + " has no @UpnpInputArgument");
            }
            arguments.add(new ActionArgument<>(inputNames[i], ActionArgument.Direction.IN));
        }

        UpnpOutputArgument[] outs = action.out();
        UpnpOutputArgument single = method.getAnnotation(UpnpOutputArgument.class);
        String[] outputNames;
        String[] getters;
        if (outs.length > 0) {
            outputNames = new String[outs.length];
            getters = new String[outs.length];
            for (int i = 0; i < outs.length; i++) {
                outputNames[i] = outs[i].name();
                getters[i] = outs[i].getterName().isEmpty()
                        ? "get" + Character.toUpperCase(outs[i].name().charAt(0)) + outs[i].name().substring(1)
                        : outs[i].getterName();
            }
        } else if (single != null) {
            outputNames = new String[]{single.name()};
            getters = new String[]{single.getterName().isEmpty() ? null : single.getterName()};
        } else {
            outputNames = new String[0];
            getters = new String[0];
        }
        for (String out : outputNames) arguments.add(new ActionArgument<>(out, ActionArgument.Direction.OUT));

        actions.put(new Action<>(name, arguments.toArray(new ActionArgument[0])),
                new MethodActionExecutor(method, inputNames, outputNames, getters));
    }
}
