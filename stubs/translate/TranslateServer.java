// Stand-in for the online translation service, which can't be reached here. It answers
// GET /translate_a/single?client=gtx&sl=..&tl=..&dt=t&q=.. between English (en) and Indonesian (id)
// with [[[translated sentence, sentence], ...]], one segment per sentence of q, translated word by
// word from a small word list; unknown words are kept.
// Run: java stubs/translate/TranslateServer.java PORT
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {

    private static final String[] WORDS = {
            "i", "saya", "you", "kamu", "we", "kami", "they", "mereka", "he", "dia", "she", "dia",
            "is", "adalah", "a", "sebuah", "this", "ini", "that", "itu", "and", "dan", "with", "dengan",
            "not", "tidak", "yes", "ya", "to", "ke", "from", "dari", "in", "di", "hello", "halo",
            "good", "baik", "morning", "pagi", "night", "malam", "book", "buku", "water", "air",
            "eat", "makan", "drink", "minum", "rice", "nasi", "house", "rumah", "cat", "kucing",
            "dog", "anjing", "big", "besar", "small", "kecil", "friend", "teman", "school", "sekolah",
            "go", "pergi", "love", "cinta", "like", "suka", "want", "mau", "new", "baru", "very", "sangat",
            "red", "merah", "name", "nama", "teacher", "guru", "language", "bahasa", "english", "inggris"};

    private static final Map<String, String> EN_ID = new HashMap<>();
    private static final Map<String, String> ID_EN = new HashMap<>();

    static {
        for (int i = 0; i < WORDS.length; i += 2) {
            EN_ID.put(WORDS[i], WORDS[i + 1]);
            ID_EN.putIfAbsent(WORDS[i + 1], WORDS[i]);
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate_a/single", TranslateServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Translate stand-in on http://127.0.0.1:" + args[0] + "/translate_a/single");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String direction = query.get("sl") + "-" + query.get("tl");
        // Only the en and id pairs are accepted, and any other sl or tl gets a 400, whereas the
        // real service handles many languages.
        Map<String, String> words = direction.equals("en-id") ? EN_ID : direction.equals("id-en") ? ID_EN : null;
        if (words == null || query.get("q") == null) {
            send(exchange, 400, "text/plain", "Bad request: q, and sl and tl of en and id, are required");
            return;
        }
        StringBuilder json = new StringBuilder("[[");
        Matcher sentence = Pattern.compile("[^.!?]+[.!?]*").matcher(query.get("q"));
        while (sentence.find()) {
            if (json.length() > 2) {
                json.append(',');
            }
            json.append("[\"").append(escape(translate(sentence.group().trim(), words)))
                    .append("\",\"").append(escape(sentence.group().trim())).append("\"]");
        }
        // The real reply carries more fields in each segment and after the language code; this one
        // stops at null and sl.
        send(exchange, 200, "application/json", json.append("],null,\"").append(query.get("sl")).append("\"]").toString());
    }

    /** Replaces each known word, keeping a capital first letter; everything else stays as it is. */
    private static String translate(String text, Map<String, String> words) {
        // Each listed word is swapped on its own and unknown words are kept, unlike the real
        // service, which translates whole sentences.
        Matcher word = Pattern.compile("\\p{L}+").matcher(text);
        StringBuilder out = new StringBuilder();
        while (word.find()) {
            String original = word.group();
            String translated = words.getOrDefault(original.toLowerCase(), original);
            if (Character.isUpperCase(original.charAt(0))) {
                translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
            }
            word.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        return word.appendTail(out).toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
