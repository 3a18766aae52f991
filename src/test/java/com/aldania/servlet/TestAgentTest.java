/*
 * Calls the TestAgent servlet once for agent a1, against one passing and one failing page, then
 * checks its HTML report, the saved results file and the failure mail. The results file is seeded
 * with two older STC1 records, one and three days old. STC1 keeps records for 2 days, so the save
 * is expected to drop the three-day-old one.
 */
package com.aldania.servlet;

import com.aldania.WebApp;
import com.aldania.entity.CheckedServers;
import com.aldania.entity.Servers;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

public class TestAgentTest
{
    static final long DAY = 24L * 3600 * 1000;

    @Test
    public void runSavesKeptRecordsAndMailsFailedServers() throws Exception
    {
        WebApp app = new WebApp(null);
        GreenMail mail = WebApp.mail();
        HashMap pages = new HashMap();
        pages.put("/ok.xml", AgentStartupServletTest.PAGE_OK);
        pages.put("/bad.xml", AgentStartupServletTest.PAGE_NOTOK);
        HttpServer site = WebApp.pages(pages, null);
        try
        {
            TestAgents.saveAllAgents(app.db, new ArrayList(Arrays.asList(app.agent("a1"))));
            Servers.addServer(new Servers("good", WebApp.url(site), "ok.xml", 1, "OK", 0, "good is down", new ArrayList(Arrays.asList("g@mail.example"))), app.db);
            Servers.addServer(new Servers("bad", WebApp.url(site), "bad.xml", 1, "OK", 0, "bad is down", new ArrayList(Arrays.asList("b@mail.example"))), app.db);
            ServersToCheck.addServerToCheck(new ServersToCheck("STC1", "good", "a1", 2), app.db);
            ServersToCheck.addServerToCheck(new ServersToCheck("STC2", "bad", "a1", 2), app.db);
            long lNow = System.currentTimeMillis();
            CheckedServers.saveAllCheckedServers(app.db, new ArrayList(Arrays.asList(
                    new CheckedServers("STC1", "good", "a1", true, lNow - DAY),
                    new CheckedServers("STC1", "good", "a1", true, lNow - 3 * DAY))));

            // The query names the agent explicitly; the other parameters are count=1, hour=0 and
            // minute=0.
            String page = app.get("/servlet/com.aldania.servlet.TestAgent?agentid=a1&count=1&hour=0&minute=0");
            assertTrue(page.contains("Agent's ID: a1"));
            assertTrue(page.contains("<td>STC1</td><td>good</td><td>a1</td><td>true</td>"));
            assertTrue(page.contains("<td>STC2</td><td>bad</td><td>a1</td><td>false</td>"));
            assertTrue(page.contains("Delete Record Time"));

            ArrayList alSaved = app.db.readAllCheckedServers();
            // Two new records plus the one-day-old record make three. The seeded record must come
            // last, with its time unchanged.
            assertEquals(3, alSaved.size());
            assertEquals(lNow - DAY, ((CheckedServers)alSaved.get(2)).getCheckTime());

            assertTrue(WebApp.waitForMail(mail, 1));
            // Only the failing server is mailed. The subject is its ID followed by ": server
            // connection failed", and the body starts with its notification text and a <p>.
            assertEquals("bad: server connection failed", mail.getReceivedMessages()[0].getSubject());
            assertTrue(((String)mail.getReceivedMessages()[0].getContent()).startsWith("bad is down<p>"));

            // without agentid the agent is found by the request's server name and port
            assertTrue(app.get("/servlet/com.aldania.servlet.TestAgent").contains("Agent's ID: a1"));
        }
        finally
        {
            site.stop(0);
            mail.stop();
            app.stop();
        }
    }
}
