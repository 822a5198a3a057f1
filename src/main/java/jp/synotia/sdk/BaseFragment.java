package jp.synotia.sdk;

import android.app.Fragment;

/**
 * A screen of the Noah SDK hosted by an activity that implements {@link NoahMovieFragmentListener}.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This fragment, for the calls that take a Fragment.
     */
    public Fragment fragment() {
        // Returns this same instance, typed as Fragment.
        return this;
    }

    /**
     * The hosting activity, which closes or changes the fragment when asked.
     */
    protected NoahMovieFragmentListener getListener() {
        // Throws ClassCastException if the host activity does not implement
        // NoahMovieFragmentListener, and returns null once the fragment is detached.
        return (NoahMovieFragmentListener) getActivity();
    }
}
