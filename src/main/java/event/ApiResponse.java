package event;

import androidx.annotation.Nullable;

/**
 * Status code and message returned by a remote call.
 */
public class ApiResponse {
    private final int code;
    @Nullable
    private final String message;

    public ApiResponse(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
