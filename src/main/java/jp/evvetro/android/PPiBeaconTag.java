/*
 * A beacon tag with an ID, a name and a kind. getTargetTagDir always returns "beacon_tag_id",
 * while PPWifiTag returns "wifi_tag_id".
 */
package jp.evvetro.android;

import java.io.Serializable;

/**
 * iBeaconTagの表現を定義する為のクラスです。
 */
public final class PPiBeaconTag implements Serializable, PPTagInf {

	private static final long serialVersionUID = 1L;
    
    // プロパティ変数
    private final String tagId;
    private final String tagName;
    /**
     * The kind field has no counterpart in PPWifiTag. It is stored exactly as passed, with no
     * checks.
     */
    private final String tagKind;
    
    // Constractor
    public PPiBeaconTag (String _tagId, String _tagName, String _tagKind) {
    	tagId = _tagId;
        tagName = _tagName;
        tagKind = _tagKind;
    }
    
    @Override
    public final String getTagId() {
        return tagId;
    }
    public final String getTagName() {
        return tagName;
    }
    public final String getTagKind() {
        return tagKind;
    }


    @Override
    public final String getTargetTagDir() {
        return "beacon_tag_id";
    }
}
