/*
 * Single-method callback whose execute takes no arguments and returns nothing, so implementers
 * supply whatever action should run.
 */
package io.influx.app.watermelondiscount.listeners;

public interface PushMsgNotificationClickListener {
	void execute();
}
