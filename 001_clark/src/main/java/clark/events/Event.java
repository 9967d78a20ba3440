package clark.events;

import java.util.Vector;

/**
 * Plain event holder with a cleared flag. Unlike ClarkEvent, its data is a Vector.
 */
public class Event {
	// Event type and priority
	private int			m_type,
	                        m_priority;
	private boolean			m_cleared,
	                        // true == internal event
							m_internal;
	private Object			m_sender;
	private Vector			m_data;

	// Event priority
	public final static int	PRIO_LOW		= 0,
							PRIO_NORMAL		= 10,
							PRIO_HIGH 		= 20;

	// Constructor
	//---------------------------------------------------------------------------------------------------------
	/**
	 *	Initializes an event object
	 *  
	 *	Parameters:
	 *  	int				type			- The event type
	 *  	int				priority		- The priority of the event
	 *  	boolean			internal		- Determines whether it's an internal or external event
	 *  	Object			sender			- The component that generated the event
	 *  	Vector			data			- An optional vector with event data
	 */
	public Event (int type, int priority, boolean internal, Object sender, Vector data)
	{
		m_type = type;
		m_priority = priority;
		// Every event starts uncleared. clearEvent only sets the flag and cannot undo it.
		m_cleared = false;
		m_internal = internal;
		m_sender = sender;
		m_data = data;
	}
	
	
	/**
	 *	Initializes an event with normal priority, no sender and no data.
	 */
	public Event (int type, boolean internal)
	{
		// After this constructor, getSender and getEventData return null.
		this (type, PRIO_NORMAL, internal, null, null);
	}

	// Access methods
	//---------------------------------------------------------------------------------------------------------
	/**
	 *	Marks the event as cleared
	 */
	public void clearEvent ()
	{
		m_cleared = true;
	}
	
	
	/**
	 *	Checks whether the event has been cleared
	 *
	 * 	Return value:
	 * 		boolean			cleared 	- True if the event has been cleared
	 */
	public boolean isCleared ()
	{
		return m_cleared;
	}
	
	
	/**
	 *	Returns whether the event is internal
	 *  	true 	== internal event
	 *		false 	== external event
	 */
	public boolean isInternal ()
	{
		return m_internal;
	}
	
	
	/**
	 * 	Return value:
	 * 		int				type		- The event type
	 */
	public int getType ()
	{
		return m_type;
	}
	
	
	/**
	 *	Returns the sender of the event
	 *
	 * 	Return value:
	 * 		Object			sender		- The component that generated the event
	 */
	public Object getSender ()
	{
		return m_sender;
	}
	
	
	/**
	 * 	Return value:
	 * 		Vector 			data		- An optional vector with event data
	 */
	public Vector getEventData ()
	{
		// Returns the Vector passed to the constructor itself, so changes made by one holder are
		// seen by all.
		return m_data;
	}
	
	
	/**
	 * 	Return value:
	 * 		int				priority	- Priority of the event
	 */
	public int getPriority ()
	{
		return m_priority;
	}
}
