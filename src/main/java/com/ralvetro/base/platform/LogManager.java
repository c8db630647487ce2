/*
 * Lazily created singleton for one log file whose path comes from AndroidUtils.getFullPath.
 * writeToLog appends timestamped lines, createFreshLogFile empties the file, sizeOfLog measures it
 * and readLog returns its text. sendLog uploads that text over a socket to the server and port in
 * the settings: it reads a greeting line, writes the username and password lines, a command line,
 * the log and an end marker, in that order.
 */
package com.ralvetro.base.platform;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

public class LogManager {
	private static LogManager manager = null;

	protected LogManager() {
	}

	public static LogManager getInstance() {
		// The instance is created on the first call and shared by every later call.
		if (manager == null) {
			manager = new LogManager();
		}
		return manager;
	}

	public void writeToLog(String logMsg) {
		try {
			System.out.println(logMsg);
			// Each entry gets two bracketed stamps: the readable date and the same instant in
			// epoch milliseconds.
			String timeStamp = "[" + Calendar.getInstance().getTime().toString() + "]" + "["
					+ Long.toString(Calendar.getInstance().getTime().getTime()) + "]";
			logMsg = timeStamp + " " + logMsg + "\n";
			boolean append = true;
			String logFileName = AndroidUtils.getFullPath("ralvetro.log");
			// A null path skips the file write, so the message only reaches stdout.
			if (logFileName != null) {
				boolean flag = new File(AndroidUtils.getFullPath("ralvetro.log")).exists();
				if (!flag) {
					new File(AndroidUtils.getFullPath("ralvetro.log")).createNewFile();
				}
				// Append mode keeps earlier entries, so every call adds exactly one line.
				FileWriter writer = new FileWriter(AndroidUtils.getFullPath("ralvetro.log"), append);
				BufferedWriter out = new BufferedWriter(writer);
				out.write(logMsg);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createFreshLogFile() {
		try {
			String logFilePath = AndroidUtils.getFullPath("ralvetro.log");
			if (logFilePath != null) {
				File logFile = new File(logFilePath);
				if (logFile.exists()) {
					logFile.delete();
				}
				logFile.createNewFile();
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	public long sizeOfLog() {
		long size = 0;
		try {
			String logFilePath = AndroidUtils.getFullPath("ralvetro.log");
			if (logFilePath == null) {
				size = 0;
			} else {
				File logFile = new File(logFilePath);
				// Reports whole thousands of bytes, truncated, e.g. 2500 bytes gives 2 and 999
				// bytes gives 0.
				size = logFile.length() / 1000;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return size;
	}

	public String readLog() {
		// Stays null when opening or reading fails, for example if the file does not exist, so
		// callers can get null as well as text.
		String toReturn = null;
		BufferedReader reader = null;
		StringBuilder log = new StringBuilder();
		try {
			File logFile;
			String logFilePath = AndroidUtils.getFullPath("ralvetro.log");
			if (logFilePath == null) {
				return "";
			} else {
				logFile = new File(logFilePath);
			}
			reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			// Each line is re-terminated with '\n', so the result ends with a newline whenever the
			// file is not empty.
			while ((line = reader.readLine()) != null) {
				log.append(line);
				log.append('\n');
			}
			toReturn = log.toString();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignore) {
				System.out.println(ignore.getMessage());
				// A failed close discards the result
				return null;
			}
		}
		return toReturn;
	}

	public void sendLog() throws IOException {
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		SettingMO setMO = null;
		SettingManager settingManager = SettingManager.getInstance();
		UserMO user = null;
		try {
			setMO = settingManager.getSettings();
			try {
				socket = new Socket(setMO.getServerIP(), Integer.parseInt(setMO.getSSPPort()));
				// The 12-second read timeout also limits the wait for the greeting below.
				socket.setSoTimeout(12000);
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (Exception e) {
				e.printStackTrace();
				writeToLog("Error in SSP connection - " + e);
				if (socket != null) {
					socket.close();
				}
				// Connection failures of any kind are reported as this IOException, which the
				// outer handler logs and throws again.
				throw new IOException("Socket Connection Failed");
			}

			String greeting = readLine(in);
			writeToLog("Greeting: " + greeting);
			try {
				user = SettingManager.getInstance().getUserMO();
				String username = user.getUserName() + "\n";
				String passwd = user.getPassword() + "\n";
				out.write(username.getBytes());
				out.write(passwd.getBytes());
			} catch (Exception e) {
				// An IOException thrown here is rethrown by the outer handler, while other
				// exceptions are only logged there.
				getInstance().writeToLog("Could not authenticate to SSP Server");
				throw e;
			}

			String cmd = "sendLog" + "\n";
			out.write(cmd.getBytes());
			String log = readLog();
			out.write(log.getBytes());
			// The server can only find the end of the log through this marker line, because the
			// stream stays open.
			String endLog = "RALVETRO_ENDOFLOG" + "\n";
			out.write(endLog.getBytes());
		} catch (IOException e1) {
			String logMessage = "Exception while sending logs - " + e1.getMessage();
			writeToLog(logMessage);
			e1.printStackTrace();
			throw e1;
		} catch (Exception e) {
			String logMessage = "Exception while sending logs - " + e.getMessage();
			writeToLog(logMessage);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one byte at a time and turns each byte into one char, so only single-byte text comes
	 * through intact. Returns at '\n', which is not included, or at end of stream. A '\r' before
	 * the newline stays in the result.
	 */
	private String readLine(InputStream is) throws IOException {

		char ch;
		String response = "";

		for (;;) {
			int i = is.read();
			if (i == -1)
				return response;

			ch = (char) i;
			if ('\n' == ch)
				return response;
			response += ch;
		}
	}
}
