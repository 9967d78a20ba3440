package clark.dtd;

import java.util.Enumeration;

/**
 * The interface containing the DTD functionality for
 * DTD entities.
 *
 */


interface DTDEntities 
{
	Enumeration getEntities();

	/**
	 * Each lookup takes an entity name; expandEntities takes whole text.
	 */
	boolean isEntityDeclared(String entity);
	
	String getReplacementText(String entity);
	
	String expandEntities(String sequence);
	
	int getEntitiesMaxLength();
	
	void updateEntitiesMaxLength(int tempLength);
	

}
