// Stand-in for the backend's user accounts and email login: accounts, issued tokens and user data are
// kept in memory. The code the backend would email (sign-up verification, password reset) is always CODE.
// Routes: POST /auth/<call> (EmailLoginApi), GET/PATCH/DELETE /users/<token> for each token issued at login.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class UserAccounts {
    static final String CODE = "123456";

    private static final class Account {
        String password;
        boolean verified;
        final JsonObject data = new JsonObject();

        Account(String password) {
            this.password = password;
        }
    }

    private interface Call {
        BackendServer.Reply handle(JsonObject body, String email, Account account);
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final BackendServer server;

    private UserAccounts(BackendServer server) {
        this.server = server;
        auth("signup", (body, email, account) -> {
            if (account != null) return message(409, "An account with this email exists");
            accounts.put(email, new Account(text(body, "password")));
            return message(200, "Verification code sent");
        });
        auth("verify", (body, email, account) -> {
            if (account == null || !CODE.equals(text(body, "code"))) return message(400, "Invalid code");
            account.verified = true;
            return message(200, "Email verified");
        });
        auth("resend", (body, email, account) -> account == null ? message(404, "Unknown email") : message(200, "Verification code sent"));
        auth("exists", (body, email, account) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("exists", account != null);
            return new BackendServer.Reply(200, reply.toString());
        });
        auth("login", (body, email, account) -> {
            if (account == null || !account.password.equals(text(body, "password"))) return message(401, "Wrong email or password");
            if (!account.verified) return message(403, "Email not verified");
            JsonObject reply = new JsonObject();
            reply.addProperty("token", issueToken(account));
            return new BackendServer.Reply(200, reply.toString());
        });
        auth("forgot-password", (body, email, account) -> account == null ? message(404, "Unknown email") : message(200, "Reset code sent"));
        auth("verify-reset-password", (body, email, account) ->
                account == null || !CODE.equals(text(body, "code")) ? message(400, "Invalid code") : message(200, "Code accepted"));
        auth("reset-password", (body, email, account) -> {
            if (account == null || !CODE.equals(text(body, "code"))) return message(400, "Invalid code");
            account.password = text(body, "password");
            return message(200, "Password reset");
        });
        auth("change-password", (body, email, account) -> {
            if (account == null || !account.password.equals(text(body, "oldPassword"))) return message(401, "Wrong email or password");
            account.password = text(body, "newPassword");
            return message(200, "Password changed");
        });
    }

    static void register(BackendServer server) {
        new UserAccounts(server);
    }

    // Every auth call names the account by its email; an empty email is refused.
    private void auth(String call, Call handler) {
        server.routes.put("POST /auth/" + call, request -> {
            JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
            String email = text(body, "email");
            if (email.isEmpty()) return message(400, "Email is required");
            return handler.handle(body, email, accounts.get(email));
        });
    }

    // The token names the user's data in the paths /users/<token>.
    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString();
        String path = " /users/" + token;
        server.routes.put("GET" + path, request -> userData(account));
        server.routes.put("PATCH" + path, request -> {
            if (!accounts.containsValue(account)) return message(404, "Unknown user");
            // Only the fields in the body change (null fields are left out of the JSON).
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(request.text()).getAsJsonObject().entrySet()) {
                account.data.add(field.getKey(), field.getValue());
            }
            return userData(account);
        });
        server.routes.put("DELETE" + path, request -> {
            accounts.values().remove(account);
            return message(200, "Account deleted");
        });
        return token;
    }

    private BackendServer.Reply userData(Account account) {
        return accounts.containsValue(account) ? new BackendServer.Reply(200, account.data.toString()) : message(404, "Unknown user");
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString() : "";
    }

    private static BackendServer.Reply message(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return new BackendServer.Reply(status, reply.toString());
    }
}
