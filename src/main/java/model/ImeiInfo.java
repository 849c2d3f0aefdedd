package model;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Primary IMEI of the device and any other IMEIs it has.
 */
public class ImeiInfo {
    @Nullable
    private final String primary;
    @Nullable
    private final Set<String> others;

    public ImeiInfo(@Nullable String primary, @Nullable Set<String> others) {
        this.primary = primary;
        this.others = others;
    }

    @Nullable
    public String getPrimary() {
        return primary;
    }

    @Nullable
    public Set<String> getOthers() {
        return others;
    }
}
