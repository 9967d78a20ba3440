/*
 * Carries one editor event: its type code, priority, internal flag, sender and an optional
 * Hashtable of named values. The constructor stamps the creation time and derives the ID from it.
 * Type codes and priority levels sit in the same int list, so a value's meaning depends only on
 * which constructor argument receives it.
 */
package clark.events;

import java.util.Hashtable;

public class ClarkEvent {
	public static final int PRIO_LOW		= 0,
							PRIO_NORMAL		= 10,
							PRIO_HIGH 		= 20,
							
							// anything going around the editor
							EDITOR_ELEMENT_SEL_CHANGE	= 0,
							XML_ATTR_CHANGE		 		= 2000,
							XML_ELEMENT_DELETE	 		= 2001,
							XML_TEXT_CHANGE		 		= 2002,
							XML_INSERT_NEW_TAG	 		= 2003,
							XML_INSERT_NEW_TEXT_NODE	= 2004,
							MESSAGE_SELECTED			= 2007,
							ERROR_MESSAGE				= 2008,
							XML_INSERT_TAG_IN_TEXT		= 2009,
							CHANGE_PARENT_IN_TEXT 		= 2005,
							REPLACE_SINGLE_NODE_IN_TEXT = 1005,
							XML_SINGLE_ELEMENT_DELETE	= 2010,
							ATTR_CHANGE_REQUEST			= 2011,
							ADD_ATTRIBUTE			= 2012,
							REMOVE_ATTRIBUTE		= 2013,
							INSERT_ONE_OF_CHOICES		= 2014,
							FINITE_STATE_CONSTRAINT	= 2015,
							INSERT_NEW_TAG_IN_TREE		= 2017,
							XMLFRAME_ACTIVATED			= 2018,
							LAST_FRAME_FOR_DOCUMENT_CLOSED	= 2019,
							LAST_FRAME_CLOSED			= 2020,
							TEXT_NODE_TRIMMED			= 2021,
							CHANGE_PARENT				= 2022,
							UNDO_INSERT_NODE			= 2023,
							UNDO_DELETE_NODE			= 2024,
							UNDO_REPLACE_NODE			= 2025,
							REPLACE_NODE_IN_TEXT		= 2026,
							REPAINT_NODE_IN_TEXT		= 2027,
							XML_INSERT_SUBTREE			= 2028,
							ADVANCED_SELECTION_IN_AREA	= 2029;

	private String			m_ID;
	private int				m_type,
							m_priority;
	private boolean			m_internal;
	private TopicPublisher	m_sender;
	private long			m_timestamp;
	private Hashtable		m_data;

	/**
	 * The timestamp is read once, here, so it records when the event was built and not when it is
	 * delivered.
	 */
	public ClarkEvent (int type, int priority, boolean internal, TopicPublisher sender, Hashtable data) {
		m_type = type;
		m_priority = priority;
		m_internal = internal;
		m_sender = sender;
		m_data = data;
		
		m_timestamp = System.currentTimeMillis ();
		// the sender may be null (see the short constructor)
		m_ID = "ID:" + m_sender + "@" + m_timestamp;
	}
	
	public ClarkEvent (int type, boolean internal) {
		// This constructor leaves the data table null, so dataContainsKey and dataGet may only be
		// called on events built with a table.
		this (type, PRIO_NORMAL, internal, null, null);
	}
	
	public boolean isInternal () {
		return m_internal;
	}
	
	public int getType () {
		return m_type;
	}
	
	public TopicPublisher getSender () {
		return m_sender;
	}
	
	public int getPriority () {
		return m_priority;
	}

	public long getTimestamp () {
		return m_timestamp;
	}

	public String getID () {
		return m_ID;
	}
	
	public boolean dataContainsKey (Object key) {
		// Both data accessors go straight to the Hashtable, which rejects a null key.
		return m_data.containsKey (key);
	}

	public Object dataGet (Object key) {
		return m_data.get (key);
	}
}
