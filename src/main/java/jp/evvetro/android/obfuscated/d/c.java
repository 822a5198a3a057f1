package jp.evvetro.android.obfuscated.d;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPiBeaconTag;

/**
 * Turns the server's tag records into the tags the app sees.
 */
public final class c {
    private c() {
    }

    public static List<PPiBeaconTag> a(List<jp.evvetro.android.obfuscated.l.c> records) {
        List<PPiBeaconTag> tags = new ArrayList<PPiBeaconTag>();
        for (jp.evvetro.android.obfuscated.l.c record : records) {
            tags.add(new PPiBeaconTag(record.id, record.name, record.kind));
        }
        return tags;
    }
}
