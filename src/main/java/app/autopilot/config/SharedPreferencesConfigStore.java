/*
 * Stores autopilot settings in two SharedPreferences files, a main file and a user-property file,
 * each named with the app key as a suffix and opened lazily on first use. get dispatches on the
 * TypeToken's exact class and looks up the key in the main file first, falling back to the user
 * file only when the main file lacks it. Writes through edit() touch only the main file, so the
 * user file is read here but never written. Doubles are kept as strings, and ConfigData,
 * PropertyMap, Event and UserProperties are kept as JSON strings made and parsed by
 * ConfigParseUtils.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.TypeToken;
import event.Event;
import data.ConfigData;
import property.PropertyMap;
import property.UserProperties;
import app.autopilot.store.ConfigStoreBase;
import app.config.ConfigParseUtils;

public class SharedPreferencesConfigStore extends ConfigStoreBase {
    /**
     * Volatile so the double-checked locking in the getters publishes each fully opened instance
     * to other threads.
     */
    private volatile SharedPreferences prefs;
    private volatile SharedPreferences userPrefs;

    @NonNull
    private SharedPreferences getPreferences() {
        // Double-checked locking: the handle is opened once, and the app key is read only at that
        // moment, so a later app key change does not switch files. App key "abc" gives
        // PREFS_AUTO_PILOT_abc; an empty key gives plain PREFS_AUTO_PILOT. getAppKey must not
        // return null here.
        if (prefs == null) {
            synchronized (this) {
                if (prefs == null) {
                    String appKey = getAppConfig().getAppKey();
                    String suffix = !appKey.equals("") ? "_" + appKey : "";
                    prefs =
                        getContext().getSharedPreferences(
                                "PREFS_AUTO_PILOT" + suffix,
                                Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    @NonNull
    private SharedPreferences getUserPreferences() {
        // Same pattern as the main file, under the PREFS_AUTO_PILOT_USER_PROPERTY prefix, sharing
        // the same lock.
        if (userPrefs == null) {
            synchronized (this) {
                if (userPrefs == null) {
                    String appKey = getAppConfig().getAppKey();
                    String suffix = !appKey.equals("") ? "_" + appKey : "";
                    userPrefs =
                        getContext().getSharedPreferences(
                                "PREFS_AUTO_PILOT_USER_PROPERTY" + suffix,
                                Context.MODE_PRIVATE);
                }
            }
        }
        return userPrefs;
    }

    @Override
    @NonNull
    public Editor edit() {
        // Each call makes a fresh editor on the main file; its changes reach storage only when
        // apply is called.
        return new PrefsEditor(getPreferences());
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull String key, @NonNull TypeToken<T> type) {
        // Matching uses equals on the type, so only these nine exact classes are supported; any
        // other type, subclasses included, returns null.
        if (Integer.class.equals(type.getType())) {
            return (T) getIntegerValue(key);
        } else if (Long.class.equals(type.getType())) {
            return (T) getLongValue(key);
        } else if (Boolean.class.equals(type.getType())) {
            return (T) getBooleanValue(key);
        } else if (Double.class.equals(type.getType())) {
            return (T) getDoubleValue(key);
        } else if (String.class.equals(type.getType())) {
            return (T) getStringValue(key);
        } else if (ConfigData.class.equals(type.getType())) {
            return (T) getSettingsValue(key);
        } else if (PropertyMap.class.equals(type.getType())) {
            return (T) getPropertyMapValue(key);
        } else if (Event.class.equals(type.getType())) {
            return (T) getEventValue(key);
        } else if (UserProperties.class.equals(type.getType())) {
            return (T) getUserPropertiesValue(key);
        }
        return null;
    }

    /**
     * Nothing to release: the preference handles are kept for the store's lifetime.
     */
    @Override
    public void release() {}

    @Nullable
    private String getStringValue(String key) {
        SharedPreferences pref = getPreferences();
        // A key in the main file hides the same key in the user file, even when the main value
        // differs.
        if (pref.contains(key)) {
            return pref.getString(key, null);
        } else {
            return getUserString(key);
        }
    }

    @Nullable
    private Boolean getBooleanValue(String key) {
        SharedPreferences pref = getPreferences();
        if (pref.contains(key)) {
            return pref.getBoolean(key, false);
        } else {
            return getUserBoolean(key);
        }
    }

    @Nullable
    private Double getDoubleValue(String key) {
        // Read through getString because doubles are written as strings; a stored text that is not
        // a number makes parseDouble throw NumberFormatException.
        if (getPreferences().contains(key)) {
            String doubleString = getPreferences().getString(key, null);
            if (doubleString != null) {
                return Double.parseDouble(doubleString);
            } else {
                return null;
            }
        } else {
            return getUserDouble(key);
        }
    }

    @Nullable
    private Integer getIntegerValue(String key) {
        SharedPreferences pref = getPreferences();
        // contains is checked first because getInt cannot tell a stored 0 from a missing key; the
        // 0 default is never returned for an absent key.
        if (pref.contains(key)) {
            return pref.getInt(key, 0);
        } else {
            return getUserInteger(key);
        }
    }

    @Nullable
    private Long getLongValue(String key) {
        SharedPreferences pref = getPreferences();
        if (pref.contains(key)) {
            return pref.getLong(key, 0);
        } else {
            return getUserLong(key);
        }
    }

    @Nullable
    private ConfigData getSettingsValue(String key) {
        String settingsJson = getStringValue(key);
        // A missing or empty string gives null without calling the parser; the other object
        // readers below follow the same rule.
        return TextUtils.isEmpty(settingsJson) ? null : ConfigParseUtils.parseConfig(settingsJson);
    }

    @Nullable
    private PropertyMap getPropertyMapValue(@NonNull String key) {
        String propertyMapJson = getStringValue(key);
        return TextUtils.isEmpty(propertyMapJson) ? null : ConfigParseUtils.parsePropertyMap(propertyMapJson);
    }

    @Nullable
    private Event getEventValue(@NonNull String key) {
        String eventJson = getStringValue(key);
        // The event is parsed with a null first argument and the app key that also names the
        // preference file.
        return TextUtils.isEmpty(eventJson)
            ? null
            : ConfigParseUtils.parseEvent(null, eventJson, getAppConfig().getAppKey());
    }

    @Nullable
    private UserProperties getUserPropertiesValue(String key) {
        String userPropertiesJson = getStringValue(key);
        return TextUtils.isEmpty(userPropertiesJson) ? null : ConfigParseUtils.parseUserProperties(userPropertiesJson);
    }

    @Nullable
    private String getUserString(String key) {
        // Needs no contains check: getString's null default already marks a missing key.
        return getUserPreferences().getString(key, null);
    }

    @Nullable
    private Boolean getUserBoolean(String key) {
        SharedPreferences pref = getUserPreferences();
        // contains keeps a missing key as null instead of the primitive default false.
        return pref.contains(key) ? pref.getBoolean(key, false) : null;
    }

    @Nullable
    private Double getUserDouble(String key) {
        SharedPreferences pref = getUserPreferences();
        if (pref.contains(key)) {
            String doubleString = pref.getString(key, null);
            if (doubleString != null) {
                return Double.parseDouble(doubleString);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    private Integer getUserInteger(String key) {
        SharedPreferences pref = getUserPreferences();
        return pref.contains(key) ? pref.getInt(key, 0) : null;
    }

    @Nullable
    private Long getUserLong(String key) {
        SharedPreferences pref = getUserPreferences();
        return pref.contains(key) ? pref.getLong(key, 0) : null;
    }

    /**
     * Wraps one SharedPreferences.Editor taken at construction, so every put is batched until
     * apply.
     */
    static final class PrefsEditor extends Editor {
        private final SharedPreferences.Editor editor;

        PrefsEditor(@NonNull SharedPreferences pref) {
            this.editor = pref.edit();
        }

        @Override
        public void apply() {
            editor.apply();
        }

        @Override
        @NonNull
        public <T> Editor put(
                @NonNull String key, @Nullable T value) {
            // null removes the key, and values of other unsupported types are ignored without
            // error. The read token must match the written type: an Integer stored by putInt
            // should be read back with the Integer token, since reading it as Long goes through
            // getLong on an int value, which SharedPreferences rejects with ClassCastException. A
            // Double such as 3.5 is stored as "3.5" and parsed back by the Double token.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                // Doubles are stored as strings
                editor.putString(key, value.toString());
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof ConfigData) {
                putSettingsValue(key, (ConfigData) value);
            } else if (value instanceof PropertyMap) {
                putPropertyMapValue(key, (PropertyMap) value);
            } else if (value instanceof Event) {
                putEventValue(key, (Event) value);
            } else if (value instanceof UserProperties) {
                putUserPropertiesValue(key, (UserProperties) value);
            }
            // Returns itself so puts can be chained before one apply.
            return this;
        }

        private void putSettingsValue(String key, ConfigData value) {
            // Stored as JSON text that getSettingsValue parses back through
            // ConfigParseUtils.parseConfig.
            editor.putString(key, ConfigParseUtils.configToJson(value));
        }

        private void putPropertyMapValue(@NonNull String key, @NonNull PropertyMap value) {
            editor.putString(key, ConfigParseUtils.propertyMapToJson(value));
        }

        private void putEventValue(@NonNull String key, @NonNull Event value) {
            editor.putString(key, ConfigParseUtils.eventToJson(value));
        }

        private void putUserPropertiesValue(@NonNull String key, @NonNull UserProperties value) {
            editor.putString(key, ConfigParseUtils.userPropertiesToJson(value));
        }
    }
}
