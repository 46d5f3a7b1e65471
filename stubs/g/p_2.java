// Stands in for the JSON library's object node (Gson JsonObject); h(name) = get(name), null when absent.
package g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class p_2 {
    private final JsonObject obj;

    p_2(JsonObject obj) {
        this.obj = obj;
    }

    public Valor h(String name) {
        JsonElement e = obj.get(name);
        return e == null ? null : new Valor(e);
    }

    // A member value (Gson JsonElement); a() = getAsString().
    public static class Valor {
        private final JsonElement e;

        Valor(JsonElement e) {
            this.e = e;
        }

        public String a() {
            return e.getAsString();
        }
    }
}
