/*
 * Each call is routed by method to put, get or the listing, and all of them read and write the one
 * shared objects map under its lock.
 */
package standin;

import standin.LocalService.Answer;
import standin.LocalService.Call;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the S3-compatible file storage (DigitalOcean Spaces, Wasabi: the s3_url_N,
 * s3_region_N, s3_bucket_N, s3_key_N, s3_secret_N settings) that keeps the program's backups,
 * updates and voice files. It answers the AWS SDK's path-style calls under {@link #url()}: PUT
 * stores an object (an aws-chunked body decoded, the MD5 ETag the SDK checks), or copies one
 * (x-amz-copy-source); GET and HEAD of an object, DELETE, and the bucket listing (list-type=2,
 * by prefix) answer from what it holds. Credentials are not checked.
 */
public final class LocalS3 {

	/** One stored object. */
	public static final class StoredObject {
		public final byte[] data;
		public final String contentType;
		public final Instant modified = Instant.now();

		String modified(String pattern) {
			return DateTimeFormatter.ofPattern(pattern, Locale.US).format(modified.atOffset(ZoneOffset.UTC));
		}

		StoredObject(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}

		String etag() {
			try {
				return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static final String PATH = "/s3/";
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/** What it holds, by "bucket/key". */
	public final Map<String, StoredObject> objects = new TreeMap<String, StoredObject>();
	public final LocalService service;

	public LocalS3(LocalService service) {
		this.service = service;
		service.on("PUT " + PATH, this::put);
		service.on("GET " + PATH, this::get);
		service.on("HEAD " + PATH, this::get);
		service.on("DELETE " + PATH, c -> {
			synchronized (objects) {
				objects.remove(name(c));
			}
			return new Answer(204, "application/xml", new byte[0]);
		});
	}

	/** The storage's endpoint (the s3_url_N setting). */
	public String url() {
		return service.url() + PATH.substring(1, PATH.length() - 1);
	}

	/**
	 * No bucket is created or checked here, so any bucket name is accepted, whereas S3 answers
	 * NoSuchBucket for a bucket that does not exist.
	 */
	private static String name(Call c) {
		return c.path.substring(PATH.length());
	}

	private Answer put(Call c) {
		String copySource = header(c, "X-amz-copy-source");
		StoredObject o;
		synchronized (objects) {
			if (copySource != null) {
				StoredObject from = objects.get(URLDecoder.decode(copySource, StandardCharsets.UTF_8).replaceFirst("^/", ""));
				if (from == null) {
					return noSuchKey();
				}
				o = new StoredObject(from.data, from.contentType);
			} else {
				String sha = header(c, "X-amz-content-sha256");
				o = new StoredObject(sha != null && sha.startsWith("STREAMING-") ? decodeChunked(c.raw) : c.raw, header(c, "Content-type"));
			}
			objects.put(name(c), o);
		}
		if (copySource != null) {
			return new Answer(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><LastModified>"
					+ o.modified(ISO) + "</LastModified><ETag>" + o.etag() + "</ETag></CopyObjectResult>").getBytes(StandardCharsets.UTF_8));
		}
		return new Answer(200, "application/xml", new byte[0]).withHeader("ETag", o.etag());
	}

	private Answer get(Call c) {
		String name = name(c);
		String bucket = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
		if (!bucket.contains("/")) {
			return list(bucket, c.query);
		}
		StoredObject o;
		synchronized (objects) {
			o = objects.get(name);
		}
		if (o == null) {
			return c.method.equals("HEAD") ? new Answer(404, "application/xml", new byte[0]) : noSuchKey();
		}
		return new Answer(200, o.contentType == null ? "application/octet-stream" : o.contentType, c.method.equals("HEAD") ? new byte[0] : o.data)
				.withHeader("ETag", o.etag()).withHeader("Last-Modified", o.modified("EEE, dd MMM yyyy HH:mm:ss 'GMT'"));
	}

	/** ListObjectsV2: every key of the bucket under the prefix, in one page. */
	private Answer list(String bucket, String query) {
		Map<String, String> q = new TreeMap<String, String>();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length == 2 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		String prefix = q.getOrDefault("prefix", "");
		boolean urlEncoded = "url".equals(q.get("encoding-type"));
		// Unlike S3, which gives at most max-keys keys a page with IsTruncated true and a
		// continuation token, every matching key is listed here whatever the count, and delimiter
		// is ignored, so no CommonPrefixes are ever returned.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
				+ "<Name>" + bucket + "</Name><Prefix>" + encode(prefix, urlEncoded) + "</Prefix><MaxKeys>1000</MaxKeys>"
				+ (urlEncoded ? "<EncodingType>url</EncodingType>" : "") + "<IsTruncated>false</IsTruncated>");
		synchronized (objects) {
			for (Map.Entry<String, StoredObject> e : objects.entrySet()) {
				if (e.getKey().startsWith(bucket + "/" + prefix)) {
					StoredObject o = e.getValue();
					xml.append("<Contents><Key>").append(encode(e.getKey().substring(bucket.length() + 1), urlEncoded)).append("</Key><LastModified>")
							.append(o.modified(ISO)).append("</LastModified><ETag>").append(o.etag()).append("</ETag><Size>").append(o.data.length)
							.append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
				}
			}
		}
		return new Answer(200, "application/xml", xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String encode(String s, boolean urlEncoded) {
		return urlEncoded ? URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/") : s;
	}

	private static Answer noSuchKey() {
		return new Answer(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
				+ "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
	}

	private static String header(Call c, String name) {
		List<String> v = c.headers.get(name);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/** The aws-chunked body: "size;chunk-signature=..\r\n" data "\r\n", ending with size 0. */
	private static byte[] decodeChunked(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < in.length) {
			int lineEnd = i;
			while (in[lineEnd] != '\r') {
				lineEnd++;
			}
			int size = Integer.parseInt(new String(in, i, lineEnd - i, StandardCharsets.ISO_8859_1).split(";")[0], 16);
			if (size == 0) {
				break;
			}
			out.write(in, lineEnd + 2, size);
			i = lineEnd + 2 + size + 2;
		}
		return out.toByteArray();
	}
}
