/*
 * Stand-in for the quiz web service at Constant.HOST_NAME, which can't be had here: a small
 * working replacement on the JDK's HTTP server that answers the app's GET requests from the data
 * files in a folder (stubs/server/data):
 *   /quizz-webservice/getQuizzes?type=T&categoryId=C  quizzes/T-C.json
 *   /quizz-webservice/getQuestions?quizzId=N          questions/N.json
 *   /quizz-webservice/getBlankQuestions?quizzId=N     blank/N.json
 *   (a quiz or category with no file answers [])
 *   /quizz-webservice/report?question=KEY             appends KEY to the reports file, prints it
 *   /quizz-source/mp3/NAME, /quizz-source/img/NAME    mp3/NAME, img/NAME (404 when absent)
 *
 * Start it alone: java stubs/server/QuizzServer.java [port] [data folder] [reports file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class QuizzServer {
    private static final byte[] EMPTY_LIST = "[]".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        // 18080 is the port when none is given. The app reaches it only if HOST_NAME names the
        // same port.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path reports = args.length > 2 ? Paths.get(args[2]) : Paths.get(System.getProperty("java.io.tmpdir"), "quizz-reports.txt");
        start(port, data, reports);
        System.out.println("Quiz web service stand-in on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath() + ", reports to " + reports.toAbsolutePath());
    }

    public static HttpServer start(int port, Path data, Path reports) throws IOException {
        // Bound to loopback only. Backlog 0 leaves the queue length to the system.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/quizz-webservice/getQuizzes", exchange -> {
            Map<String, String> query = query(exchange);
            String type = query.getOrDefault("type", "");
            // Only capitals and underscores get through, so the type can't carry a dot or a slash
            // into the file name. A missing type is empty and is refused too.
            if (!type.matches("[A-Z_]+")) {
                send(exchange, 400, "bad type".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // A missing or non-numeric categoryId becomes -1. For example, type=A&categoryId=x
            // looks for A--1.json and, with no such file, answers [].
            sendList(exchange, data.resolve("quizzes").resolve(type + "-" + number(query.get("categoryId")) + ".json"));
        });
        server.createContext("/quizz-webservice/getQuestions", exchange ->
                sendList(exchange, data.resolve("questions").resolve(number(query(exchange).get("quizzId")) + ".json")));
        server.createContext("/quizz-webservice/getBlankQuestions", exchange ->
                sendList(exchange, data.resolve("blank").resolve(number(query(exchange).get("quizzId")) + ".json")));
        server.createContext("/quizz-webservice/report", exchange -> {
            String key = query(exchange).getOrDefault("question", "");
            // The lock keeps two reports from interleaving in the file.
            synchronized (QuizzServer.class) {
                Files.write(reports, (key + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.println("report: " + key);
            send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/quizz-source/mp3/", exchange -> sendFile(exchange, data.resolve("mp3")));
        server.createContext("/quizz-source/img/", exchange -> sendFile(exchange, data.resolve("img")));
        server.start();
        return server;
    }

    /**
     * On a repeated key the last value wins. A key with no '=' maps to "".
     */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The value as a whole number, so that it can only name a file inside its folder. */
    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Also covers a missing value, since parsing null throws NumberFormatException. For
            // example, "12" names 12.json, while "../a" gives -1.
            return -1;
        }
    }

    private static void sendList(HttpExchange exchange, Path file) throws IOException {
        // A missing file still answers 200, with an empty list.
        send(exchange, 200, Files.isRegularFile(file) ? Files.readAllBytes(file) : EMPTY_LIST);
    }

    private static void sendFile(HttpExchange exchange, Path folder) throws IOException {
        // The decoded path minus the context prefix: "/quizz-source/mp3/a.mp3" gives "a.mp3".
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        Path file = folder.resolve(name).normalize();
        // Only a file directly in the folder is served. "../x", "sub/x" and an empty name get 404.
        if (!name.isEmpty() && file.getParent().equals(folder.normalize()) && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of 0, from an empty data file, makes the JDK server answer chunked. Closing the
        // stream still ends the reply.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
