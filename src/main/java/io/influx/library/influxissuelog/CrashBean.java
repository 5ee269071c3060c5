package io.influx.library.influxissuelog;

/**
 * One crash in the log that CrashHandler keeps and posts (stored as JSON by Gson).
 */
public class CrashBean {
	private String date;
	private String reason;
	private String name;
	private String message;

	public void setDate(String date) {
		this.date = date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
