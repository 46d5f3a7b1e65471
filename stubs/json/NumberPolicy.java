// Stands in for the JSON library's long serialization policy (Gson LongSerializationPolicy).
package json;

import com.google.gson.LongSerializationPolicy;

public enum NumberPolicy {
    DEFAULT(LongSerializationPolicy.DEFAULT);

    final LongSerializationPolicy policy;

    NumberPolicy(LongSerializationPolicy policy) {
        this.policy = policy;
    }
}
