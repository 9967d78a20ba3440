package clark.constraints.fsaConstraints;

import clark.constraints.ConstraintUtils;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class FSConstraint implements Serializable {

    private String name;	//the constraint name
    private String expr; 	//the regular expression
    private String tokenizer; //the tokenizer name (default is none)
    private String filter; 	//the filter name (default is none)
    private String xpath; //the default XPath expression (default is none)

    public FSConstraint (String name, String expr, String toknz, String fil, String xpath) {

        this.name = name;
        this.expr = expr;

        this.tokenizer = toknz;
        this.filter = fil;

        this.xpath = xpath;
    }

    public String getName() {
        return name;
    }

    public void setName (String nm) {
        name = nm;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr (String exp) {
        expr = exp;
    }

    public String getTokenizer() {
        return tokenizer;
    }

    public void setTokenizer (String toknNm) {
        tokenizer = toknNm;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter (String filtNm) {
        filter = filtNm;
    }

    /**
     * Gives the text shown for a constraint; for example, name "np" with expression "A B*" yields
     * "np (A B*)".
     */
    public String toString() {
        return name+" ("+expr+")";
    }

    public String getDefaultXPath () {
        return xpath;
    }

    public void setXPath (String xp) {
        xpath = xp;
    }

    /**
     * Builds the element with doc but does not attach it, so the caller must append it. A
     * tokenizer, filter or XPath that is null or only whitespace produces no child element, and
     * reading the element back then gives null for that field.
     */
    public Element toDOM (Document doc) {

        Element regConstraintNode = doc.createElement("regConstraint");

        Element nameNode = doc.createElement("name");
        nameNode.appendChild(doc.createTextNode(name));
        regConstraintNode.appendChild (nameNode);

        Element regECElement = doc.createElement ("regExpr");
        regECElement.appendChild (doc.createTextNode(expr));
        regConstraintNode.appendChild (regECElement);

        if (tokenizer != null && tokenizer.trim().length() > 0) {
            Element toknz = doc.createElement("tokenizer");
            toknz.appendChild(doc.createTextNode(tokenizer));
            regConstraintNode.appendChild(toknz);
        }

        if (filter != null && filter.trim().length() > 0) {
            Element fil = doc.createElement("filter");
            fil.appendChild(doc.createTextNode (filter));
            regConstraintNode.appendChild(fil);
        }

        if (xpath != null && xpath.trim().length() > 0) {
            Element xp = doc.createElement("defaultXPath");
            xp.appendChild(doc.createTextNode(xpath));
            regConstraintNode.appendChild(xp);
        }

        return regConstraintNode;
    }


    /**
     * Returns an empty Vector, never null, when the root is not named CLaRK_reg_constraints, when
     * the XPath query fails to parse, or when the query matches nothing.
     */
    public static Vector DOM2Consts (Element cn) {
        Vector res = new Vector();

        if (!cn.getNodeName().equals("CLaRK_reg_constraints")) return res;

        LinkedList consts = null;
        try {
            consts = MainXPath.processXPath ("/regConstraint",cn);
        }
        catch (ParseException e) {}

        if ((consts == null) || (consts.size()==0)) return res;


        ListIterator lit = consts.listIterator();
        while (lit.hasNext()) {


            String nm = null, exp = null, toknz = null, fil = null, xp = null;

            Node ec = (Node) lit.next();

            NodeList children = ec.getChildNodes();

            // Unknown child tags are skipped, and when a tag repeats, the last occurrence wins
            // because each assignment overwrites the previous one.
            for (int i=0; i<children.getLength(); i++) {

                // only element children are considered
                if (children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;

                Element curEl = (Element) children.item(i);
                String tagName = curEl.getTagName();

                if (tagName.equals("name"))
                    nm = ConstraintUtils.getValue(curEl);
                else if (tagName.equals("regExpr"))
                    exp = ConstraintUtils.getValue (curEl);
                else {
                    if (tagName.equals("filter"))
                        fil = ConstraintUtils.getValue(curEl);
                    else if (tagName.equals("tokenizer"))
                        toknz = ConstraintUtils.getValue(curEl);

                    else if (tagName.equals("defaultXPath"))
                        xp = ConstraintUtils.getValue(curEl);
                }
            }

            // An entry that lacks either a name or a regExpr child is dropped without any message,
            // and the other three fields stay null when their tags are absent.
            if ((nm != null) && (exp != null)) res.add(new FSConstraint(nm,exp,toknz,fil,xp));
        }

        return res;
    }

}
