// Stand-in for the file host (https://www.dropbox.com/s/...) and the ECB's rates page
// (http://www.ecb.europa.eu/stats/...): one small server, HTTPS on 127.0.0.1:443 and HTTP on
// 127.0.0.1:80, that answers a request with the file of the same path under stubs/files (the
// query is left aside; a missing file is a 404). A request for fm<N>.zip is answered with the files
// of folder fm<N>/ beside it, zipped flat. The app's fixed host names reach it through the hosts
// file and the trust store that the build makes (pom.xml, surefire's argLine); its TLS key is
// that trust store's.
package filehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileHost implements HttpHandler {

	public static final File FILES = new File("stubs/files");

	// Starts both servers; when the ports are already taken, this machine serves them already.
	public static synchronized void start() throws Exception {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", new FileHost());
			server.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(FILES, exchange.getRequestURI().getPath());
		File folder = new File(file.getParentFile(), file.getName().replaceFirst("\\.zip$", ""));
		byte[] body;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else if (file.getName().matches("fm\\d+\\.zip") && folder.isDirectory()) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				for (File f : folder.listFiles()) {
					out.putNextEntry(new ZipEntry(f.getName()));
					out.write(Files.readAllBytes(f.toPath()));
					out.closeEntry();
				}
			}
			body = zip.toByteArray();
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
