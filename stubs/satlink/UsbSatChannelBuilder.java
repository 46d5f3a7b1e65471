// Stands in for the Urano SAT SDK's USB channel (see SatChannel).
package satlink;

import android.content.Context;

public class UsbSatChannelBuilder extends SatChannel {
    public UsbSatChannelBuilder(Context context) {
    }
}
