// CashierApiServer: a small working replacement of the cashier REST API, for running
// and testing the app here. Its state lives in memory and is seeded from
// stubs/seed.json at every start; every reply is computed from the request and that
// state. It is not the real server.
package cashierapi;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CashierApiServer {
    static final String BASE = "/api/cashier/v1/";
    static final String OK = "Operación exitosa";
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls().disableHtmlEscaping().create();

    // Seed file layout, which is also the in-memory state.
    static class Seed {
        List<Market> markets;
        List<User> users;
        List<Customer> customers;
        List<Prize> prizes;
        List<Item> requestedItems;
    }
    static class Market { int id; String name; String address; }
    static class User { int id; String email; String password; String firstName; String lastName; int marketId; }
    static class Customer {
        int id; String dui; String email; String firstName; String lastName;
        int points; double credit; String lastPointsAt;
    }
    static class Prize {
        int id; String title; String description; String picture; String createdAt;
        int points; Integer stock; double amount;
    }
    static class Item {
        int id; int customerId; int prizeId; int quantity;
        String requestedAt; String deliveredAt; String deliveredFrom; String deliveredBy;
    }

    // Request bodies (sign-in reuses User, customer calls reuse Customer).
    static class SignIn { User user; }
    static class Tx { double amount; int points; }
    static class ItemRequest { int itemId; Integer quantity; }

    // An error reply whose HTTP status and status code are the same number.
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String text) { super(text); this.code = code; }
    }

    // One reply. Codes from 400 up are also the HTTP status; smaller codes go out as 200.
    static class Reply {
        final int code; final String text; final Object data;
        Reply(int code, String text, Object data) { this.code = code; this.text = text; this.data = data; }
    }

    private final HttpServer server;
    private final Seed db;
    private final Map<String, User> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCustomerId = 1;

    public static CashierApiServer start(int port) throws IOException {
        byte[] json = Files.readAllBytes(Paths.get("stubs", "seed.json"));
        Seed seed = GSON.fromJson(new String(json, UTF_8), Seed.class);
        CashierApiServer api = new CashierApiServer(seed, port);
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CashierApiServer api = start(port);
        System.out.println("Cashier API replacement on http://127.0.0.1:" + api.getPort() + BASE);
    }

    private CashierApiServer(Seed seed, int port) throws IOException {
        db = seed;
        db.prizes.sort(Comparator.comparingInt(p -> p.id));
        // Seeded requested items are numbered 1, 2, ... in file order.
        for (int i = 0; i < db.requestedItems.size(); i++) db.requestedItems.get(i).id = i + 1;
        for (Customer c : db.customers) {
            nextCustomerId = Math.max(nextCustomerId, c.id + 1);
            if (c.points > 0 && c.lastPointsAt == null) c.lastPointsAt = today();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    // One lock for all requests: the app's calls are few.
    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (ApiError e) {
            r = new Reply(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            r = new Reply(500, "Error interno del servidor", null);
        }
        send(ex, r);
    }

    // Routes on method plus path, with numeric segments written as "*".
    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(BASE)) throw new ApiError(404, "Ruta no encontrada");
        String[] parts = path.substring(BASE.length()).split("/");
        String route = ex.getRequestMethod() + " " + String.join("/", parts).replaceAll("\\b\\d{1,9}\\b", "*");
        int id = parts.length > 1 ? parseId(parts[1]) : 0;
        if (route.equals("POST auth/sign_in")) return signIn(ex);
        User user = tokens.get(header(ex, "Authorization"));
        if (user == null) throw new ApiError(401, "Sesión no válida, inicie sesión de nuevo");
        Map<String, String> q = query(ex);
        switch (route) {
            case "GET markets": return ok(db.markets);
            case "GET customers/search": return search(q.get("dui"));
            case "POST customers": return createCustomer(body(ex, Customer.class));
            case "GET customers/*/info": return ok(info(customer(id)));
            case "PUT customers/*": return updateEmail(customer(id), body(ex, Customer.class));
            case "PUT customers/*/password_reset": return passwordReset(customer(id));
            case "GET prizes": return prizes(ex, q);
            case "GET prizes/*": return ok(prizeDetails(ex, prize(id)));
            case "POST customers/*/requested_items":
                return requestItem(customer(id), body(ex, ItemRequest.class));
            case "GET customers/*/requested_items": return items(ex, customer(id), q);
            case "GET customers/*/requested_items/*":
                return ok(itemDetails(ex, item(customer(id), parseId(parts[3]))));
            case "PUT customers/*/requested_items/*/withdraw":
                return withdraw(ex, user, item(customer(id), parseId(parts[3])));
            default:
                if (route.startsWith("POST customers/*/transactions/") && parts.length == 4) {
                    return transaction(customer(id), parts[3], body(ex, Tx.class));
                }
                throw new ApiError(404, "Ruta no encontrada");
        }
    }

    private Reply signIn(HttpExchange ex) throws IOException {
        SignIn body = body(ex, SignIn.class);
        User login = body.user != null ? body.user : new User();
        for (User u : db.users) {
            if (u.email.equalsIgnoreCase(trim(login.email)) && u.password.equals(login.password)) {
                String token = new BigInteger(128, random).toString(16);
                tokens.put(token, u);
                ex.getResponseHeaders().set("Authorization", token);
                return ok(obj("id", u.id, "email", u.email, "first_name", u.firstName,
                        "last_name", u.lastName, "market", market(String.valueOf(u.marketId))));
            }
        }
        return new Reply(401, "Correo o contraseña incorrectos", null);
    }

    private Reply search(String dui) {
        Customer c = find(db.customers, x -> x.dui.equals(trim(dui)), "Cliente no encontrado");
        return ok(obj("id", c.id, "dui", c.dui, "name", name(c), "points", c.points,
                "credit", money(c.credit), "points_expiration_date", expiration(c)));
    }

    private Reply createCustomer(Customer c) {
        c.dui = trim(c.dui);
        if (!c.dui.matches("\\d{8}")) return fail(2, "El DUI debe tener 8 dígitos");
        if (trim(c.firstName).isEmpty() || trim(c.lastName).isEmpty()) {
            return fail(2, "Los nombres y apellidos son obligatorios");
        }
        for (Customer other : db.customers) {
            if (other.dui.equals(c.dui)) return fail(1, "El DUI ya está registrado");
        }
        c.id = nextCustomerId++;
        c.firstName = trim(c.firstName);
        c.lastName = trim(c.lastName);
        c.email = trim(c.email).isEmpty() ? null : trim(c.email);
        c.points = 0;
        c.credit = 0;
        c.lastPointsAt = null;
        db.customers.add(c);
        return ok(info(c));
    }

    private Map<String, Object> info(Customer c) {
        return obj("id", c.id, "dui", c.dui, "names", name(c),
                "credit", money(c.credit).toPlainString(), "points", c.points,
                "level", level(c.points), "points_expiration_date", expiration(c));
    }

    // Level rule: level = 1 + points / 1000, at most 4 (the app has 4 level names).
    static int level(int points) { return Math.min(4, 1 + points / 1000); }

    // Points expire one year after the customer's last points gain; none with 0 points.
    static String expiration(Customer c) {
        if (c.points == 0) return null;
        return LocalDate.parse(c.lastPointsAt.substring(0, 10)).plusYears(1).toString();
    }

    private Reply updateEmail(Customer c, Customer body) {
        String email = trim(body.email);
        if (!email.contains("@")) return new Reply(1, "Correo electrónico inválido", false);
        c.email = email;
        return ok(true);
    }

    private Reply passwordReset(Customer c) {
        if (c.email == null) return new Reply(1, "El cliente no tiene correo electrónico", false);
        return ok(true);
    }

    // Point rule: a sale earns one point per whole dollar, floor(amount).
    private Reply transaction(Customer c, String kind, Tx tx) {
        if (!kind.matches("sale|credit|debit|debit_points")) throw new ApiError(404, "Ruta no encontrada");
        double amount = round2(tx.amount);
        boolean valid = kind.equals("debit_points") ? tx.points > 0 : amount > 0;
        if (!valid) return fail(2, "Monto inválido");
        switch (kind) {
            case "sale":
                int earned = (int) Math.floor(amount);
                c.points += earned;
                if (earned > 0) c.lastPointsAt = today();
                return ok(txJson(amount, earned));
            case "credit":
                c.credit = round2(c.credit + amount);
                return ok(txJson(amount, 0));
            case "debit":
                if (amount > c.credit) return fail(1, "Crédito insuficiente");
                c.credit = round2(c.credit - amount);
                return ok(txJson(amount, 0));
            default:
                if (tx.points > c.points) return fail(1, "Puntos insuficientes");
                c.points -= tx.points;
                return ok(txJson(0, tx.points));
        }
    }

    private Reply prizes(HttpExchange ex, Map<String, String> q) {
        String customerId = trim(q.get("customer_id"));
        if (!customerId.isEmpty()) customer(parseId(customerId));
        List<Object> rows = new ArrayList<>();
        for (Prize p : page(db.prizes, q)) {
            rows.add(obj("id", p.id, "type", "Prize", "title", p.title, "points", p.points,
                    "stock", p.stock, "unlimited_stock", p.stock == null,
                    "picture_url", picture(ex, p)));
        }
        return ok(rows);
    }

    private Map<String, Object> prizeDetails(HttpExchange ex, Prize p) {
        return obj("id", p.id, "title", p.title, "date", p.createdAt, "points", p.points,
                "stock", p.stock, "unlimited_stock", p.stock == null,
                "description", p.description, "picture_url", picture(ex, p));
    }

    private Reply requestItem(Customer c, ItemRequest r) {
        Prize p = prize(r.itemId);
        int quantity = r.quantity == null ? 1 : r.quantity;
        int needed = p.points * quantity;
        if (c.points < needed) return fail(1, "Puntos insuficientes");
        if (p.stock != null && p.stock < quantity) return fail(2, "Premio sin existencias");
        c.points -= needed;
        if (p.stock != null) p.stock -= quantity;
        Item it = new Item();
        it.id = db.requestedItems.size() + 1;
        it.customerId = c.id;
        it.prizeId = p.id;
        it.quantity = quantity;
        it.requestedAt = TIME.format(Instant.now());
        db.requestedItems.add(it);
        return ok(it.id);
    }

    private Reply items(HttpExchange ex, Customer c, Map<String, String> q) {
        List<Item> mine = new ArrayList<>();
        for (Item it : db.requestedItems) if (it.customerId == c.id) mine.add(it);
        List<Object> rows = new ArrayList<>();
        for (Item it : page(mine, q)) {
            Prize p = prize(it.prizeId);
            rows.add(obj("id", it.id, "type", "RequestedItem", "item_class", "Premio", "title", p.title,
                    "amount", money(p.amount * it.quantity), "points", p.points * it.quantity,
                    "requested_at", it.requestedAt, "delivered_at", it.deliveredAt,
                    "picture_url", picture(ex, p)));
        }
        return ok(rows);
    }

    private Map<String, Object> itemDetails(HttpExchange ex, Item it) {
        Prize p = prize(it.prizeId);
        return obj("id", it.id, "title", p.title, "points", p.points * it.quantity,
                "amount", money(p.amount * it.quantity), "requested_at", it.requestedAt,
                "delivered_at", it.deliveredAt, "delivered_from", it.deliveredFrom,
                "delivered_by", it.deliveredBy, "item_class", "Premio", "description", p.description,
                "picture_url", picture(ex, p), "withdrawn", it.deliveredAt != null);
    }

    private Reply withdraw(HttpExchange ex, User u, Item it) {
        if (it.deliveredAt != null) return new Reply(0, "El premio ya fue entregado", false);
        it.deliveredAt = TIME.format(Instant.now());
        it.deliveredFrom = cashierMarket(ex, u).name;
        it.deliveredBy = u.firstName + " " + u.lastName;
        return ok(true);
    }

    // Paging: pages start at 1, default size 20. A page past the last one is HTTP 400,
    // the app's "no more" signal; page 1 is always fine, even when empty.
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int number = positive(q.get("page_number"), 1);
        int size = positive(q.get("page_size"), 20);
        long from = (long) (number - 1) * size;
        if (number > 1 && from >= all.size()) throw new ApiError(400, "No hay más resultados");
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static <T> T find(List<T> list, Predicate<T> test, String missing) {
        for (T t : list) if (test.test(t)) return t;
        throw new ApiError(404, missing);
    }

    private Customer customer(int id) { return find(db.customers, c -> c.id == id, "Cliente no encontrado"); }

    private Prize prize(int id) { return find(db.prizes, p -> p.id == id, "Premio no encontrado"); }

    private Item item(Customer c, int id) {
        return find(db.requestedItems, it -> it.id == id && it.customerId == c.id, "Solicitud no encontrada");
    }

    private Market market(String id) { return find(db.markets, m -> String.valueOf(m.id).equals(id), "Mercado no encontrado"); }

    // The Market-Id header names the cashier's market; else the user's own market.
    private Market cashierMarket(HttpExchange ex, User u) {
        String id = header(ex, "Market-Id");
        boolean known = db.markets.stream().anyMatch(m -> String.valueOf(m.id).equals(id));
        return market(known ? id : String.valueOf(u.marketId));
    }

    private static Map<String, Object> txJson(double amount, int points) {
        return obj("amount", money(amount), "points", points);
    }

    // Seeded pictures are paths; replies make them absolute with the request's Host.
    private String picture(HttpExchange ex, Prize p) {
        String host = header(ex, "Host");
        if (host.isEmpty()) host = "127.0.0.1:" + getPort();
        return "http://" + host + (trim(p.picture).isEmpty() ? "/pictures/premio.png" : p.picture);
    }

    private static String name(Customer c) { return c.firstName + " " + c.lastName; }

    private static String today() { return LocalDate.now(ZoneOffset.UTC).toString(); }

    private static BigDecimal money(double x) { return BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP); }

    private static double round2(double x) { return money(x).doubleValue(); }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static int parseId(String s) { return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1; }

    private static int positive(String s, int fallback) {
        int n = parseId(trim(s));
        return n >= 1 ? n : fallback;
    }

    private static Reply ok(Object data) { return new Reply(0, OK, data); }

    private static Reply fail(int code, String text) { return new Reply(code, text, null); }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String header(HttpExchange ex, String name) {
        return trim(ex.getRequestHeaders().getFirst(name));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // Parses a JSON body; an empty body counts as {}.
    private static <T> T body(HttpExchange ex, Class<T> type) throws IOException {
        String json = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        T value = GSON.fromJson(json, type);
        return value != null ? value : GSON.fromJson("{}", type);
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        Map<String, Object> status = obj("code", r.code, "text", r.text);
        byte[] bytes = GSON.toJson(obj("status", status, "data", r.data)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.code >= 400 ? r.code : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
