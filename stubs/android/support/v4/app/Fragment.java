// Stand-in for the support library's android.support.v4.app.Fragment (com.android.support, not on
// Maven Central), which Glide 3 names in its with(...) overloads and instanceof checks. The app's
// fragments are androidx ones, so nothing is ever an instance of this class.
package android.support.v4.app;

public class Fragment {
}
