/* Stand-in for the ad delivery service that TutoAds and TutoAdsPanel load ads from, which runs nowhere here. */
package com.seltevel.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 serving an inventory folder (stubs/adserver-inventory):
 * <ul>
 * <li>GET /v2/load/&lt;type&gt; (interstitial, video, playable, panel, interstitial_video): the first VAST
 * document, by file name, of &lt;inventory&gt;/&lt;type&gt;/*.xml whose AdCampaignId is not in the request's
 * ad_campaign_ids and whose AdCreativeId is not in its ad_creative_ids (as Capping writes them, "5;7;"),
 * else a no-fill document (a VAST with an error element).</li>
 * <li>GET /media/&lt;file&gt; and /apps/&lt;file&gt;: that file of &lt;inventory&gt;/media or &lt;inventory&gt;/apps,
 * 404 when missing.</li>
 * <li>Any other request (tracking, error and stats hits, store pages): 200 with no body.</li>
 * </ul>
 * "{{base}}" in a document becomes this server's base URL. Every request is logged on one line.
 */
public class AdServer {
    private static final Pattern CAMPAIGN_ID = Pattern.compile("<AdCampaignId>\\s*(\\d+)\\s*</AdCampaignId>");
    private static final Pattern CREATIVE_ID = Pattern.compile("<AdCreativeId>\\s*(\\d+)\\s*</AdCreativeId>");
    private static final String NO_FILL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><error>No fill</error></VAST>\n";

    private final File inventory;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "adserver");
        thread.setDaemon(true);
        return thread;
    });

    private AdServer(File inventory, HttpServer server) {
        this.inventory = inventory;
        this.server = server;
    }

    /** Starts serving inventoryDir on 127.0.0.1:port; port 0 takes a free port. */
    public static AdServer start(File inventoryDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AdServer adServer = new AdServer(inventoryDir, server);
        server.createContext("/", adServer::handle);
        server.setExecutor(adServer.executor);
        server.start();
        return adServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080, the url to give SetConfigUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int received = exchange.getRequestBody().readAllBytes().length;
        int status = 200;
        byte[] body = new byte[0];
        String note = "";

        if (path.matches("/v2/load/[a-z_]+")) {
            String type = path.substring("/v2/load/".length());
            File ad = pickAd(type, query);
            body = (ad == null ? NO_FILL : read(ad).replace("{{base}}", baseUrl())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            note = ad == null ? " -> no fill" : " -> " + type + "/" + ad.getName();
        } else if (path.startsWith("/media/") || path.startsWith("/apps/")) {
            // Only the last segment names the file, so a request never leaves those two folders.
            File file = new File(new File(inventory, path.substring(1, path.indexOf('/', 1))), path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            } else {
                status = 404;
                note = " -> not found";
            }
        }

        System.out.println("[adserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (received > 0 ? " (" + received + " bytes)" : "") + note);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private File pickAd(String type, String query) throws IOException {
        File[] ads = new File(inventory, type).listFiles((dir, name) -> name.endsWith(".xml"));
        if (ads == null) {
            return null;
        }
        Arrays.sort(ads);
        Set<String> campaigns = listed(query, "ad_campaign_ids");
        Set<String> creatives = listed(query, "ad_creative_ids");
        for (File ad : ads) {
            String vast = read(ad);
            if (!campaigns.contains(find(CAMPAIGN_ID, vast)) && !creatives.contains(find(CREATIVE_ID, vast))) {
                return ad;
            }
        }
        return null;
    }

    /** The ids of a parameter such as ad_campaign_ids=5;7; (';' raw or as %3B). */
    private static Set<String> listed(String query, String name) {
        Set<String> ids = new HashSet<>();
        if (query == null) {
            return ids;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                ids.addAll(Arrays.asList(pair.substring(name.length() + 1).split(";|%3B|%3b")));
            }
        }
        return ids;
    }

    private static String find(Pattern pattern, String vast) {
        Matcher matcher = pattern.matcher(vast);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }
}
