// Stands in for the JSON library's serializer object (Gson, built from its all-arguments form);
// hands the work to Gson.
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import jsonsupport.TwoParamLogMessageBuilder;

public class JsonSerializer {
    private final Gson gson;

    /**
     * The excluder argument is ignored, so GsonBuilder's default exclusion applies, unlike Gson's
     * constructor, which uses the one passed.
     */
    public JsonSerializer(TwoParamLogMessageBuilder excluder, LogMessageBuilder naming, Map<Type, Object> instanceCreators,
                          boolean serializeNulls, NumberPolicy longPolicy, List<TypeAdapterFactory> factories) {
        GsonBuilder builder = new GsonBuilder().setFieldNamingPolicy(naming.policy).setLongSerializationPolicy(longPolicy.policy);
        if (serializeNulls)
            builder.serializeNulls();
        for (Map.Entry<Type, Object> e : instanceCreators.entrySet())
            builder.registerTypeAdapter(e.getKey(), e.getValue());
        for (TypeAdapterFactory f : factories)
            builder.registerTypeAdapterFactory(f);
        gson = builder.create();
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
