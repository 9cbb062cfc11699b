package app.remote.control.model;

/**
 * One choice of a SelectionDialog: the text shown and the value sent.
 */
public class SelectionItem {
    public final String name;
    public final int value;

    public SelectionItem(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
