/*
 * Lets callers read config and response JSON through Gson's tree model without null checks or
 * casts. Each keyed getter goes through get() and then a kind test, and returns null instead of
 * throwing. The numeric getters share asNumber(), which parses the primitive's text as a
 * BigDecimal and then narrows it, so 5 and "5" both read as 5. The class also builds the base
 * request fields, reads the asset config file, and converts ImeiInfo to and from JSON.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.Logger;
import device.DeviceIdUtils;
import model.AppConfig;
import model.ImeiInfo;

/**
 * Null-tolerant JSON reads: a null object, a missing key or a value of another kind gives null.
 * Numbers are also read from strings that hold one.
 */
public final class JsonConfigHelper {
    private static final String TAG = "AP_JsonConfigHelper";
    /**
     * Used only for readable output: toPrettyJson() and the test-environment log in
     * readConfigFile().
     */
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private JsonConfigHelper() {
    }

    @Nullable
    public static JsonObject parseObject(@Nullable String text) {
        // A null text returns null without calling the parser.
        if (text == null) {
            return null;
        }
        try {
            // Valid JSON that is not an object, such as "[1]" or "3", gives null through
            // asObject(). Malformed text gives null through the catch.
            return asObject(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Nullable
    public static JsonObject asObject(@Nullable JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    public static String asString(@Nullable JsonElement element) {
        JsonPrimitive primitive = asPrimitive(element);
        // Only string primitives count: a JSON number such as 5 gives null here, although the
        // numeric getters accept "5".
        return primitive != null && primitive.isString() ? primitive.getAsString() : null;
    }

    @Nullable
    public static Integer asInteger(@Nullable JsonElement element) {
        Number number = asNumber(element);
        // BigDecimal.intValue() drops any fraction and keeps only the low 32 bits. So 3.9 reads as
        // 3, and "4294967297" (two to the 32nd plus one) reads as 1.
        return number != null ? number.intValue() : null;
    }

    @Nullable
    public static Boolean asBoolean(@Nullable JsonElement element) {
        JsonPrimitive primitive = asPrimitive(element);
        // Only a true or false primitive counts; the string "true" gives null.
        return primitive != null && primitive.isBoolean() ? primitive.getAsBoolean() : null;
    }

    @Nullable
    public static JsonObject getObject(@Nullable JsonObject object, @NonNull String key) {
        return asObject(get(object, key));
    }

    @Nullable
    public static JsonArray getArray(@Nullable JsonObject object, @NonNull String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    @Nullable
    public static String getString(@Nullable JsonObject object, @NonNull String key) {
        return asString(get(object, key));
    }

    @Nullable
    public static Integer getInteger(@Nullable JsonObject object, @NonNull String key) {
        return asInteger(get(object, key));
    }

    @Nullable
    public static Long getLong(@Nullable JsonObject object, @NonNull String key) {
        Number number = asNumber(get(object, key));
        // Same narrowing as for int, but to 64 bits: fractions are dropped and larger values wrap.
        return number != null ? number.longValue() : null;
    }

    @Nullable
    public static Double getDouble(@Nullable JsonObject object, @NonNull String key) {
        Number number = asNumber(get(object, key));
        // A value too large for a double becomes infinity, and long decimal text may lose
        // precision.
        return number != null ? number.doubleValue() : null;
    }

    @Nullable
    public static Boolean getBoolean(@Nullable JsonObject object, @NonNull String key) {
        return asBoolean(get(object, key));
    }

    /**
     * The strings of the array under key, in order; null when there is no array.
     */
    @Nullable
    public static List<String> getStringList(@Nullable JsonObject object, @NonNull String key) {
        JsonArray array = getArray(object, key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Elements that are not strings are skipped, so ["a", 1, null, "b"] gives [a, b]. An empty
        // array gives an empty list, while a missing key gives null.
        for (JsonElement element : array) {
            String value = asString(element);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    @Nullable
    public static String getStringAt(@NonNull JsonArray array, int index) {
        // An out-of-range index, such as -1 or size(), gives null instead of throwing.
        return index >= 0 && index < array.size() ? asString(array.get(index)) : null;
    }

    @NonNull
    public static JsonArray toJsonArray(@NonNull List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            // Gson's JsonArray.add(String) stores a null entry as JsonNull, so nulls in values
            // keep their position.
            array.add(value);
        }
        return array;
    }

    @NonNull
    public static String toPrettyJson(@Nullable JsonElement element) {
        // A null element is printed as the text null through JsonNull instead of failing.
        return PRETTY_GSON.toJson(element != null ? element : JsonNull.INSTANCE);
    }

    /**
     * The fields every request carries: the package name and, once known, the device id.
     */
    @NonNull
    public static JsonObject createBaseRequest(@NonNull Context context, @NonNull AppConfig appConfig) {
        JsonObject request = new JsonObject();
        request.addProperty("pkg", context.getPackageName());
        String deviceId = DeviceIdUtils.read(context);
        // A null or empty device id leaves the key out, so the request has no device_id at all
        // rather than an empty one.
        if (!TextUtils.isEmpty(deviceId)) {
            request.addProperty("device_id", deviceId);
        }
        return request;
    }

    /**
     * The JSON object in the app's asset file, or null when the file is missing or holds no
     * object.
     */
    @Nullable
    public static JsonObject readConfigFile(@NonNull Context context, @NonNull String fileName, boolean isTestEnvironment) {
        // try-with-resources closes the reader on every path. A missing asset raises IOException,
        // which the catch turns into null.
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            // A top-level value that is not an object gives null but is still logged in test
            // environments.
            JsonObject config = asObject(JsonParser.parseReader(reader));
            if (isTestEnvironment) {
                Logger.log(TAG, "Config file %s:\n%s", fileName, toPrettyJson(config));
            }
            return config;
        } catch (IOException | JsonParseException e) {
            Logger.error(TAG + " cannot read " + fileName + ": " + e);
            return null;
        }
    }

    /**
     * Reads {"primary": "...", "others": [...]}; null without a primary IMEI.
     */
    @Nullable
    public static ImeiInfo toImeiInfo(@Nullable JsonObject object) {
        String primary = getString(object, "primary");
        // A null or empty primary gives null even when others are present.
        if (TextUtils.isEmpty(primary)) {
            return null;
        }
        List<String> others = getStringList(object, "others");
        // Duplicates collapse and non-string items were already dropped by getStringList(). A
        // missing others array gives an empty set.
        Set<String> otherSet = others != null ? new HashSet<>(others) : new HashSet<>();
        return new ImeiInfo(primary, otherSet);
    }

    @Nullable
    public static JsonObject imeiInfoToJson(@Nullable ImeiInfo imeiInfo) {
        // Mirrors toImeiInfo(): without a non-empty primary, nothing is written.
        if (imeiInfo == null || TextUtils.isEmpty(imeiInfo.getPrimary())) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.addProperty("primary", imeiInfo.getPrimary());
        // The others array follows the iteration order of getOthers(), so its order is not fixed
        // by this method.
        object.add("others", toJsonArray(new ArrayList<>(imeiInfo.getOthers())));
        return object;
    }

    @Nullable
    private static JsonElement get(@Nullable JsonObject object, @NonNull String key) {
        // JsonObject.get() gives null for a missing key, while a JSON null value gives JsonNull,
        // which every later kind test rejects.
        return object != null ? object.get(key) : null;
    }

    @Nullable
    private static JsonPrimitive asPrimitive(@Nullable JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    /**
     * A number, or a string that holds one (numbers stored as text, such as select values).
     */
    @Nullable
    private static Number asNumber(@Nullable JsonElement element) {
        JsonPrimitive primitive = asPrimitive(element);
        // Booleans give null up front; their text would not parse as a number in any case.
        if (primitive == null || primitive.isBoolean()) {
            return null;
        }
        try {
            // getAsString() gives the primitive's text, and BigDecimal accepts forms such as
            // "-2.5" and "1e3". Text such as " 5", "0x10" or "NaN" throws and gives null.
            return new BigDecimal(primitive.getAsString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
