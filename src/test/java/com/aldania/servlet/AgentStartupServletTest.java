/*
 * Drives the agent servlet end to end inside WebApp. ACTION=1 starts a background checking thread,
 * ACTION=2 makes it pick up a newly added server-to-check, and ACTION=3 stops it. The test watches
 * the results file, the page server's hits and GreenMail's inbox. AgentFrequency is replaced with
 * 300, and each wait polls instead of sleeping a fixed time. The finally block clears the
 * servlet's test flag and stops every server, since the servlet's state lives in statics.
 */
package com.aldania.servlet;

import com.aldania.WebApp;
import com.aldania.entity.CheckedServers;
import com.aldania.entity.Servers;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * AgentStartupServlet keeps its state in statics, so start, refresh and stop are one test.
 */
public class AgentStartupServletTest
{
    /**
     * Both components must match for a pass; PAGE_NOTOK differs only in its JDBC component.
     */
    static final String PAGE_OK = "<TestResults><HTTPServer>OK</HTTPServer><JDBC>ok</JDBC></TestResults>";
    static final String PAGE_NOTOK = "<TestResults><HTTPServer>OK</HTTPServer><JDBC>Not OK</JDBC></TestResults>";

    @Test
    public void agentChecksNotifiesRefreshesAndStops() throws Exception
    {
        WebApp app = new WebApp("300");
        GreenMail mail = WebApp.mail();
        HashMap pages = new HashMap();
        pages.put("/test.xml", PAGE_OK);
        ArrayList hits = new ArrayList();
        HttpServer site = WebApp.pages(pages, hits);
        try
        {
            // The agent ID names this application. STC9 belongs to another agent and must never be
            // run here.
            TestAgents.saveAllAgents(app.db, new ArrayList(Arrays.asList(app.agent("localhost:8080"))));
            Servers.addServer(new Servers("site1", WebApp.url(site), "test.xml", 1, "OK", 0, "site1 is down",
                    new ArrayList(Arrays.asList("a@mail.example", "b@mail.example"))), app.db);
            Servers.addServer(new Servers("site2", WebApp.url(site), "test.xml", 1, "OK", 0, "", new ArrayList()), app.db);
            ServersToCheck.addServerToCheck(new ServersToCheck("STC1", "site1", "localhost:8080", 1), app.db);
            ServersToCheck.addServerToCheck(new ServersToCheck("STC9", "site1", "other", 1), app.db);

            assertEquals("Agent Started", app.get("/servlet/com.aldania.servlet.AgentStartupServlet?ACTION=1").trim());
            assertTrue(waitForRecord(app, "STC1", true));

            pages.put("/test.xml", PAGE_NOTOK);
            assertTrue(waitForRecord(app, "STC1", false));
            // One failure mail is expected per address in site1's list. Each copy lists both
            // recipients, since GreenMail keeps a copy for each recipient.
            assertTrue(WebApp.waitForMail(mail, 2));
            MimeMessage failed = mail.getReceivedMessages()[0];
            assertEquals("site1 server failed", failed.getSubject());
            String body = (String)failed.getContent();
            assertTrue(body.contains("site1 is down"));
            assertTrue(body.contains(WebApp.url(site) + "/test.xml"));
            assertEquals(2, mail.getReceivedMessages()[1].getAllRecipients().length);

            pages.put("/test.xml", PAGE_OK);
            // Recovery adds a started mail to each address, giving four messages in all, two of
            // them started.
            assertTrue(WebApp.waitForMail(mail, 4));
            int iStarted = 0;
            for (int i = 0; i < 4; i++)
                if (mail.getReceivedMessages()[i].getSubject().equals("site1 server started"))
                    iStarted++;
            assertEquals(2, iStarted);

            ServersToCheck.addServerToCheck(new ServersToCheck("STC2", "site2", "localhost:8080", 1), app.db);
            // STC2 is added after the start, so only the refresh makes the running agent check it.
            assertTrue(app.get("/servlet/com.aldania.servlet.AgentStartupServlet?ACTION=2").startsWith("Agent Refreshing..."));
            assertTrue(waitForRecord(app, "STC2", true));

            assertEquals("Agent Stopped.", app.get("/servlet/com.aldania.servlet.AgentStartupServlet?ACTION=3").trim());
            AgentStartupServlet.TEST_THREAD.join(5000);
            assertFalse(AgentStartupServlet.TEST_THREAD.isAlive());
            // Every record must come from this agent, which proves STC9 was never run.
            for (Iterator it = app.db.readAllCheckedServers().iterator(); it.hasNext();)
                assertEquals("localhost:8080", ((CheckedServers)it.next()).getAgentID());

            // a start after a stop checks again
            CheckedServers.saveAllCheckedServers(app.db, new ArrayList());
            assertEquals("Agent Started", app.get("/servlet/com.aldania.servlet.AgentStartupServlet?ACTION=1").trim());
            assertTrue(waitForRecord(app, "STC1", true));

            // a cycle that throws (the results file can't be written) still sleeps
            AgentStartupServlet.TEST_CYCLE_PERIOD = 3000;
            File results = new File(app.root, "DB/CheckedServers.xml");
            results.delete();
            results.mkdir();
            int iHits = hits.size();
            Thread.sleep(1500);
            assertTrue(hits.size() - iHits <= 4);

            // the application stops: so does the agent
            app.tomcat.stop();
            // Stopping Tomcat must end the agent thread, within five seconds.
            AgentStartupServlet.TEST_THREAD.join(5000);
            assertFalse(AgentStartupServlet.TEST_THREAD.isAlive());
        }
        finally
        {
            AgentStartupServlet.setTestFlag(false);
            site.stop(0);
            mail.stop();
            app.stop();
        }
    }

    /**
     * Polls up to 100 times at 100 ms for a record with this ID and state, and returns false if
     * none appears.
     */
    static boolean waitForRecord(WebApp app, String sServerToCheckID, boolean bOK) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (Iterator it = app.db.readAllCheckedServers().iterator(); it.hasNext();)
            {
                CheckedServers cs = (CheckedServers)it.next();
                if (cs.getServerToCheckID().equals(sServerToCheckID) && cs.getServerOKState() == bOK)
                    return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
