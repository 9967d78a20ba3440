package clark.events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventManager implements TopicManager {
	// Event map: event type -> vector of TopicSubscribers
	protected Hashtable m_internalEventMap;

	// Constructors
	//-----------------------------------------------------------------------
	public	EventManager ()
	{
		m_internalEventMap = new Hashtable ();
	}


	// Access methods
	//-----------------------------------------------------------------------
	/**
	 *	Removes all subscriptions
	 */
	public void initialize ()
	{
		this.m_internalEventMap.clear ();
	}


	/**
	 *	Registers a subscriber for the given event type
	 */
	public void topicSubscribe (int type, TopicSubscriber subscriber, TopicFilter filter)
	{
		Integer wrappedType = new Integer (type);
		
		Vector subscriberList = (Vector) m_internalEventMap.get(wrappedType);
		if (subscriberList == null)
		{
			subscriberList = new Vector ();
			m_internalEventMap.put (wrappedType, subscriberList);
		}
		
		// There is no duplicate check. Subscribing twice means two deliveries, and removeElement
		// drops only the first occurrence.
		subscriberList.addElement (subscriber);
	}


	/**
	 *	Removes a subscriber from the given event type
	 */
	public void topicUnsubscribe (int type, TopicSubscriber subscriber)
	{
		Vector subscriberList = (Vector) m_internalEventMap.get (new Integer (type));
		if (subscriberList != null)
			subscriberList.removeElement (subscriber);
	}
	

	/**
	 *	Removes a subscriber from all event types
	 */
	public void allTopicsUnsubscribe (TopicSubscriber subscriber)
	{
		// remove the subscriber from all events
        Enumeration eventType = m_internalEventMap.keys ();
        
		while (eventType.hasMoreElements ())
		{
			Object    elementKey = eventType.nextElement ();
			Vector subscriberList = (Vector) m_internalEventMap.get (elementKey);
            
			// Emptied lists stay in the map.
			subscriberList.removeElement (subscriber);
		}
	}
	
	
	/**
	 *	Delivers the event to its subscribers
	 */
	public void topicPublish (ClarkEvent event)
	{
		processInternalHandlers (event);
	}


	/**
	 *	Calls every subscriber registered for the event's type
	 */
	protected void processInternalHandlers (ClarkEvent event)
	{
		// get the listener vector
		Vector subscriberList = (Vector) m_internalEventMap.get (new Integer (event.getType ()));
		
		// check if the vector is initialized
		if (subscriberList == null)
		{
			// An event type with no subscribers is dropped silently.
			return;
		}
		
		// call the topicOnMessage() function of every registered TopicSubscriber
		for (int i = 0; i < subscriberList.size (); i++)
		{
			TopicSubscriber subscriber = (TopicSubscriber) subscriberList.elementAt (i);
			subscriber.topicOnMessage (event);
		}
	}
}
