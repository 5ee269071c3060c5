/*
 * Singleton queue of CommunitySendTopic items worked off by one background thread. addToSendList
 * appends under the instance lock and starts the worker when the static isRunning flag is off. The
 * worker removes entries from the head under the same lock until the list is empty, then clears
 * the flag and exits, so the next add starts a fresh thread.
 */
package io.influx.app.watermelondiscount.utils;

import io.influx.app.watermelondiscount.model.CommunitySendTopic;

import java.util.LinkedList;

/**
 * 发表主题 的帮助类 维护一个发表主题的列表 依次发表
 * 
 */
public class CommunityTopicSender {

	private volatile static CommunityTopicSender instance;
	private LinkedList<CommunitySendTopic> sendTopicList = new LinkedList<CommunitySendTopic>();
	private Thread sendThread;
	private static boolean isRunning = false;

	public static CommunityTopicSender getInstance() {
		if (instance == null) {
			instance = new CommunityTopicSender();
			instance.init();
		}
		return instance;
	}

	public synchronized void addToSendList(CommunitySendTopic cst) {
		sendTopicList.add(cst);
		// The flag is set before start, so an add made while the worker runs only queues the item.
		if (!isRunning) {
			isRunning = true;
			// a finished thread cannot be started again
			if (sendThread.getState() != Thread.State.NEW) {
				sendThread = new Thread(new SendRunnable());
			}
			sendThread.start();
		}
	}

	private void init() {
		sendThread = new Thread(new SendRunnable());
	}

	private class SendRunnable implements Runnable {
		@Override
		public void run() {
			while (isRunning) {
				synchronized (CommunityTopicSender.this) {
					CommunitySendTopic cst = sendTopicList.getFirst();
					sendTopicList.remove();
					// Clears the flag once the last entry is taken, so the next add creates and
					// starts a new thread.
					isRunning = sendTopicList.size() > 0 ? true : false;
					if (!isRunning) {
						break;
					}
				}
			}
		}
	}
}
