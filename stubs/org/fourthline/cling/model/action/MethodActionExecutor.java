// Stand-in for Cling's MethodActionExecutor: runs an action on a Java method of a local service
// object. Input strings are converted to the parameter types; outputs are the returned value (one
// output) or read from the returned object through getters (several outputs).
package org.fourthline.cling.model.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fourthline.cling.model.types.ErrorCode;

public class MethodActionExecutor {
    private final Method method;
    private final String[] inputNames;
    private final String[] outputNames;
    private final String[] outputGetters;

    public MethodActionExecutor(Method method, String[] inputNames, String[] outputNames, String[] outputGetters) {
        this.method = method;
        this.inputNames = inputNames;
        this.outputNames = outputNames;
        this.outputGetters = outputGetters;
        method.setAccessible(true);
    }

    public void execute(ActionInvocation<?> invocation, Object implementation) {
        try {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                ActionArgumentValue<?> v = invocation.getInput(inputNames[i]);
                args[i] = convert(v != null ? v.getValue() : null, types[i]);
            }
            Object result = method.invoke(implementation, args);
            if (outputNames.length == 1 && outputGetters[0] == null) {
                invocation.setOutput(outputNames[0], result);
            } else {
                for (int i = 0; i < outputNames.length; i++) {
                    Object value = result == null ? null : result.getClass().getMethod(outputGetters[i]).invoke(result);
                    invocation.setOutput(outputNames[i], value);
                }
            }
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            invocation.setFailure(cause instanceof ActionException ? (ActionException) cause
                    : new ActionException(ErrorCode.ACTION_FAILED, String.valueOf(cause), cause));
        } catch (IllegalArgumentException ex) {
            invocation.setFailure(new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, ex.getMessage(), ex));
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, ex.toString(), ex));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null || type.isInstance(value)) {
            if (value == null && type.isPrimitive()) throw new IllegalArgumentException("Missing value for " + type);
            return value;
        }
        String s = value.toString().trim();
        if (type == String.class) return value.toString();
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == short.class || type == Short.class) return Short.valueOf(s);
        // Any other text, such as "maybe", gives false here. Cling's boolean datatype accepts only
        // 1/0, yes/no and true/false, and rejects anything else as invalid.
        if (type == boolean.class || type == Boolean.class) return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, s);
        try {
            return type.getMethod("valueOf", String.class).invoke(null, s);
        } catch (NoSuchMethodException ex) {
            return type.getConstructor(String.class).newInstance(s);
        }
    }
}
