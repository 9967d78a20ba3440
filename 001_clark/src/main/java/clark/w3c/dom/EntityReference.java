/*
 * Marker node interface for references to entities, adding no methods.
 */
package clark.w3c.dom;

public interface EntityReference extends Node{}
