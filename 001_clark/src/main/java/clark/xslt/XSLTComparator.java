package clark.xslt;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A comparator allowing to display projections in a specified sort order.
 */
class XSLTComparator implements Comparator {

	/**
	 * Index i of sort and keys refer to the same sort criterion; both arrays have one slot per
	 * element of the constructor list.
	 */
	Element[] sort;		// the sort element tags
	/**
	 * Per-key caches from node to computed value, so each XPath runs at most once per node and key
	 * across the whole sort.
	 */
	Hashtable keys[];		// the corresponding converted key objects

	/**
	 * The constructor
	 */
	XSLTComparator( LinkedList info ) {
		sort = new Element[ info.size( ) ];
		keys = new Hashtable[ sort.length ];

		int pos = 0;
		ListIterator itr = info.listIterator( );
		while( itr.hasNext( ) ) {
			sort[pos] = (Element) itr.next( );
			keys[pos++] = new Hashtable( );
		}
	}

	/**
	 * Compare these two objects, by their representative <code>Node</code> is the underlying context. <p>
	 * The algorithm used to determine the sorting order is the hierarchic "relational" one, so sorting
	 * stops when two objects are different to one of the sort criterial and continue otherwise.
	 * The natural comparison result of a key is inverted unless its "order" attribute is "descending".
	 *
	 * @param obj1 - the first object (<code>Node</code> in this case).
	 * @param obj2 - the second object.
	 *
	 * @return the comparison result of the first differing key, or 0 if the two objects are considered equal
	 * (also when a key can not be computed).
	 */
	public int compare( Object obj1, Object obj2 ) {
		int order;

		// go through the sort keys
		for( int i = 0; i < keys.length; i++ ) {
			
			Object c1 = keys[i].get( obj1 );
			if( c1 == null ) {
				// attempt to create it
				try {
					Node cp = (Node) obj1;
					String xpath = sort[i].getAttribute("select");
					// An empty or absent "select" uses the node itself as the key, as in XSLT
					// sorting.
					if (xpath.length() == 0) xpath = ".";
					
					// "select" path takes obj1 as context...
					
					if( sort[i].getAttribute( "data-type" ).equals( "number" ) ) {
						// Wrapping in number() or string() makes the result a single comparable
						// value, for example "number(@id)" for a numeric key.
						c1 = MainXPath.processXPathCanonical( "number(" + xpath + ")", cp ).getTarget( );
					}
					else {
						c1 = MainXPath.processXPathCanonical( "string(" + xpath + ")", cp ).getTarget( );
					}

				} catch( Exception ex ) {
					// Any evaluation failure makes the pair compare equal and skips the remaining
					// keys; nothing is cached for that node, so it is retried next time.
					return 0;
				}

				keys[i].put( obj1, c1 );
			}

			Object c2 = keys[i].get( obj2 );
			if( c2 == null ) {
				// attempt to create it
				try {
					Node cp = (Node) obj2;
					String xpath = sort[i].getAttribute("select");
					if (xpath.length() == 0) xpath = ".";
					
					// "select" path takes obj2 as context...
					
					if( sort[i].getAttribute( "data-type" ).equals( "number" ) ) {
						c2 = MainXPath.processXPathCanonical( "number(" + xpath + ")", cp ).getTarget( );
					}
					else {
						c2 = MainXPath.processXPathCanonical( "string(" + xpath + ")", cp ).getTarget( );
					}

				} catch( Exception ex ) {
					return 0;
				}

				keys[i].put( obj2, c2 );
			}

			// Assumes both key values are Comparable of the same kind, which holds because both
			// come from the same number() or string() wrapper.
			order = ( (Comparable) c1 ).compareTo( c2 );
			// the two objects differ on this key
			if( order != 0 ) {
				// The natural result is negated unless "order" is "descending", so the default
				// ascending order comes out reversed relative to compareTo.
				if( !( sort[i].getAttribute( "order" ).equals( "descending" ) ) ) order = -order;
				return order;
			}
		}

		// there is no difference in the sort criteriae
		return 0;
	}
}

/**
Sample XSLT document
<?xml version="1.0" encoding="UTF-8"?>
	<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="1.0">
		<xsl:output method="xml" indent="yes"/>
		<xsl:template match="/">
			<insider>
				<xsl:apply-templates/>
			</insider>
		</xsl:template>
		<xsl:template match="transaction">
			<xsl:element name="intrade">
				<xsl:attribute name="id">
					<xsl:value-of select="@id"/>
				</xsl:attribute>
				<xsl:element name="insider">
					<xsl:attribute name="fullname">
						<xsl:value-of select="(reportingPerson/name/lastName/text())"/>
						<xsl:text> </xsl:text>
						<xsl:value-of select="(reportingPerson/name/firstName/text())"/>
					</xsl:attribute>
				</xsl:element>
			</xsl:element>
		</xsl:template>
		<xsl:template match="text()"/>
	</xsl:stylesheet>
*/
