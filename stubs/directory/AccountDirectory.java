/*
 * Stand-in for the account directory, a server this project cannot have. A small HTTP server on
 * this machine: a POST of {"numbers": ["5551234", ...]} is answered with
 * {"map": {"101": {"phone_number": "5551234"}}} for each number that its data file (lines
 * extension=number) holds, and nothing for the others. The app's setting account_directory_url
 * points at it. Run by hand:
 *   java -cp target/classes directory.AccountDirectory 8089 stubs/directory/accounts.properties
 */
package directory;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountDirectory {
    private static final Pattern NUMBER = Pattern.compile("\"(\\+?[0-9]+)\"");

    public static HttpServer start(int port, String dataFile) throws IOException {
        final Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            accounts.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Set<String> found = new HashSet<>();
            Matcher numbers = NUMBER.matcher(body.toString("UTF-8"));
            while (numbers.find()) {
                found.add(numbers.group(1));
            }
            StringBuilder map = new StringBuilder();
            for (String extension : accounts.stringPropertyNames()) {
                if (found.contains(accounts.getProperty(extension))) {
                    map.append(map.length() == 0 ? "" : ",").append('"').append(extension)
                            .append("\":{\"phone_number\":\"").append(accounts.getProperty(extension)).append("\"}");
                }
            }
            byte[] answer = ("{\"map\":{" + map + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
