// Stand-in for the vendor status-lamp service: a local binder keeping each lamp's last state
// (status, on and off times), for binding under Robolectric.
package statuslamp;

import java.util.LinkedHashMap;
import java.util.Map;

public class StateLampBinder extends IStateLamp.Stub {
    public final Map<String, long[]> lampadas = new LinkedHashMap<>();

    public void setLight(int status, String lamp) {
        lampadas.put(lamp, new long[]{status, 0, 0});
    }

    public void setLightTimed(int status, long aceso, long apagado, String lamp) {
        lampadas.put(lamp, new long[]{status, aceso, apagado});
    }

    public void reset() {
        lampadas.clear();
    }
}
