/* Stand-in for the app's backend, which can't be had here: an in-memory JDK HttpServer on localhost that takes the
 * app's form posts (get_loc, ins_loc, save_email, paid) and answers the JSON the app reads.
 * Run: java stubs/server/Backend.java [port]  (8080 by default, the port of R.string.baseUrl) */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Backend {
    private static final long TRIAL_MS = 7L * 24 * 3600 * 1000;
    private static final long RECENT_MS = 3L * 3600 * 1000;
    private static final double RADIUS_KM = 5;
    private static final List<double[]> mReports = new ArrayList<>(); // lat, lng, time
    private static final List<String> mTypes = new ArrayList<>();
    private static final Map<String, Long> mFirstSeen = new HashMap<>();
    private static final Map<String, String> mEmails = new HashMap<>();
    private static final Set<String> mPaid = new HashSet<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            String answer;
            try {
                synchronized (Backend.class) {
                    answer = answer(exchange.getRequestURI().getPath().substring(1), form);
                }
            } catch (RuntimeException e) {
                answer = "{\"status\":\"FALSE\",\"message\":\"Bad request\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Backend stand-in on " + server.getAddress());
    }

    private static String answer(String path, Map<String, String> form) {
        String user = form.getOrDefault("uniquid", "");
        long now = System.currentTimeMillis();
        mFirstSeen.putIfAbsent(user, now);
        switch (path) {
            case "ins_loc": {
                String type = form.get("type");
                if (!"police".equals(type) && !"vigilant".equals(type)) return "{\"status\":\"FALSE\",\"message\":\"Unknown type\"}";
                mReports.add(new double[]{Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng")), now});
                mTypes.add(type);
                return "{\"status\":\"TRUE\",\"data\":" + report(mReports.size() - 1) + "}";
            }
            case "get_loc": {
                if (!mPaid.contains(user) && now - mFirstSeen.get(user) > TRIAL_MS) return "{\"status\":\"FALSE\",\"error_code\":\"1000\"}";
                double lat = Double.parseDouble(form.get("lat")), lng = Double.parseDouble(form.get("lng"));
                String type = form.getOrDefault("type", "");
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < mReports.size(); i++) {
                    double[] r = mReports.get(i);
                    if (now - r[2] <= RECENT_MS && (type.isEmpty() || type.equals(mTypes.get(i))) && km(lat, lng, r[0], r[1]) <= RADIUS_KM) {
                        data.append(data.length() == 0 ? "" : ",").append(report(i));
                    }
                }
                return data.length() == 0 ? "{\"status\":\"FALSE\",\"error_code\":\"404\"}"
                        : "{\"status\":\"TRUE\",\"error_code\":\"200\",\"data\":[" + data + "]}";
            }
            case "save_email": {
                String email = form.getOrDefault("email", "");
                if (email.isEmpty()) return "{\"status\":\"FALSE\",\"message\":\"Email is required\"}";
                mEmails.put(user, email);
                return "{\"status\":\"TRUE\",\"message\":\"Saved successfully!\"}";
            }
            case "paid":
                mPaid.add(user);
                return "{\"status\":\"TRUE\",\"message\":\"Paid\"}";
            default:
                return "";
        }
    }

    private static String report(int i) {
        double[] r = mReports.get(i);
        return String.format(Locale.ROOT, "{\"lat\":%s,\"lng\":%s,\"type\":\"%s\",\"addr\":\"%s, %s\"}", r[0], r[1], mTypes.get(i), r[0], r[1]);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
