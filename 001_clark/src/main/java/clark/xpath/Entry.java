package clark.xpath;

/**
 * One variable binding. When the bound expression is already an atomic value it is stored at once.
 * Otherwise it stays null until Environment.evalVariable fills it.
 */
class Entry
{
    String name;
    GeneralNode reference;	//used in nondeterministic order-of-evaluation model
    AtomicObject value = null;  //used in deterministic order of evaluation model

    Entry(String name, GeneralNode reference)
    {
        this.name = name;
	this.reference = reference;
	// reference must not be null, or this check throws NullPointerException.
	if(reference.getNodeType() == Defs.ATOMIC_SYMBOL)
	{
	    value = (AtomicObject) reference;
	}
    }
}
