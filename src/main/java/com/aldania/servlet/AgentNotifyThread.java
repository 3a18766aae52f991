/*
 * A background loop that runs while the servlet's TEST flag stays true. Each cycle rebuilds the
 * checked-server list for the agent's assigned servers, appends the current stored results, saves
 * the combined list and has the agent notify servers using the servlet's failure thresholds. It
 * reads the servlet's db and taSelf fields and its static settings, so those must be set before
 * start() is called. Every cycle, whether it succeeds or fails, ends with a sleep of
 * TEST_CYCLE_PERIOD ms.
 */
package com.aldania.servlet;

import com.aldania.entity.CheckedServers;

import java.util.ArrayList;

 /**
 * This Thread checks the agent's servers, saves the results and notifies the servers<br>
 **/
 
 class AgentNotifyThread extends Thread {
    private final AgentStartupServlet servlet;
    
    
    
    AgentNotifyThread(AgentStartupServlet servlet) {
        this.servlet = servlet;
    }
    
    
    
    public void run() {
        
        
        while(AgentStartupServlet.TEST) {
            
            try {
                
                ArrayList alCheckedServers = CheckedServers.getSortedCheckedServers(AgentStartupServlet.alServersToCheckForAnAgent, servlet.db);
                
                ArrayList alCurrentCheckedServers = CheckedServers.getAllCurrentCheckedServers(servlet.db);
                
                alCheckedServers.addAll(alCurrentCheckedServers);
                
                CheckedServers.saveAllCheckedServers(servlet.db, alCheckedServers);
                
                servlet.taSelf.notifyServers(servlet.db, AgentStartupServlet.NumberOfTimesToFail, AgentStartupServlet.NumberOfMinutes);
                System.gc();
                
                try {
                    // An interrupt only cuts this sleep short; the loop ends when TEST reads false
                    // at the next check.
                    Thread.sleep(AgentStartupServlet.TEST_CYCLE_PERIOD);
                }
                catch(Exception e) {
                    
                }
                
                
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                // a failed cycle waits for the next one too
                try {
                    Thread.sleep(AgentStartupServlet.TEST_CYCLE_PERIOD);
                }
                catch(Exception e) {
                    
                }
            }
            
            
        }
    }
    
}
