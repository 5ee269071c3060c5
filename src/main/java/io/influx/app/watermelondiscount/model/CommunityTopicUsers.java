package io.influx.app.watermelondiscount.model;

/**
 * The author of a forum topic or reply.
 */
public class CommunityTopicUsers extends ForumUser {

	private static final long serialVersionUID = 5107349166245386210L;
}
