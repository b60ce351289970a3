package media_players;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the manager's player when the headset is unplugged, so the radio does not go on from the
 * loudspeaker. Plugging in, and the sticky broadcast that registering delivers, change nothing.
 */
public class HeadsetPlugBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0) {
            MediaPlayerManager manager = MediaPlayerManager.getInstance();
            if (manager.isPlaying()) {
                manager.pause();
            }
        }
    }
}
