package io.influx.app.watermelondiscount.model;

/**
 * A forum topic or one of its replies (PForum).
 */
public class CommunityTopic extends ForumPost<CommunityTopicUsers> {

	private static final long serialVersionUID = -7154826630189473115L;
}
