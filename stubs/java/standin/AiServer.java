// The stand-in AI service in stubs/, not DeepSeek: it serves DeepSeek's OpenAI-compatible API on
// 127.0.0.1 and answers from the request itself, so a reply shows what the mod sent.
//   POST .../chat/completions: the reply names the model, quotes the first 80 characters of the last
//     user text, and tells how many earlier turns came with it and the pixel size of an attached
//     image; usage counts characters / 4, rounded up.
//   GET .../user/balance: the starting balance less 0.001 yuan for each token answered so far.
// Options: --port N, --balance YUAN (100.00), --delay-ms MS (held before each answer), --key KEY
// (another bearer key gets 401). One line on standard output for each request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class AiServer {
    private final double startingBalance;
    private final long delayMillis;
    private final String key;
    private final PrintStream log;
    private final AtomicLong tokensAnswered = new AtomicLong();
    private final HttpServer server;

    public AiServer(int port, double startingBalance, long delayMillis, String key, PrintStream log) throws IOException {
        this.startingBalance = startingBalance;
        this.delayMillis = delayMillis;
        this.key = key;
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        double balance = 100.0;
        long delay = 0;
        String key = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--balance" -> balance = Double.parseDouble(args[i + 1]);
                case "--delay-ms" -> delay = Long.parseLong(args[i + 1]);
                case "--key" -> key = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        AiServer server = new AiServer(port, balance, delay, key, System.out);
        System.out.println("[ai] serving on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String request = method + " " + path;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (key != null && !("Bearer " + key).equals(auth)) {
                answer(exchange, 401, "{\"error\":{\"message\":\"Authentication Fails\"}}", request + " 401");
            } else if (method.equals("POST") && path.endsWith("/chat/completions")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Thread.sleep(delayMillis);
                chat(exchange, JsonParser.parseString(body).getAsJsonObject(), request);
            } else if (method.equals("GET") && path.endsWith("/user/balance")) {
                String balance = String.format(Locale.ROOT, "%.2f", startingBalance - tokensAnswered.get() * 0.001);
                // Only total_balance is sent here, while DeepSeek's balance reply also carries
                // granted_balance and topped_up_balance for each currency.
                answer(exchange, 200, "{\"is_available\":true,\"balance_infos\":[{\"currency\":\"CNY\","
                        + "\"total_balance\":\"" + balance + "\"}]}", request + " 200 balance=" + balance);
            } else {
                answer(exchange, 404, "{}", request + " 404");
            }
        } catch (InterruptedException | RuntimeException e) {
            answer(exchange, 400, "{}", request + " 400 " + e);
        }
    }

    private void chat(HttpExchange exchange, JsonObject body, String request) throws IOException {
        // Only model and messages are read, so options such as stream, temperature or max_tokens
        // have no effect here; the real service honours them and sends server-sent events when
        // stream is true.
        String model = body.get("model").getAsString();
        int promptChars = 0;
        int userTurns = 0;
        String lastText = "";
        String image = null;
        for (JsonElement element : body.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            boolean user = message.get("role").getAsString().equals("user");
            StringBuilder text = new StringBuilder();
            JsonElement content = message.get("content");
            if (content.isJsonArray()) {
                for (JsonElement part : content.getAsJsonArray()) {
                    JsonObject p = part.getAsJsonObject();
                    if (p.has("text")) {
                        text.append(p.get("text").getAsString());
                    } else if (user && p.has("image_url")) {
                        image = imageSize(p.getAsJsonObject("image_url").get("url").getAsString());
                    }
                }
            } else {
                text.append(content.getAsString());
            }
            promptChars += text.length();
            if (user) {
                userTurns++;
                lastText = text.toString();
            }
        }
        String quoted = lastText.length() > 80 ? lastText.substring(0, 80) : lastText;
        String reply = model + " heard \"" + quoted + "\" with " + (userTurns - 1) + " earlier turn(s)"
                + (image == null ? "" : " and a " + image + " image") + ".";
        int promptTokens = (promptChars + 3) / 4;
        int completionTokens = (reply.length() + 3) / 4;
        tokensAnswered.addAndGet(promptTokens + completionTokens);

        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", reply);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", promptTokens);
        usage.addProperty("completion_tokens", completionTokens);
        usage.addProperty("total_tokens", promptTokens + completionTokens);
        // The reply has no id or created field, which OpenAI-compatible chat completions normally
        // include.
        JsonObject root = new JsonObject();
        root.addProperty("object", "chat.completion");
        root.addProperty("model", model);
        root.add("choices", choices);
        root.add("usage", usage);
        answer(exchange, 200, root.toString(), request + " 200 model=" + model + " turns=" + (userTurns - 1)
                + " image=" + (image == null ? "none" : image) + " tokens=" + promptTokens + "+" + completionTokens
                + " text=\"" + quoted.replace("\n", "\\n") + "\"");
    }

    /** "WxH" of a data:image/...;base64 URL. */
    private static String imageSize(String url) throws IOException {
        byte[] bytes = Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        return image == null ? "unreadable" : image.getWidth() + "x" + image.getHeight();
    }

    private void answer(HttpExchange exchange, int status, String json, String line) throws IOException {
        log.println("[ai] " + line);
        log.flush();
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
