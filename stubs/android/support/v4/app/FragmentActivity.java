// Stand-in for the support library's android.support.v4.app.FragmentActivity (com.android.support,
// not on Maven Central), which Glide 3 names in its with(...) overloads and instanceof checks. The
// app's activities are androidx ones, so nothing is ever an instance of this class.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
