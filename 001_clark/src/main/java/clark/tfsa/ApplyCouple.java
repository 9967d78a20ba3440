/*
 * Holds an int operation code paired with a string value, exposed through getters; the
 * one-argument constructor leaves the value null.
 */
package clark.tfsa;

public class ApplyCouple
{
	private int operation;
	private String value;

	public ApplyCouple(int operation, String value)
		{
		this.operation = operation;
		this.value = value;
		}

	public ApplyCouple(int operation)
		{
		this.operation = operation;
		}

	public int getOperation()
		{
		return operation;
		}

	public String getValue()
		{
		return value;
		}
	}
