/*
 * Plain holder for a labelled value with a count, total and checked flag.
 */
package app.store;

public class Info {
	public String label;
	public String value;
	
	public int count;
	public int total;
	public boolean checked = false;
}
