/*
 * Wraps a chosen span of a parent's children in markup and splices the result back into the
 * parent. getIndexes turns a range of words (text tokens and node words) into a SelectRange: two
 * sibling nodes plus character offsets. markResult passes that range to handleOne when both ends
 * fall in one node, or to handleMore when the range spans several siblings. Both methods cut the
 * span out and pass it to ReturnResult.getSurroundingFragment. They record the fragment's
 * top-level children in the optional list, rejoin any text cut off at either edge, and insert the
 * fragment where the span stood.
 */
package clark.tfsa;

import clark.dtd.DTD;
import clark.fa.execute.AbstractWord;
import clark.tokenizer.Toke;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.LinkedList;

public class MarkResult
{
    /**
     * Maps word indexes to DOM positions, with indexE exclusive. A token run is taken to be the
     * tail of a text node: the one just before the next non-token word, or before lastNode, or the
     * parent's last child when the run reaches the end of the array. Offsets are therefore counted
     * back from that text's end.
     */
    public static SelectRange getIndexes( AbstractWord w[], int indexS, int indexE, Node par,
            Node lastNode )
    {
        int charsBeforeStart = 0;

        int i;
        int start, end;
        Node node1, node2;

        // Example: text "ab cd" is tokenized as "ab", " ", "cd" and followed by an element. With
        // indexS on " ", the run sums 1+2=3, node1 is the element's previous sibling, and start is
        // 5-3=2.
        if ( w[indexS] instanceof Toke )
        {
            for ( i = indexS; i < w.length && w[i] instanceof Toke; i++ )
                charsBeforeStart += ( ( Toke )w[i] ).getValue().length();

            if ( i == w.length )
                if ( lastNode != null )
                    node1 = lastNode.getPreviousSibling();
                else
                    node1 = par.getLastChild();
            else
                node1 = ( ( Node )( w[i].getWord() ) ).getPreviousSibling();

            start = ( ( Text )node1 ).getData().length() - charsBeforeStart;
        }
        else
        {
            // A node word starts the range at offset 0 of its own node.
            node1 = ( Node )w[indexS].getWord();
            start = 0;
        }

        int charsAfterEnd = 0;
        // The end side tests the last word inside the range but counts the tokens after it, so end
        // is the exclusive offset where the range stops. When indexE equals w.length nothing is
        // counted, and end is the full text length.
        i = indexE - 1;

        if ( w[i] instanceof Toke )
        {
            for ( i = indexE; i < w.length && w[i] instanceof Toke; i++ )
                charsAfterEnd += ( ( Toke )w[i] ).getValue().length();

            if ( i == w.length )
                if ( lastNode != null )
                    node2 = lastNode.getPreviousSibling();
                else
                    node2 = par.getLastChild();
            else
                node2 = ( ( Node )( w[i].getWord() ) ).getPreviousSibling();

            end = node2.getNodeValue().length() - charsAfterEnd;
        }
        else
        {
            // As with start, an end on a node word gives offset 0, marking the node itself rather
            // than a text position.
            node2 = ( Node )w[i].getWord();
            end = 0;
        }

        return ( new SelectRange( node1, start, node2, end ) );
    }

    /**
     * Marks [start, end) inside t, a single child of P. An element is moved whole into the
     * fragment, and neighbouring text is merged with the fragment's edge text by the prepare
     * methods. A text node is split so that only the chosen substring is wrapped.
     */
    public static void handleOne( Node P, Node t, int start, int end, DTD d, Document doc,
            String root, LinkedList end3 ) throws Exception
    {
        DocumentFragment tfrag = doc.createDocumentFragment();

        // if it is an element
        if ( t.getNodeType() == Node.ELEMENT_NODE )
        {
            // The next sibling is captured before t is removed, because it is the insertion point
            // for the wrapped fragment.
            Node next = t.getNextSibling();
            tfrag.appendChild( P.removeChild( t ) );
            DocumentFragment d1 = ReturnResult.getSurroundingFragment( root, tfrag, doc, d );

            // The list is filled before edge merging, so its text entries hold only the wrapped
            // text, without neighbouring text.
            fragmentToList( d1, end3 );

            // Left must run first: when the fragment is empty it takes over the preceding text
            // node. prepareFragmentRight can then fold that node into a following text node,
            // leaving one node where there were two.
            prepareFragmentLeft( P, d1, next );
            prepareFragmentRight( P, d1, next );

            if ( next != null )
                P.insertBefore( d1, next );
            else
                P.appendChild( d1 );
        }

        else // text node
        {

            String text = ( ( Text )t ).getData();
            tfrag.appendChild( doc.createTextNode( text.substring( start, end ) ) );
            DocumentFragment d1 = ReturnResult.getSurroundingFragment( root, tfrag, doc, d );
            fragmentToList( d1, end3 );

            // means that there is no chance of markup
            if ( d1.hasChildNodes() == false )
            {
                // An empty fragment just drops the chosen text. For example, "hello" with start 1
                // and end 3 becomes "hlo", and a node whose whole text was chosen is removed.
                String f = text.substring( 0, start ) + text.substring( end, text.length() );

                if ( f.length() == 0 )
                    P.removeChild( t );
                else
                    ( ( Text )t ).setData( f );
                return;
            }

            else // if the fragment is not null
            {
                Node C = d1.getFirstChild();
                // Set once t has been placed in d1, so the suffix step never tries to reuse t a
                // second time.
                boolean onlyRightExists = false;
                Node next = t.getNextSibling();
                // t is detached here so it can be reused as a left or right text piece inside d1
                // when the fragment's edge is an element.
                P.removeChild( t );

                if ( start != 0 )
                    if ( C.getNodeType() == Node.TEXT_NODE )
                    {
                        ( ( Text )C ).setData( text.substring( 0, start ) + C.getNodeValue() );
                    }
                    else
                    // this is if the d1 fragment starts with an element, so we cant concat to the next thing
                    {
                        onlyRightExists = true;
                        d1.insertBefore( t, C );
                        ( ( Text )t ).setData( text.substring( 0, start ) );
                    }

                // Read again after the prefix step, because the suffix joins onto the fragment's
                // last child, which may differ from its first.
                C = d1.getLastChild();

                if ( end != text.length() )
                    if ( C.getNodeType() == Node.TEXT_NODE )
                    {
                        ( ( Text )C ).setData( C.getNodeValue()
                                + text.substring( end, text.length() ) );
                    }
                    else
                    // if past the the end, its an element
                    if ( onlyRightExists == true )
                        // t already holds the left part, so the right part needs a new text node
                        d1.appendChild( doc.createTextNode( text.substring( end, text.length() ) ) );
                    else
                    // otherwise t is reused for the right part
                    {
                        onlyRightExists = true;
                        d1.appendChild( t );
                        ( ( Text )t ).setData( text.substring( end, text.length() ) );
                    }

                if ( next == null )
                    P.appendChild( d1 );
                else
                    P.insertBefore( d1, next );
            }
        }
    }

    /**
     * Marks from offset start in n1 through offset end in n2, where n2 is a later sibling of n1
     * under P. Every sibling from n1 to n2 is moved in order into a fragment. Text at the two ends
     * is trimmed first, and the trimmed-off parts are rejoined after wrapping.
     */
    public static void handleMore( Node P, Node n1, Node n2, int start, int end, DTD d,
            Document d1, String root, LinkedList end3 ) throws Exception
    {

        DocumentFragment tfrag = d1.createDocumentFragment();
        // The walk starts at n1's next sibling, taken before n1 leaves P; n2 must follow n1 among
        // P's children for the walk to stop.
        Node node = n1.getNextSibling();

        String left = null;
        String right = null;

        if ( n1.getNodeType() == Node.TEXT_NODE )
        {
            // left keeps n1's full text so the prefix before start can be restored; a non-null
            // left also tells the later steps that n1 was text.
            left = n1.getNodeValue();
            ( ( Text )n1 ).setData( left.substring( start, left.length() ) );
            tfrag.appendChild( P.removeChild( n1 ) );
        }
        else
            // if its an element only
            tfrag.appendChild( P.removeChild( n1 ) );

        while ( node != n2 )
        {
            Node next1 = node.getNextSibling();
            tfrag.appendChild( P.removeChild( node ) );
            node = next1;
        }

        // now handle the last node
        node = n2.getNextSibling();

        // node was taken before n2 is removed and is where the fragment goes back in; n2 keeps
        // only [0, end), and right keeps the rest.
        if ( n2.getNodeType() == Node.TEXT_NODE )
        {
            right = ( ( Text )n2 ).getData();
            ( ( Text )n2 ).setData( right.substring( 0, end ) );
            tfrag.appendChild( P.removeChild( n2 ) );
        }
        else
            tfrag.appendChild( P.removeChild( n2 ) );

        // surround the content in its markup
        DocumentFragment d2 = ReturnResult.getSurroundingFragment( root, tfrag, d1, d );
        fragmentToList( d2, end3 );

        // check if we have to preserve half of n1, which was a text node
        if ( left != null )
            if ( start != 0 )
                if ( d2.hasChildNodes() == true )
                {
                    // The prefix joins a leading text child, or becomes its own text node before a
                    // leading element. With an empty fragment it is appended, and the suffix step
                    // then concatenates onto it.
                    Node C = d2.getFirstChild();

                    if ( C.getNodeType() == Node.TEXT_NODE )
                        ( ( Text )C ).setData( left.substring( 0, start ) + C.getNodeValue() );
                    else
                        d2.insertBefore( d1.createTextNode( left.substring( 0, start ) ), C );
                }
                else
                    d2.appendChild( d1.createTextNode( left.substring( 0, start ) ) );

        // if n1 was an element, hook up a text node lying before it
        if ( left == null )
            prepareFragmentLeft( P, d2, node );

        // check if we have to preserve half of n2, which was a text node
        if ( right != null )
            if ( end != right.length() )
                if ( d2.hasChildNodes() == true )
                {
                    // Mirrors the prefix step. For example, right "world" with end 2 puts "rld"
                    // after the fragment's last text child, or in a new text node after a trailing
                    // element.
                    Node C = d2.getLastChild();

                    if ( C.getNodeType() == Node.TEXT_NODE )
                        ( ( Text )C ).setData( C.getNodeValue()
                                + right.substring( end, right.length() ) );
                    else
                        d2.appendChild( d1.createTextNode( right.substring( end,
                                right.length() ) ) );
                }
                else
                    d2.appendChild( d1.createTextNode( right.substring( end, right.length() ) ) );

        // call a prepare now, for hooking up possible text nodes.
        if ( right == null )
            prepareFragmentRight( P, d2, node );

        // hook d2 (which now has our nice content) meshed with text nodes onto P
        if ( node == null )
            P.appendChild( d2 );
        else
            P.insertBefore( d2, node );
    }

    // adds a left text node onto the fragment, and removes it from the Node
    public static void prepareFragmentLeft( Node r, DocumentFragment d, Node next )
    {
        // The neighbour is the node just before next, or the parent's last child when inserting at
        // the end; a childless parent has nothing to merge.
        Node lastchild;

        if ( next != null )
            lastchild = next.getPreviousSibling();
        else
            if ( r.hasChildNodes() == true )
                lastchild = r.getLastChild();
            else
                return;

        if ( lastchild != null && lastchild.getNodeType() == Node.TEXT_NODE )
        {
            // If the fragment starts with an element, the neighbour stays in place. If it starts
            // with text, the neighbour's text is prepended to it.
            if ( d.hasChildNodes() == true )
            {
                Node temp = d.getFirstChild();

                if ( temp.getNodeType() == Node.TEXT_NODE )
                {
                    ( ( Text )temp ).setData( lastchild.getNodeValue() + temp.getNodeValue() );
                    r.removeChild( lastchild );
                }
            }
            else
                d.appendChild( r.removeChild( lastchild ) );
        }
    }

    // merges the last text node of the fragment into the following text node
    public static void prepareFragmentRight( Node r, DocumentFragment d, Node next )
    {
        // hook up the nextnode (if its a text node) to make one whole text node
        if ( next != null && next.getNodeType() == Node.TEXT_NODE && d.hasChildNodes() == true )
        {
            // Only text meeting text is merged. The fragment's last text is prepended to next (for
            // example "ab" and "cd" give next "abcd") and taken out of the fragment, so it is not
            // inserted twice.
            Node temp = d.getLastChild();

            if ( temp.getNodeType() == Node.TEXT_NODE )
            {
                ( ( Text )next ).setData( temp.getNodeValue() + next.getNodeValue() );
                d.removeChild( temp );
            }
        }
    }

    /**
     * Records each top-level child of the fragment in d: text as its String value at call time,
     * other nodes by reference. A null list skips recording.
     */
    public static void fragmentToList( DocumentFragment d1, LinkedList d )
    {
        if ( d == null )
            return;
        Node n = d1.getFirstChild();

        while ( n != null )
        {
            if ( n.getNodeType() == Node.TEXT_NODE )
                d.add( n.getNodeValue() );
            else
                d.add( n );

            n = n.getNextSibling();
        }
    }

    /**
     * Picks the single-node or multi-node path depending on whether the range starts and ends in
     * the same node; the positions come from a SelectRange as built by getIndexes.
     */
    public static void markResult( Node P, SelectRange sr, DTD dtd, Document d, String root,
            LinkedList end3 ) throws Exception
    {
        Node n1 = sr.getNode1();
        Node n2 = sr.getNode2();
        int start = sr.getPos1();
        int end = sr.getPos2();

        DocumentFragment tfrag = P.getOwnerDocument().createDocumentFragment();

        // if just one node
        if ( n1 == n2 )
            handleOne( P, n1, start, end, dtd, d, root, end3 );
        else
            // if more than one node
            handleMore( P, n1, n2, start, end, dtd, d, root, end3 );
    }
}
