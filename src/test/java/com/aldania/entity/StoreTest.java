/*
 * Tests the XML-file store behind Servers, TestAgents and ServersToCheck, each in a fresh
 * temporary DB directory. The tests cover adding, updating, deleting, lookup and the order lists
 * come back in. They also check that repeated writes close their files and that writing into a
 * missing directory raises FileNotFoundException to the caller. The static helpers build a fully
 * filled server and render ID lists; CheckedServersTest uses them too.
 */
package com.aldania.entity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class StoreTest
{
    static DB tempDB() throws Exception
    {
        // Each call gives a new, empty directory, so no test sees another's data.
        return new DB(Files.createTempDirectory("db").toString());
    }

    static Servers server(String sServerID, String sURL)
    {
        // Every field is filled: test page, expected result, delay 5, notification text and one
        // address, so an update can be checked field by field.
        return new Servers(sServerID, sURL, "test.xml", 1, "OK", 5, "down", new ArrayList(Arrays.asList("a@mail.example")));
    }

    static String ids(ArrayList al)
    {
        String s = "";
        for (int i = 0; i < al.size(); i++)
        {
            Object o = al.get(i);
            // Picks the ID getter by type. Any other object is cast to ServersToCheck, which
            // throws ClassCastException if it is not one.
            s += o instanceof Servers ? ((Servers)o).getServerID() : o instanceof TestAgents
                    ? ((TestAgents)o).getAgentID() : ((ServersToCheck)o).getServerToCheckID();
            s += " ";
        }
        // Trimming removes the last space, and an empty list gives "".
        return s.trim();
    }

    @Test
    public void serversAreAddedUpdatedDeletedAndSorted() throws Exception
    {
        DB db = tempDB();
        Servers.addServer(server("b", "http://b"), db);
        Servers.addServer(server("C", "http://c"), db);
        Servers.addServer(server("a", "http://a"), db);
        Servers.addServer(server("b", "http://b2"), db);
        // Adding b a second time is expected to keep both entries. The sort ignores case, which
        // puts C after b.
        assertEquals("a b b C", ids(Servers.getAllServers(db)));

        // The update replaces every field of the entry with that ID, and each field is read back
        // below.
        Servers.updateServer(server("a", "http://a2"), db);
        Servers s = new Servers("a", db);
        assertEquals("http://a2", s.getServerURL());
        assertEquals("test.xml", s.getTestPage());
        assertEquals("OK", s.getExpectedResult());
        assertEquals(5.0, s.getDelay(), 0);
        assertEquals("down", s.getNotificationText());
        assertEquals(Arrays.asList("a@mail.example"), s.getEmails());

        // Only the ID is needed to delete, so the URL may be null.
        Servers.deleteServer(server("b", null), db);
        assertEquals("a C", ids(Servers.getAllServers(db)));
        // Looking up a missing ID is expected to leave the URL null rather than throw.
        assertNull(new Servers("b", db).getServerURL());
    }

    @Test
    public void agentsAreAddedUpdatedDeletedAndFound() throws Exception
    {
        DB db = tempDB();
        TestAgents.addAgent(new TestAgents("B", "http://hostb", "8080", "AldaNia", "mail"), db);
        TestAgents.addAgent(new TestAgents("a", "http://hosta", "81", "AldaNia", null), db);
        // The list is sorted ignoring case, but doesTestAgentExist matches the ID with its case.
        assertEquals("a B", ids(TestAgents.getAllAgents(db)));
        assertTrue(new TestAgents().doesTestAgentExist("B", db));
        assertFalse(new TestAgents().doesTestAgentExist("b", db));

        TestAgents.updateAgent(new TestAgents("a", "http://hosta", "82", "Other", "smtp"), db);
        TestAgents ta = new TestAgents("a", db);
        assertEquals("http://hosta:82:Other:smtp", ta.getAgentURL() + ":" + ta.getAgentPort() + ":"
                + ta.getAgentInstallationDirectory() + ":" + ta.getSMTPHost());
        assertEquals("B", new TestAgents("HOSTB", "8080", db).getAgentID());
        assertNull(new TestAgents("hostb", "81", db).getAgentID());

        TestAgents.deleteAgent(new TestAgents("a", db), db);
        assertEquals("B", ids(TestAgents.getAllAgents(db)));
    }

    @Test
    public void serversToCheckAreStoredSortedAndPaired() throws Exception
    {
        DB db = tempDB();
        ServersToCheck.addServerToCheck(new ServersToCheck("STC1", "s1", "b", 3), db);
        ServersToCheck.addServerToCheck(new ServersToCheck("STC2", "s2", "A", 3), db);
        ServersToCheck.addServerToCheck(new ServersToCheck("STC3", "s3", "b", 3), db);
        // The expected order is by agent ID ignoring case: A's entry first, then b's two entries
        // in ID order.
        assertEquals("STC2 STC1 STC3", ids(ServersToCheck.getAllServersToCheck(db)));

        ServersToCheck.updateServerToCheck(new ServersToCheck("STC1", "s1", "b", 7), db);
        assertEquals(7, new ServersToCheck("STC1", db).getKeepInDB());
        // Deleting needs only the ID; the other fields are left null and zero.
        ServersToCheck.deleteServerToCheck(new ServersToCheck("STC3", null, null, 0), db);
        assertEquals("STC2 STC1", ids(ServersToCheck.getAllServersToCheck(db)));
        assertEquals("STC1", ids(ServersToCheck.getServersToCheckForAnAgent(db.readAllServersToCheck(), new TestAgents("b", db))));
        // Matching on the agent ID keeps its case, so B finds none of b's entries.
        assertEquals("", ids(ServersToCheck.getServersToCheckForAnAgent(db.readAllServersToCheck(), new TestAgents("B", db))));

        ArrayList alAll = ServersToCheck.getAllPossibleServersToCheck(
                new ArrayList(Arrays.asList(server("x", null), server("y", null))),
                new ArrayList(Arrays.asList(new TestAgents("a1", db), new TestAgents("a2", db), new TestAgents("a3", db))), 4);
        // Every server is paired with every agent, server by server, and numbered from STC1. Two
        // servers and three agents give six entries.
        assertEquals("STC1 STC2 STC3 STC4 STC5 STC6", ids(alAll));
        ServersToCheck stc4 = (ServersToCheck)alAll.get(3);
        // Entry 4 is the first pairing of y, with agent a1 and the given 4 keep days, rendered as
        // ID-server-agent-keep.
        assertEquals("STC4-y-a1-4", stc4.toString());
    }

    @Test
    public void writesCloseTheirFilesAndAFailedWriteReachesTheCaller() throws Exception
    {
        DB db = tempDB();
        // /proc/self/fd lists this process's open descriptors, which exists only on Linux. Twenty
        // writes must leave fewer than ten new ones, which would fail if each write left a stream
        // open.
        int iOpen = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 5; i++)
        {
            db.writeAllServers(new ArrayList());
            db.writeAllAgents(new ArrayList());
            db.writeAllServersToCheck(new ArrayList());
            db.writeAllCheckedServers(new ArrayList());
        }
        assertTrue(new File("/proc/self/fd").list().length - iOpen < 10);

        // A DB path whose directory does not exist, so every write must fail.
        DB missing = new DB(new File(Files.createTempDirectory("db").toFile(), "missing").getPath());
        try
        {
            // Each add must throw FileNotFoundException out to this caller; the empty catch
            // accepts it, and fail() runs if nothing is thrown.
            Servers.addServer(server("a", "http://a"), missing);
            fail();
        }
        catch (FileNotFoundException ex)
        {
        }
        try
        {
            TestAgents.addAgent(new TestAgents("a", "http://hosta", "81", "AldaNia", null), missing);
            fail();
        }
        catch (FileNotFoundException ex)
        {
        }
        try
        {
            ServersToCheck.addServerToCheck(new ServersToCheck("STC1", "s1", "b", 3), missing);
            fail();
        }
        catch (FileNotFoundException ex)
        {
        }
    }
}
