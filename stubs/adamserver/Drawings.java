/*
 * Stand-in (not the vendor's code): part of the stand-in ADAM server used for local runs and tests.
 * Makes the media the server hands out in code, so no binary files are kept: PNG images for the
 * image URLs of the sample app (/static/<name>_<w>x<h>.png) and a few seconds of silent MP3 for the
 * radio stream.
 */
package adamserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Drawings {

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)$");

    /**
     * Draws the image named by a static URL, e.g. "page-concert-full_800x600". The size comes from the
     * "_WxH" suffix (256x256 without one); the colour from the base name, so all sizes of one image match.
     * Names starting with "barcode" get black bars.
     */
    static byte[] png(String name) throws IOException {
        int width = 256, height = 256;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            width = Integer.parseInt(m.group(1));
            height = Integer.parseInt(m.group(2));
            name = name.substring(0, m.start());
        }
        String base = name.replaceAll("-(small|medium|full)$", "");
        int hash = base.hashCode();

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (base.startsWith("barcode")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
            int bar = Math.max(1, width / 100);
            for (int x = bar * 5, i = 0; x < width - bar * 5; x += bar, i++)
                if (((hash >>> (i % 31)) & 1) == 1 || i % 7 == 0)
                    g.fillRect(x, height / 10, bar, height * 8 / 10);
        } else {
            Color color = new Color(hash & 0xFFFFFF);
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.setColor(color.brighter());
            g.fillOval(width / 4, height / 4, width / 2, height / 2);
            g.setColor(color.darker());
            g.drawLine(0, 0, width - 1, height - 1);
        }
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** {width, height} of an uploaded image, {0, 0} when it can't be read. */
    static int[] size(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null)
                return new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException ignored) {
        }
        return new int[]{0, 0};
    }

    /** About 5 s of silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz (417-byte frames, zero side info). */
    static byte[] mp3() {
        int frames = 190, frameLength = 417;
        byte[] data = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            int at = i * frameLength;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = (byte) 0xC4; // mono
        }
        return data;
    }
}
