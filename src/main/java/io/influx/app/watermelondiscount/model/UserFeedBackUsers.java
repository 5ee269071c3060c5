package io.influx.app.watermelondiscount.model;

/**
 * The author of a feedback or of a reply to it.
 */
public class UserFeedBackUsers extends ForumUser {

	private static final long serialVersionUID = 6925581736409184273L;
}
