package quamelio.webrtcsdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Copies the app's logcat output (an app reads only its own log lines) into a log file in the
 * app's external files folder (logcat.log, appended), on a background thread.
 */
public class LogCatManger {
	private static final String TAG = "LogCatManger";
	/**
	 * Created on first use under the class lock, so every caller shares one copy thread.
	 */
	private static LogCatManger ms_Instance;
	private Thread dumper;

	private LogCatManger() {
	}

	public static synchronized LogCatManger getInstance() {
		if (ms_Instance == null) {
			ms_Instance = new LogCatManger();
		}
		return ms_Instance;
	}

	/** Starts the copy once; later calls leave the running copy alone. */
	public synchronized void startLogcatManager(Context context) {
		// dumper stays set after the thread ends, so a second call never starts another copy.
		if (dumper != null) {
			return;
		}
		// This is null when external storage is not available; the internal files folder is used
		// instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		final File logFile = new File(dir, "logcat.log");
		dumper = new Thread("logcat") {
			@Override
			public void run() {
				Process logcat = null;
				try (Writer out = new FileWriter(logFile, true)) {
					logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time"});
					BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
					for (String line; (line = in.readLine()) != null; ) {
						out.write(line);
						out.write('\n');
						// Flushing each line keeps the file complete up to the last line read if
						// the process dies.
						out.flush();
					}
				} catch (IOException e) {
					Log.w(TAG, "logcat copy stopped: " + e);
				} finally {
					if (logcat != null) {
						// Ends the logcat child process, which would otherwise outlive the copy.
						logcat.destroy();
					}
				}
			}
		};
		// A daemon thread does not keep the process alive on its own.
		dumper.setDaemon(true);
		dumper.start();
	}
}
