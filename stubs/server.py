#!/usr/bin/env python3
# Stand-in for the IPTV panel's player API and for the presets host (https://presets.example/).
# For tests and tries only: every answer comes from the JSON files in stubs/data/. No real panel is involved.
#
# Usage: python3 stubs/server.py [--cert cert.pem --key key.pem] [--http-ports 80,2082,8080] [--https-port 443]
# Env: STUB_LOG (request log, default stubs/requests.log), STUB_CERT / STUB_KEY (TLS files).
import argparse, base64, json, os, re, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
LOG = os.environ.get("STUB_LOG") or os.path.join(HERE, "requests.log")
LOCK = threading.Lock()
STATE = {"down": False, "update_code": None}   # changed by /__stub/... controls


def load(name):
    with open(os.path.join(DATA, name + ".json"), encoding="utf-8") as f:
        return json.load(f)


def find(items, key, value):
    return next((i for i in items if str(i.get(key)) == str(value)), None)


def user_of(u, p):
    return next((x for x in load("users") if x["username"] == u and x["password"] == p), None)


# ---------- generated media ----------
def mpeg_crc(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


def ts_packet(pid, payload, start=True, cc=0):
    head = struct.pack(">BHB", 0x47, (0x4000 if start else 0) | pid, 0x10 | (cc & 15))
    return head + payload + b"\xff" * (184 - len(payload))


def psi(table):
    return b"\x00" + table + struct.pack(">I", mpeg_crc(table))   # pointer field + section + CRC


def make_ts(packets=64):
    pat = psi(bytes([0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00]))           # program 1 -> PMT pid 0x1000
    pmt = psi(bytes([0x02, 0xB0, 18, 0, 1, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0,          # PCR pid 0x100
                     0x1B, 0xE1, 0x00, 0xF0, 0]))                                  # H.264 on pid 0x100
    out = [ts_packet(0, pat), ts_packet(0x1000, pmt)]
    out += [ts_packet(0x1FFF, b"", False, i) for i in range(packets - 2)]           # null packets
    return b"".join(out)


TS = make_ts()


def make_png(name, w=64, h=64):
    c = zlib.crc32(name.encode())
    rgb = bytes([64 + (c & 127), 64 + ((c >> 8) & 127), 64 + ((c >> 16) & 127)])
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_media(ext, tag):
    # A real 90-second clip (stubs/data/movie.mp4 / movie.mkv, one blue frame a second), so the
    # player can read a duration and play; other extensions get plain bytes.
    path = os.path.join(DATA, "movie." + ext)
    if os.path.exists(path):
        with open(path, "rb") as f:
            return f.read()
    return ("stub media %s\n" % tag).encode() * 2000


# ---------- player_api.php ----------
def player_api(q):
    u = user_of(q.get("username", ""), q.get("password", ""))
    action = q.get("action", "")
    if not u:
        return (200 if not action else 401), {"user_info": {"auth": 0}}
    if not action:
        exp = u.get("exp_date")
        return 200, {
            "user_info": {"auth": 1, "username": u["username"], "password": u["password"], "status": "Active",
                          "exp_date": None if exp is None else str(exp), "is_trial": "0", "active_cons": "0",
                          "max_connections": u.get("max_connections", "1"), "created_at": "1700000000",
                          "allowed_output_formats": ["m3u8", "ts"], "message": "stub panel"},
            "server_info": {"url": "server1.example", "port": "2082", "https_port": "443", "server_protocol": "http",
                            "timezone": "UTC", "timestamp_now": int(time.time()),
                            "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())}}
    live, vod, ser = load("live"), load("vod"), load("series")
    strip = lambda o, *drop: {k: v for k, v in o.items() if k not in drop}
    if action == "get_live_categories":
        return 200, [dict(c, parent_id=0) for c in live["categories"]]
    if action == "get_live_streams":
        return 200, [dict(strip(c, "programmes"), stream_type="live", epg_channel_id="ch%s" % c["stream_id"])
                     for c in live["channels"]]
    if action == "get_vod_categories":
        return 200, [dict(c, parent_id=0) for c in vod["categories"]]
    if action == "get_vod_streams":
        return 200, [dict(strip(m, "info", "missing"), stream_type="movie") for m in vod["movies"]]
    if action == "get_series_categories":
        return 200, [dict(c, parent_id=0) for c in ser["categories"]]
    if action == "get_series":
        return 200, [strip(s, "info", "episodes") for s in ser["series"]]
    if action == "get_vod_info":
        m = find(vod["movies"], "stream_id", q.get("vod_id"))
        if not m:
            return 200, {"info": [], "movie_data": {}}
        data = {"stream_id": m["stream_id"], "name": m["name"], "category_id": m["category_id"],
                "container_extension": m["container_extension"]}
        info = dict(m["info"], movie_image=m["stream_icon"], name=m["name"]) if m.get("info") else []
        return 200, {"info": info, "movie_data": data}
    if action == "get_series_info":
        s = find(ser["series"], "series_id", q.get("series_id"))
        if not s:
            return 200, {"seasons": [], "info": {}, "episodes": {}}
        eps = {season: [dict(e, season=int(season), info={"movie_image": s["cover"], "duration_secs": 1500})
                        for e in lst] for season, lst in s["episodes"].items()}
        info = dict(s.get("info", {}), name=s["name"], cover=s["cover"], plot=s["plot"], rating=s["rating"],
                    category_id=s["category_id"])
        return 200, {"seasons": [{"season_number": int(k), "name": "Season " + k} for k in eps],
                     "info": info, "episodes": eps}
    if action == "get_short_epg":
        ch = find(live["channels"], "stream_id", q.get("stream_id"))
        limit = int(q.get("limit") or 4)
        if not ch:
            return 200, {"epg_listings": []}
        slot = int(time.time()) // 1800       # 30-minute programmes aligned to the half hour
        titles, out = ch["programmes"], []
        for i in range(limit):
            start, stop = (slot + i) * 1800, (slot + i + 1) * 1800
            b64 = lambda s: base64.b64encode(s.encode("utf-8")).decode("ascii")
            title = titles[(slot + i) % len(titles)]
            out.append({"id": str(slot + i), "epg_id": str(ch["stream_id"]), "channel_id": "ch%s" % ch["stream_id"],
                        "title": b64(title), "description": b64("About: " + title), "lang": "",
                        "start": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(start)),
                        "end": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(stop)),
                        "start_timestamp": str(start), "stop_timestamp": str(stop)})
        return 200, {"epg_listings": out}
    return 400, {"error": "unknown action"}


def presets_json():
    p = load("presets")
    if STATE["update_code"] is not None:
        p["update"]["versionCode"] = STATE["update_code"]
    return p


def playlist():
    live, base = load("live"), "http://server1.example:2082/live/demo/demo123/"
    cats = {c["category_id"]: c["category_name"] for c in live["categories"]}
    lines = ["#EXTM3U", base + "%s.ts" % live["channels"][0]["stream_id"]]   # bare URL before any #EXTINF
    for ch in live["channels"][:4]:
        lines.append('#EXTINF:-1 tvg-id="ch%s" tvg-name="%s" tvg-logo="%s" group-title="%s",%s'
                     % (ch["stream_id"], ch["name"], ch["stream_icon"], cats[ch["category_id"]], ch["name"]))
        lines.append(base + "%s.ts" % ch["stream_id"])
    return "\n".join(lines) + "\n"


# ---------- HTTP ----------
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StubPanel/1.0"

    def log_message(self, *a):
        pass

    def send(self, code, body, ctype="application/json; charset=utf-8", extra=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-cache")
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_ranged(self, body, ctype):
        m = re.match(r"bytes=(\d*)-(\d*)$", self.headers.get("Range", "").strip())
        extra = {"Accept-Ranges": "bytes"}
        if not m or m.groups() == ("", ""):
            return self.send(200, body, ctype, extra)
        a, b, n = m.group(1), m.group(2), len(body)
        start, end = (int(a), min(int(b) if b else n - 1, n - 1)) if a else (max(0, n - int(b)), n - 1)
        if start >= n or start > end:
            return self.send(416, b"", ctype, {"Content-Range": "bytes */%d" % n})
        extra["Content-Range"] = "bytes %d-%d/%d" % (start, end, n)
        self.send(206, body[start:end + 1], ctype, extra)

    def do_HEAD(self):
        self.do_GET()

    def do_POST(self):
        self.do_GET()

    def do_GET(self):
        with LOCK, open(LOG, "a", encoding="utf-8") as f:
            f.write("%s %s %s\n" % (self.command, self.headers.get("Host", "-"), self.path))
            f.flush()
        url = urlsplit(self.path)
        path, q = unquote(url.path), {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if path.startswith("/__stub/"):
                return self.control(path[8:], q)
            if STATE["down"]:
                return self.send(503, {"error": "stub is down"})
            self.route(path, q)
        except Exception as e:   # keep the stub alive, show the fault to the caller
            self.send(500, {"error": repr(e)})

    def control(self, what, q):
        with LOCK:
            if what == "down":
                STATE["down"] = True
            elif what == "up":
                STATE["down"] = False
            elif what == "update":
                STATE["update_code"] = int(q["code"])
            elif what == "reset":
                STATE.update(down=False, update_code=None)
            elif what != "state":
                return self.send(404, {"error": "unknown control"})
            self.send(200, dict(STATE))

    def route(self, path, q):
        if path == "/player_api.php":
            code, body = player_api(q)
            return self.send(code, body)
        if path in ("/", "/presets.json"):     # presets on any host, http or https
            return self.send(200, presets_json())
        if path in ("/playlist.m3u", "/get.php"):
            return self.send(200, playlist(), "audio/x-mpegurl; charset=utf-8")
        if path == "/app.apk":
            return self.send(200, b"PK\x03\x04 stub apk, not installable", "application/vnd.android.package-archive")
        m = re.match(r"/img/([\w.-]+)\.png$", path)
        if m:
            return self.send(200, make_png(m.group(1)), "image/png")
        m = re.match(r"/(live|movie|series|hls)/([^/]+)/([^/]+)/(\d+)(?:\.(\w+)|/(\d+)\.ts)?$", path)
        if m and user_of(m.group(2), m.group(3)):
            kind, sid, ext, seg = m.group(1), m.group(4), m.group(5), m.group(6)
            if kind in ("live", "hls") and find(load("live")["channels"], "stream_id", sid):
                if kind == "hls" and seg is not None:
                    return self.send(200, TS, "video/mp2t")
                if kind == "live" and ext == "m3u8":
                    return self.send(200, self.hls(m.group(2), m.group(3), sid), "application/vnd.apple.mpegurl")
                if kind == "live" and ext in (None, "ts"):
                    return self.send(200, TS, "video/mp2t")
            if kind == "movie":
                it = find(load("vod")["movies"], "stream_id", sid)
            elif kind == "series":
                eps = [e for s in load("series")["series"] for lst in s["episodes"].values() for e in lst]
                it = find(eps, "id", sid)
            else:
                it = None
            if it and not it.get("missing") and ext == it["container_extension"]:
                ctype = {"mp4": "video/mp4", "mkv": "video/x-matroska"}.get(ext, "application/octet-stream")
                return self.send_ranged(make_media(ext, sid), ctype)
        self.send(404, {"error": "not found"})

    def hls(self, u, p, sid):
        seq = int(time.time()) // 4    # a live window of 3 four-second segments
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:4", "#EXT-X-MEDIA-SEQUENCE:%d" % seq]
        for n in range(seq, seq + 3):
            lines += ["#EXTINF:4.0,", "/hls/%s/%s/%s/%d.ts" % (u, p, sid, n)]
        return "\n".join(lines) + "\n"


class TlsServer(ThreadingHTTPServer):
    def finish_request(self, request, client_address):
        request.settimeout(10)
        request.do_handshake()         # handshake in the worker thread, not in the accept loop
        super().finish_request(request, client_address)

    def handle_error(self, request, client_address):
        if isinstance(sys.exc_info()[1], OSError):   # port probes and aborted handshakes
            return
        print("stub: TLS/connection error from %s: %r" % (client_address, sys.exc_info()[1]), file=sys.stderr)


def main():
    ap = argparse.ArgumentParser(description="Stub IPTV panel + presets host (tests only)")
    ap.add_argument("--cert", default=os.environ.get("STUB_CERT", os.path.join(HERE, "cert", "cert.pem")))
    ap.add_argument("--key", default=os.environ.get("STUB_KEY", os.path.join(HERE, "cert", "key.pem")))
    ap.add_argument("--http-ports", default="80,2082,8080")
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--bind", default="127.0.0.1")
    a = ap.parse_args()
    servers = [ThreadingHTTPServer((a.bind, int(p)), Handler) for p in a.http_ports.split(",") if p]
    if a.https_port:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(a.cert, a.key)
        tls = TlsServer((a.bind, a.https_port), Handler)
        tls.socket = ctx.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
        servers.append(tls)
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("stub listening on %s ports %s" % (a.bind, [s.server_address[1] for s in servers]), file=sys.stderr, flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
