package clark.events;

/**
 *	A receiver of the events it subscribed to through a TopicManager.
 */
public interface TopicSubscriber
{
	/**
	 * Receives each delivered event of a type subscribed to.
	 */
	public void topicOnMessage (ClarkEvent event);
}
