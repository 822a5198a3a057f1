/*
 * Holds one Wi-Fi definition: its ID, display name, BSSID, UUID and tag list. It implements
 * Serializable so it can be passed as a whole object, and only name and tags are non-final.
 */
package jp.evvetro.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ignore
 * WiFi 定義情報のwrapperクラスです。
 */
public class PPWifi implements Serializable {

	private static final long serialVersionUID = 1L;
    
    // プロパティ変数
    private final String wifiId;
    private final String bssid;
    private final String wifiUuid;
    protected List<PPWifiTag> tags;

    protected String name;
    

    /**
     * Tags are copied into a new ArrayList, so later changes to the caller's list do not affect
     * this object. A null _tags makes the ArrayList constructor throw NullPointerException.
     */
    public PPWifi (String _wifiId,String _name,String _bssId,String _wifiUuid,List<PPWifiTag> _tags) {
    	wifiId = _wifiId;
        name = _name;
        bssid = _bssId;
        wifiUuid = _wifiUuid;
        
        // 渡されたリストのコピーを保持する
        tags = new ArrayList<PPWifiTag>(_tags);
    }
    

    public String getWifiId() {
        return wifiId;
    }
    public String getName() {
        return name;
    }
    public String getBssid() {
        return bssid;
    }
    public String getWifiUuid() {
        return wifiUuid;
    }
    public List<PPWifiTag> getTags() {
        return tags;
    }
}
