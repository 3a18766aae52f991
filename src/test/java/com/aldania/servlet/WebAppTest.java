/*
 * Runs end-to-end checks against one WebApp instance that the whole class shares, started once
 * before the tests and stopped after them. The tests reach it through plain HTTP gets, a
 * serialized-object POST, and its database handle. Agent and server records are delivered from a
 * second, temporary database through ObjectsDeliveryClient. The results are then read back from
 * the shared app's own database.
 */
package com.aldania.servlet;

import com.aldania.WebApp;
import com.aldania.entity.DB;
import com.aldania.entity.Servers;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;
import com.aldania.util.ObjectsDeliveryClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class WebAppTest
{
    static WebApp app;

    @BeforeClass
    public static void start() throws Exception
    {
        // One instance serves every test, so records saved by one test remain visible to the
        // others.
        app = new WebApp(null);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        app.stop();
    }

    @Test
    public void testServletListsParams() throws Exception
    {
        String page = app.get("/servlet/com.aldania.servlet.TestServlet");
        assertTrue(page.startsWith("Params: "));
        assertTrue(page.contains(":ServerAgentID"));
        assertTrue(page.contains(":AgentFrequency"));
        assertTrue(page.contains("Params2: "));
    }

    @Test
    public void checkedServersFileIsServed() throws Exception
    {
        // The file is written into the app's root directory and then fetched over HTTP, which
        // shows that the static file under DB is served unchanged.
        Files.writeString(new File(app.root, "DB/CheckedServers.xml").toPath(), "<List><CheckServer/></List>");
        assertEquals("<List><CheckServer/></List>", app.get("/DB/CheckedServers.xml"));
    }

    @Test
    public void deliveredObjectsAreSavedSkippingTheSender() throws Exception
    {
        // The sender's own stub server records any request it receives in this list, so the empty
        // list checked at the end shows that delivery never called back the sending agent.
        ArrayList hits = new ArrayList();
        HttpServer self = WebApp.pages(new HashMap(), hits);
        DB local = new DB(Files.createTempDirectory("local").toString());
        // The sender agent's port is the port of the stub server, so a delivery that failed to
        // skip the sender would show up as a hit.
        TestAgents taSelf = new TestAgents("self", "http://127.0.0.1", "" + self.getAddress().getPort(), "AldaNia", "127.0.0.1");
        TestAgents.saveAllAgents(local, new ArrayList(Arrays.asList(taSelf, app.agent("remote"))));
        try
        {
            ArrayList alServers = new ArrayList(Arrays.asList(new Servers("s1", "http://127.0.0.1", "t.xml", 1, "OK", 0, "", new ArrayList())));
            ObjectsDeliveryClient.sendJTestObjects(alServers, "Servers", taSelf, local);
            assertEquals("s1", ((Servers)Servers.getAllServers(app.db).get(0)).getServerID());

            // Clearing the flag first means that the assertion below can only pass if this second
            // delivery set it again.
            AgentStartupServlet.setRefreshFlag(false);
            ArrayList alSTC = new ArrayList(Arrays.asList(new ServersToCheck("STC1", "s1", "remote", 1)));
            ObjectsDeliveryClient.sendJTestObjects(TestAgents.getAllAgents(local), new ArrayList(), alSTC, taSelf, local);
            assertEquals(1, ServersToCheck.getAllServersToCheck(app.db).size());
            // Both agents from the local database, the sender and the remote one, arrive together
            // with the servers-to-check list.
            assertEquals(2, TestAgents.getAllAgents(app.db).size());
            assertEquals(1, Servers.getAllServers(app.db).size());
            assertTrue(AgentStartupServlet.REFRESH);
            assertEquals(0, hits.size());
        }
        finally
        {
            self.stop(0);
        }
    }

    @Test
    public void acceptRemoteObjectsAnswersOkAndRefusesForeignClasses() throws Exception
    {
        ArrayList alAgents = new ArrayList(Arrays.asList(app.agent("x1")));
        Object answer = post(new ArrayList(Arrays.asList(alAgents, new ArrayList(), new ArrayList())));
        assertEquals("OK", answer);
        assertTrue(new TestAgents().doesTestAgentExist("x1", app.db));

        ArrayList alForeign = new ArrayList(Arrays.asList(new File("x")));
        ArrayList alOther = new ArrayList(Arrays.asList(app.agent("x2")));
        // A File in the second list makes the whole post fail: the reply is empty, so post returns
        // null, and agent x2 from the same batch is not saved.
        assertNull(post(new ArrayList(Arrays.asList(alOther, alForeign, new ArrayList()))));
        assertFalse(new TestAgents().doesTestAgentExist("x2", app.db));
    }

    /**
     * Sends the list as one serialized object and returns the single object deserialized from the
     * reply, or null when the reply body is empty.
     */
    static Object post(ArrayList al) throws Exception
    {
        HttpURLConnection urlc = (HttpURLConnection)new URL("http://localhost:" + app.port
                + "/AldaNia/servlet/com.aldania.servlet.AcceptRemoteObjects").openConnection();
        urlc.setRequestMethod("POST");
        urlc.setDoOutput(true);
        ObjectOutputStream out = new ObjectOutputStream(urlc.getOutputStream());
        out.writeObject(al);
        out.close();
        byte[] bytes = urlc.getInputStream().readAllBytes();
        return bytes.length == 0 ? null : new ObjectInputStream(new java.io.ByteArrayInputStream(bytes)).readObject();
    }
}
