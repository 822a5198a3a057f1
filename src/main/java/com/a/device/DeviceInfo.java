/*
 * Collects device, locale, network, carrier and app details through static lookups, and keeps a
 * cached advertising identifier in the library's shared preferences. fetchIdfa reads the time of
 * the last stored fetch. If there is none, or it is at least idfaTtl milliseconds old, it starts
 * an AdvertisingIdTask; otherwise it answers the callback at once from the stored limit flag. The
 * task queries AdvertisingIdClient on a background thread. Back on the main thread it writes the
 * Base64 id, the limit flag and the request time to the same preferences, then calls the callback.
 * getStoredIdfa and isIdfaLimited read those stored values later without starting a fetch.
 */
package com.a.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.adsdk.data.CountryCodes;
import com.adsdk.util.CommonUtils;
import com.adsdk.util.PrefsHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.HashMap;

public final class DeviceInfo {
    /**
     * Cache lifetime in milliseconds: 60000 is one minute. Both fetch methods reset it to 60000
     * before comparing, so the staleness test always uses that value even if the field was changed
     * elsewhere.
     */
    private static int idfaTtl = 60000;
    /**
     * Joins the OS name and release with no separator, then brand, model, manufacturer, product
     * and display with "/". For example, release "13" gives a string that starts with "Android13/"
     * followed by the five build fields.
     */
    public static String getDeviceDescription() {
        return "Android" + DeviceInfo.getOsVersion() + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.MANUFACTURER + "/" + Build.PRODUCT + "/" + DeviceInfo.getBuildDisplay();
    }
    /**
     * Returns the language of the first configured locale as Locale.getLanguage gives it, such as
     * "en", or null when there is no context.
     */
    public static String getLanguage(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getConfiguration().locale.getLanguage();
    }
    /**
     * Decides between a fresh lookup and a cache hit. A fresh lookup reports through the callback
     * later, on the main thread, from AdvertisingIdTask.onPostExecute. A cache hit calls the
     * callback synchronously on the caller's thread before this method returns.
     */
    public static void fetchIdfa(Context context, IdfaCallback callback) {
        DeviceInfo.idfaTtl = 60000;
        // When no preferences can be opened, storedTime becomes -1, which forces a refresh, so the
        // cache-hit branch below is only reached with a non-null store.
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context, "VeltaNexLibrary");
        // Taken before the task starts and later stored as idfa_time, so the minute is counted
        // from when the request began, not from when the lookup finished.
        long requestTime = new Date().getTime();
        long storedTime;
        if (sharedPreferences == null) {
            storedTime = -1L;
        } else {
            storedTime = sharedPreferences.getLong("idfa_time", -1);
        }
        // the stored value is reused only while it is younger than idfaTtl
        boolean needRefresh = storedTime == -1L || DeviceInfo.idfaTtl <= requestTime - storedTime;
        // Worked case: stored 1,000,000 and now 1,059,999 gives 59,999 < 60000, so the stored
        // state is reused; now 1,060,000 gives exactly 60000, which refreshes. Two calls within a
        // minute before the first task stores its time will both start tasks.
        if (needRefresh) {
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
            // executor, so the thread pool is chosen to keep this lookup from waiting behind other
            // AsyncTasks; older releases only have execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AdvertisingIdTask(context, requestTime, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            new AdvertisingIdTask(context, requestTime, callback).execute(new Void[0]);
            return;
        }
        // The cache hit hands back an empty id together with the stored limit flag; callers that
        // need the id itself read it with getStoredIdfa.
        if (callback != null) {
            callback.onIdfaResult("", sharedPreferences.getBoolean("idfa_limit", false));
        }
    }
    /**
     * Returns 0 without a context, 5 when the screen size class is large or bigger, and 4 for
     * every smaller class, including an undefined size.
     */
    public static int getScreenSize(Context context) {
        int n = 0;
        if (context == null) {
            return n;
        }
        int n2 = context.getResources().getConfiguration().screenLayout;
        // The low four bits of screenLayout hold the size class (the platform's
        // SCREENLAYOUT_SIZE_MASK); values 3 and 4 are the large and xlarge classes.
        if ((n2 & 0x0F) >= 3) {
            n = 5;
            return n;
        }
        n = 4;
        return n;
    }
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    /**
     * Uses the same staleness test and task start as fetchIdfa, so a missing or stale timestamp
     * again leads to a background lookup whose result arrives on the main thread.
     */
    private static void fetchIdfaCached(Context context, IdfaCallback callback) {
        DeviceInfo.idfaTtl = 60000;
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context, "VeltaNexLibrary");
        long requestTime = new Date().getTime();
        long storedTime;
        if (sharedPreferences == null) {
            storedTime = -1L;
        } else {
            storedTime = sharedPreferences.getLong("idfa_time", -1);
        }
        // the stored value is reused only while it is younger than idfaTtl
        boolean needRefresh = storedTime == -1L || DeviceInfo.idfaTtl <= requestTime - storedTime;
        if (needRefresh) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AdvertisingIdTask(context, requestTime, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            new AdvertisingIdTask(context, requestTime, callback).execute(new Void[0]);
            return;
        }
        
        // Falls back to false when no store is open or the flag was never written.
        boolean adtracking = sharedPreferences == null? false: sharedPreferences.getBoolean("idfa_limit", false);
        String idfa = "";
        if (callback != null) {
            callback.onIdfaResult(idfa, adtracking);
        }else{
            if (sharedPreferences != null) {
                idfa = sharedPreferences.getString("idfa", "");
                if(!TextUtils.isEmpty(idfa)){
                    idfa = CommonUtils.decode(idfa);
                }
            }
            if(callback != null)
                callback.onIdfaResult(idfa, adtracking);
        }
    }
    /**
     * Maps the locale's two-letter country to its three-letter ISO code, returning "" when there
     * is no context.
     */
    public static String getIsoCountryCode3(Context context) {
        if (context == null) {
            return "";
        }
        if (context == null) {
            return null;
        }
        // Locale.getCountry gives an upper-case region code such as "DE", or an empty string when
        // the locale has no region.
        String country = context.getResources().getConfiguration().locale.getCountry();
        // ISO 3166 alpha-2 to alpha-3 table, built on first use
        if (CountryCodes.alpha3Codes == null) {
            // The map is held in a static field of CountryCodes, so it is filled on the first call
            // and reused by every later call for the life of the process.
            CountryCodes.alpha3Codes = new HashMap<>();
            CountryCodes.alpha3Codes.put("AF", "AFG");
            CountryCodes.alpha3Codes.put("AL", "ALB");
            CountryCodes.alpha3Codes.put("DZ", "DZA");
            CountryCodes.alpha3Codes.put("AS", "ASM");
            CountryCodes.alpha3Codes.put("AD", "AND");
            CountryCodes.alpha3Codes.put("AO", "AGO");
            CountryCodes.alpha3Codes.put("AI", "AIA");
            CountryCodes.alpha3Codes.put("AQ", "ATA");
            CountryCodes.alpha3Codes.put("AG", "ATG");
            CountryCodes.alpha3Codes.put("AR", "ARG");
            CountryCodes.alpha3Codes.put("AM", "ARM");
            CountryCodes.alpha3Codes.put("AW", "ABW");
            CountryCodes.alpha3Codes.put("AU", "AUS");
            CountryCodes.alpha3Codes.put("AT", "AUT");
            CountryCodes.alpha3Codes.put("AZ", "AZE");
            CountryCodes.alpha3Codes.put("BS", "BHS");
            CountryCodes.alpha3Codes.put("BH", "BHR");
            CountryCodes.alpha3Codes.put("BD", "BGD");
            CountryCodes.alpha3Codes.put("BB", "BRB");
            CountryCodes.alpha3Codes.put("BY", "BLR");
            CountryCodes.alpha3Codes.put("BE", "BEL");
            CountryCodes.alpha3Codes.put("BZ", "BLZ");
            CountryCodes.alpha3Codes.put("BJ", "BEN");
            CountryCodes.alpha3Codes.put("BM", "BMU");
            CountryCodes.alpha3Codes.put("BT", "BTN");
            CountryCodes.alpha3Codes.put("BO", "BOL");
            CountryCodes.alpha3Codes.put("BA", "BIH");
            CountryCodes.alpha3Codes.put("BW", "BWA");
            CountryCodes.alpha3Codes.put("BV", "BVT");
            CountryCodes.alpha3Codes.put("BR", "BRA");
            CountryCodes.alpha3Codes.put("IO", "IOT");
            CountryCodes.alpha3Codes.put("VG", "VGB");
            CountryCodes.alpha3Codes.put("BN", "BRN");
            CountryCodes.alpha3Codes.put("BG", "BGR");
            CountryCodes.alpha3Codes.put("BF", "BFA");
            CountryCodes.alpha3Codes.put("BI", "BDI");
            CountryCodes.alpha3Codes.put("KH", "KHM");
            CountryCodes.alpha3Codes.put("CM", "CMR");
            CountryCodes.alpha3Codes.put("CA", "CAN");
            CountryCodes.alpha3Codes.put("CV", "CPV");
            CountryCodes.alpha3Codes.put("KY", "CYM");
            CountryCodes.alpha3Codes.put("CF", "CAF");
            CountryCodes.alpha3Codes.put("TD", "TCD");
            CountryCodes.alpha3Codes.put("CL", "CHL");
            CountryCodes.alpha3Codes.put("CN", "CHN");
            CountryCodes.alpha3Codes.put("CX", "CXR");
            CountryCodes.alpha3Codes.put("CC", "CCK");
            CountryCodes.alpha3Codes.put("CO", "COL");
            CountryCodes.alpha3Codes.put("KM", "COM");
            CountryCodes.alpha3Codes.put("CD", "COD");
            CountryCodes.alpha3Codes.put("CG", "COG");
            CountryCodes.alpha3Codes.put("CK", "COK");
            CountryCodes.alpha3Codes.put("CR", "CRI");
            CountryCodes.alpha3Codes.put("CI", "CIV");
            CountryCodes.alpha3Codes.put("CU", "CUB");
            CountryCodes.alpha3Codes.put("CY", "CYP");
            CountryCodes.alpha3Codes.put("CZ", "CZE");
            CountryCodes.alpha3Codes.put("DK", "DNK");
            CountryCodes.alpha3Codes.put("DJ", "DJI");
            CountryCodes.alpha3Codes.put("DM", "DMA");
            CountryCodes.alpha3Codes.put("DO", "DOM");
            CountryCodes.alpha3Codes.put("EC", "ECU");
            CountryCodes.alpha3Codes.put("EG", "EGY");
            CountryCodes.alpha3Codes.put("SV", "SLV");
            CountryCodes.alpha3Codes.put("GQ", "GNQ");
            CountryCodes.alpha3Codes.put("ER", "ERI");
            CountryCodes.alpha3Codes.put("EE", "EST");
            CountryCodes.alpha3Codes.put("ET", "ETH");
            CountryCodes.alpha3Codes.put("FO", "FRO");
            CountryCodes.alpha3Codes.put("FK", "FLK");
            CountryCodes.alpha3Codes.put("FJ", "FJI");
            CountryCodes.alpha3Codes.put("FI", "FIN");
            CountryCodes.alpha3Codes.put("FR", "FRA");
            CountryCodes.alpha3Codes.put("GF", "GUF");
            CountryCodes.alpha3Codes.put("PF", "PYF");
            CountryCodes.alpha3Codes.put("TF", "ATF");
            CountryCodes.alpha3Codes.put("GA", "GAB");
            CountryCodes.alpha3Codes.put("GM", "GMB");
            CountryCodes.alpha3Codes.put("GE", "GEO");
            CountryCodes.alpha3Codes.put("DE", "DEU");
            CountryCodes.alpha3Codes.put("GH", "GHA");
            CountryCodes.alpha3Codes.put("GI", "GIB");
            CountryCodes.alpha3Codes.put("GR", "GRC");
            CountryCodes.alpha3Codes.put("GL", "GRL");
            CountryCodes.alpha3Codes.put("GD", "GRD");
            CountryCodes.alpha3Codes.put("GP", "GLP");
            CountryCodes.alpha3Codes.put("GU", "GUM");
            CountryCodes.alpha3Codes.put("GT", "GTM");
            CountryCodes.alpha3Codes.put("GN", "GIN");
            CountryCodes.alpha3Codes.put("GW", "GNB");
            CountryCodes.alpha3Codes.put("GY", "GUY");
            CountryCodes.alpha3Codes.put("HT", "HTI");
            CountryCodes.alpha3Codes.put("HM", "HMD");
            CountryCodes.alpha3Codes.put("VA", "VAT");
            CountryCodes.alpha3Codes.put("HN", "HND");
            CountryCodes.alpha3Codes.put("HK", "HKG");
            CountryCodes.alpha3Codes.put("HR", "HRV");
            CountryCodes.alpha3Codes.put("HU", "HUN");
            CountryCodes.alpha3Codes.put("IS", "ISL");
            CountryCodes.alpha3Codes.put("IN", "IND");
            CountryCodes.alpha3Codes.put("ID", "IDN");
            CountryCodes.alpha3Codes.put("IR", "IRN");
            CountryCodes.alpha3Codes.put("IQ", "IRQ");
            CountryCodes.alpha3Codes.put("IE", "IRL");
            CountryCodes.alpha3Codes.put("IL", "ISR");
            CountryCodes.alpha3Codes.put("IT", "ITA");
            CountryCodes.alpha3Codes.put("JM", "JAM");
            CountryCodes.alpha3Codes.put("JP", "JPN");
            CountryCodes.alpha3Codes.put("JO", "JOR");
            CountryCodes.alpha3Codes.put("KZ", "KAZ");
            CountryCodes.alpha3Codes.put("KE", "KEN");
            CountryCodes.alpha3Codes.put("KI", "KIR");
            CountryCodes.alpha3Codes.put("KP", "PRK");
            CountryCodes.alpha3Codes.put("KR", "KOR");
            CountryCodes.alpha3Codes.put("KW", "KWT");
            CountryCodes.alpha3Codes.put("KG", "KGZ");
            CountryCodes.alpha3Codes.put("LA", "LAO");
            CountryCodes.alpha3Codes.put("LV", "LVA");
            CountryCodes.alpha3Codes.put("LB", "LBN");
            CountryCodes.alpha3Codes.put("LS", "LSO");
            CountryCodes.alpha3Codes.put("LR", "LBR");
            CountryCodes.alpha3Codes.put("LY", "LBY");
            CountryCodes.alpha3Codes.put("LI", "LIE");
            CountryCodes.alpha3Codes.put("LT", "LTU");
            CountryCodes.alpha3Codes.put("LU", "LUX");
            CountryCodes.alpha3Codes.put("MO", "MAC");
            CountryCodes.alpha3Codes.put("MK", "MKD");
            CountryCodes.alpha3Codes.put("MG", "MDG");
            CountryCodes.alpha3Codes.put("MW", "MWI");
            CountryCodes.alpha3Codes.put("MY", "MYS");
            CountryCodes.alpha3Codes.put("MV", "MDV");
            CountryCodes.alpha3Codes.put("ML", "MLI");
            CountryCodes.alpha3Codes.put("MT", "MLT");
            CountryCodes.alpha3Codes.put("MH", "MHL");
            CountryCodes.alpha3Codes.put("MQ", "MTQ");
            CountryCodes.alpha3Codes.put("MR", "MRT");
            CountryCodes.alpha3Codes.put("MU", "MUS");
            CountryCodes.alpha3Codes.put("YT", "MYT");
            CountryCodes.alpha3Codes.put("MX", "MEX");
            CountryCodes.alpha3Codes.put("FM", "FSM");
            CountryCodes.alpha3Codes.put("MD", "MDA");
            CountryCodes.alpha3Codes.put("MC", "MCO");
            CountryCodes.alpha3Codes.put("MN", "MNG");
            CountryCodes.alpha3Codes.put("MS", "MSR");
            CountryCodes.alpha3Codes.put("MA", "MAR");
            CountryCodes.alpha3Codes.put("MZ", "MOZ");
            CountryCodes.alpha3Codes.put("MM", "MMR");
            CountryCodes.alpha3Codes.put("NA", "NAM");
            CountryCodes.alpha3Codes.put("NR", "NRU");
            CountryCodes.alpha3Codes.put("NP", "NPL");
            CountryCodes.alpha3Codes.put("AN", "ANT");
            CountryCodes.alpha3Codes.put("NL", "NLD");
            CountryCodes.alpha3Codes.put("NC", "NCL");
            CountryCodes.alpha3Codes.put("NZ", "NZL");
            CountryCodes.alpha3Codes.put("NI", "NIC");
            CountryCodes.alpha3Codes.put("NE", "NER");
            CountryCodes.alpha3Codes.put("NG", "NGA");
            CountryCodes.alpha3Codes.put("NU", "NIU");
            CountryCodes.alpha3Codes.put("NF", "NFK");
            CountryCodes.alpha3Codes.put("MP", "MNP");
            CountryCodes.alpha3Codes.put("NO", "NOR");
            CountryCodes.alpha3Codes.put("OM", "OMN");
            CountryCodes.alpha3Codes.put("PK", "PAK");
            CountryCodes.alpha3Codes.put("PW", "PLW");
            CountryCodes.alpha3Codes.put("PS", "PSE");
            CountryCodes.alpha3Codes.put("PA", "PAN");
            CountryCodes.alpha3Codes.put("PG", "PNG");
            CountryCodes.alpha3Codes.put("PY", "PRY");
            CountryCodes.alpha3Codes.put("PE", "PER");
            CountryCodes.alpha3Codes.put("PH", "PHL");
            CountryCodes.alpha3Codes.put("PN", "PCN");
            CountryCodes.alpha3Codes.put("PL", "POL");
            CountryCodes.alpha3Codes.put("PT", "PRT");
            CountryCodes.alpha3Codes.put("PR", "PRI");
            CountryCodes.alpha3Codes.put("QA", "QAT");
            CountryCodes.alpha3Codes.put("RE", "REU");
            CountryCodes.alpha3Codes.put("RO", "ROU");
            CountryCodes.alpha3Codes.put("RU", "RUS");
            CountryCodes.alpha3Codes.put("RW", "RWA");
            CountryCodes.alpha3Codes.put("SH", "SHN");
            CountryCodes.alpha3Codes.put("KN", "KNA");
            CountryCodes.alpha3Codes.put("LC", "LCA");
            CountryCodes.alpha3Codes.put("PM", "SPM");
            CountryCodes.alpha3Codes.put("VC", "VCT");
            CountryCodes.alpha3Codes.put("WS", "WSM");
            CountryCodes.alpha3Codes.put("SM", "SMR");
            CountryCodes.alpha3Codes.put("ST", "STP");
            CountryCodes.alpha3Codes.put("SA", "SAU");
            CountryCodes.alpha3Codes.put("SN", "SEN");
            CountryCodes.alpha3Codes.put("CS", "SCG");
            CountryCodes.alpha3Codes.put("SC", "SYC");
            CountryCodes.alpha3Codes.put("SL", "SLE");
            CountryCodes.alpha3Codes.put("SG", "SGP");
            CountryCodes.alpha3Codes.put("SK", "SVK");
            CountryCodes.alpha3Codes.put("SI", "SVN");
            CountryCodes.alpha3Codes.put("SB", "SLB");
            CountryCodes.alpha3Codes.put("SO", "SOM");
            CountryCodes.alpha3Codes.put("ZA", "ZAF");
            CountryCodes.alpha3Codes.put("GS", "SGS");
            CountryCodes.alpha3Codes.put("ES", "ESP");
            CountryCodes.alpha3Codes.put("LK", "LKA");
            CountryCodes.alpha3Codes.put("SD", "SDN");
            CountryCodes.alpha3Codes.put("SR", "SUR");
            CountryCodes.alpha3Codes.put("SJ", "SJM");
            CountryCodes.alpha3Codes.put("SZ", "SWZ");
            CountryCodes.alpha3Codes.put("SE", "SWE");
            CountryCodes.alpha3Codes.put("CH", "CHE");
            CountryCodes.alpha3Codes.put("SY", "SYR");
            CountryCodes.alpha3Codes.put("TW", "TWN");
            CountryCodes.alpha3Codes.put("TJ", "TJK");
            CountryCodes.alpha3Codes.put("TZ", "TZA");
            CountryCodes.alpha3Codes.put("TH", "THA");
            CountryCodes.alpha3Codes.put("TL", "TLS");
            CountryCodes.alpha3Codes.put("TG", "TGO");
            CountryCodes.alpha3Codes.put("TK", "TKL");
            CountryCodes.alpha3Codes.put("TO", "TON");
            CountryCodes.alpha3Codes.put("TT", "TTO");
            CountryCodes.alpha3Codes.put("TN", "TUN");
            CountryCodes.alpha3Codes.put("TR", "TUR");
            CountryCodes.alpha3Codes.put("TM", "TKM");
            CountryCodes.alpha3Codes.put("TC", "TCA");
            CountryCodes.alpha3Codes.put("TV", "TUV");
            CountryCodes.alpha3Codes.put("VI", "VIR");
            CountryCodes.alpha3Codes.put("UG", "UGA");
            CountryCodes.alpha3Codes.put("UA", "UKR");
            CountryCodes.alpha3Codes.put("AE", "ARE");
            CountryCodes.alpha3Codes.put("GB", "GBR");
            CountryCodes.alpha3Codes.put("UM", "UMI");
            CountryCodes.alpha3Codes.put("US", "USA");
            CountryCodes.alpha3Codes.put("UY", "URY");
            CountryCodes.alpha3Codes.put("UZ", "UZB");
            CountryCodes.alpha3Codes.put("VU", "VUT");
            CountryCodes.alpha3Codes.put("VE", "VEN");
            CountryCodes.alpha3Codes.put("VN", "VNM");
            CountryCodes.alpha3Codes.put("WF", "WLF");
            CountryCodes.alpha3Codes.put("EH", "ESH");
            CountryCodes.alpha3Codes.put("YE", "YEM");
            CountryCodes.alpha3Codes.put("ZM", "ZMB");
            CountryCodes.alpha3Codes.put("ZW", "ZWE");
        }
        // Worked case: "DE" finds "DEU" and returns it; a code that is not in the table, or an
        // empty country, fails the lookup and is returned unchanged.
        String alpha3 = CountryCodes.alpha3Codes.get(country);
        if (alpha3 != null) {
            return alpha3;
        }
        return country;
    }
    /**
     * Reads the active network through CommonUtils and returns 0 when there is none.
     */
    public static int getNetworkType(Context context) { // WIFI or MOBILE or NONE
        NetworkInfo networkInfo = CommonUtils.getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return 0;
        }
        // Only Wi-Fi and mobile are told apart; any other active type, such as Ethernet or
        // Bluetooth, also yields 0.
        int type = networkInfo.getType();
        int networkType = 0;
        if (type == ConnectivityManager.TYPE_WIFI) {
            networkType = 2;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            networkType = 3;
        }
        return networkType;
    }
    public static String getOsName() {
        return "Android";
    }
    public static String getModel() {
        return Build.MODEL;
    }
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
    /**
     * Returns the SIM operator code from TelephonyManager, replaced by a fixed label for a few
     * known codes, or "" when there is no context or the service lookup throws.
     */
    public static String getCarrierName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            return "";
        }
        // getSimOperator gives the operator as a numeric string and can be empty when no SIM is
        // ready; null is also turned into "" so the equals calls below cannot fail.
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator == null) {
            simOperator = "";
        }
        String carrierName = simOperator;
        // Each group of listed codes collapses to one fixed label; a code outside all three
        // groups, including "", is returned exactly as read.
        if (simOperator.equals("44010")) {
            carrierName = "DOCOMO";
        }
        else if(simOperator.equals("44000")|| simOperator.equals("44020") || simOperator.equals("44021") || simOperator.equals("44101")) {
            carrierName = "SOFTBANK";
        }
        else if(simOperator.equals("44050") || simOperator.equals("44051") || simOperator.equals("44052") || simOperator.equals("44053") || simOperator.equals("44054") 
                  || simOperator.equals("44070") || simOperator.equals("44071") || simOperator.equals("44072") || simOperator.equals("44073") || simOperator.equals("44074") || simOperator.equals("44075") || simOperator.equals("44076")) {
            carrierName = "KDDI";
        }
        return carrierName;
    }
    /**
     * Reads versionName of the host package. Any exception returns "", including a missing package
     * or a null context, whose NullPointerException is caught too.
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName;
        }
        catch (Exception e) {
            return "";
        }
    }
    /**
     * Requires an exact, case-sensitive manufacturer match plus either the exact model name shown
     * or any model string starting with "KF".
     */
    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }
    private static String getBuildDisplay() {
        return Build.DISPLAY;
    }
    /**
     * Looks up a string resource named app_name in the host app's own package and returns "" when
     * the context is null, the resource is absent, or reading it throws.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        String applicationName = "";
        // getIdentifier returns 0 when no such resource exists, which skips the read and leaves
        // the empty default.
        int stringId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        if (stringId != 0) {
            try {
                applicationName = context.getResources().getString(stringId);
            }
            catch (Resources.NotFoundException ex) {
                applicationName = "";
            }
        }
        return applicationName;
    }
    private static String getBuildBrand() {
        return Build.BRAND;
    }
    /**
     * Returns "" rather than null when no context is given.
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
    private static String getBuildProduct() {
        return Build.PRODUCT;
    }
    /**
     * Returns the stored identifier after passing it through CommonUtils.decode, or "" when no
     * preferences can be opened. Nothing is fetched here, so the value is whatever the last
     * successful AdvertisingIdTask wrote.
     */
    public static String getStoredIdfa(Context context) {
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context, "VeltaNexLibrary");
        if (sharedPreferences == null) {
            return "";
        }
        return CommonUtils.decode(sharedPreferences.getString("idfa", ""));
    }
    /**
     * Returns the last stored limit-ad-tracking flag, defaulting to false when no store is open or
     * no fetch has ever succeeded.
     */
    public static boolean isIdfaLimited(Context context) {
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context, "VeltaNexLibrary");
        if (sharedPreferences == null) {
            return false;
        }
        return sharedPreferences.getBoolean("idfa_limit", false);
    }
    /**
     * Receives the identifier and the limit-ad-tracking flag. idfa is an empty string on a cache
     * hit and may be null when a background lookup failed.
     */
    public interface IdfaCallback{
        public void onIdfaResult(String idfa, boolean limited_tracking);
    }
    /**
     * One-shot AsyncTask: doInBackground runs the blocking identifier query off the main thread,
     * and onPostExecute then stores the result and notifies the callback on the main thread.
     */
    static final class AdvertisingIdTask extends AsyncTask {
        /**
         * Stays null until the background query succeeds; onPostExecute treats null or empty as a
         * failed lookup.
         */
        String advertisingId;
        /**
         * Used both for the identifier query and to open the preferences file for writing.
         */
        Context context;
        /**
         * The request time captured by the caller; it is written as idfa_time so later staleness
         * checks measure from it.
         */
        long timestamp;
        /**
         * May be null, in which case the result is only stored.
         */
        DeviceInfo.IdfaCallback callback;
        /**
         * Left false unless the query succeeds, so a failed lookup reports false.
         */
        boolean limitAdTracking;
        
        /**
         * The limit flag is not set here and keeps its default of false until fetchAdvertisingId
         * fills it.
         */
        AdvertisingIdTask(Context context, long timestamp, IdfaCallback callback) {
            this.advertisingId = null;
            this.context = context;
            this.timestamp = timestamp;
            this.callback = callback;
        }
        /**
         * Blocks on AdvertisingIdClient, which must not run on the main thread; it only fills the
         * two fields and always returns null, since the result travels through the fields to
         * onPostExecute.
         */
        private Void fetchAdvertisingId() {
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if(idInfo == null){
                    return null;
                }
            }
            catch (NoClassDefFoundError e) {
                // Thrown when the Play services ads-identifier classes are absent at runtime; the
                // fields stay unset and the task ends as a failed lookup.
                return null;
            }
            catch (Exception ex) {
                // Any other failure, such as services being unavailable or an I/O error, is also
                // swallowed, leaving advertisingId null.
                return null;
            }
            // Both values come from the same Info object, so the id and its flag always belong to
            // one query.
            this.advertisingId = idInfo.getId();
            this.limitAdTracking = idInfo.isLimitAdTrackingEnabled();
            
            return null;
        }
        
        private void storeAndNotify(){
            if (CommonUtils.isNotEmpty(this.advertisingId)) {
                String s3 = new String(Base64.encode(this.advertisingId.getBytes(), Base64.NO_WRAP));
                SharedPreferences idfaPrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (idfaPrefs != null) {
                    SharedPreferences.Editor editor = idfaPrefs.edit();
                    editor.putString("idfa", s3);
                    editor.apply();
                }
                SharedPreferences limitPrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (limitPrefs != null) {
                    SharedPreferences.Editor editor = limitPrefs.edit();
                    editor.putBoolean("idfa_limit", this.limitAdTracking);
                    editor.apply();
                }
                SharedPreferences timePrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (timePrefs != null) {
                    SharedPreferences.Editor editor = timePrefs.edit();
                    editor.putLong("idfa_time", this.timestamp);
                    editor.apply();
                }
            }
            if (this.callback != null) {
                this.callback.onIdfaResult(this.advertisingId, this.limitAdTracking);
            }
            
        }
        
        /**
         * Runs on a worker thread. AsyncTask makes the fields written here visible to
         * onPostExecute without extra synchronization.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            return this.fetchAdvertisingId();
        }
        
        /**
         * Runs on the main thread once the query finishes, whether it succeeded or not.
         */
        @Override
        protected final void onPostExecute(Object o) {
            // On a failed lookup nothing is written, so idfa_time keeps its older value, and the
            // next fetch call finds it stale (or missing) and queries again.
            if (CommonUtils.isNotEmpty(this.advertisingId)) {
                // Encodes the id bytes as Base64 without line breaks so the stored string stays on
                // a single line.
                String s3 = new String(Base64.encode(this.advertisingId.getBytes(), Base64.NO_WRAP));
                // Each of the three values gets its own editor and apply(), which queues the write
                // in the background; all three go to the same preferences file.
                SharedPreferences idfaPrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (idfaPrefs != null) {
                    SharedPreferences.Editor editor = idfaPrefs.edit();
                    editor.putString("idfa", s3);
                    editor.apply();
                }
                SharedPreferences limitPrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (limitPrefs != null) {
                    SharedPreferences.Editor editor = limitPrefs.edit();
                    editor.putBoolean("idfa_limit", this.limitAdTracking);
                    editor.apply();
                }
                // Writing the time last means a reader that sees a fresh idfa_time also finds the
                // id and flag already written by the earlier apply() calls on the same file.
                SharedPreferences timePrefs = PrefsHelper.getPreferences(this.context, "VeltaNexLibrary");
                if (timePrefs != null) {
                    SharedPreferences.Editor editor = timePrefs.edit();
                    editor.putLong("idfa_time", this.timestamp);
                    editor.apply();
                }
            }
            // Called whether or not the lookup worked: a failure delivers a null id with false,
            // while a success delivers the raw, unencoded id.
            if (this.callback != null) {
                this.callback.onIdfaResult(this.advertisingId, this.limitAdTracking);
            }
        }
    }

}
