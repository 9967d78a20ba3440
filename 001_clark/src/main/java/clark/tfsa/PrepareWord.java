/*
 * Builds the word arrays that describe a node's content. Text is tokenized into Toke objects,
 * comments become ElementWords, and elements become ElementWords or ElementValueWords that carry
 * one word array per grammar rule. prepareWord walks a node's children. prepareElement looks up an
 * element's grammar values, from a precomputed table or ClarkEditor.MEMORY, and generateContent
 * evaluates each parsed path against the element and tokenizes the results. regenWord rebuilds an
 * array from an existing mixed list and reuses old tokens when tokenizing again would use the same
 * settings.
 */
package clark.tfsa;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.fa.execute.AbstractWord;
import clark.fa.execute.ElementValueWord;
import clark.fa.execute.ElementWord;
import clark.sort.keys.GrammarKey;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.NOTokenizer;
import clark.tokenizer.Toke;
import clark.tokenizer.TokeUtils;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.ListIterator;

public class PrepareWord
{
    /**
     * Consumes l, a mixed list of Toke, String, Element, ElementWord and ElementValueWord objects,
     * and returns new words. Each run of Tokes and Strings is gathered into one text before the
     * next non-token object is handled; objects of any other type are dropped.
     */
    public static AbstractWord[] regenWord( LinkedList l, String root, Tokenizer t, ClarkFilter f,
            boolean replace, Node last_parsable_node, LinkedList[] precomputed_data,
            LinkedList filternames, Tokenizer xmlt, ClarkFilter xmlf, boolean xmln )
    {
        LinkedList e = new LinkedList();
        LinkedList templist;
        StringBuffer sb;
        boolean rediscover_flags = false;
        Object last_obj = null;
        // text_tool and xml_tool fall back to the DTD tokenizer of last_parsable_node, which must
        // then be non-null; elements are still prepared with t as passed.
        Tokenizer text_tool = t;
        Tokenizer xml_tool = xmlt;

        // fall back to the tokenizer of the element
        if ( t == null )
            text_tool = ClarkEditor.MEMORY.getDTDTokenizerForElement( root, last_parsable_node
                    .getNodeName() );

        if ( xmlt == null )
            xml_tool = ClarkEditor.MEMORY
                    .getDTDTokenizerForElement( root, last_parsable_node.getNodeName() );

        while ( l.size() > 0 )
        {
            sb = new StringBuffer();
            last_obj = l.removeFirst();
            rediscover_flags = false;
            templist = new LinkedList();

            // collect the run of tokens
            while ( last_obj instanceof Toke || last_obj instanceof String )
            {

                if ( last_obj instanceof Toke )
                {
                    ( ( Toke )( last_obj ) ).setFilterMode( false ); // reset the filter mode before filtering again
                    sb.append( ( ( Toke )( last_obj ) ).getRealVal() );
                    // The stored tokens are kept so they can be reused if no tokenizing is needed.
                    templist.add( last_obj );
                }

                // if a text node
                if ( last_obj instanceof String )
                {
                    sb.append( ( String )last_obj );
                    // A String is raw text with no tokens, so the whole run must be tokenized
                    // again.
                    rediscover_flags = true;
                }

                // When l runs out, last_obj becomes null and the run ends; otherwise last_obj
                // holds the first non-token object, which is handled after the text.
                if ( l.size() > 0 )
                    last_obj = l.removeFirst();
                else
                    last_obj = null;
            }

            if ( sb.length() != 0 )
            {
                // the tokenizers are the same and there is no text node, & replace = xmln
                if ( text_tool.getName().equals( xml_tool.getName() ) && !rediscover_flags
                        && replace == xmln )
                {
                    // Old tokens are reused only when both tokenizers share a name, the run held
                    // no raw String and replace equals xmln; in that case only the filter is
                    // applied again.
                    if ( f != null )
                        filterList( e, templist, f );
                    else
                        e.addAll( templist ); // add all the tokes to the end list.
                }
                else
                { // otherwise tokenize the collected text again
                    prepareText( e, sb.toString(), text_tool, f, replace );
                }
            }

            // this is our (hopefully) last object got from the cycle.
            if ( l.size() == 0 && last_obj == null )
            {
                // The run used up the whole list, so no object remains. When l is empty but
                // last_obj is set, that final object is still handled below.
                break;
            }

            if ( last_obj instanceof Element )
            {
                prepareElement( e, root, ( Element )last_obj, t, f, replace, precomputed_data );
            }
            else
                if ( last_obj instanceof ElementWord )
                {
                    ElementWord w = ( ElementWord )last_obj;
                    w.setFilterMode( false );

                    // Comment words are kept unchanged; other element words are rebuilt so their
                    // content is derived again.
                    if ( ( ( Node )( w.getWord() ) ).getNodeType() == Node.COMMENT_NODE )
                        e.add( w );
                    else
                        prepareElement( e, root, ( Element )( w.getWord() ), t, f, replace,
                                precomputed_data );
                }
                else
                    if ( last_obj instanceof ElementValueWord )
                    {
                        ElementValueWord v = ( ElementValueWord )last_obj;

                        // A filtered element collapses to a filter-marked ElementWord with no
                        // content, and the rest of this pass is skipped.
                        if ( f != null && f.filterElement( ( Element )v.getWord() ) == true )
                        {
                            ElementWord w = new ElementWord( ( Element )v.getWord() );
                            w.setFilterMode( true );
                            e.add( w );
                            continue;
                        }

                        // Elements named in filternames keep their existing content words and only
                        // have filtering applied or cleared. Clearing happens when f is null and
                        // xmlf is not.
                        if ( filternames.indexOf( ( ( Node )( v.getWord() ) ).getNodeName() ) != -1 )
                        {
                            if ( f != null )
                                v.filterContent( f );
                            else
                                if ( f != xmlf )
                                    v.unFilterContent();

                            e.add( v );
                        }
                        else
                            // prepare the element
                            prepareElement( e, root, ( Element )v.getWord(), t, f, replace,
                                    precomputed_data );
                    }
        }

        return listToAbstractWordArray( e );
    }

    /**
     * Moves every token from tempList to e, setting each token's filter mode from its category,
     * and leaves tempList empty.
     */
    private static void filterList( LinkedList e, LinkedList tempList, ClarkFilter f )
    {
        while ( tempList.size() != 0 )
        {
            Toke tk = ( Toke )tempList.removeFirst();
            tk.setFilterMode( f.filterToken( tk.getCat() ) ); // force the filter output to be.
            e.add( tk );
        }
    }

    /**
     * Turns the children of n, or n itself when it is a text node, into words; node types other
     * than element, text and comment are skipped. Elements receive t as given rather than the
     * fallback text_tool, so a null t leaves the tokenizer choice to each element's rules.
     */
    public static AbstractWord[] prepareWord( String root, Node n, Tokenizer t, ClarkFilter f,
            boolean replace, LinkedList[] precomputed_data )
    {
        LinkedList e = new LinkedList();
        Tokenizer text_tool = t;

        if ( t == null )
            text_tool = ClarkEditor.MEMORY.getDTDTokenizerForElement( root, n.getNodeName() );

        LinkedList temp;
        if ( n.getNodeType() == Node.TEXT_NODE )
        {
            temp = new LinkedList();
            temp.add( n );
        }
        else
            temp = DOMUtils.pickChildren( n );

        ListIterator li = temp.listIterator();

        while ( li.hasNext() )
        {
            n = ( Node )( li.next() );

            switch ( n.getNodeType() )
            {
                case Node.ELEMENT_NODE : // Element node
                    prepareElement( e, root, n, t, f, replace, precomputed_data );
                    break;

                case Node.TEXT_NODE : // Text node
                    prepareText( e, n.getNodeValue(), text_tool, f, replace );
                    break;

                case Node.COMMENT_NODE : // Comment Node
                    ElementWord w = new ElementWord( n );
                    // Comments are always marked as filtered.
                    w.setFilterMode( true );
                    e.add( w );
                    break;
            }
        }

        return listToAbstractWordArray( e );
    }

    /**
     * Appends the tokens of text to ll, normalized when replace is set, with filter modes set from
     * f when f is non-null.
     */
    public static void prepareText( LinkedList ll, String text, Tokenizer t, ClarkFilter f,
            boolean replace )
    {
        LinkedList templist = null;
        Toke toke;

        if ( replace )
            templist = t.tokenizeNorm( text );
        else
            templist = t.tokenize( text );

        while ( templist.size() != 0 )
        {
            toke = ( Toke )templist.removeFirst();

            if ( f != null )
                toke.setFilterMode( f.filterToken( toke.getCat() ) );

            ll.add( ( Object )toke );
        }
    }

    // given a LinkedList of AbstractWords, returns the array of AbstractWords
    public static AbstractWord[] listToAbstractWordArray( LinkedList e )
    {
        // Every entry of e must be an AbstractWord or the cast fails; the array keeps list order.
        AbstractWord A[] = new AbstractWord[e.size()];
        ListIterator li = e.listIterator();
        int i;

        for ( i = 0; i < A.length; i++ )
        {
            A[i] = ( AbstractWord )li.next();
        }

        return A;
    }

    // prepare element does almost the same thing as prepareWord
    public static void prepareElement( LinkedList e, String root, Node n, Tokenizer t, ClarkFilter f,
            boolean replace, LinkedList[] grammarlist )
    {

        // filter the element before anything else
        if ( f != null && f.filterElement( n ) == true )
        {
            // A filtered element keeps no content words.
            ElementWord w = new ElementWord( n );
            w.setFilterMode( true );
            e.add( w );
            return;
        }

        String name = n.getNodeName();
        LinkedList node_values = null;
        LinkedList path_objects = null;
        boolean ignoretool = false;
        // grammarlist holds four parallel lists, indexed by the position of the element name:
        // names, grammar values, parsed paths and the Boolean ignore-tool flag.
        int temp = grammarlist[0].indexOf( name );

        if ( temp != -1 ) // exists, so defined
        {
            node_values = ( LinkedList )grammarlist[1].get( temp );
            path_objects = ( LinkedList )grammarlist[2].get( temp );
            ignoretool = ( ( Boolean )grammarlist[3].get( temp ) ).booleanValue();
        }
        else
        // has to be undefined, so grab from the database for that element, the values
        {
            node_values = ClarkEditor.MEMORY.getDTDElementXPathValue( root, name );

            // An element with no grammar values becomes a plain ElementWord.
            if ( node_values.size() == 0 )
            {
                e.add( new ElementWord( n ) );
                return;
            }

            path_objects = ClarkEditor.MEMORY.getDTDElementXPathParsedTree( root, name );
            ignoretool = ClarkEditor.MEMORY.getDTDElementToolSettings( root, name );
        }

        // One word array is built per grammar value, in the order of node_values.
        AbstractWord[][] rules = generateContent( root, n, node_values, path_objects, ignoretool,
                t, f, replace );
        e.add( new ElementValueWord( n, rules ) );
    }

    public static AbstractWord[][] generateContent( String root, Node n, LinkedList node_values,
            LinkedList path_objects, boolean ignore_special_tool, Tokenizer default_tool,
            ClarkFilter f, boolean replace )
    {

        // node_values and path_objects are parallel: entry i pairs a GrammarKey with its parsed
        // path. A value whose path yields nothing still gets an empty array.
        AbstractWord[][] rules = new AbstractWord[node_values.size()][];
        LinkedList Q;
        String toolparam;
        GrammarKey r;
        GeneralNode X;
        Tokenizer current_tool;
        boolean current_replace;

        for ( int i = 0; i < node_values.size(); i++ )
        {
            r = ( GrammarKey )( node_values.get( i ) );
            X = ( GeneralNode )( path_objects.get( i ) );
            current_tool = default_tool;
            current_replace = replace;

            // Unless told to ignore them, each key supplies its own normalize flag and named
            // tokenizer. A tokenizer that is not available is replaced by a NOTokenizer, so
            // current_tool is never null on this path.
            if ( !ignore_special_tool )
            {
                current_replace = r.getNormalize();
                // grab the tool and set up the current_tool tokenizer for usage later
                toolparam = r.getTokenizer();
                current_tool = ClarkEditor.MEMORY.getTokenizer( toolparam );

                if ( current_tool == null ) // means, the tool is not up
                    current_tool = ( Tokenizer )new NOTokenizer();
            }

            // do the execution
            Q = new LinkedList();
            AtomicObject a = MainXPath.executeCanonical( X, n );
            int t = a.getType();
            Double dbl;
            LinkedList r1 = new LinkedList();
            
            // Each result becomes a list of items: node sets as they are, booleans and numbers as
            // strings. A number whose int value is equal prints without a fraction, so 3.0 gives
            // "3" and 2.5 gives "2.5"; values beyond int range fail that test and print as
            // doubles, such as "3.0E10". Unlisted type codes leave the list empty.
            switch ( t )
            {
                case 1: // node set
                    r1 = ( LinkedList )a.getTarget();
                    break;
                    
                case 2: // boolean
                    r1.add( ( ( Boolean )a.getTarget() ).toString() );
                    break;
                    
                case 3: // number
                    dbl = ( Double )a.getTarget();
                    if ( dbl.intValue() == dbl.doubleValue() )
                        r1.add( dbl.intValue() + "" );
                    else
                        r1.add( dbl.doubleValue() + "" );
                    break;
                    
                case 4:
                    r1.add( a.getTarget() );
                    break;

                default:
                    break;
            }
            
            Object o1;
            
            while ( r1.size() != 0 )
            {
                // When special tools are ignored, any fallback tool chosen for one item is reset
                // after it, so the next item picks its own.
                o1 = r1.removeFirst();
                
                // if it is a String
                if ( o1 instanceof String )
                {
                    // current_tool is null only when default_tool was null and special tools are
                    // ignored; then the element's DTD tokenizer is used.
                    if ( current_tool == null )
                        current_tool = ClarkEditor.MEMORY.getDTDTokenizerForElement( root, n
                                .getNodeName() );

                    prepareText( Q, ( String )o1, current_tool, f, current_replace );
                }
                else
                    switch ( ( ( Node )o1 ).getNodeType() )
                    {
                        case Node.ELEMENT_NODE:
                            // An element becomes a single word; its content is not expanded here.
                            ElementWord w = new ElementWord( ( Node )o1 );

                            if ( f != null )
                                // if filtered
                                w.setFilterMode( f.filterElement( ( Node )o1 ) );

                            Q.add( w );
                            break; // pull out all the words later

                        case Node.ATTRIBUTE_NODE: // pull out the attr val
                            // If the DTD lookup throws, the exception is dropped and the value
                            // falls through to ordinary tokenization below.
                            try
                            {
                                // this is the attribute, (of the parent of the attribute) for which we are processing
                                short m = ClarkEditor.MEMORY.getDTD( root ).getAttributeType(
                                        ( ( Attr )o1 ).getParentNode().getNodeName(),
                                        ( ( Attr )o1 ).getName() );

                                if ( m == 5 || m == 2 )
                                {
                                    // The token gets the UNKNOWN category, so the filter decides
                                    // on that category rather than on any tokenizer output.
                                    Toke tk = new Toke( Toke.UNKNOWN, ( ( Node )o1 ).getNodeValue() );

                                    if ( f != null )
                                        if ( f.filterToken( tk.getCat() ) )
                                            tk.setFilterMode( true );

                                    // these attribute types give a single token
                                    Q.add( tk );
                                    break;
                                }
                            }
                            catch ( Exception E )
                            {
                            }

                            // Attributes fall back to the tokenizer the DTD gives for that
                            // attribute of its owner element.
                            if ( current_tool == null )
                                current_tool = ClarkEditor.MEMORY.getDTDTokenizerForAttribute( root, ( ( Node )o1 )
                                        .getParentNode().getNodeName(), ( ( Node )o1 )
                                        .getNodeName() );

                            prepareText( Q, ( ( Node )o1 ).getNodeValue(), current_tool, f,
                                    current_replace );
                            break;

                        case Node.TEXT_NODE:
                            // Text nodes fall back to the tokenizer of their parent element.
                            if ( current_tool == null )
                                current_tool = ClarkEditor.MEMORY.getDTDTokenizerForElement( root,
                                    ( ( Node )o1 ).getParentNode().getNodeName() );

                            prepareText( Q, ( ( Node )o1 ).getNodeValue(), current_tool, f,
                                    current_replace );
                            break;
                    }

                // reset the current tool for the next object
                if ( ignore_special_tool )
                    current_tool = default_tool;
            }

            rules[i] = listToAbstractWordArray( Q );
        }

        return rules;
    }

    /**
     * Tokenizes the children of n through TokeUtils with no filter, and returns the resulting list
     * rather than an array.
     */
    public static LinkedList prepareWord( Node n, Tokenizer t, boolean replace )
    {
        return TokeUtils.tokenizeList( DOMUtils.pickChildren( n ), t, null, replace );
    }
}
