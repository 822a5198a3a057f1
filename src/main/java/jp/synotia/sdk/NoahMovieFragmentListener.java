package jp.synotia.sdk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a Noah fragment asks of the activity that hosts it.
 */
public interface NoahMovieFragmentListener {

    /**
     * Closes the fragment, with the result data for the caller (or null).
     */
    void requestCloseFragment(Fragment fragment, Intent intent);

    /**
     * Shows another fragment in place of the current one.
     */
    void requestChangeScene(Fragment fragment, Bundle data);
}
