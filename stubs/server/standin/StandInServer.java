/*
 * Stand-in, written for this project, for the two servers that QuickMark calls and that can't be
 * had here: the attendance server's mark endpoint (/BS_REST/MT, on the WYSE host and the TAJ host)
 * and the geo lookup (/geoapi/getgeo.php). HTTPS on 127.0.0.1:443 with the build's self-signed
 * certificate; the JVM's jdk.net.hosts.file (stubs/hosts) points the app's host names here.
 *
 * Alone: java -Djavax.net.ssl.keyStore=target/stub-keystore.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/server/standin/StandInServer.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** A punch that the mark endpoint accepted, with the host that it was sent to. */
    public static class Punch {
        public final String host, id, ptype, time;
        public final double lat, lon;

        Punch(String host, String id, String ptype, double lat, double lon, String time) {
            this.host = host;
            this.id = id;
            this.ptype = ptype;
            this.lat = lat;
            this.lon = lon;
            this.time = time;
        }
    }

    /** The places that the geo lookup names: name, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"MG Road, Bengaluru", 12.9756, 77.6050},
            {"Connaught Place, New Delhi", 28.6315, 77.2167},
            {"Fort, Mumbai", 18.9322, 72.8347},
            {"T. Nagar, Chennai", 13.0418, 80.2341},
            {"Park Street, Kolkata", 22.5535, 88.3527},
    };

    private final HttpsServer server;
    private final List<Punch> punches = Collections.synchronizedList(new ArrayList<Punch>());

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port with the key in javax.net.ssl.keyStore. */
    public static StandInServer start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        final StandInServer standIn = new StandInServer(https);
        https.createContext("/BS_REST/MT", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, standIn.mark(exchange.getRequestHeaders().getFirst("Host"), query(exchange)));
            }
        });
        https.createContext("/geoapi/getgeo.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, geo(query(exchange)));
            }
        });
        https.start();
        return standIn;
    }

    public List<Punch> punches() {
        return punches;
    }

    public void stop() {
        server.stop(0);
    }

    String mark(String host, Map<String, String> query) {
        String id = query.get("ID");
        String ptype = query.get("ptype");
        Double lat = number(query.get("lat"));
        Double lon = number(query.get("lon"));
        String error = null;
        if (id == null || id.isEmpty()) {
            error = "ID is missing";
        } else if (lat == null || lon == null) {
            error = "lat and lon must be numbers";
        } else if (!"IN".equals(ptype) && !"OUT".equals(ptype)) {
            error = "ptype must be IN or OUT";
        } else if (ptype.equals(lastPtype(id))) {
            error = "Already marked " + ptype;
        }
        if (error != null) {
            return "{\"ErrorString\":" + quote(error) + "}";
        }
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        punches.add(new Punch(host, id, ptype, lat, lon, time));
        return "{\"ErrorString\":\"success\",\"PunchTime\":" + quote(time) + "}";
    }

    /** The type of the last punch accepted for id, or null. */
    private String lastPtype(String id) {
        synchronized (punches) {
            for (int i = punches.size() - 1; i >= 0; i--) {
                if (punches.get(i).id.equals(id)) {
                    return punches.get(i).ptype;
                }
            }
        }
        return null;
    }

    static String geo(Map<String, String> query) {
        Double lat = number(query.get("lat"));
        Double lng = number(query.get("lng"));
        if (lat == null || lng == null) {
            return "{\"result\":\"error\",\"message\":\"lat and lng must be numbers\"}";
        }
        Object[] nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double km = distanceKm(lat, lng, (Double) place[1], (Double) place[2]);
            if (km < nearestKm) {
                nearestKm = km;
                nearest = place;
            }
        }
        String address = String.format(Locale.US, "%.1f km from %s", nearestKm, nearest[0]);
        return "{\"result\":\"success\",\"address\":" + quote(address) + "}";
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The finite number that text spells, else null. */
    private static Double number(String text) {
        try {
            Double value = Double.valueOf(text);
            return value.isNaN() || value.isInfinite() ? null : value;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(443);
        System.out.println("stand-in listening on https://127.0.0.1:443");
    }
}
