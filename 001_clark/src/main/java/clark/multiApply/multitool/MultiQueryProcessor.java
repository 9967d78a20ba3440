package clark.multiApply.multitool;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.memory.DOMInfo;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.SIProvider;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.Executor;
import clark.xpath.MainXPath;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Runs a flat list of queries and controls built from a multi-query document, in which controls
 * can jump to labelled entries or stop the run.
 */
public class MultiQueryProcessor implements ClarkProcessor
{
	//for result
	private Document resultDoc;
	//some flags
	private boolean isShowingWarnings = true;
	private boolean breakOnNoResult=false;
	private boolean useGC=false;
	//processing stuff
	private String[] labels;
	private Object[] processors;
	private String[] processorNames;
	private int[] toolIDs;
	private String resultDTD;
	private int sourceMode;
	//stuff for control - if ever in a nested file
	private static int IDCounter=0;
	private HashMap idConversion;

	
	public MultiQueryProcessor(Document source, String resDTD, int srcMode) throws Exception
	{
		this.sourceMode = srcMode;
		resultDTD = resDTD;
		parseDOM(source);
	}
	
	public boolean processDoc(Document source, String docName, String dtdName)
	{
		//variables and flags
		boolean rv=false, partialRV=false;
		resultMessage="";
		
		int i=0;
		// An index of -1 means a control has ended the run. Running past the last entry also ends
		// it.
		while(i!=-1 && i<processors.length)
		{
			if(useGC)
				ClarkEditor.runGC();
				
			if(processors[i] instanceof Control)
			{//we are dealing with a control
				Control curControl=(Control)processors[i];
				// partialRV holds the result of the most recent processor, which is what control
				// types 3 and 4 test.
				int next=processControl(curControl, source, partialRV);
				// Type 0 is the pseudo-control marking a nested multi-query. It always returns -2,
				// so it is passed over silently.
				if(curControl.type!=0) //display info only for real controls
				{
					resultMessage+="\nControl '"+curControl.getDescr()+"' ";
					if(labels[i].trim().length()>0) resultMessage+="("+decodeLab(labels[i])+") ";
					// Labels were renumbered by normalizeLabels, so decodeLab shows the label the
					// user wrote.
					switch(next)
					{
						case -1:
							resultMessage+="has succeeded. Procedure terminated."; break;
						case -2:
							resultMessage+="has failed. Processing further."; break;
						default:
							resultMessage+="has succeeded. Control moved to '"+decodeLab(labels[next])+"'.";
					}
				}
				if(next==-2) i++;
				else i=next;
			}
			else
			{//we are dealing with processor
				ClarkProcessor cp=(ClarkProcessor)processors[i];
				try
				{
					partialRV=cp.processDoc(source, docName, dtdName);
					if(partialRV) rv=true;
				}
				catch(Exception e)
				{
					resultMessage += "\n"+processorNames[i]+": "+cp.getResultMessage();
				}
				resultMessage += "\n"+processorNames[i];
				if(labels[i].trim().length()>0) resultMessage+="("+decodeLab(labels[i])+") ";
				resultMessage += ": "+cp.getResultMessage();
				// Each processor's output becomes the next processor's input. A null output stops
				// the chain and reports failure.
				source=cp.getResult();
				if (source==null)
				{
					rv=false;
					break;
				}
				i++;
			}
		}
		// Holds the last non-null document, or the one whose processor returned null.
		resultDoc=source;
		return rv;
	}
	
	
	/**
	 * processes the currently active document in the ClarkEditor
	 */
	public boolean processCurrentDoc(LinkedList deadNodes) throws Exception
	{
		boolean rv=false;

		//switch all queries to silent mode
		for(int z=0; z<processors.length; z++)
		{
			if(processors[z] instanceof ClarkProcessor)
				((ClarkProcessor)processors[z]).setSilentMode(true);
		}

		JOptionPane pane=null; 
		JDialog dlg=null; //the dialog showing the pane
		//create the warning window, if necessary
		if(isShowingWarnings)
		{
			pane=new JOptionPane("I k'wo? Shte prilagame li?", JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, new Object[]{"Yes", "Yes to All", "Cancel"});
			dlg=pane.createDialog(ClarkEditor.clarkFrame, "Next Application Step");
		}
		
		//variables and flags
		boolean partialRV=false;
		int i=0;

		//the apply cycle itself
		while(i!=-1 && i<processors.length)
		{
			boolean isControl=(processors[i] instanceof Control);
			//ask for permission to proceed, if necessary
			if(isShowingWarnings)
			{
				String msg=null;
				if(isControl)
				{
					Control curControl=(Control)processors[i];
					msg = (curControl.type==0) ? "MultiQuery: " : "Control: ";
					msg+=curControl.getDescr();
					if(labels[i].trim().length()>0) msg+="("+decodeLab(labels[i])+")";
					if(curControl.type!=0) msg+=" with target '"+decodeLab(curControl.target)+"'";
					msg+=".\n Continue?";
				}
				else
				{
					msg="Query: "+processorNames[i];
					if(labels[i].trim().length()>0) msg+="("+decodeLab(labels[i])+")";
					msg+=" of tool '"+SIProvider.getDefaultToolName(toolIDs[i])+"'\n Apply it now?";
				}
				pane.setMessage(msg);
				// The value is reset so that closing the dialog gives null and is treated like
				// Cancel.
				pane.setValue(null);
				dlg.pack();
				dlg.show();
				String res=(String)pane.getValue();
				// Cancelling returns false even if earlier steps produced results, and it skips
				// the dead-node cleanup.
				if(res==null || res.equals("Cancel"))
				{
					return false;
				}
				else
				{
					// The field keeps its value, so later runs on this instance also skip the
					// prompts.
					if(res.equals("Yes to All")) isShowingWarnings=false;
				}
			}
			
			if(useGC)
				ClarkEditor.runGC();

			if(isControl)
			{//we are dealing with a control
				// A null source makes testXPath evaluate against the editor's current document.
				int next=processControl((Control)processors[i], null, partialRV);
				if(next==-2) i++;
				else i=next;
				// Controls skip the dead-node cleanup below, which runs only after a real query.
				continue;
			}
			else
			{//we are dealing with processor
				partialRV=((ClarkProcessor)processors[i]).processCurrentDoc(deadNodes);
				i++;
				if(!partialRV)
				{
					if(breakOnNoResult)
					{
						// Returns true if any earlier query produced a result.
						return rv;
					}
				}
				else
					rv=true;
			}

			if(deadNodes!=null)
				DOMUtils.clearDeadNodes(deadNodes);
		}
		return rv;
	}

	public Document getResult()
	{
		return resultDoc;
	}

	/**
	 * sets the result mode of all contained query processors
	 */
	public void setResultMode(int resMode)
	{
		for(int i=0; i<processors.length; i++)
		{
			// Tool ID -1 marks controls and pseudo-controls, which are not processors. A shared
			// processor is set once for each occurrence.
			if(toolIDs[i] != -1)
				((ClarkProcessor)processors[i]).setResultMode(resMode);
		}
	}
	
	/**
	 * After this call the processor arrays are null, so the instance cannot be run again.
	 */
	public void clearData()
	{
		for(int i=0; i<processors.length; i++)
		{
			if(processors[i] instanceof ClarkProcessor)
				((ClarkProcessor)processors[i]).clearData();
			processors[i]=null;
		}
		processors=null;
		resultDoc=null;
		idConversion.clear();
		idConversion=null;
	}

	private String resultMessage;
	public String getResultMessage()
	{
		return resultMessage;
	}
	public String getFinalResultMessage()
	{
		return resultMessage;
	}

	  /***************************************************************************
	   **** Control management **************************************************** 
	   ***************************************************************************/
	 
	//returns -1 to terminate, -2 to go on with the next operator; o/w the index of the target label
	private int processControl(Control c, Document source, boolean lastApply)
	{
		boolean process=false;
		switch(c.type)
		{
			case 0: return -2;
			case 1: 
				process=testXPath(c.xpath, source);
				break;
			case 2: 
				process=!testXPath(c.xpath, source);
				break;
			case 3:
				process=lastApply;
				break;
			case 4:
				process= !lastApply;
				break;
			case 5:
				process=true;
				break;
			default:
				break;
		}
		if(process)
		{
			if(c.target.equals("<break>")) return -1;
			// The first matching label wins. Labels are unique after the checks in parseDOM.
			for(int i=0; i<labels.length; i++)
				if(labels[i].equals(c.target)) return i;
			//in case of bad control should break
			return -1;
		}
		else return -2;
	}

	private boolean testXPath(String xpath, Document source)
	{
		if(source==null)
		{
			source=ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent());
		}
		AtomicObject obj=MainXPath.processXPathCanonical(xpath, source.getDocumentElement());
		// toBoolean converts obj in place, so its target is then a Boolean.
		Executor.toBoolean(obj);
		return ((Boolean)obj.getTarget()).booleanValue();
	}

	/** This procedure loads all queries via filename. */
	public void parseDOM(Document source) throws Exception
	{
		//first load all queries in 'process' order
		//result is as follows: vector[id][element] ; element 0-name,1-tool ID (-1 for controls),2-source (DOM or control), 3-label; [4]-ID for control
		Vector[] queryVectors=new Vector[5];
		queryVectors[0]=new Vector();
		queryVectors[1]=new Vector();
		queryVectors[2]=new Vector();
		queryVectors[3]=new Vector();;
		queryVectors[4]=new Vector();;
		//do the loading
		IDCounter=0;
		idConversion=new HashMap();
		loadQueryFiles(source, queryVectors, new LinkedList());
		// Labels are normalized before compiling, so the arrays hold numeric labels and control
		// targets point to those numbers.
		MultiToolUtils.normalizeLabels(queryVectors, idConversion);
		boolean allControls=true;
		// A document with no real query is rejected, and that includes an empty one.
		for(int i=0; i<queryVectors[1].size(); i++)
			if(((Integer)queryVectors[1].get(i)).intValue()!=-1)
			{
				allControls=false;
				break;
			}
		if(allControls) throw new Exception("No queries selected for applying!");

		compileProcessors(queryVectors);
		// Run again on the whole flat list. Normalized numbers are unique across nested files, so
		// this finds no clash between files.
		MultiToolUtils.checkLabels(queryVectors[3]);
		MultiToolUtils.checkControlsTarget(queryVectors[2], queryVectors[3]);
	
		//fill out in-control flags
		Element e=source.getDocumentElement();
		// Warnings stay on unless nowarn is exactly "n".
		isShowingWarnings=!e.getAttribute("nowarn").equals("n");
		breakOnNoResult=e.getAttribute("noresultbreak").equals("y"); 
		useGC=e.getAttribute("usegc").equals("y"); 
	}

	/** loads all queries form any given document into the result vectors.
	  Very Important is to load sub-MQ files too as well as infinite-loop check*/
	private void loadQueryFiles(Document source, Vector[] queryVectors, LinkedList callStack) throws Exception
	{
		LinkedList l=MainXPath.processXPath("/child::element()", source.getDocumentElement());
		// A document without child elements returns before an ID is taken, so it uses up no
		// number.
		if(l.size()==0)
		{
			return;
		}
		//gather element inside MQ document
		Integer id=new Integer(IDCounter++);
		ListIterator li=l.listIterator();
		
		//main cycle
		while(li.hasNext())
		{
			Element tQParam=(Element)li.next();
			//parse control items first (there may be other elements besides control and query
			if(tQParam.getTagName().equals("control"))
			{
				//control type is of string type. find out exactly what it is
				Control curC=null; 
				short cType=Control.decodeType(tQParam.getAttribute("type"));
				
				if(cType== -1) throw new Exception("Invalid Control type!");
				String cXPath=tQParam.getAttribute("xpath");
				if((cType==1 || cType==2) && cXPath.trim().equals(""))
						throw new Exception("No conditional XPath for Control operator!");
				if(cType==1 || cType==2)
				{
					try
					{
						// The compile only checks the XPath. The Control keeps the source string.
						MainXPath.compile(cXPath);
					}
					catch (Exception e0)
					{
						throw new Exception("Invalid conditional XPath for Control operator!\n"+e0.getMessage());
					}
				}
				String cTg=tQParam.getAttribute("target");
				if(cTg.trim().length()==0) throw new Exception("No target label for Control found!");
				curC=new Control(cType, cXPath, cTg);
				
				//add parsed control and name it
				queryVectors[0].add(curC.getDescr());
				queryVectors[1].add(new Integer(-1));
				queryVectors[2].add(curC);
				queryVectors[3].add(tQParam.getAttribute("label"));
				queryVectors[4].add(id);
			}
			else if(tQParam.getTagName().equals("query"))
			{
				//get name/type
				Node t=tQParam.getFirstChild();
				// The query name must be the element's first child and must be a text node.
				if(t==null || t.getNodeType()!=Node.TEXT_NODE) //3 - text node
					throw new Exception("Missing or invalid tool query name!");
				String tn=tQParam.getAttribute("tool");
				if(tn.trim().length()==0)
					throw new Exception("Missing tool name for query: '"+t.toString()+"'!");
				int tIdx=SIProvider.getToolID(tn);
				if(tIdx==-1)
					throw new Exception("Invalid tool name '"+tn+"' for query: '"+t.toString()+"'!");
				//check if pair Name, ToolName is legal
				if(!DocumentManager.getManager().isToolQuery(t.toString(), tIdx))
					throw new Exception("The query document '"+t.toString()+"' does not appear in a suitable"+
										"\nquery group for tool "+SIProvider.getDefaultToolName(tIdx));
				
				//get processor for tool. load if it hasn't been already
				//(in case this query is MQ and already loaded somewhere else it is no problem to reuse)
				Object curTool=null;
				// Finds the first entry with the same name. Tool 101 entries are always reloaded
				// because their vector-2 slot holds a pseudo-control instead of a Document.
				int existingIdx=queryVectors[0].indexOf(t.toString());
				Document sourceXML;
				
				if(existingIdx==-1 || tIdx==101) //not loaded before, or MQ
				{
					try
					{
						DOMInfo di=DocumentManager.getManager().loadDocByDescription(t.toString());
						if(di==null)
							throw new Exception("Loading query file for '"+t.toString()+"' cancelled!");
						sourceXML=di.root;
					}
					catch(Exception e2)
					{
						throw new Exception("Query file for '"+t.toString()+"' not loaded!"+
											"\nReason: "+e2.getMessage());
					}
				}
				else //fine it's loaded before, so reuse it
					sourceXML=(Document)queryVectors[2].get(existingIdx);
					
				//if we are dealing with multiquery as part of multiquery, then go down the recursion rabbit-hole
				if(tIdx==101)
				{
					String queryName=t.toString();
					// The call stack holds only ancestors, so the same multi-query may appear in
					// sibling positions but not inside itself.
					if(callStack.contains(queryName))
						throw new Exception("Recursive multiquery inclusion '"+t.toString()+"'!");
					// The pseudo-control is added before the nested entries, so it comes first in
					// process order.
					queryVectors[0].add(t.toString());
					queryVectors[1].add(new Integer(-1));
					queryVectors[2].add(new Control(t.toString())); //a pseudo-control
					queryVectors[3].add(tQParam.getAttribute("label"));
					queryVectors[4].add(id);
					callStack.add(queryName);
					loadQueryFiles(sourceXML, queryVectors, callStack);
					callStack.removeLast();
				}
				else
				{ //normal process
					queryVectors[0].add(t.toString());
					queryVectors[1].add(new Integer(tIdx));
					queryVectors[2].add(sourceXML);
					queryVectors[3].add(tQParam.getAttribute("label"));
					queryVectors[4].add(id);
				}
			}
		}//end of main cycle
	}

	/** Loads queries according to the query vector [0]=desc, [1]=toolIDs.
	  Note, that normalizeLabels has already been run at this point!*/
	private void compileProcessors(Vector[] queryVectors) throws Exception
	{
		processors=new Object[queryVectors[0].size()];
		processorNames=new String[processors.length];
		toolIDs=new int[processors.length];
		labels=new String[processors.length];
		
		int i=0;
		for(i=0; i<queryVectors[0].size(); i++)
		{
			//load/construct processor 
			processorNames[i]=(String)queryVectors[0].get(i);
			toolIDs[i]=((Integer)queryVectors[1].get(i)).intValue();
			labels[i]=(String)queryVectors[3].get(i);
			
			if(toolIDs[i]==-1) //control as query
			{
				// Controls are stored as their Control object. processDoc tells them apart with
				// instanceof.
				processors[i]=queryVectors[2].get(i);
				continue;
			}

			// Entries with the same name and tool ID share one processor instance, which was built
			// at the first occurrence.
			int existingIdx=queryVectors[0].indexOf(queryVectors[0].get(i));
			if(existingIdx<i && queryVectors[1].get(i).equals(queryVectors[1].get(existingIdx))) //don't reprocess
			{
				processors[i]=processors[existingIdx];
				continue;
			}
			
			try
			{
				processors[i]=UniversalProcessor.constructProcessor((Document)queryVectors[2].get(i), toolIDs[i], resultDTD, sourceMode);
			}
			catch(Exception e)
			{
				throw new Exception("Error during loading query '"+processorNames[i]+"' ("+
									SIProvider.getDefaultToolName(toolIDs[i])+") :\n"
									+e.getMessage());
			}
		}
	}
	
	  /***************************************************************************
	   **** Utils ****************************************************************
	   ***************************************************************************/

	private String decodeLab(String cIdx)
	{
		// Labels not in the map, such as blank ones, are returned unchanged.
		String s=(String)idConversion.get(cIdx);
		if(s==null)
			return cIdx;
		else
			return s;
	}

	private boolean isSilentMode=false;
	public void setSilentMode(boolean isSilent)
	{
		isSilentMode=isSilent;
	}
}
