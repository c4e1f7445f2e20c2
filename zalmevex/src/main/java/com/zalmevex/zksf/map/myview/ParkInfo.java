/*
 * Holder for a park's id, name and extra text; its string form is the name alone.
 */
package com.zalmevex.zksf.map.myview;

public class ParkInfo {
	public int id;
	public String name;
	public String other;
	@Override
	public String toString() { 
		return name;
	}
        
}
