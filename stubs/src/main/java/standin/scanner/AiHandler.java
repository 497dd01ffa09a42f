// Part of the stand-in for the scanner service, which can't be had here: the AI calls (/third/ai-gateway/,
// /third/ai-resource/, /third/ai-registration/). A plain stand-in: no language model runs here. A document handed to
// ai-parse is read for its text (OpenPDF), its summary is its opening words, and a question about it is answered
// with the document's sentences that share the most words with the question; a translation hands the text back as
// it came. Answers stream as server-sent events in the service's format.
package standin.scanner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class AiHandler implements HttpHandler {

    private static final int SUCCESS = 8200;
    private static final int FILE_NOT_FOUND = 1101;

    private final Store store;

    AiHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        switch (http.path) {
            case "/third/ai-resource/ai-parse":
                http.send(200, parse(http.part("file")));
                return;
            case "/third/ai-resource/ai-parse-resource": {
                Store.Stored file = store.files.get(http.param("guid", ""));
                http.send(200, file == null ? Http.status(FILE_NOT_FOUND) : parse(file.bytes));
                return;
            }
            case "/third/ai-registration/v1/status": {
                JsonObject reply = Http.status(200);
                JsonObject data = new JsonObject();
                data.addProperty("status", 10);
                reply.add("data", data);
                http.send(200, reply);
                return;
            }
            case "/third/ai-gateway/user-request-counter": {
                JsonObject reply = Http.status(200);
                JsonObject data = new JsonObject();
                data.addProperty("counter", 0);
                data.addProperty("limit", 100);
                reply.add("data", data);
                http.send(200, reply);
                return;
            }
            case "/third/ai-gateway/chat-file-stream": {
                Store.Stored file = store.files.get("ai:" + http.param("clientId", ""));
                if (file == null) {
                    http.sendEvents(List.of(Http.status(FILE_NOT_FOUND)));
                } else {
                    http.sendEvents(events(answer(file.text, http.param("description", ""))));
                }
                return;
            }
            case "/third/ai-gateway/text-completion-stream": {
                String input = "";
                try {
                    String description = new String(Base64.getUrlDecoder().decode(http.param("description", "")), StandardCharsets.UTF_8);
                    input = JsonParser.parseString(description).getAsJsonObject().get("input").getAsString();
                } catch (RuntimeException e) {
                    // no input: an empty answer
                }
                http.sendEvents(events(input));
                return;
            }
            default:
                http.notFound();
        }
    }

    /** Reads the document's text and keeps it under a new clientId; the summary is its opening words. */
    private JsonObject parse(byte[] document) {
        if (document == null) {
            return Http.status(FILE_NOT_FOUND);
        }
        StringBuilder text = new StringBuilder();
        int pages = 0;
        try {
            PdfReader reader = new PdfReader(document);
            pages = reader.getNumberOfPages();
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            for (int page = 1; page <= pages; page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            reader.close();
        } catch (IOException | RuntimeException e) {
            text.append(new String(document, StandardCharsets.UTF_8));
        }
        Store.Stored stored = new Store.Stored();
        stored.guid = UUID.randomUUID().toString();
        stored.text = text.toString().trim();
        store.files.put("ai:" + stored.guid, stored);
        String opening = stored.text.length() > 200 ? stored.text.substring(0, 200) + "..." : stored.text;
        JsonObject data = new JsonObject();
        data.addProperty("clientId", stored.guid);
        data.addProperty("summary", opening.isEmpty() ? "" : (pages > 0 ? pages + " page(s). " : "") + opening);
        JsonObject reply = Http.status(SUCCESS);
        reply.add("data", data);
        return reply;
    }

    /** The sentences of the text that share the most words with the question, in the text's order. */
    static String answer(String text, String question) {
        Set<String> asked = words(question);
        String[] sentences = text.split("(?<=[.!?。！？])\\s+|\\n+");
        int best = 0;
        for (String sentence : sentences) {
            best = Math.max(best, overlap(words(sentence), asked));
        }
        if (best == 0) {
            return "The document says nothing about that.";
        }
        StringBuilder answer = new StringBuilder();
        for (String sentence : sentences) {
            if (overlap(words(sentence), asked) == best) {
                answer.append(answer.length() > 0 ? " " : "").append(sentence.trim());
            }
        }
        return answer.toString();
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() > 2) {
                words.add(word);
            }
        }
        return words;
    }

    private static int overlap(Set<String> a, Set<String> b) {
        int n = 0;
        for (String word : a) {
            if (b.contains(word)) {
                n++;
            }
        }
        return n;
    }

    /** The answer as the service streams it: a few words an event, then DONE. */
    private static List<JsonObject> events(String answer) {
        List<JsonObject> events = new ArrayList<>();
        String[] pieces = answer.split("(?<= )");
        for (int i = 0; i <= pieces.length; i++) {
            JsonObject event = Http.status(SUCCESS);
            JsonObject data = new JsonObject();
            data.addProperty("text", i < pieces.length ? pieces[i] : "");
            event.add("data", data);
            event.addProperty("event", i < pieces.length ? "" : "DONE");
            events.add(event);
        }
        return events;
    }
}
