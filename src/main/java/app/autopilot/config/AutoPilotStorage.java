/*
 * Persists settings in three private SharedPreferences files: a main file that every write goes
 * to, and two user-property files that are only read. Writes go through StorageEditor, which
 * dispatches on the value's runtime type and takes effect only after apply(). Reads go through
 * getValue, which dispatches on the TypeToken's type; scalar reads try the main file and fall back
 * to the user-property file when the key is absent there. Doubles are stored as strings, consent
 * status as ints 0/1/2, tag lists as sets of JSON strings, and IMEI info across two fixed keys.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import base.PrefStorage;
import base.TypeToken;
import app.config.AppUtils;
import app.config.ConfigParseUtils;
import data.PropertyDefinition;
import data.TagList;
import device.DeviceIdUtils;
import model.ConsentStatus;
import model.ImeiInfo;

/**
 * The three SharedPreferences handles are created lazily, each the first time its getter runs.
 */
public class AutoPilotStorage extends PrefStorage {

    /**
     * Volatile, so the double-checked lock in getMainPrefs hands the created handle to other
     * threads; the other two handles follow the same pattern.
     */
    private volatile @Nullable SharedPreferences mainPrefs;
    private volatile @Nullable SharedPreferences userPropPrefs;
    private volatile @Nullable SharedPreferences userPropCnPrefs;

    /**
     * False until initSilentMode runs; while true, readGdprStatus reports DENIED whatever is
     * stored.
     */
    private boolean silentMode = false;

    /**
     * Reads a boolean manifest meta-data flag, false when the entry is absent, and always returns
     * true.
     */
    @Override
    public boolean initSilentMode() {
        silentMode = AppUtils.getMetaData(getContext()).getBoolean("com.wisdom.alliance.silent", false);
        return true;
    }

    /**
     * Each call wraps a fresh Editor over the main file, so puts on different editors are applied
     * separately.
     */
    @NonNull
    @Override
    public PrefStorage.PrefEditor createEditor() {
        return new StorageEditor(getContext(), getMainPrefs());
    }

    /**
     * Holds one SharedPreferences.Editor. Puts are only staged until apply(), which commits them
     * asynchronously in Android's Editor.apply manner.
     */
    static final class StorageEditor extends PrefStorage.PrefEditor {

        private final @NonNull Context context;
        private final @NonNull SharedPreferences.Editor editor;

        StorageEditor(@NonNull Context context, @NonNull SharedPreferences sp) {
            this.context = context;
            this.editor = sp.edit();
        }

        @Override
        public void apply() {
            this.editor.apply();
        }

        /**
         * An empty list writes nothing and leaves any earlier set under the key in place. Each
         * definition is stored as its JSON string in a set, so identical JSON strings collapse
         * into one entry and order is lost.
         */
        private void putTagList(@NonNull String key, @NonNull TagList list) {
            if (list.getDefinitions().size() <= 0) {
                return;
            }
            Set<String> tags = new HashSet<>();
            for (PropertyDefinition definition : list.getDefinitions()) {
                tags.add(ConfigParseUtils.propertyDefToJson(definition));
            }
            editor.putStringSet(key, tags);
        }

        /**
         * NOT_SET maps to 0, GRANTED to 1 and DENIED to 2, the same codes readGdprStatus decodes;
         * any other status writes nothing.
         */
        private void putGdprStatus(@NonNull String key, @NonNull ConsentStatus status) {
            if (ConsentStatus.NOT_SET.equals(status)) {
                editor.putInt(key, 0);
            } else if (ConsentStatus.GRANTED.equals(status)) {
                editor.putInt(key, 1);
            } else if (ConsentStatus.DENIED.equals(status)) {
                editor.putInt(key, 2);
            }
        }

        /**
         * null removes the key. A Double is stored as a string because SharedPreferences has no
         * double type; readDouble parses it back. Values of any other type, and ImeiInfo under any
         * key but KEY_IMEI, are ignored without error. The method returns this so puts can be
         * chained before apply().
         */
        @NonNull
        @Override
        public <T> PrefEditor putValue(@NonNull String key, @Nullable T value) {
            if (value == null) {
                this.editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                editor.putString(key, value.toString());
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                // Writing the device-id key also hands the id to DeviceIdUtils, in addition to the
                // main-file entry below.
                if (JsonUtils.keys().deviceIdKey().equals(key)) {
                    DeviceIdUtils.save(this.context, (String) value);
                }
                editor.putString(key, (String) value);
            } else if (value instanceof TagList) {
                putTagList(key, (TagList) value);
            } else if (value instanceof ConsentStatus) {
                putGdprStatus(key, (ConsentStatus) value);
            } else if (value instanceof ImeiInfo && "KEY_IMEI".equals(key)) {
                ImeiInfo imeiInfo = (ImeiInfo) value;
                editor
                        .putString("KEY_PRIMARY_IMEI", imeiInfo.getPrimary())
                        .putStringSet("KEY_OTHERS_IMEI", imeiInfo.getOthers());
            }
            return this;
        }
    }

    /**
     * Compares the token's type with each supported class and returns null for any other type. The
     * casts are unchecked, and SharedPreferences throws ClassCastException when a key is read as a
     * type other than the one it was stored with, so the token must match the stored type.
     */
    @Nullable
    @Override
    public <T> T getValue(@NonNull String key, @NonNull TypeToken<T> typeToken) {
        if (Integer.class.equals(typeToken.getType())) {
            return (T) readInt(key);
        } else if (Long.class.equals(typeToken.getType())) {
            return (T) readLong(key);
        } else if (Boolean.class.equals(typeToken.getType())) {
            return (T) readBoolean(key);
        } else if (String.class.equals(typeToken.getType())) {
            if (JsonUtils.keys().deviceIdKey().equals(key)) {
                String deviceId = readString(key);
                // KEY_DEVICE_ID 如果为空的话，直接调用一次
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = DeviceIdUtils.read(getContext());
                    if (!TextUtils.isEmpty(deviceId)) {
                        // 保存到 SharePrefs
                        createEditor().putValue(JsonUtils.keys().deviceIdKey(), deviceId).apply();
                    }
                }
                return (T) deviceId;
            }
            return (T) readString(key);
        } else if (ConsentStatus.class.equals(typeToken.getType())) {
            return (T) readGdprStatus(key);
        } else if (TagList.class.equals(typeToken.getType())) {
            return (T) readTagList(key);
        } else if (ImeiInfo.class.equals(typeToken.getType())) {
            return (T) readImei(key);
        } else if (Double.class.equals(typeToken.getType())) {
            return (T) readDouble(key);
        }
        return null;
    }

    /**
     * The main file holds doubles as strings, but the user-property fallback reads a float and
     * widens it, so values from there carry float precision: a stored 0.1f comes back as
     * 0.10000000149011612.
     */
    @Nullable
    private Double readDouble(@NonNull String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            String value = prefs.getString(key, null);
            return value != null ? Double.valueOf(value) : null;
        }
        return readUserPropertyDouble(key);
    }

    /**
     * Silent mode overrides everything. A key missing from both files, or a stored 0, gives
     * NOT_SET; any int other than 0, 1 or 2 gives null.
     */
    @Nullable
    private ConsentStatus readGdprStatus(@NonNull String key) {
        if (silentMode) {
            return ConsentStatus.DENIED;
        }
        Integer gdprInt = readInt(key);
        if (gdprInt == null || gdprInt == 0) {
            return ConsentStatus.NOT_SET;
        } else if (gdprInt == 1) {
            return ConsentStatus.GRANTED;
        } else if (gdprInt == 2) {
            return ConsentStatus.DENIED;
        }
        return null;
    }

    /**
     * Only KEY_IMEI is recognised. Both parts come from the main file when it has a primary entry,
     * and otherwise from the CN user-property file. The set of others defaults to empty, and an
     * empty primary gives null even when others exist.
     */
    @Nullable
    private ImeiInfo readImei(@NonNull String key) {
        if ("KEY_IMEI".equals(key)) {
            String primaryImei;
            Set<String> secondaryImeis;
            SharedPreferences prefs = getMainPrefs();
            if (prefs.contains("KEY_PRIMARY_IMEI")) {
                primaryImei = prefs.getString("KEY_PRIMARY_IMEI", null);
                secondaryImeis = prefs.getStringSet("KEY_OTHERS_IMEI", Collections.<String>emptySet());
            } else {
                primaryImei = getCnPrefs().getString("KEY_PRIMARY_IMEI", null);
                secondaryImeis = getCnPrefs().getStringSet("KEY_OTHERS_IMEI", Collections.<String>emptySet());
            }
            if (!TextUtils.isEmpty(primaryImei)) {
                return new ImeiInfo(primaryImei, secondaryImeis);
            }
        }
        return null;
    }

    /**
     * Reads only the main file. Entries that ConfigParseUtils cannot parse are skipped, and a set
     * with no parsable entry gives null rather than an empty list; definition order follows set
     * iteration.
     */
    @Nullable
    private TagList readTagList(@NonNull String key) {
        Set<String> defs = getMainPrefs().getStringSet(key, null);
        if (defs != null && defs.size() > 0) {
            List<PropertyDefinition> definitions = new ArrayList<>();
            for (String defJson : defs) {
                PropertyDefinition def = ConfigParseUtils.parseUserProperty(defJson);
                if (def != null) {
                    definitions.add(def);
                }
            }
            if (definitions.size() > 0) {
                return new TagList(definitions);
            }
        }
        return null;
    }

    /**
     * Read only by readImei; it is lazily created with the same double-checked lock as
     * getMainPrefs.
     */
    @NonNull
    private SharedPreferences getCnPrefs() {
        if (this.userPropCnPrefs == null) {
            synchronized (this) {
                if (this.userPropCnPrefs == null) {
                    this.userPropCnPrefs = getContext()
                            .getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY_CN", Context.MODE_PRIVATE);
                }
            }
        }
        return this.userPropCnPrefs;
    }

    /**
     * contains() is checked first, so the false default is never returned for a missing key; a key
     * absent from both files gives null. readLong, readInt and readString follow the same pattern.
     */
    @Nullable
    private Boolean readBoolean(@NonNull String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return readUserPropertyBoolean(key);
    }

    @Nullable
    private Long readLong(@NonNull String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0);
        }
        return readUserPropertyLong(key);
    }

    @Nullable
    private Integer readInt(@NonNull String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return readUserPropertyInt(key);
    }

    @Nullable
    private String readString(@NonNull String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getString(key, null);
        }
        return readUserPropertyString(key);
    }

    /**
     * The volatile field is checked outside the lock and again inside it, so concurrent first
     * calls create the handle once and later calls skip the lock.
     */
    @NonNull
    private SharedPreferences getMainPrefs() {
        if (this.mainPrefs == null) {
            synchronized (this) {
                if (this.mainPrefs == null) {
                    this.mainPrefs = getContext()
                            .getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
                }
            }
        }
        return this.mainPrefs;
    }

    /**
     * Only the readUserProperty helpers read this file, and nothing in this class writes to it.
     */
    @NonNull
    private SharedPreferences getUserPropertyPrefs() {
        if (this.userPropPrefs == null) {
            synchronized (this) {
                if (this.userPropPrefs == null) {
                    this.userPropPrefs = getContext()
                            .getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY", Context.MODE_PRIVATE);
                }
            }
        }
        return this.userPropPrefs;
    }

    @Nullable
    private String readUserPropertyString(@NonNull String key) {
        // No contains() check is needed here because the default itself is null.
        SharedPreferences prefs = getUserPropertyPrefs();
        return prefs.getString(key, null);
    }

    @Nullable
    private Long readUserPropertyLong(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        return prefs.contains(key) ? prefs.getLong(key, 0) : null;
    }

    @Nullable
    private Integer readUserPropertyInt(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    @Nullable
    private Double readUserPropertyDouble(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        // Stored as a float; widening to double keeps float precision rather than restoring a full
        // double.
        return prefs.contains(key) ? (double) prefs.getFloat(key, 0) : null;
    }

    @Nullable
    private Boolean readUserPropertyBoolean(@NonNull String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }
}
