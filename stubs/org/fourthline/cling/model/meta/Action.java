// Stand-in for Cling's Action: a named UPnP action with its arguments, belonging to a service.
package org.fourthline.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action<S extends Service> {
    private final String name;
    private final ActionArgument<S>[] arguments;
    private S service;

    @SuppressWarnings("unchecked")
    public Action(String name, ActionArgument[] arguments) {
        this.name = name;
        this.arguments = arguments != null ? arguments : new ActionArgument[0];
    }

    public String getName() { return name; }
    public ActionArgument<S>[] getArguments() { return arguments; }
    public S getService() { return service; }

    /**
     * A second call here replaces the service; Cling throws IllegalStateException once the service
     * is already set.
     */
    void setService(S service) { this.service = service; }

    public List<ActionArgument<S>> getInputArguments() { return byDirection(ActionArgument.Direction.IN); }
    public List<ActionArgument<S>> getOutputArguments() { return byDirection(ActionArgument.Direction.OUT); }

    private List<ActionArgument<S>> byDirection(ActionArgument.Direction d) {
        List<ActionArgument<S>> list = new ArrayList<>();
        for (ActionArgument<S> a : arguments) if (a.getDirection() == d) list.add(a);
        return list;
    }

    public ActionArgument<S> getArgument(String name, ActionArgument.Direction direction) {
        for (ActionArgument<S> a : arguments) if (a.getName().equals(name) && a.getDirection() == direction) return a;
        return null;
    }

    @Override public String toString() { return "(Action) " + name; }
}
