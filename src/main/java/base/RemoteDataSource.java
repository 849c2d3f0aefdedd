/*
 * The abstract server link of the SDK, attached to a Context through ContextHolder. fetch sends
 * fetch events with the AppConfig and reports a FetchResult through FetchCallback. submit sends a
 * batch of events tagged with a FlushReason and reports through SubmitCallback.
 */
package base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import data.FetchEvent;
import data.FetchResult;
import event.ApiResponse;
import event.Event;
import event.FetchTarget;
import event.FlushReason;
import model.AppConfig;

/**
 * The server side of the SDK: fetches the config and submits events, reporting through callbacks.
 */
public abstract class RemoteDataSource extends ContextHolder {

    public abstract void fetch(
            @NonNull FetchTarget target,
            @NonNull List<FetchEvent> fetchEvents,
            @NonNull AppConfig appConfig,
            @NonNull FetchCallback<FetchResult> callback);

    public abstract void submit(
            @NonNull FlushReason reason,
            @NonNull List<Event> events,
            @NonNull AppConfig appConfig,
            @NonNull SubmitCallback callback);

    public interface FetchCallback<T> {
        /**
         * Either argument may be null, so a handler has to check both before using them.
         */
        void onResult(@Nullable ApiResponse response, @Nullable T result);
    }

    public interface SubmitCallback {
        void onResult(@Nullable ApiResponse response);
    }
}
