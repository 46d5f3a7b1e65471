// Stands in for the JSON library's serializer (Gson): field names from @h.b_2, else the field name.
package g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class i_2 {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(f -> f.isAnnotationPresent(h.b_2.class) ? f.getAnnotation(h.b_2.class).value() : f.getName())
            .create();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(Class<T> type, String json) {
        if (type == p_2.class)
            return type.cast(new p_2(JsonParser.parseString(json).getAsJsonObject()));
        return gson.fromJson(json, type);
    }
}
