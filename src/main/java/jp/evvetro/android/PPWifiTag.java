/*
 * A Wi-Fi tag made of an ID and a name. Through PPTagInf, getTargetTagDir always returns
 * "wifi_tag_id", which separates it from PPiBeaconTag's "beacon_tag_id".
 */
package jp.evvetro.android;

import java.io.Serializable;

/**
 * wifiTagの表現を定義する為のクラスです。
 */
public final class PPWifiTag implements Serializable, PPTagInf {

	private static final long serialVersionUID = 1L;
    
    // プロパティ変数
    private final String tagId;
    private final String tagName;
    
    // Constractor
    public PPWifiTag (String _tagId,String _tagName) {
    	tagId = _tagId;
        tagName = _tagName;
    }
    

    @Override
    public final String getTagId() {
        return tagId;
    }
    public final String getTagName() {
        return tagName;
    }

    @Override
    public final String getTargetTagDir() {
        return "wifi_tag_id";
    }
}
