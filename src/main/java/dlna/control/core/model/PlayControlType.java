package dlna.control.core.model;

/**
 * The transport commands that can be posted to the player service.
 */
public enum PlayControlType {
    PRE, NEXT, STOP
}
