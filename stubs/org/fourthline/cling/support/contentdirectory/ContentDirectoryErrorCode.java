// Stand-in for Cling's ContentDirectoryErrorCode: the ContentDirectory error codes.
package org.fourthline.cling.support.contentdirectory;

/**
 * Only four of Cling's ContentDirectory error codes exist in this stub.
 */
public enum ContentDirectoryErrorCode {
    NO_SUCH_OBJECT(701, "The specified ObjectID is invalid"),
    UNSUPPORTED_SORT_CRITERIA(709, "Unsupported or invalid sort criteria"),
    NO_SUCH_CONTAINER(710, "The specified ContainerID is invalid"),
    CANNOT_PROCESS(720, "Cannot process the request");

    private final int code;
    private final String description;

    ContentDirectoryErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }
}
