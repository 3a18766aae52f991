/*
 * Mutable state shared with STCThread: name, run flag, counter.
 */
package com.aldania.servlet;

class STC {

	public String 	name = "";
	public boolean 	test = true;
	public int	count = 0;
	
	public STC(String name) {
		this.name = name;
	}
	
}
