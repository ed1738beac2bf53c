package uk.co.dortetor.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.dortetor.Host;

/** A member registered on the API stand-in as the app's registration would (np). */
final class HomeFixture {
    private HomeFixture() {
    }

    static String newProfile(String firstName) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("customerkey", "illuminati-test-key");
        body.addProperty("firstname", firstName);
        body.addProperty("lastname", "Tester");
        Request request = new Request.Builder().url("http://127.0.0.1:" + Host.PORT + "/np")
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("guid").getAsString();
        }
    }
}
