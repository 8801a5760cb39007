// Stands in for the glucometer SDK vendor's authorisation server (sdk.example:5000/SDK/v1/, called by
// com.dortano.Dao.AuthenticateUtils). It is a licence check that this project has no licence for: every
// request is refused with a statusCode other than "00", so the SDK never gets a token. No key is made.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SdkAuthServer implements HttpHandler {
    public static final String PATH = "/SDK/v1/";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() >= 0) { }
        }
        String action = ex.getRequestURI().getPath().substring(PATH.length());
        if (!action.equals("getSDKAuth") && !action.equals("sendData")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", "01");
        answer.addProperty("message", "no SDK licence for this application");
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
