/*
 * Runs the agent's checking cycle inside a single GET request. It first waits until a start time
 * built from the year, month, date, hour and minute parameters, then repeats count times, delay
 * minutes apart. Each run loads all servers to check, keeps those assigned to the agent and checks
 * them. It then prints the results as an HTML table, merges in the current stored results, saves
 * the list and notifies servers with fixed thresholds of one failure in five minutes. The agent is
 * named by the agentid parameter, or otherwise by the request's host name and port. The request
 * thread stays busy for the whole schedule.
 */
package com.aldania.servlet;

import com.aldania.entity.CheckedServers;
import com.aldania.entity.DB;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;
import com.aldania.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This class intended for testing and debugging  used actively
 *
 */

public class TestAgent extends HttpServlet {
    public TestAgent() {
        super();
    }
    
    
    public void doGet(HttpServletRequest req,
    HttpServletResponse res)
    throws ServletException, IOException {
        System.out.println("---TestAgent is starting -----");
        
        res.setContentType("text/html");
        
        ServletOutputStream out = res.getOutputStream();
        
        
        try {
            String sAbsolutePath = getServletContext().getRealPath(DB.sDataDirectory);
            DB db = new DB(sAbsolutePath);
            
            String startYear    = req.getParameter("year");
            String startMonth   = req.getParameter("month");
            String startDate    = req.getParameter("date");
            String startHour    = req.getParameter("hour");
            String startMinute  = req.getParameter("minute");
            

            String sDelay = req.getParameter("delay");
            String sCount = req.getParameter("count");
            
            
            // Util computes the wait until the requested start time, and the request thread sleeps
            // that long before any run.
            long lInitialSleepTime = Util.getSleepTime(startYear, startMonth, startDate, startHour, startMinute);
            
            {
                // The minute estimate uses integer division, so 150000 ms prints as ~2 min.
                String startMessage = new Date().toString()+" TestAgent will start in "+lInitialSleepTime+" millisec wait (~"+(lInitialSleepTime/1000/60)+" min) from now";
                
                out.println(startMessage);
                System.out.println(startMessage);
                
                Thread.sleep(lInitialSleepTime);
                
            }
            
            
            int iExecutionCountMax = 1;
            int iExecuteEveryNMinutes = 1;
            
            
            
            
            // Both values are parsed in one try block. A bad delay leaves count at its default of
            // 1, while a bad count keeps a delay that was already parsed; the error is only
            // printed.
            try {
                if (sDelay != null) {
                    iExecuteEveryNMinutes = new Integer(sDelay).intValue();
                }
                
                if (sCount != null) {
                    iExecutionCountMax = new Integer(sCount).intValue();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Converts minutes to milliseconds in int arithmetic; delay=5 gives 300000.
            int iDelay = 1000*60* iExecuteEveryNMinutes;
            
            out.println("<br>TestSelfSchedule will run "+iExecutionCountMax+" times "+iExecuteEveryNMinutes+" min apart");
            
            
            TestAgents taSelf;
            
            // An explicit agentid takes priority over the request's host and port.
            if(req.getParameter("agentid")!=null) {
                taSelf = new TestAgents(req.getParameter("agentid"), db);
            }
            else {
                String sCurrentServerName = req.getServerName();
                String sCurrentServerPort = ""+req.getServerPort();
                
                out.println("<br>Agent running on: "+sCurrentServerName+":"+sCurrentServerPort);
                taSelf = new TestAgents(sCurrentServerName, sCurrentServerPort, db);
            }
            
            
            out.println("<br>Agent's ID: "+taSelf.getAgentID());
            
            boolean bExecutionFlag = true;
            
            int iExecutionCount = 0;
            
            while(bExecutionFlag) {
                
                iExecutionCount++;
                System.out.println("******TestAgent run# "+iExecutionCount);
                // The list is reloaded from the DB on every run, so changes stored between runs
                // are picked up.
                ArrayList alAllServersToCheck = ServersToCheck.getAllServersToCheck(db);
                ArrayList alServersToCheckForAnAgent = ServersToCheck.getServersToCheckForAnAgent(alAllServersToCheck, taSelf);
                out.println("<br> The system contains "+alServersToCheckForAnAgent.size()+ " ServerToCheck objects for "+taSelf.getAgentID());
                
                
                ArrayList alCheckedServers = CheckedServers.getSortedCheckedServers(alServersToCheckForAnAgent, db);
                out.print(new Date().toString()+ "<p><b>List of checked servers ("+alCheckedServers.size()+"):</b>");
                out.println(" <table border='1' cellpadding='0' cellspacing='0' width='100%'>");
                out.println("<tr>");
                out.println("<td  align='center'><b>#</b></td>");
                out.println("<td  align='center'><b>ServerToCheck</b></td> ");
                out.println("<td  align='center'><b>Server</b></td>");
                out.println("<td  align='center'><b>Test agent</b></td>");
                out.println("<td  align='center'><b>Is OK</b></td>");
                out.println("<td  align='center'><b>Time Tested</b></td>");
                out.println("<td  align='center'><b>Delete Record Time</b><br>(not stored in DB)</td>");
                out.println("</tr>");
                Iterator it = alCheckedServers.iterator();
                int i=0;
                while(it.hasNext()) {
                    out.print("<tr>");
                    i++;
                    CheckedServers cs = (CheckedServers)it.next();
                    String sServerToCheckID = cs.getServerToCheckID();
                    String sServerID = cs.getServerID();
                    String sAgentID = cs.getAgentID();
                    boolean bOK = cs.getServerOKState();
                    long lCheckTime =  cs.getCheckTime();
                    
                    Date checkTime =  new Date(lCheckTime);
                    
                    out.print("<td>"+i+"</td>");
                    
                    
                    out.print("<td>"+sServerToCheckID+"</td>");
                    out.print("<td>"+sServerID+"</td>");
                    out.print("<td>"+sAgentID+"</td>");
                    out.print("<td>"+bOK+"</td>");
                    out.print("<td>"+ checkTime.toString()+"</td>");
                    // The record computes its delete time from the DB, and the value is only
                    // displayed, as the table header notes.
                    out.print("<td>"+cs.getDeleteTime(db).toString()+"</td>");
                    out.print("</tr>");
                }
                out.print("</table>");
                
                // notifying 
                
                ArrayList alCurrentCheckedServers = CheckedServers.getAllCurrentCheckedServers(db);
                
                // The stored current results are appended after the fresh ones, and the whole list
                // is then saved.
                alCheckedServers.addAll(alCurrentCheckedServers);
                
                CheckedServers.saveAllCheckedServers(db, alCheckedServers);
                
                
                int iNumberOfTimesToFail = 1;
                int iNumberOfMinutes = 5;
                
                taSelf.notifyServers(db,iNumberOfTimesToFail,iNumberOfMinutes);
                
                
                // Stops after the count-th run without sleeping again, so count=3 gives three runs
                // with two delays. A count of 0 or less still gives one run.
                if (iExecutionCount > iExecutionCountMax-1) {
                    bExecutionFlag =false;
                    return;
                }
                
                // performing sleep
                Thread.sleep(iDelay);
                
                
            }
        }
        catch(Exception ex) {
            // Any failure, including an interrupted sleep, ends the whole schedule and is only
            // printed; the response keeps whatever was already written.
            System.out.println("");
            
            ex.printStackTrace();
            
        }
    }
    
    public String getServletInfo() {
        return "";
    }
    
}
