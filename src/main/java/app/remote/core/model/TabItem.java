package app.remote.core.model;

/**
 * One tab of a remote host activity: the screen it shows, its title and icon.
 */
public class TabItem {
    private final Class<?> fragmentClass;
    private final String title;
    private final int iconRes;

    public TabItem(Class<?> fragmentClass, String title, int iconRes) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.iconRes = iconRes;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
