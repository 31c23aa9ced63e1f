/*
 * Background loop, started by CommandQueue.startCommandThread, that drains the shared command
 * queues every 200 ms until CommandQueue.stopped is set. Each pass locks pendingCommands and then
 * activeCommands. It sends each pending command whose commandId matches an active one and removes
 * both. It then sends every other pending command except poll, start and event responses, which
 * stay queued until matched.
 */
package videochat.mvp;

import app.util.Checks;

import app.net.response.EventResponse;
import app.net.response.PollResponse;
import app.net.response.StartResponse;

public class CommandLoopRunnable implements Runnable {

	// the host instance is not used
	public CommandLoopRunnable(CommandHost instance) {
	}

	/*
	 * Gleicht die ausstehenden Befehle (pendingCommands) über ihre ID mit den
	 * aktiven Befehlen (activeCommands) ab und sendet die Treffer; danach
	 * werden die übrigen ausstehenden Befehle gesendet, die keine Poll-,
	 * Start- oder Event-Antworten sind.
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		int i;
		int j;
		// The emptiness check runs without a lock, so a pass is skipped when nothing is pending;
		// since stopped is volatile, a flag set on another thread ends the loop.
		while (!CommandQueue.stopped) {
			if (!CommandQueue.pendingCommands.isEmpty()) {
				synchronized (CommandQueue.pendingCommands) {
					synchronized (CommandQueue.activeCommands) {
						for (i = 0; i < CommandQueue.activeCommands.size()
								&& !CommandQueue.activeCommands.isEmpty(); i++) {
							Checks.check("MvpCommandHandler", i >= 0);
							for (j = 0; j < CommandQueue.pendingCommands
									.size()
									&& !CommandQueue.pendingCommands
											.isEmpty(); j++) {
								Checks.check("MvpCommandHandler", j >= 0);
								MvpCommand pendingCommand = CommandQueue.pendingCommands
										.get(j);
								MvpCommand activeCommand = CommandQueue.activeCommands
										.get(i);
								if (pendingCommand == null) {
									throw null;
								}
								Checks.check(null, activeCommand != null);
								if (pendingCommand.commandId
										.compareTo(activeCommand.commandId) == 0) {
									CommandQueue.pendingCommands.get(j)
											.sendCommand();
									CommandQueue.pendingCommands.remove(j);
									CommandQueue.activeCommands.remove(i);
									// Stepping i back revisits the slot the next active command
									// moved into. Example: with active [A1, B2] and pending [X2,
									// Y1], Y1 matches A1 and both go; i returns to 0, and X2 then
									// matches B2.
									i--;
									break;
								}
							}
						}
						for (i = 0; i < CommandQueue.pendingCommands.size()
								&& !CommandQueue.pendingCommands.isEmpty(); i++) {
							Checks.check("MvpCommandHandler", i >= 0);
							if (!(CommandQueue.pendingCommands
									.get(i) instanceof  PollResponse)
									&& !(CommandQueue.pendingCommands
											.get(i) instanceof  StartResponse)) {
								if (!(CommandQueue.pendingCommands
										.get(i) instanceof EventResponse)) {
									CommandQueue.pendingCommands.get(i)
											.sendCommand();
									CommandQueue.pendingCommands.remove(i);
									i--;
								}
							}
						}
					}
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// ignore thread sleep exceptions
			}
		}
	}
}
