package station;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the station's servers, which can't be had here. On 127.0.0.1, where the hosts file
 * given to the test JVM points both names: port 443 serves GET /mobile.json from the file named by
 * the system property "station.mobile.json" (stubs/station/mobile.json if unset; 404 if it is
 * missing), read anew for each request; port 7777 serves the stream, made-up bytes, at any path,
 * and keeps the path in the system property STREAM_PATH.
 * One certificate covers both names, and the JVM trusts it for this run.
 */
public final class StationServer {
    public static final String MOBILE_JSON = "station.mobile.json";
    /** The system property that holds the path of the last stream request. */
    public static final String STREAM_PATH = "station.stream.path";

    private StationServer() {}

    /** Starts once per JVM; Robolectric may load this class again in another sandbox. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("station.started") != null) {
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("radio-station.example")
                .addSubjectAlternativeName("stream.radio-station.example")
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .build()
                .sslSocketFactory());
        serve(443, serverCertificates, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Path file = Paths.get(System.getProperty(MOBILE_JSON, "stubs/station/mobile.json"));
                try {
                    if ("/mobile.json".equals(request.getPath()) && Files.exists(file)) {
                        return new MockResponse().setHeader("Content-Type", "application/json")
                                .setBody(Files.readString(file));
                    }
                    return new MockResponse().setResponseCode(404);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        serve(7777, serverCertificates, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                System.setProperty(STREAM_PATH, request.getPath());
                System.out.println("station: stream " + request.getPath() + " for " + request.getHeader("User-Agent"));
                return new MockResponse().setHeader("Content-Type", "audio/mpeg")
                        .setBody(new Buffer().write(new byte[16 * 1024]));
            }
        });
        System.setProperty("station.started", "true");
    }

    private static void serve(int port, HandshakeCertificates certificates, Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.useHttps(certificates.sslSocketFactory(), false);
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }
}
