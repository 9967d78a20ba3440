package clark.xpath;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.execute.AbstractWord;
import clark.fa.execute.ElementWord;
import clark.text.TextMatcher;
import clark.tfsa.PrepareWord;
import clark.tfsa.SettingsInfo;
import clark.tfsa.TripleFSAEngine;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.LinkedList;

/**
 * Evaluation of NodeTest
 */

public class Name {
	public static boolean nodeTEval(NodeTest nodeT, Node context) throws ParseException{
		switch (nodeT.getType()){

			case 1:
				return context.getNodeType()==Node.TEXT_NODE;

			case 2:
				return context.getNodeType()==Node.COMMENT_NODE;

			case 5:
				return context.getNodeType()==Node.ELEMENT_NODE;
			case 6:
				return context.getNodeType()==Node.ATTRIBUTE_NODE;
			case 4:
				return true;
			case 7:
				return nameTEval(nodeT.getName(context), context);
			case 8:
				return attributeEXT1Eval(nodeT.getName(context), context);
			case 9:
				return attributeEXT2Eval(nodeT.getName(context), nodeT.getValue(context), context);
			case 10:
				if (nodeT.isAutomat())
					return searchTEval(nodeT.getAutomat(),nodeT.getParams(), context);
				else
					return searchTEval(nodeT.getName(context), nodeT.getValue(context), context);
			case 12:
				if (nodeT.isAutomat())
					return contentTEvalSingle(nodeT.getAutomat(),nodeT.getParams(), context);
				else
					return contentTEvalTriple(nodeT.getTFSAQuery(),nodeT.getParams(), context);
			default:
					return true;
		}
	}
	private static boolean attributeEXT1Eval(String name, Node context){
		if (context.getNodeType()==Node.ELEMENT_NODE){
			return context.getAttributes().getNamedItem(name) !=null;
		}
		return false;
	}
	private static boolean attributeEXT2Eval(String name, String expectedValue, Node context){
		if (context.getNodeType()==Node.ELEMENT_NODE){
			Attr attr = (Attr)(context.getAttributes().getNamedItem(name));
			if (attr ==null) return false;
			else return (attr.getValue().equals(expectedValue));
		}
		return false;
	}
	private static boolean searchTEval(CharFDA reg, NodeTestParameters params, Node context) {
		if (context.getNodeType()==Node.TEXT_NODE) {
			Document doc = context.getOwnerDocument();
			LinkedList list;
			Long i = ClarkEditor.MEMORY.getDocumentIndex(doc);
			if (i != null) {
				String name = ClarkEditor.MEMORY.getDocumentDTDName(i);
				Tokenizer t = ClarkEditor.MEMORY.getDTDTokenizerForElement(name,context.getParentNode().getNodeName());
				if (params.getNormalize()) {
					list = t.tokenizeNorm(((Text)context).getData());
				}else
					list = t.tokenize(((Text)context).getData());
			}else {
				list = new LinkedList<Toke>();
				list.add(new Toke(Toke.UNKNOWN, ((Text)context).getData(),null));
			}
			AbstractWord setW[] = PrepareWord.listToAbstractWordArray(list);
			switch (params.getMode()) {
				case 2:
					return TextMatcher.indexOf(setW,reg,'\u0006');
				case 1:
					return TextMatcher.startsWith(setW,reg,'\u0006');
				case 3:
					return TextMatcher.endsWith(setW,reg,'\u0006');
				default:
					return TextMatcher.equals(setW,reg,'\u0006');
				}
		}
		return false;
	}
	private static boolean searchTEval(String name,String answertype, Node context){
		if (context.getNodeType()!=Node.TEXT_NODE)	{
			return false;
		}else{
			if (answertype==null){
				return ((Text)context).getData().indexOf(name)!=-1;
			}else{
				switch(new Integer(answertype).intValue()){
					case 2:
						return ((Text)context).getData().indexOf(name)!=-1;
					case 1:
						return ((Text)context).getData().startsWith(name);
					case 3:
						return ((Text)context).getData().endsWith(name);
					default:
						return ((Text)context).getData().equals(name);
				}
			}
		}

	}
	private static boolean nameTEval(String name, Node context){
		if (context.getNodeType()==Node.ELEMENT_NODE){
			return context.getNodeName().equals(name);
		}
		if (context.getNodeType()==Node.ATTRIBUTE_NODE)
			return ((Attr)context).getName().equals(name);
			else return false;
			
	}
	private static boolean contentTEvalSingle(CharFDA reg, NodeTestParameters params, Node context){
        Tokenizer t = ClarkEditor.MEMORY.getTokenizer(params.getTokenizer());
        ClarkFilter f = ClarkEditor.MEMORY.getFilter(params.getFilter());

        boolean dummy[] = new boolean[1];
        dummy[0]= false;

		Document doc = context.getOwnerDocument();
		Long e;
		AbstractWord[] x ;
		if ((e = ClarkEditor.MEMORY.getDocumentIndex(doc))!=null) {
			LinkedList[] dumm = new LinkedList[5];

			dumm[0]= new LinkedList();
			dumm[1]= new LinkedList();
			dumm[2]= new LinkedList();
			dumm[3]= new LinkedList();
			dumm[4]= new LinkedList();

			x = PrepareWord.prepareWord(ClarkEditor.MEMORY.getDocumentDTDName(e), context, t, f, params.getNormalize(), dumm);
		}
		else {
			LinkedList elements;
		        if (context.getNodeType()==Node.TEXT_NODE){
				elements = new LinkedList();
		        	elements.add(context);
		        }
		        else elements = DOMUtils.pickChildren(context);
		        LinkedList<AbstractWord> prepared = new LinkedList<AbstractWord>();
		        for(int i = 0 ; i != elements.size(); i++) {
		                Node n = (Node)elements.get(i);
		                switch(n.getNodeType()) {
		                        case Node.TEXT_NODE:
		                                PrepareWord.prepareText(prepared, n.getNodeValue(), t, f , params.getNormalize());
		                                break;
		                        case Node.ELEMENT_NODE:
		                                ElementWord ew = new ElementWord(n);

		                                if (f != null) ew.setFilterMode(f.filterElement(n));
		                                prepared.add(ew);
		                                break;
		                        case Node.COMMENT_NODE:
		                                ew = new ElementWord(n);
		                                ew.setFilterMode(true);
		                                prepared.add(ew);
		                }
		        }
			x = PrepareWord.listToAbstractWordArray(prepared);
		}
		switch (params.getMode()) {
			case 2:
				return TextMatcher.indexOf(x,reg,'\u0006');
			case 1:
				return TextMatcher.startsWith(x,reg,'\u0006');
			case 3:
				return TextMatcher.endsWith(x,reg,'\u0006');
			default:
				return TextMatcher.equals(x,reg,'\u0006');
		}
	}
        private static boolean contentTEvalTriple(SettingsInfo info, NodeTestParameters params, Node context){
            Document doc = context.getOwnerDocument();
            Long e;

            if ((e = ClarkEditor.MEMORY.getDocumentIndex(doc))!=null) {
                AbstractWord[] x = PrepareWord.prepareWord(ClarkEditor.MEMORY.getDocumentDTDName(e),context,
                                                           ClarkEditor.MEMORY.getTokenizer(info.getTokenizer()),
                                                           ClarkEditor.MEMORY.getFilter(info.getFilter()),
                                                           info.isNormalizing(),
                                                           info.getEFData());

                TripleFSAEngine tfsae = new TripleFSAEngine(info.getMatchMode(), info.getMatch(), info.getBools()[0],
                                                            info.getBools()[1], info.getFas());
                int[] matchEnd = new int[1];

                int i = 0;
                switch (params.getMode()) {
                    case 2:
                        for(; i < x.length ; i++)
                            if (tfsae.tripleMatch(x, i, 0, x.length, matchEnd) != null)
                                return true;
                        return false;
                    case 1:
                        return tfsae.tripleMatch(x, i, 0, x.length, matchEnd) != null;
                    case 3:
                        for(; i < x.length; i++)
                            if (tfsae.tripleMatch(x, i, 0, x.length, matchEnd) != null)
                                if (matchEnd[0] == x.length)
                                    return true;
                        return false;
                    default:
                        return (tfsae.tripleMatch(x, i, 0, x.length, matchEnd) != null) && matchEnd[0] == x.length ;
                }
            }
            else{
                    return true;
            }
        }
}
