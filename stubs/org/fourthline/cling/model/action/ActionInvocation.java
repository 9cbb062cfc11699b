// Stand-in for Cling's ActionInvocation: one call of an action, holding its input values, the
// output values that came back, and the failure if it failed.
package org.fourthline.cling.model.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.ActionArgument;
import org.fourthline.cling.model.meta.Service;

public class ActionInvocation<S extends Service> {
    private final Action<S> action;
    private final Map<String, ActionArgumentValue<S>> input = new LinkedHashMap<>();
    private final Map<String, ActionArgumentValue<S>> output = new LinkedHashMap<>();
    private ActionException failure;

    public ActionInvocation(Action<S> action) {
        if (action == null) throw new IllegalArgumentException("Action can not be null");
        this.action = action;
    }

    public Action<S> getAction() { return action; }

    public void setInput(String name, Object value) {
        input.put(name, new ActionArgumentValue<>(argument(name, ActionArgument.Direction.IN), value));
    }

    public ActionArgumentValue<S> getInput(String name) { return input.get(name); }

    public Map<String, ActionArgumentValue<S>> getInputMap() { return Collections.unmodifiableMap(input); }

    public void setOutput(String name, Object value) {
        output.put(name, new ActionArgumentValue<>(argument(name, ActionArgument.Direction.OUT), value));
    }

    public ActionArgumentValue<S> getOutput(String name) { return output.get(name); }

    public Map<String, ActionArgumentValue<S>> getOutputMap() { return Collections.unmodifiableMap(output); }

    public ActionException getFailure() { return failure; }

    public void setFailure(ActionException failure) { this.failure = failure; }

    private ActionArgument<S> argument(String name, ActionArgument.Direction direction) {
        ActionArgument<S> a = action.getArgument(name, direction);
        // An unknown argument name gets a new argument here. Cling's setInput and setOutput throw
        // IllegalArgumentException for a name that the action does not declare.
        return a != null ? a : new ActionArgument<>(name, direction);
    }

    @Override public String toString() { return "(ActionInvocation) " + action; }
}
