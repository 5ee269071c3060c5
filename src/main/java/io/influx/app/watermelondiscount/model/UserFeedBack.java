package io.influx.app.watermelondiscount.model;

/**
 * One feedback the user posted, or a reply to it (PFeedback).
 */
public class UserFeedBack extends ForumPost<UserFeedBackUsers> {

	private static final long serialVersionUID = 3176092748416528811L;
}
