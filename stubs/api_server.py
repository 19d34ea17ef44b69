#!/usr/bin/env python3
"""Stand-in for the app's REST API server (RestClient's https://api.service.example), which can't be had.

A small working replacement written from the app's calls: accounts (register, login, logout, session,
profile edits), users and follows, the notifications and news feeds, search of users and hashtags,
publishing, uploading, reading and reporting bloxes. State lives in memory; the session is a cookie.
Replies are shaped as the app's handlers read them. Python 3 standard library only.

    python3 stubs/api_server.py --port 8765     (then run the app with -Dleblox.api.url=http://127.0.0.1:8765)
"""
import argparse, hashlib, itertools, json, re, secrets, struct, threading, zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
LOCK = threading.Lock()
IDS = itertools.count(1)
users, bloxes, events, sessions, uploads = {}, {}, [], {}, {}


def png(rgb, size=64):
    """A plain solid-colour PNG (the default user picture)."""
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Api(BaseHTTPRequestHandler):
    # --- JSON shapes -----------------------------------------------------------------------------
    def brief(self, u):
        return {"pid": u["pid"], "name": u["name"], "imgURL": "%s/avatars/%s.png" % (self.host, u["pid"])}

    def user(self, u, me=None):
        """The whole user as UserModel(JSONObject) reads it; its counts are the lengths of the lists."""
        d = dict(self.brief(u), description=u["description"], location=u["location"], website=u["website"],
                 doIFollow=bool(me and me["pid"] in u["followers"]), doTheyFollow=bool(me and me["pid"] in u["buddies"]),
                 followers=[self.brief(users[p]) for p in u["followers"]], buddies=[self.brief(users[p]) for p in u["buddies"]],
                 bloxes=[self.blox(bloxes[b], me) for b in u["bloxes"]])
        if me is u:
            d["email"] = u["email"]
        return d

    def blox(self, b, me=None):
        # imgURL is a path: BloxModel adds its image host in front.
        return {"pid": b["pid"], "name": b["name"], "imgURL": b["imgURL"], "data": b["data"], "hashtags": b["hashtags"],
                "printable": True, "like_count": 0, "doILike": False, "tribute_count": 0, "user": self.brief(users[b["user"]]),
                "report_count": len(b["reports"])}

    def event(self, e):
        d = {"id": e["id"], "kind": e["kind"], "type": e["kind"], "user": self.brief(users[e["user"]])}
        if e.get("target"):
            d["targetUser"] = self.brief(users[e["target"]])
        if e.get("blox"):
            b = bloxes[e["blox"]]
            d["blox"] = {"pid": b["pid"], "name": b["name"], "imgURL": b["imgURL"], "user": self.brief(users[b["user"]])}
        return d

    # --- plumbing --------------------------------------------------------------------------------
    def reply(self, obj, status=200, cookie=None, body=None, ctype="application/json"):
        body = body if body is not None else json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if cookie is not None:
            self.send_header("Set-Cookie", "session=%s; Path=/" % cookie)
        self.end_headers()
        self.wfile.write(body)

    def params(self):
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + data)
            return {p.get_param("name", header="content-disposition"): p.get_payload(decode=True) for p in msg.iter_parts()}
        return {k: v[0] for k, v in parse_qs(data.decode("utf-8"), keep_blank_values=True).items()}

    def me(self):
        for part in self.headers.get("Cookie", "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "session" and v in sessions:
                return users.get(sessions[v])
        return None

    def login(self, u, obj):
        token = secrets.token_hex(16)
        sessions[token] = u["pid"]
        self.reply(obj, cookie=token)

    def handle_any(self):
        self.host = "http://" + self.headers.get("Host", "127.0.0.1")
        path = urlsplit(self.path).path.strip("/")
        p = self.params() if self.command in ("POST", "DELETE") else {}
        with LOCK:
            for methods, pattern, handler in ROUTES:
                m = re.fullmatch(pattern, path)
                if m and self.command in methods.split():
                    me = self.me()
                    if handler.__name__.startswith("auth_") and me is None:
                        return self.reply({"error": "not logged in"}, 401)
                    return handler(self, [unquote(g) for g in m.groups()], p, me)
            self.reply({"error": "not found"}, 404)

    do_GET = do_POST = do_DELETE = handle_any

    def log_message(self, *args):
        pass

    # --- accounts --------------------------------------------------------------------------------
    def post_login(self, path, p, me):
        key = p.get("login", "").strip().lower()
        u = next((u for u in users.values() if key in (u["email"].lower(), u["name"].lower())), None)
        if u is None or u["pass"] != hashlib.sha256(p.get("pass", "").encode()).hexdigest():
            return self.reply({"error": "wrong login or password"})
        self.login(u, {"user": self.user(u, u)})

    def post_register(self, path, p, me):
        email, name, pw = p.get("email", "").strip(), p.get("name", "").strip(), p.get("pass", "")
        taken = any(u["email"].lower() == email.lower() or u["name"].lower() == name.lower() for u in users.values())
        error = ("invalid email" if not EMAIL.match(email) else "name required" if not name else
                 "passwords differ" if not pw or pw != p.get("pass_confirm") else
                 "terms not accepted" if p.get("tos") != "1" else "email or name taken" if taken else None)
        if error:
            return self.reply({"error": error})
        pid = str(next(IDS))
        u = users[pid] = {"pid": pid, "name": name, "email": email, "pass": hashlib.sha256(pw.encode()).hexdigest(),
                          "description": "", "location": "", "website": "", "newsletter": p.get("newsletter") == "1",
                          "followers": [], "buddies": [], "bloxes": []}
        self.login(u, self.user(u, u))

    def post_logout(self, path, p, me):
        for token in [t for t, pid in sessions.items() if me and pid == me["pid"]]:
            del sessions[token]
        self.reply({"result": "ok"}, cookie="")

    def auth_session(self, path, p, me):
        self.reply({"user": self.user(me, me)})

    def auth_infos(self, path, p, me):
        if "email" in p:
            email = p["email"].strip()
            if not EMAIL.match(email) or any(u is not me and u["email"].lower() == email.lower() for u in users.values()):
                return self.reply({"error": "invalid or taken email"})
            me["email"] = email
        for k in ("description", "location", "website"):
            if k in p:
                me[k] = p[k]
        self.reply({"result": "ok"})

    # --- users and follows -----------------------------------------------------------------------
    def get_user(self, path, p, me):
        u = users.get(path[0])
        self.reply(self.user(u, me) if u else {"error": "no such user"}, 200 if u else 404)

    def auth_follow(self, path, p, me):
        u = users.get(path[0])
        if u is None or u is me:
            return self.reply({"result": "error"})
        if self.command == "POST" and me["pid"] not in u["followers"]:
            u["followers"].append(me["pid"])
            me["buddies"].append(u["pid"])
            events.append({"id": str(next(IDS)), "kind": "follow", "user": me["pid"], "target": u["pid"]})
        elif self.command == "DELETE" and me["pid"] in u["followers"]:
            u["followers"].remove(me["pid"])
            me["buddies"].remove(u["pid"])
        self.reply({"result": "ok"})

    def get_avatar(self, path, p, me):
        pid = path[0]
        if pid not in users:
            return self.reply({"error": "not found"}, 404)
        rgb = hashlib.md5(pid.encode()).digest()[:3]
        self.reply(None, body=png(rgb), ctype="image/png")

    # --- feeds and search ------------------------------------------------------------------------
    def auth_feed(self, path, p, me):
        if path[0] == "notifications":  # what others did to me
            mine = [e for e in events if e.get("target") == me["pid"]]
        else:  # what the users I follow published
            mine = [e for e in events if e["user"] in me["buddies"] and e["kind"] == "blox"]
        self.reply({"feed": [self.event(e) for e in reversed(mine)]})

    def post_search(self, path, p, me):
        text = path[1].lower().lstrip("#")
        if path[0] == "user":
            found = [self.user(u, me) for u in users.values() if text and text in u["name"].lower()]
        else:
            found = [self.blox(b, me) for b in bloxes.values()
                     if text in [t.lower() for t in re.findall(r"\w+", b["hashtags"] or "")]]
        self.reply({"results": found})

    # --- bloxes ----------------------------------------------------------------------------------
    def auth_publish(self, path, p, me):
        if not p.get("name"):
            return self.reply({"error": "name required"})
        pid = str(next(IDS))
        bloxes[pid] = {"pid": pid, "name": p["name"], "hashtags": p.get("hashtags", ""), "imgURL": None,
                       "data": p.get("data", "[[0,0,0,FFFFFFFF,0]]"), "user": me["pid"], "reports": []}
        me["bloxes"].append(pid)
        events.append({"id": str(next(IDS)), "kind": "blox", "user": me["pid"], "blox": pid})
        self.reply({"pid": pid, "printable": True})

    def auth_upload(self, path, p, me):
        b = bloxes.get(path[0])
        if b is None or b["user"] != me["pid"] or not p.get("file"):
            return self.reply({"error": "no such blox or no file"}, 400)
        uploads[b["pid"]] = p["file"]
        b["imgURL"] = "/uploads/%s.png" % b["pid"]
        self.reply({"imgURL": b["imgURL"]})

    def get_blox(self, path, p, me):
        b = bloxes.get(path[0])
        self.reply(self.blox(b, me) if b else {"error": "no such blox"}, 200 if b else 404)

    def auth_report(self, path, p, me):
        b = bloxes.get(path[0])
        if b is None or not p.get("comment"):
            return self.reply({"error": "no such blox or empty comment"}, 400)
        b["reports"].append({"user": me["pid"], "comment": p["comment"]})
        self.reply({"result": "ok"})

    def get_upload(self, path, p, me):
        data = uploads.get(path[0])
        self.reply(None, 200, body=data, ctype="image/png") if data else self.reply({"error": "not found"}, 404)


# (methods, path pattern, handler); handlers named auth_* need a session. Groups are passed on decoded.
ROUTES = [("POST", r"login", Api.post_login), ("POST", r"user/register", Api.post_register),
          ("POST", r"logout", Api.post_logout), ("GET", r"session", Api.auth_session),
          ("POST", r"user/infos", Api.auth_infos), ("GET", r"users/([^/]+)", Api.get_user),
          ("POST DELETE", r"users/([^/]+)/follow", Api.auth_follow), ("GET", r"avatars/(\w+)\.png", Api.get_avatar),
          ("GET", r"feed/(notifications|news)", Api.auth_feed), ("POST", r"search/(user|hashtag)/([^/]+)", Api.post_search),
          ("POST", r"blox", Api.auth_publish), ("POST", r"blox/([^/]+)/upload", Api.auth_upload),
          ("POST", r"blox/([^/]+)/report", Api.auth_report), ("GET", r"blox/([^/]+)", Api.get_blox),
          ("GET", r"uploads/(\w+)\.png", Api.get_upload)]

if __name__ == "__main__":
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8765)
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Api)
    print("API stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
