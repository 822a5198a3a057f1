/*
 * Maps each record to one PPiBeaconTag built from its id, name and kind, keeping list order in a
 * new list; an empty list gives an empty list.
 */
package jp.evvetro.android.obfuscated.d;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.obfuscated.l.TagRecord;

/**
 * Turns the server's tag records into the tags the app sees.
 */
public final class TagConverter {
    private TagConverter() {
    }

    public static List<PPiBeaconTag> toBeaconTags(List<TagRecord> records) {
        List<PPiBeaconTag> tags = new ArrayList<PPiBeaconTag>();
        // A null list throws NullPointerException here.
        for (TagRecord record : records) {
            tags.add(new PPiBeaconTag(record.id, record.name, record.kind));
        }
        return tags;
    }
}
