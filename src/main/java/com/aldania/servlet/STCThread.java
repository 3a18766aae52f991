/*
 * While its STC's test flag stays true, prints and increments the counter every ten seconds, then
 * prints once more on exit.
 */
package com.aldania.servlet;

class STCThread extends Thread {
	STC stc = null;
	
	
	public STCThread(STC stc) { 
		this.stc = stc;
	}
	
	public void run()
    {
		while(stc.test) {
				System.out.println("Doing STC Check: "+stc.name + " COUNT="+ (stc.count++));
				try {
					Thread.sleep(10000);
				}
				catch(Exception e) {	

				}	
				
			}
			
			System.out.println("Ending STC Check: "+stc.name + " COUNT="+ (stc.count++));	
    }
	
	public STC getSTC() {
		return stc;
	}
	
}
