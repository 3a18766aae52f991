/*
 * Turns successive rounds of server check results into email alerts. serverStatusUpdate looks up
 * or creates a ServerStatus per server ID in a map kept for the notifier's lifetime, records the
 * new OK or NOTOK state, and calls sendNotification only when the state differs from the previous
 * round. Each alert runs on its own thread, which loads the server's emails from the DB and builds
 * the subject and HTML body from the ServerStatus. getInstance keeps one shared notifier, so state
 * persists between rounds only when callers go through it.
 */
package com.aldania.entity;

import com.aldania.util.MailClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Notifier
{
    /**
     * Maps server ID to ServerStatus; entries are added on first sight and never removed.
     */
    Hashtable serverStatusMap = null;
    DB db = null;
    TestAgents testAgent = null;

    protected Notifier(DB db, TestAgents testAgent)
    {
        serverStatusMap = new Hashtable();
        this.db = db;
        this.testAgent = testAgent;
    }

    /**
     * A server first seen as NOTOK starts from "OK", so it alerts immediately, while one first
     * seen as OK does not. Example across rounds: OK, NOTOK, NOTOK, OK alerts on the second and
     * fourth rounds only.
     */
    public void serverStatusUpdate(ArrayList checkedServersList)
    {
        Iterator it = checkedServersList.iterator();
        CheckedServers cs = null;
        ServerStatus serverStatus = null;
        while(it.hasNext())
        {
            cs = (CheckedServers)it.next();
            serverStatus = (ServerStatus)serverStatusMap.get(cs.getServerID());
            if(serverStatus == null)
            {
                serverStatus = new ServerStatus(cs.getServerID());
                serverStatusMap.put(cs.getServerID(), serverStatus);
            }
            serverStatus.updateStatus(cs.getServerOKState() ? "OK" : "NOTOK");
            if(serverStatus.isNotificationNeeded())
                sendNotification(cs, serverStatus);
        }
    }

    /**
     * Returns at once; the mail is built and sent on a new thread, so failures there do not reach
     * the caller.
     */
    public void sendNotification(final CheckedServers cs, final ServerStatus serverStatus)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                Servers s = new Servers(cs.getServerID(), db);

                ArrayList alEmails = s.getEmails();
                String from = "Do-Not-Reply@notifier.example";
                String[] cc = null;
                String[] bcc = null;
                int iNumberOfEmails = alEmails.size();
                // The recipient array is sized to the email list, so a server with no emails
                // yields an empty array; cc and bcc stay null.
                String to[] = new String[iNumberOfEmails];

                int i = 0;
                Iterator itm = alEmails.iterator();
                while(itm.hasNext())
                {
                    String email = (String)itm.next();
                    to[i] = email;
                    i++;
                }

                String subject = serverStatus.getNotificationSubject(db);
                String sNotificationMessage = serverStatus.getNotificationMessage(db);

                // The SMTP host comes from the agent given when the singleton was created.
                MailClient.sendHTMLMail(testAgent.getSMTPHost(), to, cc, bcc, from, subject, sNotificationMessage);
            }
        };
        t.start();
    }


    static Notifier SINGLETON = null;
    /**
     * Only the first call's db and agent are kept; later arguments are ignored.
     */
    public static Notifier getInstance(DB db, TestAgents testAgent)
    {
        if(SINGLETON == null)
        {
            SINGLETON = new Notifier(db, testAgent);
        }
        return SINGLETON;
    }



    //test only

    public static void main(String[] args) throws Exception
    {
        String sAbsolutePath = "C:/Tomcat4/webapps/AldaNia/DB";

        DB db = new com.aldania.entity.DB(sAbsolutePath);

        String sCurrentServerName = "DevServer";
        String sCurrentServerID = sCurrentServerName + "New";
        TestAgents taSelf = new TestAgents(sCurrentServerID, db);

        // Loads all servers to check, keeps the ones for this agent, computes their results and
        // feeds them to the notifier as one round.
        ArrayList alAllServersToCheck = ServersToCheck.getAllServersToCheck(db);

        ArrayList alServersToCheckForAnAgent
            = ServersToCheck.getServersToCheckForAnAgent(alAllServersToCheck, taSelf);
        Iterator it = alServersToCheckForAnAgent.iterator();
        while(it.hasNext())
        {
            System.out.println("ST: " + it.next() );
        }

        Notifier n = Notifier.getInstance(db, taSelf);

        ArrayList alCheckedServers = CheckedServers.getSortedCheckedServers(alServersToCheckForAnAgent, db);
        it = alCheckedServers.iterator();
        Object obj = null;
        while(it.hasNext())
        {
            obj = it.next();
            System.out.println("ST: " + obj.getClass() + "   " + obj );
        }
        n.serverStatusUpdate(alCheckedServers);
    }
}
