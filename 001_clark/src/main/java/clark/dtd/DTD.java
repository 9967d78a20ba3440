package clark.dtd;

import java.util.ListIterator;

/**
 * The interface for a DTD representation. Extends 
 * DTDElements, DTDAttributes, DTDEntities, and DTDPIclark.
 *
 */


public interface DTD extends DTDElements, DTDAttributes, DTDEntities, DTDPIclark
{
   /**
    * Returns the array representation of a given ListIterator.
    * Since many functions in the interface return a ListIterator
    * (of String), this method offers a convenient way to represent
    * the returned lists as arrays and not as ListIterator objects.
    *
    * @param li the ListIterator to convert
    * @return a string array
    */
	String[] list2array(ListIterator li);



}
