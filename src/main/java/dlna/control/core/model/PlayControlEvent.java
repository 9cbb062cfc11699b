package dlna.control.core.model;

/**
 * An EventBus event asking the player service to run a transport command.
 */
public class PlayControlEvent {
    private final PlayControlType action;

    public PlayControlEvent(PlayControlType action) {
        this.action = action;
    }

    public PlayControlType getAction() {
        return action;
    }
}
