"""Stand-in for the library's config server, for local runs and the example.

It answers the fetch ("get") and "submit" POSTs that AutoPilotApi sends, using
the app data in data.json and keeping submitted event counts in memory only.

Start it with:

    python3 stubs/server.py --port 8765

It binds 127.0.0.1 only. --port defaults to 8765 and --data defaults to
data.json beside this script. Python 3.11 standard library only.
"""
import argparse
import hashlib
import json
import os
import threading
import time
import uuid
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

GET_PATHS = {"/autopilot/v6/get", "/integration/autopilot/v6/get"}
SUBMIT_PATHS = {"/autopilot/v6/submit", "/integration/autopilot/v6/submit"}
FREQUENT_MIN = 3  # submissions of one name before it counts as frequent

DATA = {}  # app key -> app data, loaded from --data
COUNTS = {}  # (app key, device id) -> Counter of submitted event names
LOCK = threading.Lock()


def ap_uid(app_key, device_id):
    return hashlib.sha256(f"{app_key}:{device_id}".encode()).hexdigest()[:16]


def as_list(value):
    return value if isinstance(value, list) else []


def device_of(body):
    device_id = body.get("device_id")
    return device_id if isinstance(device_id, str) else ""


def build_get(app_key, app, body):
    device_id = device_of(body) or uuid.uuid4().hex
    capacity = as_list(body.get("capacity"))
    scene = body.get("scene") if isinstance(body.get("scene"), dict) else {}
    scene_ids = {t for t in scene.values() if isinstance(t, str)}
    sample = app.get("sample", {})
    app_flags = sample.get("app_event", {})
    topic_flags = sample.get("topic_event", {})
    topics = app.get("topics", {})
    if scene_ids:
        topics = {tid: t for tid, t in topics.items() if tid in scene_ids}
    with LOCK:
        counts = COUNTS.get((app_key, device_id), Counter())
        frequent = sorted(n for n, c in counts.items() if c >= FREQUENT_MIN)
    return {
        "timestamp": int(time.time() * 1000),
        "uids": {"device_id": device_id, "ap_uid": ap_uid(app_key, device_id)},
        "sample": {
            "default": sample.get("default", True),
            "event": {
                "app_event": {n: app_flags[n] for n in capacity
                              if isinstance(n, str) and n in app_flags},
                "topic_event": {t: topic_flags[t] for t in sorted(scene_ids)
                                if t in topic_flags},
            },
        },
        "topics": topics,
        "frequent_events": frequent,
    }


def record_submit(app_key, body):
    device_id = device_of(body)
    names = [e["name"] for e in as_list(body.get("events"))
             if isinstance(e, dict) and isinstance(e.get("name"), str)]
    with LOCK:
        COUNTS.setdefault((app_key, device_id), Counter()).update(names)
    return {"meta": {"code": 200}}


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, obj):
        data = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_error_json(self, status, message):
        self.send_json(status, {"meta": {"code": status, "message": message}})

    def do_POST(self):
        length = self.headers.get("Content-Length", "0")
        raw = self.rfile.read(int(length)) if length.isdigit() else b""
        if self.path not in GET_PATHS | SUBMIT_PATHS:
            return self.send_error_json(404, "not found")
        app_key = self.headers.get("X-APP-KEY", "")
        if app_key not in DATA:
            return self.send_error_json(401, "unknown or missing X-APP-KEY")
        try:
            body = json.loads(raw)
        except ValueError:
            body = None
        if not isinstance(body, dict):
            return self.send_error_json(400, "body must be a JSON object")
        if self.path in GET_PATHS:
            self.send_json(200, build_get(app_key, DATA[app_key], body))
        else:
            self.send_json(200, record_submit(app_key, body))

    def do_GET(self):
        self.send_error_json(404, "not found")

    do_PUT = do_DELETE = do_PATCH = do_GET


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
