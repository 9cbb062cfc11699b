// Stand-in for Cling's ActionArgumentValue: the value given for (or returned in) an argument.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.ActionArgument;
import org.fourthline.cling.model.meta.Service;

public class ActionArgumentValue<S extends Service> {
    private final ActionArgument<S> argument;
    private final Object value;

    public ActionArgumentValue(ActionArgument<S> argument, Object value) {
        this.argument = argument;
        // This stub does not check the value against a datatype; Cling validates it on
        // construction.
        this.value = value;
    }

    public ActionArgument<S> getArgument() { return argument; }
    public Object getValue() { return value; }

    @Override public String toString() { return value == null ? "" : value.toString(); }
}
