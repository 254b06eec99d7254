/*
 * Stand-in for the app's API server, which can't be had here. It serves the calls of
 * UdemyAPIClient and UdemyAPI20Client on this machine's loopback, computing its answers from a
 * JSON data file (stubs/data.json): users with their bearer tokens, course ids and fraud flags,
 * the courses, and the country of visits. A call without a known bearer token gets 405, an
 * unknown course or an unflagged user 404. Each request is kept in requests as one line: method,
 * URI, form body and visit token.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  public final JsonObject data;
  private final HttpServer server;

  public ApiServer(String dataFile, int port) throws IOException {
    try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
      data = new JsonParser().parse(reader).getAsJsonObject();
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public synchronized void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    URI uri = exchange.getRequestURI();
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    requests.add(exchange.getRequestMethod() + " " + uri + " " + body + " visit="
        + exchange.getRequestHeaders().getFirst("X-Visit-Token"));
    String[] path = uri.getPath().split("/");
    JsonObject user = auth == null ? null : find("users", "token", auth.replace("Bearer ", ""));
    JsonElement answer = null;
    if (path[1].equals("visits")) {
      answer = visit(exchange.getRequestHeaders().getFirst("X-Visitor-Token"));
    } else if (user != null) {
      answer = answer(path, query(uri.getQuery()), user);
    }
    int status = answer != null ? 200 : user == null ? 405 : 404;
    byte[] bytes = (answer != null ? answer.toString() : "{}").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private JsonElement answer(String[] path, Map<String, String> query, JsonObject user) {
    if (path[1].equals("courses")) {
      JsonObject course = find("courses", "id", path[2]);
      if (course != null && path.length > 3 && !user.getAsJsonArray("active").contains(
          course.get("id"))) {
        user.getAsJsonArray("active").add(course.get("id"));
      }
      return course;
    }
    if (!path[2].equals("me")) {
      JsonObject checked = find("users", "id", path[2]);
      return checked != null && checked.get("fraud").getAsBoolean() ? publicUser(checked) : null;
    }
    if (path.length == 3) {
      return publicUser(user);
    }
    JsonArray ids = user.getAsJsonArray(path[3].startsWith("archived") ? "archived" : "active");
    int size = Integer.parseInt(query.get("page_size"));
    JsonArray results = new JsonArray();
    for (int i = (Integer.parseInt(query.get("page")) - 1) * size; i < ids.size()
        && results.size() < size; i++) {
      results.add(find("courses", "id", ids.get(i).getAsString()));
    }
    JsonObject page = new JsonObject();
    page.addProperty("count", ids.size());
    page.add("results", results);
    return page;
  }

  private JsonObject visit(String visitorHash) {
    JsonObject visit = new JsonObject();
    visit.addProperty("hash", UUID.randomUUID().toString());
    JsonObject visitor = new JsonObject();
    visitor.addProperty("hash", visitorHash != null ? visitorHash : UUID.randomUUID().toString());
    visit.add("visitor", visitor);
    JsonObject country = new JsonObject();
    country.add("id", data.get("country"));
    visit.add("country", country);
    return visit;
  }

  private JsonObject publicUser(JsonObject user) {
    JsonObject answer = new JsonObject();
    answer.add("id", user.get("id"));
    answer.add("email", user.get("email"));
    return answer;
  }

  private JsonObject find(String list, String key, String value) {
    for (JsonElement element : data.getAsJsonArray(list)) {
      if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
        return element.getAsJsonObject();
      }
    }
    return null;
  }

  private static Map<String, String> query(String query) {
    Map<String, String> values = new HashMap<String, String>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }
    return values;
  }
}
