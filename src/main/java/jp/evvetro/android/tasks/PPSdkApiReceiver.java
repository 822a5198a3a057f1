/*
 * Receives the SDK's location and sensing broadcasts and turns them into callback calls for an app
 * subclass. onReceive accepts an intent only when its explicit package equals the app's own
 * package. It then picks one of five dispatchers by action: beacon, beacon tag, geo area, Wi-Fi or
 * Wi-Fi tag. Each dispatcher walks the extras keys, casts the value under a known key to its visit
 * or result type and calls the matching hook. Every hook is empty by default, so a subclass
 * overrides only the events it wants.
 */
package jp.evvetro.android.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPWifiVisit;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;

/**
 *
 * PPSdkApiReceiverはLBS＆センシングのシグナルを受信するためのレシーバーです。<br>
 * アプリ側で受信用のクラスを作り、抽象クラス PPSdkApiReceiver を継承して、onWifiArrive 等を実装します。<br>
 * Manifest にこのレシーバーの適切なフィルターを設定してください。
 *
 */
public abstract class PPSdkApiReceiver extends BroadcastReceiver {

    /**
     * このレシーバーが受信したエリアイベントをチェックして適切なイベントにディスパッチします。
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // An intent with no package set, or one aimed at another package, is dropped silently, so
        // a broadcast must name this app's package through setPackage to reach the hooks.
        if ( intent != null &&
                context != null &&
                intent.getPackage() != null &&
                context.getPackageName().equals(intent.getPackage()) ) {

            String action = intent.getAction();
            // Actions are matched exactly; any other action reaches no dispatcher and the
            // broadcast is ignored.
            if ( action.equals("jp.evvetro.android.BEACON") ) {
                actBeacon(context, intent.getExtras());
            } else if ( action.equals("jp.evvetro.android.BEACON_TAG") ) {
                actBeaconTag(context, intent.getExtras());
            } else if ( action.equals("jp.evvetro.android.GEOAREA") ) {
                actGeoArea(context, intent.getExtras());
            } else if ( action.equals("jp.evvetro.android.WIFI") ) {
                actWifi(context, intent.getExtras());
            } else if ( action.equals("jp.evvetro.android.WIFI_TAG") ) {
                actWifiTag(context, intent.getExtras());
            }

        }
    }

    private void actWifi(Context context, Bundle extras) {
        // Every key is checked, not just the first. A bundle holding both ppsdk_action_wifi_arrive
        // and ppsdk_action_wifi_depart calls onWifiArrive and onWifiDepart in one pass, in the
        // bundle's own key order, and keys that match no event are skipped.
        Set<String> keys = extras.keySet();
        for ( String key : keys ) {
            if ( key.equals("ppsdk_action_wifi_arrive") ) {
                // The cast requires a PPWifiVisit under this key; a value of any other type throws
                // ClassCastException out of onReceive.
                onWifiArrive(context, (PPWifiVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_wifi_visit") ) {
                onWifiSighting(context, (PPWifiVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_wifi_depart") ) {
                onWifiDepart(context, (PPWifiVisit)extras.get(key));
            }
        }
    }

    /**
     * Same walk as actWifi, using the tag keys and PPWifiTagVisit values.
     */
    private void actWifiTag(Context context, Bundle extras) {
        Set<String> keys = extras.keySet();
        for ( String key : keys ) {
            if ( key.equals("ppsdk_action_wifi_tag_arrive") ) {
                onWifiTagArrive(context, (PPWifiTagVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_wifi_tag_visit") ) {
                onWifiTagSighting(context, (PPWifiTagVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_wifi_tag_depart") ) {
                onWifiTagDepart(context, (PPWifiTagVisit)extras.get(key));
            }
        }
    }

    /**
     * Same walk for the beacon keys, casting to PPiBeaconVisit.
     */
    private void actBeacon(Context context, Bundle extras) {
        Set<String> keys = extras.keySet();
        for ( String key : keys ) {
            if ( key.equals("ppsdk_action_beacon_arrive") ) {
                onBeaconArrive(context, (PPiBeaconVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_beacon_visit") ) {
                onBeaconSighting(context, (PPiBeaconVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_beacon_depart") ) {
                onBeaconDepart(context, (PPiBeaconVisit)extras.get(key));
            }
        }
    }

    /**
     * Same walk for the beacon tag keys, casting to PPiBeaconTagVisit.
     */
    private void actBeaconTag(Context context, Bundle extras) {
        Set<String> keys = extras.keySet();
        for ( String key : keys ) {
            if ( key.equals("ppsdk_action_beacon_tag_arrive") ) {
                onBeaconTagArrive(context, (PPiBeaconTagVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_beacon_tag_visit") ) {
                onBeaconTagSighting(context, (PPiBeaconTagVisit)extras.get(key));
            } else if ( key.equals("ppsdk_action_beacon_tag_depart") ) {
                onBeaconTagDepart(context, (PPiBeaconTagVisit)extras.get(key));
            }
        }

    }

    /**
     * Geo areas have only two events, at and left, with no sighting counterpart, and both carry a
     * PPGeoAreaResult.
     */
    private void actGeoArea(Context context, Bundle extras) {
        Set<String> keys = extras.keySet();
        for ( String key : keys ) {
            if ( key.equals("ppsdk_action_geo_area_at") ) {
                onGeoAreaAt(context, (PPGeoAreaResult)extras.get(key));
            } else if ( key.equals("ppsdk_action_geo_area_left") ) {
                onGeoAreaLeft(context, (PPGeoAreaResult)extras.get(key));
            }
        }
    }

    /**
     * Hooks run synchronously inside onReceive, one after another, so slow work in one delays the
     * hooks for the remaining keys of the same broadcast.
     */
    public void onWifiArrive(Context context, PPWifiVisit data) { }

    public void onWifiSighting(Context context, PPWifiVisit data) { }

    public void onWifiDepart(Context context, PPWifiVisit data) { }

    public void onWifiTagArrive(Context context, PPWifiTagVisit data) { }

    public void onWifiTagSighting(Context context, PPWifiTagVisit data) { }

    public void onWifiTagDepart(Context context, PPWifiTagVisit data) { }

    public void onBeaconArrive(Context context, PPiBeaconVisit data) { }

    public void onBeaconSighting(Context context, PPiBeaconVisit data) { }

    public void onBeaconDepart(Context context, PPiBeaconVisit data) { }

    public void onBeaconTagArrive(Context context, PPiBeaconTagVisit data) { }

    public void onBeaconTagSighting(Context context, PPiBeaconTagVisit data) { }

    public void onBeaconTagDepart(Context context, PPiBeaconTagVisit data) { }

    public void onGeoAreaAt(Context context, PPGeoAreaResult data) { }

    public void onGeoAreaLeft(Context context, PPGeoAreaResult data) { }

}
