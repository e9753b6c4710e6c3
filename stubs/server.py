#!/usr/bin/env python3
"""Stub of the pack server, which can't be had here: serves the packs in stubs/packs/.

The app keeps its own URLs; the JVM's http.proxyHost/http.proxyPort send its requests here, so
the request line holds the absolute URL. Usage: python3 stubs/server.py [port] (default 18089).
  POST .../sqllist2.php  (lang=de or none) -> "id,title,url;..." in ISO-8859-1
  POST .../download.php  (id=<pack>)       -> <pack>.zip with entries "<pack>/<file>", or 404
"""
import io
import os
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PACKS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "packs")


def pack_ids():
    return sorted(d for d in os.listdir(PACKS) if os.path.isdir(os.path.join(PACKS, d)))


def title(pack, german):
    with open(os.path.join(PACKS, pack, pack + "-text.txt"), encoding="utf-8") as f:
        lines = f.read().splitlines()
    return lines[2 if german else 4]


def zipped(pack):
    data = io.BytesIO()
    with zipfile.ZipFile(data, "w") as z:
        for name in sorted(os.listdir(os.path.join(PACKS, pack))):
            z.write(os.path.join(PACKS, pack, name), pack + "/" + name)
    return data.getvalue()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        url = urlsplit(self.path)
        name = url.path.rsplit("/", 1)[-1]
        if name == "sqllist2.php":
            base = "http://%s%s" % (url.netloc or self.headers.get("Host", ""), url.path[: -len(name)])
            german = form.get("lang") == "de"
            body = ";".join("%s,%s,%sdownload.php?id=%s" % (p, title(p, german), base, p)
                            for p in pack_ids()).encode("iso-8859-1")
            self.reply(200, body, "text/plain; charset=ISO-8859-1")
        elif name == "download.php" and form.get("id") in pack_ids():
            self.reply(200, zipped(form["id"]), "application/zip",
                       {"Content-Disposition": "attachment; filename=%s.zip" % form["id"]})
        else:
            self.reply(404, b"not found", "text/plain")

    def reply(self, status, body, kind, headers=None):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
