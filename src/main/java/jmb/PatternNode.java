/*
 * Builds a tree of movement states, each keyed by a quantised heading change and velocity change
 * and counting how often it followed its parent. followState adds to or looks up a child, and
 * getNextState picks the most frequently seen child.
 */
package jmb;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PatternNode {
	/**
	 * Heading changes are multiplied by this and truncated to int, keeping two decimal places;
	 * 0.0345 becomes 3 and reads back as 0.03.
	 */
	private static final double HEADING_CHANGE_MULTI = 100;

	private int headingChange;
	private int velocityChange;
	private double count=0;

	/**
	 * Children keyed by the string "hc_vc" of the quantised values, so different raw changes that
	 * quantise alike share one node.
	 */
	private Map nextStates;
	
	public PatternNode(double hc, double vc)
	{
		headingChange=(int) (hc * HEADING_CHANGE_MULTI);
		velocityChange=(int) vc;
		nextStates = new ConcurrentHashMap();
	}
	
	
	public double getVelocityChange() {
		return velocityChange;
	}

	public double getHeadingChange()
	{
		return headingChange/HEADING_CHANGE_MULTI;
	}

	public double getCount() {
		return count;
	}

	/**
	 * Returns the child with the highest count; on a tie the first one the iterator yields wins,
	 * and a leaf returns null.
	 */
	public PatternNode getNextState()	
	{
		Iterator it = nextStates.values().iterator();
		PatternNode n=null;
		for (int i=0;i < nextStates.size();i++)
		{
			PatternNode current_n = (PatternNode)it.next();
			if ((n == null) || ( current_n.getCount() > n.getCount() ))
				n=current_n;
		}
		return n;
	}
	
	/**
	 * With seen true, a missing child is created and the child's count is raised; with seen false,
	 * it only looks the child up and may return null.
	 */
	public PatternNode followState(double hc, double vc,boolean seen)
	{
		int i_hc=(int) (hc * HEADING_CHANGE_MULTI);
		int i_vc=(int) vc;
		String key = Integer.toString(i_hc)+"_"+Integer.toString(i_vc);
		PatternNode n=(PatternNode) nextStates.get(key);
		if (seen)
		{
			if (n == null)
			{	
				n=new PatternNode(hc,vc);
				nextStates.put(key, n);
			}
			n.addMatch();	
		}
		return n;
	}
	
	private void addMatch()
	{
		count++;
	}
	
	public String toString()
	{
		return "("+headingChange + "," + velocityChange+")" + "(" + count + ")";
	}
	
}
