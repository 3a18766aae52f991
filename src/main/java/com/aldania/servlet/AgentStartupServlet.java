/*
 * Runs a web app's monitoring agent. ACTION=1 builds the agent's state from the servlet context
 * and starts a background thread, ACTION=2 asks that thread to reload its state after its current
 * sleep, and ACTION=3 clears TEST so the thread ends at its next loop check. Each cycle renames
 * the checked-servers file through DB, checks the servers assigned to this agent, passes the
 * results to the Notifier, merges in local results for "All" and saves them, then sleeps
 * TEST_CYCLE_PERIOD ms. Thread control lives in static volatile fields shared by every instance in
 * the JVM, and destroy() stops and interrupts the thread.
 */
package com.aldania.servlet;

import com.aldania.entity.CheckedServers;
import com.aldania.entity.DB;
import com.aldania.entity.Notifier;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;

/**
 *  Agent main servlet, initiates the testing cycle<br>
 *  Example of usage:<br>
 *  <servlet><br>
 *   <servlet-name>AgentStartupServlet</servlet-name><br>
 *        <display-name>AgentStartupServlet</display-name><br>
 *        <servlet-class>com.aldania.servlet.AgentStartupServlet</servlet-class><br>
 *        <load-on-startup>0</load-on-startup><br>
 *        <init-param>     <br>
 *             <param-name>ServerAgentID</param-name>    <br>
 *             <param-value>agent.example:80</param-value>                             <br>
 *        </init-param>                                                                  <br>
 *        <init-param>                                                                   <br>
 *             <param-name>AgentFrequency</param-name>   <br>
 *             <param-value>60000</param-value>                                           <br>
 *        </init-param> <br>
 *  </servlet>     <br>
 *<br>
 *<br>
 * AgentFrequency is in ms
 */

public class AgentStartupServlet extends HttpServlet implements SingleThreadModel {
    /**
     * Replaced with a new DB each time initializeStartupInfo runs; the cycle thread reads it
     * through the instance that started it.
     */
    DB db=null;
    
    /**
     * Static, so the latest initializeStartupInfo call on any instance decides which servers every
     * cycle checks.
     */
    static ArrayList alServersToCheckForAnAgent = new ArrayList();
    
    TestAgents           taSelf;
    
    /**
     * Set on the first start and not cleared in this class; together with TEST it gates
     * startAgent.
     */
    static boolean INITED = false;
    
    /**
     * volatile so that a stop from a request thread or from destroy() is seen by the running cycle
     * thread.
     */
    static volatile boolean TEST = true;
    static volatile boolean REFRESH = false;
    
    /**
     * Points at the current cycle thread. An older thread compares itself with this field and
     * exits once it has been replaced.
     */
    static volatile Thread TEST_THREAD = null;
    
    static int NumberOfTimesToFail;
    static int NumberOfMinutes;
    
    /**
     * Default cycle of three minutes, overwritten from the AgentFrequency context parameter, which
     * is in milliseconds.
     */
    static long TEST_CYCLE_PERIOD = 180000L;
    
    public AgentStartupServlet() {
        super();
    }
    
    public void init()
    throws ServletException {
        super.init();
        
    }
    
    
    /**
     * Starts only if no agent has been started yet or the last one was stopped, so a second call
     * while one is running does nothing. After a stop, a new thread starts. An old thread that is
     * still sleeping then exits, because TEST_THREAD no longer refers to it.
     */
    public void startAgent() {
        // Ignore second agent if already inited, unless it was stopped.
        if(!INITED || !TEST) {
            INITED = true;
            TEST = true;
            try {
                // This runs before the thread exists. If it fails, for example on a non-numeric
                // AgentFrequency, the error is printed and no thread starts, but INITED and TEST
                // are already true, so further ACTION=1 requests do nothing until a stop.
                this.initializeStartupInfo();
                
                TEST_THREAD = new Thread() {
                    public void run() {
                        // a thread that a later start replaced ends too
                        while(TEST && TEST_THREAD == this) {
                            try {
                                // Called at the start of every cycle, before this cycle's results
                                // are computed and saved.
                                DB.renameCSFileToYesterdayDate(db);
                                ArrayList alCheckedServers = CheckedServers.getSortedCheckedServers(alServersToCheckForAnAgent, db);
                                
                                Notifier notifier = Notifier.getInstance(db, taSelf);
                                
                                notifier.serverStatusUpdate(alCheckedServers);
                                
                                
                                ArrayList alCurrentCheckedServers = CheckedServers.getAllLocalCheckedServers("All", db);
                                
                                alCheckedServers.addAll(alCurrentCheckedServers);
                                
                                CheckedServers.saveAllCheckedServers(db, alCheckedServers);
                                
                                System.gc();
                                
                                try {
                                    Thread.sleep(TEST_CYCLE_PERIOD);
                                }
                                catch(Exception e) {
                                    
                                }
                                
                                // A refresh request takes effect only after the current sleep
                                // ends, so it can wait up to one full period, and the reload may
                                // also change TEST_CYCLE_PERIOD.
                                if(REFRESH) {
                                    initializeStartupInfo();
                                    REFRESH = false;
                                }
                            }
                            catch (Throwable ex) {
                                ex.printStackTrace();
                                // a failed cycle waits for the next one too
                                try {
                                    Thread.sleep(TEST_CYCLE_PERIOD);
                                }
                                catch(Exception e) {
                                    
                                }
                            }
                        }
                    }
                };
                
                TEST_THREAD.start();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * TEST is cleared before the interrupt, so the woken thread sees the stop at its loop check
     * instead of starting another cycle.
     */
    public void destroy() {
        // the application stops: so does its agent
        TEST = false;
        if(TEST_THREAD != null) TEST_THREAD.interrupt();
        super.destroy();
    }
    
    /**
     * ACTION is compared as an exact string: ACTION=1 starts the agent, while ACTION=01, another
     * value or no value writes nothing.
     */
    public void service(ServletRequest req, ServletResponse res)
    throws ServletException, IOException {
        String action           = req.getParameter("ACTION");
        
        PrintWriter out = res.getWriter();
        if (action!=null && action.equals("1")) {
            out.println("Agent Started");
            startAgent();
         }  
        else if (action!=null && action.equals("2")) {
            out.println("Agent Refreshing...<br>");
            // Only sets the flag, so the page reports completion at once even though the reload
            // happens later in the cycle thread.
            REFRESH = true;
            
            out.println("Agent Refreshing Completed<br>");
          }  
          else if (action!=null && action.equals("3")) {
             // The thread is not interrupted here, so it stops only after its current sleep ends.
             TEST = false;
            
             out.println("Agent Stopped.");
           }  
        
        
    }
    
    
    public static void main(String[] args) throws javax.servlet.ServletException, Exception {
        System.out.print("running main ...");
        AgentStartupServlet s = new AgentStartupServlet();
        s.init();
        
        
    }
    
    
    
    /**
     * Reads ServerAgentID and AgentFrequency from the context init parameters, not the servlet's
     * own init-params. A non-numeric frequency makes Long.parseLong throw before taSelf and the
     * server list are replaced.
     */
    final void initializeStartupInfo() throws Exception {
        
        // DB is initialized from the servlet context
        // every agent has its own local database
        String sAbsolutePath = getServletContext().getRealPath(DB.sDataDirectory);
        
        db =  new DB(sAbsolutePath);
        
        InetAddress localhost = InetAddress.getLocalHost();
        
        // The lookup result is discarded; this line only matters if it throws an
        // UnknownHostException, which aborts initialization.
        InetAddress.getAllByName(localhost.getHostName());
        
        // getting servlet context- to get access to web-xml params
        ServletContext app = getServletContext ();
        
        // creating self TestAgent
        String sCurrentServerID   = app.getInitParameter("ServerAgentID"); // ip:port
        String sAgentFrequency    = app.getInitParameter("AgentFrequency");
        
        
        
        if(sAgentFrequency!=null) TEST_CYCLE_PERIOD = Long.parseLong(sAgentFrequency);
        
        System.out.println("\nTEST_CYCLE_PERIOD: "+ TEST_CYCLE_PERIOD);
        
        taSelf = new TestAgents(sCurrentServerID, db);
        
        // selecting all servers instances which should be checked
        ArrayList alAllServersToCheck = ServersToCheck.getAllServersToCheck(db);
        
        // Narrows the full list to the entries for this agent and stores it in the static field
        // that every cycle reads.
        alServersToCheckForAnAgent = ServersToCheck.getServersToCheckForAnAgent(alAllServersToCheck, taSelf);
    }
    
    
    /**
     * These static setters change the same flags that ACTION=3 and ACTION=2 change.
     */
    public static void setTestFlag(boolean flag){
        TEST = flag;
    }
    public static void setRefreshFlag(boolean flag){
        REFRESH = flag;
    }
    
}
