package standin;

import standin.LocalService.Answer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the remove background service (the url_remove_background setting,
 * RemoveBackgroundCallHB.removeBackground): a plain stand-in that lets the program's calls run.
 * Telling a product from its background takes the service's trained models, far larger than all
 * its callers; this one takes the colour of the picture's top left corner for the background.
 * POST {@link #url()} with the picture as the multipart field image_file is answered, as the
 * service does, with the picture as PNG, every pixel of that colour made transparent; a picture
 * it cannot read is refused (400) with the service's error body.
 */
public final class LocalRemoveBackground {

	private static final String PATH = "/removebg/v1.0/removebg";
	private static final int TOLERANCE = 24;

	public final LocalService service;

	public LocalRemoveBackground(LocalService service) {
		this.service = service;
		service.on("POST " + PATH, c -> {
			String type = c.headers.get("Content-type").get(0);
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			byte[] image = null;
			// Only image_file is read here, where the service also takes image_url or
			// image_file_b64 and needs an X-Api-Key header that this ignores.
			for (String part : new String(c.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split > 0 && part.substring(0, split).contains("name=\"image_file\"")) {
					image = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				}
			}
			BufferedImage in = null;
			try {
				in = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
			} catch (IOException e) {
				// not a picture it can read
			}
			if (in == null) {
				return Answer.json(400, "{\"errors\":[{\"title\":\"Failed to read image\",\"code\":\"invalid_file\"}]}");
			}
			BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int background = in.getRGB(0, 0);
			for (int y = 0; y < in.getHeight(); y++) {
				for (int x = 0; x < in.getWidth(); x++) {
					int rgb = in.getRGB(x, y);
					out.setRGB(x, y, near(rgb, background) ? 0 : rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(out, "png", png);
			return new Answer(200, "image/png", png.toByteArray());
		});
	}

	private static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > TOLERANCE) {
				return false;
			}
		}
		return true;
	}

	/** The service's address (the url_remove_background setting). */
	public String url() {
		return service.url() + PATH.substring(1);
	}
}
