/*
 * Static queues and a volatile stop flag shared with the command loop; each startCommandThread
 * call launches another loop thread.
 */
package videochat.mvp;

import java.util.ArrayList;

public abstract class CommandQueue {
	public static final ArrayList<MvpCommand> pendingCommands = new ArrayList<>();
	public static final ArrayList<MvpCommand> activeCommands = new ArrayList<>();
	public static volatile boolean stopped = false;

	public static void startCommandThread() {
		new Thread(new CommandLoopRunnable(null)).start();
	}
}
