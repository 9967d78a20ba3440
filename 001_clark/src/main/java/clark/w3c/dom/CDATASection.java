/*
 * Text-node subtype used for CDATA sections, adding no methods.
 */
package clark.w3c.dom;

public interface CDATASection extends Text{}
