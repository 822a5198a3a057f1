/*
 * Checks that LineAccess detects its target app only after that package is installed. It also
 * checks that SendMessage starts a view intent whose address is the given prefix followed by the
 * form-encoded text.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineAccessTest {
    @Test
    public void findsLineAndSendsTheEncodedText() {
        Activity activity = Robolectric.buildActivity(UIActivity.class).setup().get();
        LineAccess line = new LineAccess(activity);
        // A fresh test environment has no such package installed, so the check starts out false.
        assertFalse(line.isAppInstalled());

        PackageInfo info = new PackageInfo();
        info.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(line.isAppInstalled());

        line.SendMessage("line://msg/text/", "score 100 & more");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // Form encoding turns each space into "+" and "&" into "%26".
        assertEquals("line://msg/text/score+100+%26+more", sent.getDataString());
    }
}
