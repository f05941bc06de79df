// Plain stand-in for the old support library's android.support.v4.app.Fragment, which Glide 3 names in its overloads (the app uses androidx; nothing in the app extends this).
package android.support.v4.app;

/** Empty: present so that Glide 3's Glide.with overloads resolve and its retriever loads. */
public class Fragment {
}
