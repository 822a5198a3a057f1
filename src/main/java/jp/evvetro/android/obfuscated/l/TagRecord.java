package jp.evvetro.android.obfuscated.l;

import java.io.Serializable;

/**
 * A beacon tag as the PP server sends it: id, name and kind.
 */
public final class TagRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Copied as given into PPiBeaconTag by TagConverter, in id, name, kind order.
     */
    public final String id;
    public final String name;
    public final String kind;

    public TagRecord(String id, String name, String kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }
}
