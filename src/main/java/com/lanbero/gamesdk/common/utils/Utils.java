/*
 * Every preference, toast and id helper reads AppSDK's Activity, so all of them need AppSDK.init
 * first. Stored values live in one private SharedPreferences file and are written with apply,
 * which updates memory at once and disk later. Objects are kept as JSON strings alongside plain
 * strings, so both share one key namespace. The Base64, MD5 and age helpers are pure, and the id
 * helpers keep only their own preference keys.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.config.AppSDKConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's helpers: what it keeps across runs (in the game's SharedPreferences), toasts, ids,
 * JSON and the login body encoding.
 */
public class Utils {

    private static SharedPreferences preferences() {
        // MODE_PRIVATE limits the file to the game's own app.
        return AppSDK.getInstance().getActContext().getSharedPreferences("lanbero_sdk", Context.MODE_PRIVATE);
    }

    public static void showToast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    private static void toast(String msg, int duration) {
        Activity activity = AppSDK.getInstance().getActContext();
        // Posted to the UI thread, so callers on worker threads can show a toast too.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, duration).show());
    }

    /**
     * The object kept under key as JSON, or null.
     */
    public static <T> T getObjectByKey(String key, Class<T> type) {
        String json = preferences().getString(key, null);
        // A stored string that is not JSON of that type makes fastjson throw.
        return json == null ? null : JSON.parseObject(json, type);
    }

    public static void setObjectByKey(String key, Object object) {
        putPreString(key, JSON.toJSONString(object));
    }

    public static void removeObjectByKey(String key) {
        preferences().edit().remove(key).apply();
    }

    public static void putPreString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getPreString(String key) {
        // Returns "" for an absent key, unlike getObjectByKey, which returns null.
        return preferences().getString(key, "");
    }

    public static void putPreBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String mapToJson(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }

    public static String objectToJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static Map<String, Object> objectToMap(Object object) {
        // Round-trips through JSON, so the map holds what fastjson would write: a bean's getters,
        // not its fields.
        return JSON.parseObject(JSON.toJSONString(object));
    }

    /**
     * The game's id, type and channel.
     */
    public static Map<String, Object> getCommonParams() {
        return getCommonParams(null);
    }

    /**
     * The game's id, type and channel, and the extra, in a new map.
     */
    public static Map<String, Object> getCommonParams(Map<String, Object> extra) {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", config.GameID);
        params.put("gameTp", config.GameTp);
        params.put("channel", config.Channel);
        if (extra != null) {
            // Added after the common keys, so an extra key such as channel overrides the game's
            // own value.
            params.putAll(extra);
        }
        return params;
    }

    /**
     * The visitor's device id, or "" before createUDID.
     */
    public static String getUDID() {
        // Reads without creating, unlike createUDID and getDeviceID.
        return getPreString("udid");
    }

    public static String createUDID() {
        return keptId("udid");
    }

    public static void removeUDID() {
        // Removing the key lets the next createUDID make a new id.
        removeObjectByKey("udid");
    }

    public static String getDeviceID() {
        return keptId("device_id");
    }

    private static String keptId(String key) {
        String id = getPreString(key);
        // An empty value counts as absent, so a stored "" is replaced by a new random UUID, which
        // is then kept for later runs.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            putPreString(key, id);
        }
        return id;
    }

    /**
     * The first layer of the login body encoding: Base64 of the UTF-8 text.
     */
    public static String codeBase64(String text) {
        // NO_WRAP keeps the result on one line; the standard alphabet uses + and /.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The second layer of the login body encoding: URL-safe Base64 of the text.
     */
    public static String encodeBase64(String text) {
        // URL_SAFE uses - and _ in place of + and /, so the result can go in a URL; the = padding
        // stays.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static boolean isSupportClass(String className) {
        try {
            // Also runs the class's static initializer; errors other than ClassNotFoundException
            // propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String stringToMd5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints bytes unsigned: 0x0a gives 0a and -1 gives
                // ff, so the result is always 32 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void copyStr(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clip; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The birthday (yyyyMMdd) of an 18-digit resident ID number.
     */
    public static String getBirthDay(String idCard) {
        // Throws for strings shorter than 14 characters; characters 6 to 13 hold yyyyMMdd.
        return idCard.substring(6, 14);
    }

    /**
     * Full years from the date to today; 0 when the date does not parse.
     */
    public static int getAgeByFormat(String time, String format) {
        Calendar birth = Calendar.getInstance();
        try {
            // This parser is lenient by default, so an impossible day such as February 30 rolls
            // into the next month instead of returning 0; IdCardUtils.isValid is the strict check.
            birth.setTime(new SimpleDateFormat(format, Locale.US).parse(time));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference drops by one while this year's birthday is still ahead: born in June
        // with today in May gives one year less. A birthday that falls today counts as reached.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
