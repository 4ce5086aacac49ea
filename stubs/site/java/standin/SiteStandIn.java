// Stand-in for the drama web site that the app scrapes, which can't be had here: a small HTTPS
// server on this machine's port 443 that answers for every host the app and its own pages name,
// building each page from stubs/site/catalogue.txt. The JVM settings -Djdk.net.hosts.file and
// -Djavax.net.ssl.trustStore (made by stubs/site/setup.sh) point those host names here.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteStandIn {
    public static final String SERVER_ONE = "www1.dramacool.ch";
    public static final String SERVER_TWO = "watchasian.vc";
    /** The video host that ManagerActivity rewrites to; the episode pages name k-vid.co. */
    static final String VIDEO_HOST = "k-vid.net";
    static final int HDP_LENGTH = 3670016;
    static final int OTHER_LENGTH = 1048576;
    private static final String FAILING = "standin.failing";

    static final class Drama {
        String id, title, country, status, trailer, airs, description;
        List<String> genres, cast;
        boolean popular, trending;
        List<String[]> episodes = new ArrayList<>();
    }

    private final List<Drama> dramas = new ArrayList<>();
    private final List<String[]> stars = new ArrayList<>();
    private final Set<String> failing;

    private SiteStandIn(Set<String> failing) throws IOException {
        this.failing = failing;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("site.catalogue", "stubs/site/catalogue.txt")))) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("drama")) {
                Drama d = new Drama();
                d.id = f[1];
                d.title = f[2];
                d.country = f[3];
                d.status = f[4];
                d.genres = Arrays.asList(f[5].split(","));
                d.popular = f[6].equals("1");
                d.trending = f[7].equals("1");
                d.trailer = f[8];
                d.airs = f[9];
                d.cast = f[10].isEmpty() ? new ArrayList<>() : Arrays.asList(f[10].split(","));
                d.description = f[11];
                dramas.add(d);
            } else if (f[0].equals("ep")) {
                drama(f[1]).episodes.add(Arrays.copyOfRange(f, 2, 6));
            } else if (f[0].equals("star")) {
                stars.add(Arrays.copyOfRange(f, 1, 4));
            }
        }
    }

    /**
     * Starts the stand-in once for this JVM (the hosts' class loaders share it through the system
     * properties) and answers every host again.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(FAILING) == null) {
                try {
                    Set<String> failing = ConcurrentHashMap.newKeySet();
                    SiteStandIn site = new SiteStandIn(failing);
                    ServerSocket server = sslContext().getServerSocketFactory()
                            .createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
                    ExecutorService workers = Executors.newFixedThreadPool(8, r -> {
                        Thread t = new Thread(r, "site-stand-in");
                        t.setDaemon(true);
                        return t;
                    });
                    workers.execute(() -> {
                        while (true) {
                            try {
                                Socket socket = server.accept();
                                workers.execute(() -> site.serve(socket));
                            } catch (IOException e) {
                                return;
                            }
                        }
                    });
                    System.getProperties().put(FAILING, failing);
                } catch (Exception e) {
                    throw new IllegalStateException("site stand-in could not start", e);
                }
            }
            fail();
        }
    }

    /**
     * From now on the given hosts, or single pages given as host + path, answer 503; a name that
     * starts with "blank " answers 200 with a page that holds none of the site's blocks, as after
     * a change of layout. All others answer normally.
     */
    @SuppressWarnings("unchecked")
    public static void fail(String... hosts) {
        Set<String> failing = (Set<String>) System.getProperties().get(FAILING);
        failing.clear();
        failing.addAll(Arrays.asList(hosts));
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("site.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            // Request line "GET <target> HTTP/1.1", then headers up to an empty line. The target
            // is read as sent: a path that starts with "//" is the same path.
            String[] request = line(in).split(" ");
            String host = "";
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("host:")) {
                    host = header.substring(5).trim().replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                }
            }
            // Only the target is read and the method in request[0] is ignored, so a HEAD request
            // is sent the full body too, unlike a standard HTTP server, which sends no body for
            // HEAD.
            String[] target = request[1].split("\\?", 2);
            String path = target[0].replaceAll("/+", "/");
            String query = target.length > 1 ? target[1] : null;
            OutputStream out = s.getOutputStream();
            Matcher m;
            if (failing.contains(host) || failing.contains(host + path)) {
                respond(out, "503 Service Unavailable", "text/html", page("Service unavailable").getBytes(StandardCharsets.UTF_8));
            } else if (failing.contains("blank " + host) || failing.contains("blank " + host + path)) {
                respond(out, "200 OK", "text/html", page("<p>Moved</p>").getBytes(StandardCharsets.UTF_8));
            } else if ((m = Pattern.compile("/img/([\\w-]+)\\.png").matcher(path)).matches() || host.equals("i.imgur.com")) {
                respond(out, "200 OK", "image/png", png(m.matches() ? m.group(1) : path));
            } else if ((m = Pattern.compile("/files/([\\w-]+)-(hdp|360p|720p|1080p|mirror\\d)\\.mp4").matcher(path)).matches()) {
                respond(out, "200 OK", "video/mp4", new byte[m.group(2).equals("hdp") ? HDP_LENGTH : OTHER_LENGTH]);
            } else {
                String html = route(host, path, query);
                respond(out, html == null ? "404 Not Found" : "200 OK", "text/html; charset=utf-8",
                        (html == null ? page("Not found") : html).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // The app may close early, e.g. once it has read a file's length.
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                s.append((char) c);
            }
        }
        return s.toString();
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        // Every connection serves one request and is then closed, whereas HTTP/1.1 connections are
        // persistent by default on a standard server.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private String route(String host, String path, String query) {
        Matcher m;
        boolean site = host.equals(SERVER_ONE) || host.equals(SERVER_TWO) || host.equals("dramacool.ch");
        if (host.equals(VIDEO_HOST) && path.equals("/video.php")) {
            return video(param(query, "id"));
        }
        if (host.equals(VIDEO_HOST) && (path.equals("/streaming.php") || path.equals("/embed.php"))) {
            String id = param(query, "id");
            return page("<a href=\"https://" + VIDEO_HOST + "/files/" + id + "-hdp.mp4\">Play</a>");
        }
        if (!site) {
            return null;
        }
        if (path.equals("/")) {
            return home(host);
        }
        if (path.equals("/most-popular-drama")) {
            return list(host, d -> d.popular);
        }
        if ((m = Pattern.compile("/country/(\\w+)-drama\\.html").matcher(path)).matches()) {
            String country = m.group(1);
            return list(host, d -> d.country.equalsIgnoreCase(country));
        }
        if ((m = Pattern.compile("/genre/([\\w-]+)\\.html").matcher(path)).matches()) {
            String genre = m.group(1);
            return list(host, d -> d.genres.stream().anyMatch(g -> g.equalsIgnoreCase(genre)));
        }
        if (path.equals("/search")) {
            String keyword = param(query, "keyword").toLowerCase(Locale.ROOT);
            return list(host, d -> !keyword.isEmpty() && d.title.toLowerCase(Locale.ROOT).contains(keyword));
        }
        if ((m = Pattern.compile("/drama-detail/([\\w-]+)").matcher(path)).matches() && drama(m.group(1)) != null) {
            return details(host, drama(m.group(1)));
        }
        if ((m = Pattern.compile("/star/([\\w-]+)").matcher(path)).matches() && star(m.group(1)) != null) {
            return star(host, star(m.group(1)));
        }
        if ((m = Pattern.compile("/([\\w-]+)-episode-(\\d+)\\.html").matcher(path)).matches()
                && episode(drama(m.group(1)), m.group(2)) != null) {
            return episodePage(drama(m.group(1)), m.group(2));
        }
        return null;
    }

    private String home(String host) {
        StringBuilder s = new StringBuilder();
        for (Drama d : dramas) {
            if (d.trending) {
                s.append("<div class=\"ls-slide\"><a href=\"/drama-detail/").append(d.id).append("\"><img title=\"")
                        .append(esc(d.title)).append("\" src=\"").append(image(host, d.id)).append("\"></a></div>\n");
            }
        }
        s.append("<div class=\"tab-content left-tab-1 selected\"><ul>\n");
        for (Drama d : dramas) {
            if (!d.episodes.isEmpty()) {
                String[] ep = d.episodes.get(d.episodes.size() - 1);
                s.append("<li><a href=\"https://").append(host).append('/').append(d.id).append("-episode-").append(ep[0])
                        .append(".html\"><img alt=\"").append(esc(d.title)).append("\" data-original=\"").append(image(host, d.id))
                        .append("\">").append(badge(ep[1])).append("<span class=\"time\">").append(ep[2])
                        .append("</span><span class=\"ep\">EP ").append(ep[0]).append("</span></a></li>\n");
            }
        }
        return page(s.append("</ul></div>").toString());
    }

    private String list(String host, Predicate<Drama> filter) {
        StringBuilder s = new StringBuilder("<div class=\"tab-content left-tab-1 selected\"><ul>\n");
        for (Drama d : dramas) {
            if (filter.test(d)) {
                s.append(item(host, d));
            }
        }
        return page(s.append("</ul></div>").toString());
    }

    private static String item(String host, Drama d) {
        return "<li><a href=\"/drama-detail/" + d.id + "\"><img data-original=\"" + image(host, d.id) + "\"><h3>"
                + esc(d.title) + "</h3></a></li>\n";
    }

    private String details(String host, Drama d) {
        StringBuilder s = new StringBuilder("<div class=\"img\"><img src=\"" + image(host, d.id) + "\"></div>\n");
        if (!d.trailer.isEmpty()) {
            s.append("<div class=\"trailer\"><iframe src=\"").append(d.trailer).append("\"></iframe></div>\n");
        }
        s.append("<div class=\"info\"><h1>").append(esc(d.title)).append("</h1>\n")
                .append("<p><span>Other name:</span> ").append(esc(d.title.toUpperCase(Locale.ROOT))).append("</p>\n")
                .append("<p><span>Description:</span></p>\n<p>").append(esc(d.description)).append("</p>\n")
                .append("<p><span>Country:</span> <a href=\"/country/").append(d.country.toLowerCase(Locale.ROOT))
                .append("-drama.html\">").append(d.country).append("</a></p>\n")
                .append("<p><span>Status:</span> <a href=\"#\">").append(d.status).append("</a></p>\n<p><span>Genre:</span> ");
        for (String g : d.genres) {
            s.append("<a href=\"/genre/").append(g.toLowerCase(Locale.ROOT)).append(".html\">").append(g).append("</a>; ");
        }
        s.append("</p>\n");
        if (!d.airs.isEmpty()) {
            s.append("<p><span>Airs:</span> ").append(d.airs).append("</p>\n");
        }
        s.append("</div>\n<div class=\"tab-content left-tab-1 selected\"><ul>\n");
        for (String[] ep : d.episodes) {
            s.append("<li><a href=\"/").append(d.id).append("-episode-").append(ep[0]).append(".html\"><h3>")
                    .append(esc(d.title)).append(" Episode ").append(ep[0]).append("</h3>").append(badge(ep[1]))
                    .append("<span class=\"time\">").append(ep[2]).append("</span></a></li>\n");
        }
        s.append("</ul></div>\n<div class=\"cast\">\n");
        for (String id : d.cast) {
            s.append("<div class=\"item\"><a href=\"/star/").append(id).append("\"><img alt=\"").append(esc(star(id)[1]))
                    .append("\" src=\"").append(image(host, "star-" + id)).append("\"></a></div>\n");
        }
        return page(s.append("</div>").toString());
    }

    private String star(String host, String[] star) {
        StringBuilder s = new StringBuilder("<div class=\"img\"><img src=\"" + image(host, "star-" + star[0]) + "\"></div>\n")
                .append("<div class=\"info\"><h1>").append(esc(star[1])).append("</h1><p>").append(esc(star[2]))
                .append("</p></div>\n<div class=\"tab-content left-tab-1 selected\"><ul>\n");
        for (Drama d : dramas) {
            if (d.cast.contains(star[0])) {
                s.append(item(host, d));
            }
        }
        return page(s.append("</ul></div>").toString());
    }

    private String episodePage(Drama d, String number) {
        String id = d.id + "-" + number;
        return page("<div class=\"block watch-drama\"><h1>" + esc(d.title) + " Episode " + number + "</h1></div>\n"
                + "<div class=\"category\"><a href=\"/drama-detail/" + d.id + "\">" + esc(d.title) + "</a></div>\n"
                + "<div class=\"plugins2\"><ul><li class=\"download\"><a href=\"https://k-vid.co/video.php?id=" + id
                + "\">Download</a></li></ul></div>\n"
                + "<div class=\"anime_muti_link\"><ul><li class=\"kvid selected\" data-video=\"//" + VIDEO_HOST
                + "/streaming.php?id=" + id + "\">KVID</li><li class=\"standard\" data-video=\"https://" + VIDEO_HOST
                + "/embed.php?id=" + id + "\">Standard</li></ul></div>");
    }

    private String video(String id) {
        Matcher m = Pattern.compile("([\\w-]+)-(\\d+)").matcher(id);
        String[] ep = m.matches() ? episode(drama(m.group(1)), m.group(2)) : null;
        if (ep == null) {
            return null;
        }
        StringBuilder s = new StringBuilder("<div class=\"content_c_bg\"><div class=\"mirror_link\">\n");
        for (String quality : ep[3].split(" ")) {
            if (!quality.isEmpty()) {
                s.append("<div class=\"dowload\"><a href=\"https://").append(VIDEO_HOST).append("/files/").append(id).append('-')
                        .append(quality.toLowerCase(Locale.ROOT)).append(".mp4\">Download (").append(quality).append(" - mp4)</a></div>\n");
            }
        }
        s.append("</div><div class=\"mirror_link\">\n");
        for (int i = 1; i <= 2; i++) {
            s.append("<div class=\"dowload\"><a href=\"https://").append(VIDEO_HOST).append("/files/").append(id).append("-mirror")
                    .append(i).append(".mp4\">Mirror ").append(i).append("</a></div>\n");
        }
        return page(s.append("</div></div>").toString());
    }

    /** The SUB or RAW span; an episode without one has no such span. */
    private static String badge(String type) {
        return type.isEmpty() ? "" : "<span class=\"type\">" + type + "</span>";
    }

    private Drama drama(String id) {
        return dramas.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
    }

    private String[] star(String id) {
        return stars.stream().filter(s -> s[0].equals(id)).findFirst().orElse(null);
    }

    private static String[] episode(Drama d, String number) {
        return d == null ? null : d.episodes.stream().filter(e -> e[0].equals(number)).findFirst().orElse(null);
    }

    private static String image(String host, String name) {
        return "https://" + host + "/img/" + name + ".png";
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>";
    }

    /** A solid 60x90 poster whose colour comes from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 60, h = 90, rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32(crc.getValue()));
    }

    private static byte[] int32(long v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
