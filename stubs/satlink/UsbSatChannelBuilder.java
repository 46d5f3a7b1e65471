// Stands in for the Urano SAT SDK's USB channel (see SatChannel).
package satlink;

import android.content.Context;

public class UsbSatChannelBuilder extends SatChannel {
    private final Context context;

    public UsbSatChannelBuilder(Context context) {
        this.context = context;
    }
}
