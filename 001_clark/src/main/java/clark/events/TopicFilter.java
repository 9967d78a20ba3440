package clark.events;

/**
 *	Marks a filter that a subscription may carry.
 */
public interface TopicFilter
{
}
