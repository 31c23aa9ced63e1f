/*
 * Posted 2000 ms after a back press; clears exitPending so the next back press warns again instead
 * of exiting.
 */
package app.chatui;

public class ResetExitFlagTask implements Runnable {

    public final AuthDialogFragment owner;

    public ResetExitFlagTask(final AuthDialogFragment owner) {
        super();

        this.owner = owner;

    }

    @Override
    public void run() {
        owner.exitPending = false;
    }
}
