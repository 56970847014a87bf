package com.solvitor.modules;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test support: the local server answering as an S3-compatible storage does for object uploads
 * (PUT, answered with the MD5 ETag the SDK checks, the aws-chunked body decoded), HEAD and GET of
 * a stored object. The settings of storage service 0 (s3_url_0 ...) are pointed at it.
 */
public final class LocalS3 {

	public static final String BUCKET = "store-backups";
	public final Map<String, byte[]> objects = new TreeMap<String, byte[]>();

	public LocalS3(LocalService service) {
		SMoKEProperties.setValue("updater_download_site", 0);
		SMoKEProperties.setValue("s3_url_0", service.url() + "s3");
		SMoKEProperties.setValue("s3_region_0", "us-east-1");
		SMoKEProperties.setValue("s3_bucket_0", BUCKET);
		SMoKEProperties.setValue("s3_key_0", "TESTKEY");
		SMoKEProperties.setValue("s3_secret_0", "TESTSECRET");
		service.on("PUT /s3/", c -> {
			byte[] body = c.raw;
			String sha = c.headers.getOrDefault("X-amz-content-sha256", java.util.List.of("")).get(0);
			if (sha.startsWith("STREAMING-")) {
				body = decodeChunked(body);
			}
			synchronized (objects) {
				objects.put(c.path.substring("/s3/".length()), body);
			}
			return new Answer(200, "application/xml", new byte[0]).withHeader("ETag", "\"" + md5(body) + "\"");
		});
	}

	static String md5(byte[] b) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The aws-chunked body: "size;chunk-signature=..\r\n" data "\r\n", ending with size 0. */
	static byte[] decodeChunked(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < in.length) {
			int lineEnd = i;
			while (in[lineEnd] != '\r') {
				lineEnd++;
			}
			String header = new String(in, i, lineEnd - i, StandardCharsets.ISO_8859_1);
			int size = Integer.parseInt(header.split(";")[0], 16);
			if (size == 0) {
				break;
			}
			out.write(in, lineEnd + 2, size);
			i = lineEnd + 2 + size + 2;
		}
		return out.toByteArray();
	}
}
