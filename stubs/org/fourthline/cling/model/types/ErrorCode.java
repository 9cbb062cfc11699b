// Stand-in for Cling's ErrorCode: the UPnP action error codes.
package org.fourthline.cling.model.types;

public enum ErrorCode {
    INVALID_ACTION(401, "No action by that name at this service"),
    INVALID_ARGS(402, "Not enough IN arguments, too many IN arguments, or wrong argument"),
    ACTION_FAILED(501, "Current state of service prevents invoking the action"),
    ARGUMENT_VALUE_INVALID(600, "The argument value is invalid"),
    ARGUMENT_VALUE_OUT_OF_RANGE(601, "The argument value is out of range"),
    OPTIONAL_ACTION(602, "The requested action is optional and not implemented"),
    OUT_OF_MEMORY(603, "Not enough memory"),
    HUMAN_INTERVENTION_REQUIRED(604, "Human intervention required"),
    ARGUMENT_TOO_LONG(605, "A string argument is too long");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }

    public static ErrorCode getByCode(int code) {
        for (ErrorCode c : values()) if (c.code == code) return c;
        return null;
    }
}
