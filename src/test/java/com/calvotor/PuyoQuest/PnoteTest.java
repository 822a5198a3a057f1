/*
 * Checks that Pnote keeps the mid extra from the last intent that carried one, and that
 * HeadsetStateReceiver tracks plug state from headset broadcasts.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PnoteTest {
    @Test
    public void keepsTheMidOfTheLastIntentUntilCleared() {
        Pnote pnote = new Pnote();
        pnote.handleIntent(new Intent().putExtra("mid", "m-42"));
        // An intent without mid leaves the stored value in place. ClearMID resets it to the empty
        // string.
        pnote.handleIntent(new Intent().putExtra("other", "x"));
        assertEquals("m-42", Pnote.GetMID());
        Pnote.ClearMID();
        assertEquals("", Pnote.GetMID());
    }

    @Test
    public void headsetBroadcastSetsAndClearsPlugged() {
        Context context = RuntimeEnvironment.getApplication();
        HeadsetStateReceiver receiver = new HeadsetStateReceiver();
        // Registered on the application context, so broadcasts sent there reach it once the main
        // looper is idled.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // The headset broadcast's state extra is 1 when plugged and 0 when unplugged.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.plugged);

        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(receiver.plugged);
    }
}
