package io.influx.app.watermelondiscount.model;

/**
 * A topic waiting in community_send_topic.
 */
public class CommunitySendTopic extends ForumDraft {
}
