package clark.events;

/**
 *	A sender of events: every ClarkEvent names its publisher.
 */
public interface TopicPublisher
{
	/**
	 * Receives a response event together with the request it answers.
	 */
	public void topicHandleResponse (ClarkEvent request, ClarkEvent response);
}
