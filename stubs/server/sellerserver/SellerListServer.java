/*
 * Stand-in for the seller-list server that the app downloads its sellers from; that server can't
 * be had here. It serves the sellers of stubs/server/sellers.xml on 127.0.0.1:18080, the address
 * that the strings url_sellers_all, url_sellers_anual_care and hu_store_locator_url name:
 *   /sellers/all.xml         every seller
 *   /sellers/anual_care.xml  only the sellers in the annual-care program (icon "loyalty_program")
 *   /store_locator           every seller as a plain HTML list, the HU target's store locator
 * Alone, from the project's root: java stubs/server/sellerserver/SellerListServer.java
 */
package sellerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SellerListServer {
    public static final int PORT = 18080;
    static final File SELLERS = new File("stubs/server/sellers.xml");

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Seller list server on http://127.0.0.1:" + PORT + "/");
    }

    /** Starts the server, unless one already listens on the port. */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/sellers/all.xml", exchange -> send(exchange, "text/xml", sellers(false)));
        server.createContext("/sellers/anual_care.xml", exchange -> send(exchange, "text/xml", sellers(true)));
        server.createContext("/store_locator", exchange -> send(exchange, "text/html", storeLocator()));
        server.start();
    }

    private static Document read() throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SELLERS);
        } catch (Exception e) {
            throw new IOException("Cannot read " + SELLERS, e);
        }
    }

    private static String sellers(boolean onlyAnualCare) throws IOException {
        Document doc = read();
        NodeList specialists = doc.getElementsByTagName("specialist");
        for (int i = specialists.getLength() - 1; i >= 0; i--) {
            Element specialist = (Element) specialists.item(i);
            if (onlyAnualCare && !"loyalty_program".equals(specialist.getAttribute("icon"))) {
                specialist.getParentNode().removeChild(specialist);
            }
        }
        try {
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
            return xml.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String storeLocator() throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><ul>");
        NodeList specialists = read().getElementsByTagName("specialist");
        for (int i = 0; i < specialists.getLength(); i++) {
            Element specialist = (Element) specialists.item(i);
            html.append("<li>").append(escape(specialist.getAttribute("name") + ", " + specialist.getAttribute("address")
                    + ", " + specialist.getAttribute("city"))).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
