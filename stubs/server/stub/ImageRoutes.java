/*
 * Part of the stand-in server (see StubServer): the web server's images that app.map.ImageUtils
 * downloads, at /images/<name>.png. Each image named in the seed file images.txt is drawn here as a
 * PNG of its colour and size; other names get 404.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class ImageRoutes {

    private ImageRoutes() {
    }

    static void register() throws Exception {
        for (String line : StubServer.seed("images.txt").split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.trim().split("\\s+");
            int rgb = Integer.parseInt(f[1], 16), width = Integer.parseInt(f[2]), height = Integer.parseInt(f[3]);
            StubServer.route("/images/" + f[0] + ".png", request -> {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(rgb));
                g.fillRect(0, 0, width, height);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return new StubServer.Response(200, "image/png", out.toByteArray());
            });
        }
    }
}
