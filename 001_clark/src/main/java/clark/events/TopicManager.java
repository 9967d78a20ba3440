package clark.events;

/**
 *	Keeps the subscriptions per event type and delivers published events.
 */
public interface TopicManager
{
	public void initialize ();

	public void topicSubscribe (int type, TopicSubscriber subscriber, TopicFilter filter);

	public void topicUnsubscribe (int type, TopicSubscriber subscriber);

	/**
	 * Drops every subscription of the subscriber, whatever its type.
	 */
	public void allTopicsUnsubscribe (TopicSubscriber subscriber);

	public void topicPublish (ClarkEvent event);
}
