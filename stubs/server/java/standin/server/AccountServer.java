/*
 * Stand-in for the publisher's account and billing server, which can't be had. A small HTTP
 * server on 127.0.0.1 (JDK's com.sun.net.httpserver, the platform's org.json), in memory, that
 * answers each request the SDK posts to <SDK_API_URL>/<short name> ({"head": {...}, "body":
 * {...}}) from what it was sent and what it holds. It sends no SMS: a code is printed on its
 * console and readable through lastCode. Orders are recorded unpaid. Tests and the example
 * reach its state through its public methods.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    public static final int PORT = 18080;
    /** Real-name requirements, as sent in the login answer's realName.requirement. */
    public static final int MUST = 0, NOT_MUST = 1, NOT_NEED = 2;
    /** The login answer's screen flag: non-zero shows the VIP badges. */
    private static final int SCREEN_FLAG = 1;
    private static final String SIGN_KEY = "standin-sign-key";
    private static AccountServer instance;

    private static class Account {
        String userId;
        String user;
        String password;
        String mobile;
        int vipLevel;
        int requirement = NOT_NEED;
        final List<JSONObject> bills = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> qrCodes = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    private AccountServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The server on PORT, started on the first call. */
    public static synchronized AccountServer start() {
        if (instance == null) {
            try {
                instance = new AccountServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
            }
        }
        return instance;
    }

    // ---- state, for tests and the example

    public synchronized void addAccount(String user, String password) {
        add(user, password, null);
    }

    /** The account's password, or null when there is no such account. */
    public synchronized String password(String user) {
        Account account = accounts.get(user);
        return account == null ? null : account.password;
    }

    /** MUST, NOT_MUST or NOT_NEED. */
    public synchronized void setRealName(String user, int requirement) {
        accounts.get(user).requirement = requirement;
    }

    public synchronized void setVip(String user, int level) {
        accounts.get(user).vipLevel = level;
    }

    /** A charge of the account; time as yyyy-MM-dd HH:mm:ss. */
    public synchronized void addBill(String user, String time, String description, String amount) {
        try {
            accounts.get(user).bills.add(new JSONObject().put("time", time).put("description", description)
                    .put("amount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The last code "sent" to phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A new QR login token, as a page showing a QR code would get. */
    public synchronized String newQrCode() {
        String token = UUID.randomUUID().toString();
        qrCodes.put(token, "");
        return token;
    }

    /** The user who confirmed the QR token, "" while nobody has, null for an unknown token. */
    public synchronized String qrConfirmedBy(String token) {
        return qrCodes.get(token);
    }

    /** The orders posted, each its body plus user, orderId and paid (false). */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    /** The roles posted, each its body plus user. */
    public synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles);
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            JSONObject body = request.optJSONObject("body");
            answer = answer(name, request.getJSONObject("head"), body == null ? new JSONObject() : body);
        } catch (JSONException e) {
            answer = fail(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String name, JSONObject head, JSONObject body) throws JSONException {
        switch (name) {
            case "UserReg":
                return register(body);
            case "GameLogin":
                return login(head, body);
            case "VerifyCode":
                return sendCode(body);
            case "UpdateAccount":
                return updateAccount(body);
            case "UpdatePwd":
                return updatePassword(body);
            case "UserRealNameDetail":
                return verifyRealName(head, body);
            case "QrCodeLogin":
                return confirmQrCode(head, body);
            case "ChargeDetail":
                return bills(head, body);
            case "PayOrder":
                String orderId = "O" + (orders.size() + 1);
                record(orders, head, body).put("orderId", orderId).put("paid", false);
                return ok().put("orderId", orderId).put("paid", false);
            case "UserRole":
                record(roles, head, body);
                return ok();
            default:
                return fail(404, "Unknown request " + name);
        }
    }

    /** Without an account (a) a guest: the server makes up the name and password. */
    private JSONObject register(JSONObject body) throws JSONException {
        String user = body.optString("a");
        String password = body.optString("b");
        if (user.isEmpty()) {
            do {
                user = "g" + (10000000 + random.nextInt(90000000));
            } while (accounts.containsKey(user));
            password = secret();
        } else if (accounts.containsKey(user)) {
            return fail(7, "The account is taken");
        }
        add(user, password, body.optString("c", null));
        return ok().put("account", user).put("password", password);
    }

    /** a = 11: head account is a mobile and password its code (a first login makes the account); else account and password. */
    private JSONObject login(JSONObject head, JSONObject body) throws JSONException {
        String user = head.optString("account");
        String password = head.optString("password");
        Account account;
        int isNew = 0;
        if (body.optInt("a") == 11) {
            if (!useCode(user, password)) {
                return fail(3, "Wrong or expired verification code");
            }
            account = byMobile(user);
            if (account == null) {
                account = add(user, secret(), user);
                isNew = 1;
            }
        } else {
            account = accounts.get(user);
            if (account == null) {
                return fail(2, "Unknown account");
            }
            if (!account.password.equals(password)) {
                return fail(1, "Wrong password");
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.user);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return ok().put("userId", account.userId).put("userName", account.user).put("timestamp", timestamp)
                .put("sign", md5(account.userId + account.user + timestamp + SIGN_KEY)).put("token", token)
                .put("vipLevel", account.vipLevel).put("vipValid", account.vipLevel > 0 ? 1 : 0)
                .put("flag", SCREEN_FLAG).put("isNew", isNew).put("realName", realNameSwitch(account));
    }

    private JSONObject sendCode(JSONObject body) throws JSONException {
        String phone = body.optString("a");
        if (!phone.matches("1[0-9]{10}")) {
            return fail(6, "Not a mobile number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[AccountServer] SMS to " + phone + " (kind " + body.optInt("c") + "): code " + code);
        return ok();
    }

    /** a, b: the account and its password; c, d: the new ones. */
    private JSONObject updateAccount(JSONObject body) throws JSONException {
        String oldUser = body.optString("a");
        String newUser = body.optString("c");
        Account account = accounts.get(oldUser);
        if (account == null) {
            return fail(2, "Unknown account");
        }
        if (!account.password.equals(body.optString("b"))) {
            return fail(1, "Wrong password");
        }
        if (!newUser.equals(oldUser) && accounts.containsKey(newUser)) {
            return fail(7, "The account is taken");
        }
        accounts.remove(oldUser);
        account.user = newUser;
        account.password = body.optString("d");
        accounts.put(newUser, account);
        tokens.replaceAll((token, user) -> user.equals(oldUser) ? newUser : user);
        return ok();
    }

    /** e = 1: b is the old password; e = 2: d is a code sent to the account's mobile (or to a). */
    private JSONObject updatePassword(JSONObject body) throws JSONException {
        String user = body.optString("a");
        Account account = accounts.containsKey(user) ? accounts.get(user) : byMobile(user);
        if (account == null) {
            return fail(2, "Unknown account");
        }
        if (body.optInt("e") == 2) {
            if (!useCode(account.mobile != null ? account.mobile : user, body.optString("d"))) {
                return fail(3, "Wrong or expired verification code");
            }
        } else if (!account.password.equals(body.optString("b"))) {
            return fail(1, "Wrong password");
        }
        account.password = body.optString("c");
        return ok();
    }

    /** a name, b ID number, c mobile, d its code; the account is the token's. */
    private JSONObject verifyRealName(JSONObject head, JSONObject body) throws JSONException {
        Account account = byToken(head);
        if (account == null) {
            return fail(4, "Please log in first");
        }
        if (!useCode(body.optString("c"), body.optString("d"))) {
            return fail(3, "Wrong or expired verification code");
        }
        String id = body.optString("b");
        LocalDate birth = body.optString("a").isEmpty() || !id.matches("[0-9]{17}[0-9Xx]") ? null : birthDate(id);
        if (birth == null) {
            return fail(8, "Name or ID number not valid");
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        account.requirement = NOT_NEED;
        return ok().put("info", new JSONObject().put("resultCode", age >= 18 ? 1 : 2))
                .put("realName", realNameSwitch(account));
    }

    /** a: the QR token the logged-in user (head token) confirms. */
    private JSONObject confirmQrCode(JSONObject head, JSONObject body) throws JSONException {
        Account account = byToken(head);
        if (account == null) {
            return fail(4, "Please log in first");
        }
        String token = body.optString("a");
        if (!qrCodes.containsKey(token)) {
            return fail(5, "The QR code has expired");
        }
        qrCodes.put(token, account.user);
        return ok();
    }

    /** a: page from 1, b: page size, c: month as yyyyMM; newest first. */
    private JSONObject bills(JSONObject head, JSONObject body) throws JSONException {
        Account account = byToken(head);
        if (account == null) {
            return fail(4, "Please log in first");
        }
        String month = String.valueOf(body.optInt("c"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bill : account.bills) {
            if (bill.getString("time").substring(0, 7).replace("-", "").equals(month)) {
                list.add(bill);
            }
        }
        list.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
        int size = Math.max(1, body.optInt("b"));
        int page = body.optInt("a");
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(page * size, list.size()); i++) {
            items.put(list.get(i));
        }
        return ok().put("totalPages", (list.size() + size - 1) / size).put("bills", items);
    }

    /** Adds body, with the token's user, to list; the entry added. */
    private JSONObject record(List<JSONObject> list, JSONObject head, JSONObject body) throws JSONException {
        Account account = byToken(head);
        JSONObject entry = new JSONObject(body.toString()).put("user", account == null ? "" : account.user);
        list.add(entry);
        return entry;
    }

    // ---- helpers

    private Account add(String user, String password, String mobile) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.user = user;
        account.password = password;
        account.mobile = mobile;
        accounts.put(user, account);
        return account;
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private Account byToken(JSONObject head) {
        String user = tokens.get(head.optString("token"));
        return user == null ? null : accounts.get(user);
    }

    /** Whether code is the one sent to phone; a code serves once. */
    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** The birth date an ID number holds (digits 7 to 14), or null. */
    private static LocalDate birthDate(String id) {
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private JSONObject realNameSwitch(Account account) throws JSONException {
        return new JSONObject().put("requirement", account.requirement).put("smsClosed", false)
                .put("needIdCard", true)
                .put("tips", "Please verify your <b>real name</b>: your mobile, your name and your ID number.");
    }

    private String secret() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            s.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("message", "");
    }

    private static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
