/*
 * Keeps the app's user, session, notification, location and language values in the
 * SharedPreferences of one Activity. Every public getter and setter passes a fixed key to the
 * private typed get/set helpers, and those helpers all read from or write to the Activity stored
 * by init. Because of this, init must run before the other methods. Until it has run, reads return
 * their defaults and writes are dropped. init also works out the language flag and builds
 * Vars.webServicesUrl from the stored or device language.
 */
package com.pelrotor.apptowtruck.Others;

import a.L;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.Vars;

import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class Settings {

    /**
     * Supplies the preferences file for every helper; while it is null, getPreferences throws
     * NullPointerException, which each helper catches and logs.
     */
    private static Activity act = null;

    private static String langCode = null;
    /**
     * Cached result of the last init; false only when the resolved language code is "ro" in any
     * letter case.
     */
    private static boolean isLangEn = true;

    /**
     * Stores the Activity, then resolves the language in this order: the saved "SettingsLangCode",
     * else the device locale's language, trimmed and lowercased.
     */
    public static void init(Activity act) {

        Settings.act = act;

        isLangEn = true;

        String langCode = get("SettingsLangCode", "");
        L.t("Settings.init langCode = |" + langCode + "|");

        // An empty stored value means no language was saved. If reading the locale throws,
        // langCode stays empty, isLangEn stays true and the URL ends with a bare "/".
        if (langCode.length() == 0) {
            try {
                langCode = Locale.getDefault().getLanguage().trim().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isLangEn = true;
        // Only Romanian clears the flag. A code such as "de" keeps isLangEn true, but "de" is
        // still appended to the URL below.
        if (langCode.equalsIgnoreCase("ro")) {
            isLangEn = false;
        }

        L.t("Settings.init langCode = |" + langCode + "| isLangEn = " + isLangEn);

        // For example, a base of "X" and a code of "ro" give "X/ro". This is recomputed only when
        // init runs.
        Vars.webServicesUrl = Cfg.webServicesUrl + "/" + langCode;
    }

    public static String getLang() {
        String langCode = get("SettingsLangCode", "");
        L.t("getLang = |" + langCode + "|");
        return langCode;
    }

    /**
     * Only saves the code. isEn() and Vars.webServicesUrl keep their old values until init is
     * called again.
     */
    public static void setLang(String langCode) {
        L.t("setLang = " + langCode);
        set("SettingsLangCode", langCode);
    }

    public static boolean isEn() {
        return isLangEn;
    }

    public static String getLastUserName() {
        return get("SettingsLastUserName", "");
    }

    public static void setLastUserName(String userName) {
        set("SettingsLastUserName", userName);
    }

    public static boolean isUserLogged() {
        return get("SettingsUserLogged", false);
    }

    public static void setUserLoggedState(boolean state) {
        set("SettingsUserLogged", state);
    }

    public static int getUserId() {
        return get("SettingsUserId", 0);
    }

    public static void setUserId(int id) {
        set("SettingsUserId", id);
    }

    public static String getUserKey() {
        return get("SettingsUserKey", "");
    }

    public static void setUserKey(String key) {
        set("SettingsUserKey", key);
    }

    /**
     * -1 is returned when no position was ever saved or when the read fails.
     */
    public static int getCountryPos() {
        return get("SettingsCountryPos", -1);
    }

    public static void setCountryPos(int pos) {
        set("SettingsCountryPos", pos);
    }

    public static boolean isNotifOn() {
        return get("SettingsNotifOn", false);
    }

    public static void setNotifState(boolean state) {
        set("SettingsNotifOn", state);
    }

    public static boolean isServerNotifOn() {
        return get("SettingsServerNotifOn", false);
    }

    public static void setServerNotifState(boolean state) {
        set("SettingsServerNotifOn", state);
    }

    public static String getServerNotifPlayerId() {
        return get("SettingsServerNotifPlayerId", "");
    }

    public static void setServerNotifPlayerId(String playerId) {
        set("SettingsServerNotifPlayerId", playerId);
    }

    public static String getServerNotifRegistrationId() {
        return get("SettingsServerNotifRegistrationId", "");
    }

    public static void setServerNotifRegistrationId(String registrationId) {
        set("SettingsServerNotifRegistrationId", registrationId);
    }

    public static boolean isOnline() {
        return get("SettingsOnline", false);
    }

    public static void setOnlineState(boolean state) {
        set("SettingsOnline", state);
    }

    public static String getUserFullName() {
        return get("SettingsUserFullName", "");
    }

    public static void setUserFullName(String fullName) {
        set("SettingsUserFullName", fullName);
    }

    public static String getUserPhone() {
        return get("SettingsUserPhone", "");
    }

    public static void setUserPhone(String phone) {
        set("SettingsUserPhone", phone);
    }

    /**
     * The state is stored as an int. Only the value 1 reads as true, so an unset key (default 0)
     * or any other stored int reads as false.
     */
    public static boolean getUserEmailConfirmedState() {
        return get("SettingsUserEmailConfirmedState", 0) == 1;
    }

    public static void setUserEmailConfirmedState(boolean state) {
        set("SettingsUserEmailConfirmedState", state ? 1 : 0);
    }

    /**
     * Uses the separately named long helper, because a call to get with the literal 0 would
     * resolve to the int overload and call getInt.
     */
    public static long getCheckProfileTime() {
        return getL("SettingsCheckProfileTime", 0);
    }

    public static void setCheckProfileTime(long time) {
        setL("SettingsCheckProfileTime", time);
    }

    public static String getLastLatLng() {
        return get("SettingsUserLastLatLng", "");
    }

    public static void setLastLatLng(String latLng) {
        set("SettingsUserLastLatLng", latLng);
    }

    /**
     * commit() writes to disk synchronously before returning. Its boolean result is ignored, so a
     * failed write is not reported to callers.
     */
    private static void set(String key, String value) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void set(String key, int value) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setL(String key, long value) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void set(String key, boolean value) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key gives def. A key stored under another type makes getString throw
     * ClassCastException, which is caught, so def is returned there too.
     */
    private static String get(String key, String def) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            return settings.getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    private static int get(String key, int def) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            return settings.getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    private static long getL(String key, long def) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            return settings.getLong(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * For example, before init has run, isUserLogged() reaches here with act null, the
     * NullPointerException is caught, and false is returned.
     */
    private static boolean get(String key, boolean def) {
        try {
            SharedPreferences settings = act.getPreferences(Activity.MODE_PRIVATE);
            return settings.getBoolean(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
