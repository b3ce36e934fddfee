// Stand-in for the web server of the watermark picture (http://www.pixies.example/Pictures/Pixies%20Text.png),
// which can't be reached from here. The picture it serves is placeholder art drawn at start.
// Run: java stubs/PixiesServer.java PORT (stubs/run starts it and points Java's http proxy at it).

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

public class PixiesServer {

    public static void main(String[] args) throws Exception {
        // The word in exactly 0xFFFF00FF, not antialiased, on a transparent background.
        BufferedImage picture = new BufferedImage(400, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(new Color(0xFFFF00FF, true));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
        g.drawString("Pixies", 10, 100);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        byte[] body = png.toByteArray();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/Pictures/Pixies Text.png");
            if (found) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }
}
