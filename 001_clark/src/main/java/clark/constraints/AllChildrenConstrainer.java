package clark.constraints;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.TokeUtils;
import clark.tokenizer.Tokenizer;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;
import clark.xpath.lib.SetsLib;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class AllChildrenConstrainer 
{
	/**
	 * Applies every active constraint of type 3 to the current document. A target fails when one
	 * of its children has no match in the source. The failing targets are returned through
	 * set_order. With no constraints at all, it returns an empty list and neither clears nor
	 * publishes errors.
	 */
	public static LinkedList applyAllChildrenConstraints(Long document_id, String modifieurName) 
	{
		Vector constraints = ClarkEditor.MEMORY.getValueConstraints() ;
		
		if (constraints == null || constraints.size() == 0)
		{
			return new LinkedList() ;
		}

		Errors errors = ClarkEditor.MEMORY.getDocumentErrors(document_id) ;
		// Old constraint errors are cleared before the loop, so the errors published at the end
		// come only from this run.
		errors.clearConstraintErrors() ;
		Element docElement = ClarkEditor.MEMORY.getDocument(document_id).getDocumentElement() ;
			   
		LinkedList modifNodes = new LinkedList() ;
				
		for (int i=0 ; i<constraints.size() ; i++)
		{
			ValueConstraint vc = (ValueConstraint) constraints.get(i) ;
			int type = vc.getConstraintType() ;
			
			// Type 3 : All Children constraint
			if (!vc.isActive() || type != 3)
			{
				continue ;
			}
			
			// First, get the Target nodes of the constraint (i.e. the nodes to be constrained)
			LinkedList targetNodes ;

			try
			{
				targetNodes = MainXPath.processXPath(vc.getTargetXPath(), docElement) ;
			} 
			catch (ParseException e)
			{
				// A target XPath that fails to parse skips only this constraint.
				continue ;
			}
			
			if (targetNodes.size() == 0)
			{
				continue ;
			}

			LinkedList externalSource = null ;
			GeneralNode compiledSourceExpr = null ;
			
			// Check source type and prepare the right data object.
			// 100 : XPath expression, 101 : external source, 102 : XML source
			
			switch (vc.getSourceType())
			{
				case 101 :
					externalSource = ConstraintUtils.compileExternalSource(vc, docElement.getOwnerDocument()) ;
					break ;
				
				case 100 :
                   try 
                   {
                        compiledSourceExpr = MainXPath.compile(vc.getSourceExpr()) ;
                   }
                   catch (ParseException e)
                   {
                        // On a parse error compiledSourceExpr stays null, and the check below then
                        // skips the constraint, because externalSource is also null.
                        break ;
                   }
                   
					break ;

				case 102 :
					externalSource = ConstraintUtils.compileXMLSource(vc, docElement.getOwnerDocument()) ;
					break ;
			}
			
			// A compiled expression is enough to go on. For sources 101 and 102, an empty list
			// skips the constraint. An unknown source type leaves both values null and is skipped.
			if (compiledSourceExpr == null)
			{
				if (externalSource == null || externalSource.size() == 0)
				{
					continue ;
				}
			}
			
			ListIterator iter = targetNodes.listIterator() ;		
			
			while(iter.hasNext())
			{
				Node currentTarget = (Node) iter.next() ;
				LinkedList sourceList ;
				
				// If Source type is an Expression, then evaluate current XPath by passing it current Target Node.
				if (vc.getSourceType() == 100)
				{
					// The expression is evaluated relative to each target, so each target can get
					// its own source list.
					sourceList = MainXPath.toList(compiledSourceExpr.eval(currentTarget)) ;
					ConstraintUtils.localizeData(sourceList, currentTarget.getOwnerDocument()) ;
				}
				else
				{
					// External and XML sources are built once and shared by all targets of this
					// constraint.
					sourceList = externalSource ;
				}
				
				if (sourceList == null || sourceList.size() == 0)
				{
					continue ;
				}
				
				// Check for tokenizer, and if applicable get it and token-ize source and target constants
				
				Tokenizer tokenizer = null ;
				if (vc.getTokenizer() != null)
				{
					tokenizer = ClarkEditor.MEMORY.getTokenizer(vc.getTokenizer()) ;
				}
				
				//Check for filter
				
				ClarkFilter filter = null ;
				if (vc.getFilter() != null)
				{
					filter = ClarkEditor.MEMORY.getFilter(vc.getFilter()) ;
				}
			
				// Source and children go through the same tokenizer and filter, so their token
				// values compare alike. Either one may be null.
				List tokesSource = TokeUtils.tokenizeList(sourceList, tokenizer, filter, false) ;
				List tokesTarget = TokeUtils.tokenizeList(DOMUtils.pickChildren(currentTarget), tokenizer, filter, false) ;
			
				// The target's children are the sublist: each must appear in the source, not the
				// other way round.
				if (!checkSublist(tokesSource, tokesTarget))
				{
					modifNodes.add(currentTarget)	;

					String errormsg = "The constraint '"+vc.getName()+"' of type All Children is NOT satisfied for "+currentTarget.getNodeName();
					errors.putConstraintError(currentTarget, errormsg);
				}
			}
		}
		
		//Once everything is done, update GUI and return the modified nodes
		Validator.publishNewErrors(errors);		
		return (SetsLib.set_order(modifNodes)) ;
	}
	
	//Tells whether the token list passed in 'list' is a superset of the token list passed in 'sublist'
	//Is tolerant to Nodes, i.e. comparison is based on Names only for Nodes.
	public static boolean checkSublist(List list, List sublist)
	{
		// An empty sublist returns true. Each item only needs one match, so duplicates in the
		// sublist may all match the same list item. Any item that is not a Node is cast to Toke.
		ListIterator iter = sublist.listIterator() ;
		while(iter.hasNext())
		{
			Object o = iter.next() ;
			
			if (o instanceof Node)
			{
				boolean found = false ;
					
				ListIterator it = list.listIterator() ;
				while (it.hasNext())
				{
					Object o2 = it.next() ;
					if (o2 instanceof Node && 
					    ((Node) o2).getNodeName().equals(((Node) o).getNodeName()))
					{
						found = true ;
						break ;
					}
				}
				
				if (!found) return false ;
			}
			else
			{
				boolean found = false ;
					
				ListIterator it = list.listIterator() ;
				while (it.hasNext())
				{
					Object o2 = it.next() ;
					if (o2 instanceof Toke && 
					    ((Toke) o2).getValue().equals(((Toke) o).getValue()))
					{
						found = true ;
						break ;
					}
				}
				
				if (!found) return false ;
			}
		}
		
		return true ;
	}
	
}
