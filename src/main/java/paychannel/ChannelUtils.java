package paychannel;

import com.ralmetix.app.PayChannelFactory;
import com.ralmetix.util.PayUtils;

/**
 * Names of the pay channels.
 */
public class ChannelUtils {
    /** The channel's name, or "" for a code this build does not offer. */
    public static String getChannelName(int channelId) {
        PayUtils.PayChannelInfo channel = PayChannelFactory.getPayChannel(channelId, false);
        return channel == null ? "" : channel.name;
    }
}
