// Stand-in for Cling's ContentDirectoryException: a ContentDirectory action fault.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.model.action.ActionException;

public class ContentDirectoryException extends ActionException {
    public ContentDirectoryException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ContentDirectoryException(ContentDirectoryErrorCode errorCode) {
        super(errorCode.getCode(), errorCode.getDescription());
    }

    public ContentDirectoryException(ContentDirectoryErrorCode errorCode, String message) {
        super(errorCode.getCode(), errorCode.getDescription() + ". " + message + ".");
    }
}
