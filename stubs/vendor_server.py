#!/usr/bin/env python3
"""Stand-in for the vendor's server, which can't be had here (Python 3 standard library only).

Usage: python3 stubs/vendor_server.py PORT, then point the app at it with
Constants.URL = "http://127.0.0.1:PORT". It keeps the accounts registered while it runs, looks
products up in products.json by tag id, and serves the media files that file names.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "products.json"), encoding="utf-8") as f:
    PRODUCTS = json.load(f)
MEDIA = {path for product in PRODUCTS.values() for path in product["images"] + product["videos"]}

accounts = {}
lock = threading.Lock()


def register(body):
    with lock:
        if body.get("email") in accounts:
            return {"status": "0"}
        accounts[body.get("email")] = body.get("password")
    return {"status": "1"}


def login(body):
    with lock:
        known = body.get("login") in accounts and accounts[body.get("login")] == body.get("password")
    return {"status": "1" if known else "0"}


def scan(body):
    product = PRODUCTS.get(body.get("tag"))
    if product is None:
        return {"status": "0"}
    return {"status": "1", "images": product["images"], "videos": product["videos"]}


ROUTES = {"/register/account": register, "/login/account": login, "/scan/product": scan}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, data, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            return self.send(404, b"", "text/plain")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.send(400, b"", "text/plain")
        self.send(200, json.dumps(route(body)).encode(), "application/json")

    def do_GET(self):
        file = os.path.join(HERE, self.path.lstrip("/"))
        if self.path not in MEDIA or not os.path.isfile(file):
            return self.send(404, b"", "text/plain")
        with open(file, "rb") as f:
            self.send(200, f.read(), "image/png" if file.endswith(".png") else "video/mp4")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
