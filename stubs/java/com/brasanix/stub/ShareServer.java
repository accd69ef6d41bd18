/*
 * STAND-IN for the share server and its bound sites (sign-in and share services, not rebuilt).
 * A plain HTTP server on 127.0.0.1 that answers what WeiboRepository, RequestBuilder and the
 * bind view ask: the user id of a device, the site list with bind states, a site's bind page
 * (POST binds), unbind, upload of a picture, and share to bound sites. It keeps what it is sent.
 * Each site's icon (icons/N.png) is a plain square of its own colour, drawn here.
 * Point the app at it with -Dmc.share.domain.url=<url()>. Run alone: java ... ShareServer [port].
 */
package com.brasanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ShareServer {

    private final HttpServer server;
    private final String[] sites;
    private final Map<String, Integer> users = new HashMap<>();
    private final Map<Integer, Set<Integer>> bound = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    /** Each share received, as "userId|ids|content|picPath". */
    public final List<String> shares = new ArrayList<>();

    public ShareServer(int port, String... sites) throws IOException {
        this.sites = sites;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShareServer s = new ShareServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, "Site A", "Site B", "Site C");
        System.out.println(s.url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (!path.endsWith("upload.do")) {
            p.putAll(params(new String(body, "UTF-8")));
        }
        String reply;
        if (path.endsWith("/weiboList.do")) {
            reply = "{\"userId\":" + user(p.get("imei")) + ",\"baseUrl\":\"" + url() + "\",\"smsUrl\":\"\",\"list\":[]}";
        } else if (path.endsWith("/siteList.do")) {
            Set<Integer> b = bound(user(p.get("imei")));
            StringBuilder list = new StringBuilder();
            for (int i = 1; i <= sites.length; i++) {
                list.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"").append(sites[i - 1])
                        .append("\",\"picPath\":\"icons/").append(i).append(".png\",\"bind\":").append(b.contains(i))
                        .append(",\"bindUrl\":\"share/weibo/bind.do\"}");
            }
            reply = "{\"baseUrl\":\"" + url() + "\",\"domainUrl\":\"" + url() + "\",\"list\":[" + list + "]}";
        } else if (path.endsWith("/bind.do")) {
            int site = num(p.get("siteId"));
            if (site < 1 || site > sites.length) {
                send(ex, 404, "no such site");
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                bound(num(p.get("userId"))).add(site);
                reply = "<html><body>" + sites[site - 1] + " is bound.</body></html>";
            } else {
                reply = "<html><body><form method=\"post\">" + sites[site - 1]
                        + " <input type=\"submit\" value=\"Sign in and bind\"/></form></body></html>";
            }
        } else if (path.endsWith("/ub.do")) {
            reply = "{\"rs\":" + (bound(num(p.get("userId"))).remove(num(p.get("mark"))) ? 1 : 0) + "}";
        } else if (path.endsWith("/upload.do")) {
            String name = "photos/" + (photos.size() + 1) + ".png";
            photos.put("/" + name, body);
            reply = body.length == 0 ? "{\"rs\":0}" : "{\"rs\":1,\"image_baseUrl\":\"" + url() + "\",\"photoPath\":\"" + name + "\"}";
        } else if (path.endsWith("/shareTo.do")) {
            Set<Integer> b = bound(num(p.get("userId")));
            boolean ok = p.get("ids") != null && !p.get("ids").isEmpty();
            for (String id : ok ? p.get("ids").split(",") : new String[0]) {
                ok &= b.contains(num(id));
            }
            if (ok) {
                shares.add(p.get("userId") + "|" + p.get("ids") + "|" + p.get("content") + "|" + p.get("picPath"));
            }
            reply = ok ? "{\"rs\":1}" : "{\"rs\":10005}";
        } else if (path.matches("/icons/[1-9]\\d*\\.png") && num(path.replaceAll("\\D", "")) <= sites.length) {
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) { // one hue a site, round the colour wheel
                icon.setRGB(i % 48, i / 48, Color.HSBtoRGB(num(path.replaceAll("\\D", "")) / (float) sites.length, 0.7f, 0.9f));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
            return;
        } else if (photos.containsKey(path)) {
            ex.sendResponseHeaders(200, photos.get(path).length);
            ex.getResponseBody().write(photos.get(path));
            ex.close();
            return;
        } else {
            send(ex, 404, "not found");
            return;
        }
        send(ex, 200, reply);
    }

    private int user(String imei) {
        String key = imei == null ? "" : imei;
        if (!users.containsKey(key)) {
            users.put(key, users.size() + 1);
        }
        return users.get(key);
    }

    private Set<Integer> bound(int user) {
        return bound.computeIfAbsent(user, k -> new HashSet<>());
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
