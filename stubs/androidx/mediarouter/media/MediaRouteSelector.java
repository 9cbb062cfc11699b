// Stand-in for androidx.mediarouter.media.MediaRouteSelector (the library is not served here):
// the control categories that a route must offer to be of interest to a MediaRouter callback.
package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(new ArrayList<>(controlCategories));
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    /** True when the route offers one of these categories (a route category also covers its "category/..." forms). */
    boolean matches(List<String> routeCategories) {
        for (String wanted : controlCategories) {
            for (String offered : routeCategories) {
                if (wanted.equals(offered) || wanted.startsWith(offered + "/")) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{ controlCategories=" + controlCategories + " }";
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(categories);
        }
    }
}
