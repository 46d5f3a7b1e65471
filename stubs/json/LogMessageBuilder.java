// Stands in for the JSON library's field naming policy (Gson FieldNamingPolicy).
package json;

import com.google.gson.FieldNamingPolicy;

public enum LogMessageBuilder {
    IDENTITY(FieldNamingPolicy.IDENTITY);

    final FieldNamingPolicy policy;

    LogMessageBuilder(FieldNamingPolicy policy) {
        this.policy = policy;
    }
}
