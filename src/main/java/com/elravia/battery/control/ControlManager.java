package com.elravia.battery.control;

import com.common.util.RootChecker;
import com.elravia.battery.pro.gui.CleanCallback;

/**
 * Runs root commands in one shell session. "su" is sent first; the shell's prompt after it ("#")
 * tells whether root was granted, and the device counts as optimised while it is. Each command's
 * reply is its echo and output up to the next prompt; it goes to the listeners that the screens
 * register. Commands sent with showStatus report to the state listener instead (the service's
 * queue of mode tweaks).
 */
public final class ControlManager implements DataListener {
	private static final String ROOT_COMMAND = "su";

	private ShellSession session;
	private final StringBuilder output = new StringBuilder();
	/** The command whose reply is awaited, without its line end; null when none. */
	private String pendingCommand;
	private boolean statusCommand;

	private boolean optimized;
	private boolean running;
	private boolean pending;

	private StateListener stateListener;
	private Updatable updatable;
	private ToggleListener listener;
	private ResultCallback resultCallback;
	private WifiCallback wifiCallback;
	private ControlCallback2 callback;
	private CleanCallback cleanCallback;

	/**
	 * Opens the root shell at boot; pending stays set until root has been answered.
	 */
	public final void init(boolean pending) {
		this.pending = pending;
		connect();
	}

	/**
	 * Asks for root. Without su on the device the answer is no at once.
	 */
	public final void connect() {
		if (!RootChecker.isRooted()) {
			onRootResult(false);
			return;
		}
		sendCommand(ROOT_COMMAND + "\r");
	}

	/**
	 * A screen's request to have the mode applied: the state listener hears whether root is there
	 * (true, false), or (optimised, true) while an earlier request is still running.
	 */
	public final void start() {
		if (running) {
			if (stateListener != null) {
				stateListener.onStateChanged(optimized, true);
			}
			return;
		}
		running = true;
		if (optimized) {
			if (stateListener != null) {
				stateListener.onStateChanged(true, false);
			}
		} else {
			connect();
		}
	}

	/**
	 * Lets the boot receiver's worker apply the saved mode now that root has been answered.
	 */
	public final void applyMode() {
		StateListener worker = ControlHolder.getInstance().getWorker();
		if (worker != null) {
			worker.onStateChanged(optimized, false);
		}
	}

	/**
	 * Ends the wait for root and gives the state listener the current answer.
	 */
	public final void reset() {
		pending = false;
		if (stateListener != null) {
			stateListener.onStateChanged(optimized, false);
		}
	}

	public final void sendCommand(String command) {
		send(command, false);
	}

	/**
	 * Sends one of the service's queued commands; its reply calls the state listener's onDone.
	 */
	public final void showStatus(String command) {
		send(command, true);
	}

	private void send(String command, boolean status) {
		if (session == null) {
			output.setLength(0);
			session = new ShellSession();
			session.setListener(this);
			session.start();
		}
		pendingCommand = command.replace("\r", "").trim();
		statusCommand = status;
		session.sendCommand(command);
	}

	/**
	 * Collects the shell's output until the pending command's echo is followed by a prompt.
	 */
	public final void onDataReceived(byte[] buffer, int size) {
		if (size <= 0) {
			return;
		}
		output.append(new String(buffer, 0, size).replace("\r", ""));
		if (pendingCommand == null) {
			output.setLength(0);
			return;
		}
		String text = output.toString();
		int start = text.lastIndexOf(pendingCommand);
		if (start < 0) {
			return;
		}
		String reply = text.substring(start).trim();
		int lastLine = reply.lastIndexOf('\n');
		if (lastLine < 0 || !(reply.endsWith("#") || reply.endsWith("$"))) {
			return;
		}
		String command = pendingCommand;
		boolean granted = reply.endsWith("#");
		reply = reply.substring(0, lastLine).trim();
		pendingCommand = null;
		output.setLength(0);
		if (ROOT_COMMAND.equals(command)) {
			onRootResult(granted);
		} else if (statusCommand) {
			if (stateListener != null) {
				stateListener.onDone();
			}
		} else {
			onReply(command, reply);
		}
	}

	private void onRootResult(boolean granted) {
		optimized = granted;
		if (listener != null) {
			listener.onToggled(granted);
		}
		if (resultCallback != null) {
			resultCallback.onStateChanged(granted);
		}
		if (wifiCallback != null) {
			wifiCallback.onWifiConnectionChanged(granted);
		}
		if (callback != null) {
			callback.onChargeStateChanged(granted);
		}
		if (cleanCallback != null) {
			cleanCallback.onCommandFinished(granted);
		}
		if (running && stateListener != null) {
			stateListener.onStateChanged(granted, false);
		}
		if (updatable != null) {
			updatable.update();
		}
		if (pending) {
			pending = false;
			Updatable waiting = ControlHolder.getInstance().getListener();
			if (waiting != null) {
				waiting.update();
			}
		}
	}

	private void onReply(String command, String reply) {
		if (listener != null) {
			listener.onReset();
		}
		if (resultCallback != null) {
			resultCallback.onMessage(reply);
		}
		if (wifiCallback != null) {
			wifiCallback.onWifiResponse(reply);
		}
		if (callback != null) {
			callback.onLogMessage(command, reply);
			callback.onCalibrationResult(reply);
		}
		if (cleanCallback != null) {
			cleanCallback.onMemoryCleared();
		}
	}

	/** True while root is granted in the open shell. */
	public final boolean isOptimized() {
		return optimized;
	}

	public final boolean isPending() {
		return pending;
	}

	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public final void setUpdatable(Updatable updatable) {
		this.updatable = updatable;
	}

	public final void setListener(ToggleListener listener) {
		this.listener = listener;
	}

	public final void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public final void setWifiCallback(WifiCallback wifiCallback) {
		this.wifiCallback = wifiCallback;
	}

	public final void setCallback(ControlCallback2 callback) {
		this.callback = callback;
	}

	public final void setCleanCallback(CleanCallback cleanCallback) {
		this.cleanCallback = cleanCallback;
	}
}
