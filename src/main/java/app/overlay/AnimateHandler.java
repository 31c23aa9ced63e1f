/*
 * Handler that turns a what-0 message into FloatingWindow.animateTo, with arg1 as the start x and
 * arg2 as the end x.
 */
package app.overlay;

import android.os.Handler;
import android.os.Message;

public class AnimateHandler extends Handler {

    public final FloatingWindow floatingWindow;

    public AnimateHandler(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Other codes are ignored; onTouch removes pending code-0 messages, so a touch cancels
            // a queued slide.
            case 0:
                floatingWindow.animateTo(msg.arg1, msg.arg2);
                break;
        }
    }
}
