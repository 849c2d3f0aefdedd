/*
 * Talks to the remote config service over HTTP POST for two operations. The fetch operation sends
 * the events the caller wants configured and turns the JSON reply into a FetchResult holding
 * sample settings, topics and user ids. The submit operation uploads a batch of recorded events.
 * Each operation builds its body on top of JsonConfigHelper.createBaseRequest, picks an
 * integration or normal URL from the app context, sends the app key in an X-APP-KEY header, logs
 * request and reply, and reports through the caller's callback. Success gives an ApiResponse with
 * status 200; failure gives the server's meta_code and message when present, otherwise null.
 */
package app.autopilot.config;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.RemoteDataSource;
import cases.CaseKind;
import cases.CaseRef;
import app.config.ApiError;
import app.config.AppUtils;
import app.config.ConfigParseUtils;
import app.config.Endpoints;
import app.config.JsonConfigHelper;
import core.Logger;
import core.ThreadUtils;
import data.ConfigData;
import data.FetchEvent;
import data.FetchResult;
import event.ApiResponse;
import event.Event;
import event.FetchTarget;
import event.FlushReason;
import http.HttpClientConfig;
import http.HttpRequest;
import model.AppConfig;
import topic.TagType;

/**
 * Remote data source whose public entry points, fetch and submit, return nothing; their outcome
 * reaches the caller only through the callback passed in.
 */
public class AutoPilotApi extends RemoteDataSource {

    /**
     * Returns null when the reply has no "sample" object, so the FetchResult then carries no
     * sample config. Any event flag, or the "default" flag, for which the helper returns null is
     * taken as enabled. Example: {"sample":{"event":{"app_event":{"open":false}}}} gives app event
     * open disabled, no topic events, and default true because "default" is absent.
     */
    @Nullable
    private ConfigData parseSampleConfig(@NonNull JsonObject jsonObject) {
        JsonObject sampleObj = JsonConfigHelper.getObject(jsonObject, "sample");
        if (sampleObj == null) {
            return null;
        }

        Map<String, ConfigData.SampleEvent> appEventDefs = new HashMap<>();
        Map<String, ConfigData.TopicEvent> topicEventDefs = new HashMap<>();
        JsonObject eventObj = JsonConfigHelper.getObject(sampleObj, "event");
        if (eventObj != null) {
            // 解析 app 级事件
            JsonObject appEventObj = JsonConfigHelper.getObject(eventObj, "app_event");
            if (appEventObj != null) {
                // Each key of app_event is an event name whose value is its on/off flag.
                for (Map.Entry<String, JsonElement> entry : appEventObj.entrySet()) {
                    Boolean isDefaultEnable = JsonConfigHelper.asBoolean(entry.getValue());
                    if (isDefaultEnable == null) {
                        isDefaultEnable = true;
                    }
                    appEventDefs.put(entry.getKey(), new ConfigData.SampleEvent(entry.getKey(), isDefaultEnable));
                }
            }
            // 解析 topic 级事件
            JsonObject topicEventObj = JsonConfigHelper.getObject(eventObj, "topic_event");
            if (topicEventObj != null) {
                // A topic id whose value is not an object still gets a TopicEvent entry, with an
                // empty event map.
                for (String tpId : topicEventObj.keySet()) {
                    Map<String, ConfigData.SampleEvent> tpEventDefs = new HashMap<>();
                    JsonObject tpEventObj = JsonConfigHelper.getObject(topicEventObj, tpId);
                    if (tpEventObj != null) {
                        for (String eventName : tpEventObj.keySet()) {
                            Boolean isDefaultEnable = JsonConfigHelper.getBoolean(tpEventObj, eventName);
                            if (isDefaultEnable == null) {
                                isDefaultEnable = true;
                            }
                            tpEventDefs.put(eventName, new ConfigData.SampleEvent(eventName, isDefaultEnable));
                        }
                    }
                    topicEventDefs.put(tpId, new ConfigData.TopicEvent(tpId, tpEventDefs));
                }
            }
        }

        // Top-level switch of the sample block; like the per-event flags it falls back to true.
        Boolean isDefaultEnable = JsonConfigHelper.getBoolean(sampleObj, "default");
        if (isDefaultEnable == null) {
            isDefaultEnable = true;
        }

        return new ConfigData(appEventDefs, topicEventDefs, isDefaultEnable);
    }

    /**
     * Adds an "events" array to the base request, with one buildEventJson object per event in list
     * order. It also adds "req_meta" with request_event_count set to eventList.size() and
     * request_reason set only when the reason is non-empty. Example: two events and a null reason
     * give req_meta {"request_event_count":2}. An empty list still yields a body, with count 0 and
     * an empty events array.
     */
    @NonNull
    private JsonObject buildSubmitRequest(@NonNull AppConfig appConfig, @NonNull List<Event> eventList, @Nullable String reason) {
        JsonArray eventArray = new JsonArray();
        JsonObject requestRoot = JsonConfigHelper.createBaseRequest(getContext(), appConfig);
        for (Event e : eventList) {
            eventArray.add(buildEventJson(e));
        }
        JsonObject metaObj = new JsonObject();
        if (!TextUtils.isEmpty(reason)) {
            metaObj.addProperty("request_reason", reason);
        }
        metaObj.addProperty("request_event_count", eventList.size());
        requestRoot.add("req_meta", metaObj);
        requestRoot.add("events", eventArray);
        return requestRoot;
    }

    /**
     * The path suffix is fixed and only gains an "/integration" prefix; the URL is rebuilt on
     * every call, so a change of environment is picked up at the next log line or request.
     */
    private String getSubmitUrl() {
        // submit路由分为正式和测试
        String submitUrl =  Endpoints.submitBaseUrl() + "/autopilot/v6/submit";
        if (AppUtils.isIntegrationEnv(getContext())) {
            submitUrl = Endpoints.submitBaseUrl() + "/integration/autopilot/v6/submit";
        }
        return submitUrl;
    }

    /**
     * Always attaches a "data" object to the event JSON, left empty when the event has no cases or
     * its kind is neither SINGLE nor MULTIPLE. SINGLE uses only the first case and writes its
     * topic type, topic id and case id as separate fields, each left out when empty. MULTIPLE
     * writes the ids of the cases into a "cases" array.
     */
    private void putEventData(@NonNull Event e, @NonNull JsonObject eventJsonObj) {
        JsonObject eventDataJsonObj = new JsonObject();
        CaseKind caseKind = e.getCaseKind();
        if (CaseKind.SINGLE.equals(caseKind)) {
            if (!e.getCases().isEmpty()) {
                CaseRef caseRef = e.getCases().get(0);
                String tpType = ConfigParseUtils.topicTypeName(caseRef.getTopicType());
                putOptionalString(eventDataJsonObj, "tp_type", tpType);
                putOptionalString(eventDataJsonObj, "tp_id", caseRef.getTopicId());
                putOptionalString(eventDataJsonObj, "ca_id", caseRef.getCaseId());
            }
        } else if (CaseKind.MULTIPLE.equals(caseKind)) {
            if (!e.getCases().isEmpty()) {
                ArrayList<String> eventCaseIds = new ArrayList<>();
                ArrayList<String> eventCaseTypes = new ArrayList<>();
                for (CaseRef caseRef : e.getCases()) {
                    String caseId = caseRef.getCaseId();
                    // Cases with an empty id are dropped, so "cases" is omitted entirely when no
                    // case has an id.
                    if (!TextUtils.isEmpty(caseId)) {
                        eventCaseIds.add(caseId);
                        TagType tagType = caseRef.getTopicType();
                        if (tagType != null) {
                            eventCaseTypes.add(ConfigParseUtils.topicTypeName(tagType));
                        }
                    }
                }
                if (!eventCaseIds.isEmpty()) {
                    eventDataJsonObj.add("cases", JsonConfigHelper.toJsonArray(eventCaseIds));
                }
            }
        }
        eventJsonObj.add("data", eventDataJsonObj);
    }

    /**
     * Adds the property only for a non-null, non-empty value, so absent fields are left out of the
     * JSON instead of being sent as null or "".
     */
    private void putOptionalString(@NonNull JsonObject eventDataJsonObj,
                                   @NonNull String key, @Nullable String optionalValue) {
        if (!TextUtils.isEmpty(optionalValue)) {
            eventDataJsonObj.addProperty(key, optionalValue);
        }
    }

    /**
     * Every fetch event name goes into "capacity" in order, and "scene" maps an event name to its
     * topic id only for events that have one. When two events share a name, capacity keeps both
     * while the later topic id replaces the earlier one in scene. Example: [(launch, t1), (resume,
     * "")] gives capacity ["launch","resume"] and scene {"launch":"t1"}.
     */
    @NonNull
    private JsonObject buildFetchRequest(@NonNull List<FetchEvent> fetchEvents, @NonNull AppConfig appConfig) {
        JsonArray capacityArray = new JsonArray();
        JsonObject sceneObj = new JsonObject();
        for (FetchEvent eventRequest : fetchEvents) {
            String eventName = eventRequest.getEventName();
            String tpId = eventRequest.getTopicId();
            capacityArray.add(eventName);
            if (!TextUtils.isEmpty(tpId)) {
                sceneObj.addProperty(eventName, tpId);
            }
        }

        // 加入 capacityArray 与 scene
        JsonObject requestRoot = JsonConfigHelper.createBaseRequest(getContext(), appConfig);
        // With an empty event list neither key is sent, leaving only the base request. Otherwise
        // scene travels with capacity, so an empty scene object is sent when no event has a topic
        // id.
        if (capacityArray.size() > 0) {
            requestRoot.add("capacity", capacityArray);
            requestRoot.add("scene", sceneObj);
        }

        return requestRoot;
    }

    /**
     * Same environment switch as getSubmitUrl, but on Endpoints.fetchBaseUrl() with the get path.
     */
    private String getFetchUrl() {
        String fetchUrl =  Endpoints.fetchBaseUrl() + "/autopilot/v6/get";
        if (AppUtils.isIntegrationEnv(getContext())) {
            fetchUrl = Endpoints.fetchBaseUrl() + "/integration/autopilot/v6/get";
        }
        return fetchUrl;
    }

    /**
     * Always writes id, row id as "cid", name and timestamp. evt_type is "topic" for SINGLE, "app"
     * for MULTIPLE, and absent for any other kind. sid, val and needToFix appear only when
     * non-empty, non-null or true, so needToFix is never sent as false. Case details go under
     * "data" via putEventData.
     */
    @NonNull
    private JsonObject buildEventJson(@NonNull Event e) {
        JsonObject eventJsonObj = new JsonObject();
        eventJsonObj.addProperty("id", e.getId());
        eventJsonObj.addProperty("cid", e.getRowId());
        eventJsonObj.addProperty("name", e.getName());
        eventJsonObj.addProperty("ts", e.getTimestamp());
        CaseKind caseKind = e.getCaseKind();
        if (CaseKind.SINGLE.equals(caseKind)) {
            eventJsonObj.addProperty("evt_type", "topic");
        } else if (CaseKind.MULTIPLE.equals(caseKind)) {
            eventJsonObj.addProperty("evt_type", "app");
        }
        String sid = e.getSessionId();
        if (!TextUtils.isEmpty(sid)) {
            eventJsonObj.addProperty("sid", sid);
        }
        Double value = e.getValue();
        if (value != null) {
            eventJsonObj.addProperty("val", value);
        }
        if (e.isNeedToFix()) {
            eventJsonObj.addProperty("needToFix", true);
        }
        putEventData(e, eventJsonObj);
        return eventJsonObj;
    }

    /**
     * Builds the fetch body, logs it with the fetch URL, and posts it with the app key header;
     * each HTTP outcome calls callback.onResult once with a status and a result.
     */
    @Override
    public void fetch(
            @NonNull FetchTarget lifecycleType,
            @NonNull List<FetchEvent> fetchEvents,
            @NonNull AppConfig appConfig,
            @NonNull FetchCallback<FetchResult> callback
    ) {
        JsonObject requestData = buildFetchRequest(fetchEvents, appConfig);
        Logger.log(
                "AP_Fetch_Request",
                "Fetch url: " + getFetchUrl() + "\nrequest: \n%s",
                JsonConfigHelper.toPrettyJson(requestData)
        );
        Map<String, String> header = new HashMap<>();
        header.put("X-APP-KEY", appConfig.getAppKey());
        HttpRequest request = new HttpRequest(getContext(), getFetchUrl(), HttpClientConfig.HttpMethod.POST, requestData, header);
        request.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(JsonObject responseJsonObj) {
                Logger.log(
                        "AP_Fetch_Response",
                        "Success: %s\n%s",
                        getFetchUrl(),
                        JsonConfigHelper.toPrettyJson(responseJsonObj)
                );
                // A null body is reported as (null, null), the same as a failure without
                // meta_code, not as a 200.
                if (responseJsonObj == null) {
                    callback.onResult(null, null);
                    return;
                }

                // uids is read once and both user ids come from that object; the other fields are
                // read straight from the reply root.
                Long timestampMs = JsonConfigHelper.getLong(responseJsonObj, "timestamp");
                JsonObject uidsObj = JsonConfigHelper.getObject(responseJsonObj, "uids");
                String apUserId = JsonConfigHelper.getString(uidsObj, "ap_uid");
                List<String> frequentEvents = JsonConfigHelper.getStringList(responseJsonObj, "frequent_events");
                String deviceId = JsonConfigHelper.getString(uidsObj, "device_id");
                // The 200 status is set here, not read from the reply.
                callback.onResult(
                        new ApiResponse(200, null),
                        new FetchResult(
                                timestampMs,
                                parseSampleConfig(responseJsonObj),
                                ConfigParseUtils.parseTopics(responseJsonObj),
                                apUserId,
                                deviceId,
                                frequentEvents
                        )
                );

                // Only in the integration environment, and after the callback has run, a short
                // toast with the first two characters of the device id is shown; the Runnable is
                // posted to the main thread because Android toasts need it, and an empty id shows
                // nothing.
                if (AppUtils.isIntegrationEnv(getContext())) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(deviceId)) {
                                Toast.makeText(getContext(), "device_id前两位为: " + deviceId.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            // 有 meta_code 时回传错误码，否则回传空结果
            @Override
            public void onFailure(ApiError apiError) {
                // meta_code and error_message come from the error's map form; a present code
                // replaces the 200 status, while a null error or a missing code falls through to
                // (null, null).
                if (apiError != null) {
                    Map<String, Object> errorMap = apiError.toMap();
                    Integer metaCode = (Integer) errorMap.get("meta_code");
                    String message = (String) errorMap.get("error_message");
                    Logger.log("AP_Fetch_Response", "Failed: \n%s", apiError);
                    if (metaCode != null) {
                        callback.onResult(new ApiResponse(metaCode, message), null);
                        return;
                    }
                }

                callback.onResult(null, null);
            }

        });
        request.execute();
    }

    /**
     * The flush reason becomes req_meta.request_reason through ConfigParseUtils.flushReasonName,
     * and the events go to the submit URL with the app key header. Unlike fetch, success ignores
     * the reply body, so even a null body is reported as 200.
     */
    @Override
    public void submit(
            @NonNull FlushReason lifecycleType,
            @NonNull List<Event> events,
            @NonNull AppConfig appConfig,
            @NonNull SubmitCallback callback
    ) {
        JsonObject requestData = buildSubmitRequest(
                appConfig,
                events,
                ConfigParseUtils.flushReasonName(lifecycleType)
        );
        Logger.log("AP_Submit_Request", "Submit url: %s\nrequest: \n%s", getSubmitUrl(), JsonConfigHelper.toPrettyJson(requestData));
        Map<String, String> header = new HashMap<>();
        header.put("X-APP-KEY", appConfig.getAppKey());
        HttpRequest request = new HttpRequest(getContext(), getSubmitUrl(), HttpClientConfig.HttpMethod.POST, requestData, header);
        request.setCallback(new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(JsonObject responseJsonObj) {
                Logger.log("AP_Submit_Response", "Success: %s\n%s", getSubmitUrl(), JsonConfigHelper.toPrettyJson(responseJsonObj));
                callback.onResult(new ApiResponse(200, null));
            }

            // 有 meta_code 时回传错误码，否则回传空结果
            @Override
            public void onFailure(@Nullable ApiError apiError) {
                // Same error mapping as fetch's onFailure, but the callback takes only the status.
                if (apiError != null) {
                    Map<String, Object> errorMap = apiError.toMap();
                    Integer metaCode = (Integer) errorMap.get("meta_code");
                    String message = (String) errorMap.get("error_message");
                    Logger.log("AP_Submit_Response", "Failed: \n%s", apiError);
                    if (metaCode != null) {
                        callback.onResult(new ApiResponse(metaCode, message));
                        return;
                    }
                }

                callback.onResult(null);
            }

        });
        request.execute();
    }
}
