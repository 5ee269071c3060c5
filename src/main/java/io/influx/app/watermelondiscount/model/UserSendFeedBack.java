package io.influx.app.watermelondiscount.model;

/**
 * A feedback waiting in user_send_feedback.
 */
public class UserSendFeedBack extends ForumDraft {
}
