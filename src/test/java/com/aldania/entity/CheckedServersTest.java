/*
 * Exercises CheckedServers against fresh temporary DB directories. The tests cover filtering and
 * counting of the local history, uptime counts, per-server and per-agent selection, delete times
 * derived from each server-to-check's keep days, and archiving of the results file under
 * yesterday's date. They also cover live checks against a loopback page server and merging of
 * several agents' remote results to pick the servers to notify. Every record's check time is set
 * relative to now, so the expectations hold whenever the tests run.
 */
package com.aldania.entity;

import com.aldania.WebApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;

public class CheckedServersTest
{
    static final long MINUTE = 60000L;
    static final long DAY = 24 * 60 * MINUTE;

    /**
     * Builds a record whose check time lies lAgo milliseconds before now.
     */
    static CheckedServers cs(String sSTC, String sServerID, String sAgentID, boolean bOK, long lAgo)
    {
        return new CheckedServers(sSTC, sServerID, sAgentID, bOK, System.currentTimeMillis() - lAgo);
    }

    @Test
    public void historyIsFilteredCountedAndKeptForItsDays() throws Exception
    {
        DB db = StoreTest.tempDB();
        ServersToCheck.addServerToCheck(new ServersToCheck("STC1", "s1", "a1", 2), db);
        ServersToCheck.addServerToCheck(new ServersToCheck("STC2", "s2", "a2", 2), db);
        // STC1 keeps records for 2 days, so this three-day-old failure is past its keep time.
        CheckedServers old = cs("STC1", "s1", "a1", false, 3 * DAY);
        CheckedServers.saveAllCheckedServers(db, new ArrayList(Arrays.asList(
                cs("STC1", "s1", "a1", true, 2 * MINUTE), old, cs("STC2", "s2", "a2", false, MINUTE),
                cs("STC1", "s1", "a1", false, 3 * MINUTE))));

        ArrayList alAll = CheckedServers.getAllLocalCheckedServers("All", db);
        // The expected order is newest first: STC2 at one minute, STC1 at two and three minutes,
        // then the three-day-old record, which is still returned here.
        assertEquals("[STC2, STC1, STC1, STC1]", stcs(alAll));
        // Index 3 must be the old record, within one second of three days ago.
        assertEquals(3 * DAY, System.currentTimeMillis() - ((CheckedServers)alAll.get(3)).getCheckTime(), 1000);
        // Failed keeps only the false states: STC2, STC1 at three minutes, and the old record.
        assertEquals("[STC2, STC1, STC1]", stcs(CheckedServers.getAllLocalCheckedServers("Failed", db)));
        // The lower-case mode is expected not to filter at all and returns all four records, so
        // the mode name is matched with its case.
        assertEquals(4, CheckedServers.getAllLocalCheckedServers("failed", db).size());

        // Each array is {records, failures}. s1 has three records, two of them false, giving {3,
        // 2}; s2 has one false record, giving {1, 1}.
        HashMap hm = CheckedServers.getUpTime(alAll);
        assertArrayEquals(new int[] {3, 2}, (int[])hm.get("s1"));
        assertArrayEquals(new int[] {1, 1}, (int[])hm.get("s2"));

        assertEquals(3, CheckedServers.getAllTestsForAServer(alAll, new Servers("s1", db)).size());
        assertEquals(1, CheckedServers.getAllTestsForAnAgent(alAll, new TestAgents("a2", db)).size());

        // The delete time is expected at check time plus STC1's 2 keep days, within an hour.
        assertEquals(old.getCheckTime() + 2 * DAY, old.getDeleteTime(db).getTime(), 3600000);
        assertTrue(old.isCheckServerToBeDeleted(db));
        // Index 0 is the one-minute-old record, far inside its keep days.
        assertFalse(((CheckedServers)alAll.get(0)).isCheckServerToBeDeleted(db));
        // The current view is expected to drop the record past its keep days, leaving three.
        assertEquals("[STC2, STC1, STC1]", stcs(CheckedServers.getAllCurrentCheckedServers(db)));
    }

    @Test
    public void yesterdaysResultsAreArchivedAndReadBackByDate() throws Exception
    {
        DB db = StoreTest.tempDB();
        CheckedServers.saveAllCheckedServers(db, new ArrayList(Arrays.asList(
                cs("STC1", "s1", "a1", true, MINUTE), cs("STC2", "s2", "a1", false, 2 * MINUTE))));
        // Moving the results file aside leaves the current results empty.
        DB.renameCSFileToYesterdayDate(db);
        assertEquals(0, db.readAllCheckedServers().size());

        Date dYesterday = new Date(System.currentTimeMillis() - DAY);
        File[] files = db.getAllArchivedCheckedServersFiles();
        assertEquals(1, files.length);
        // The archive is named from yesterday's date in MM_dd_yyyy format.
        assertEquals("CheckedServers_" + new SimpleDateFormat("MM_dd_yyyy").format(dYesterday) + ".xml", files[0].getName());
        assertEquals("[STC1, STC2]", stcs(CheckedServers.getArchivedCheckedServers("All", db, dYesterday)));
        assertEquals("[STC2]", stcs(CheckedServers.getArchivedCheckedServers("Failed", db, dYesterday)));
        // No file exists for today's date, so reading that archive gives an empty list.
        assertEquals(0, db.readArchivedCheckedServers(new Date()).size());

        // an archive for that day is never overwritten
        CheckedServers.saveAllCheckedServers(db, new ArrayList(Arrays.asList(cs("STC3", "s3", "a1", true, 0))));
        DB.renameCSFileToYesterdayDate(db);
        // The second rename leaves the new record in the current file, and yesterday's archive
        // still holds its two records.
        assertEquals(1, db.readAllCheckedServers().size());
        assertEquals(2, db.readArchivedCheckedServers(dYesterday).size());
    }

    @Test
    public void targetServerIsOkOnlyWhenEveryComponentMatches() throws Exception
    {
        HashMap pages = new HashMap();
        // Both components must read OK, and OK and ok are both expected to pass, so the comparison
        // ignores case and the whitespace between elements.
        pages.put("/ok", "<TestResults><A>OK</A> <B>ok</B></TestResults>");
        pages.put("/one-bad", "<TestResults><A>OK</A><B>Not OK</B></TestResults>");
        pages.put("/empty", "<TestResults> </TestResults>");
        pages.put("/none", "<Other><A>OK</A></Other>");
        pages.put("/text", "OK");
        HttpServer site = WebApp.pages(pages, null);
        DB db = StoreTest.tempDB();
        try
        {
            String[] names = {"ok", "one-bad", "empty", "none", "text", "missing"};
            String sResults = "";
            for (int i = 0; i < names.length; i++)
            {
                Servers.addServer(new Servers(names[i], WebApp.url(site), names[i], 1, "OK", 0, "", new ArrayList()), db);
                ServersToCheck.addServerToCheck(new ServersToCheck("STC" + i, names[i], "a1", 1), db);
                // Each record starts false, and the string gathers what checkTargetServer returns.
                // Only the page whose every component is OK gives true: no components, another
                // root element, plain text and a 404 all give false.
                sResults += new CheckedServers("STC" + i, names[i], "a1", false, 0).checkTargetServer(db) + " ";
            }
            assertEquals("true false false false false false ", sResults);
            Servers.addServer(new Servers("closed", "http://127.0.0.1:1", "ok", 1, "OK", 0, "", new ArrayList()), db);
            // A refused connection on port 1 is expected to give false rather than an exception.
            assertFalse(new CheckedServers("STC9", "closed", "a1", false, 0).checkTargetServer(db));

            ArrayList alSTC = db.readAllServersToCheck();
            // Only STC0 names the server ok, so one test runs, and its state is true.
            ArrayList alTests = CheckedServers.performAllTestsForAServer(alSTC, "ok", db);
            assertEquals(1, alTests.size());
            assertTrue(((CheckedServers)alTests.get(0)).getServerOKState());
            // Agent a1 owns STC0 to STC5, six entries. The closed server has no server-to-check
            // entry and is not run.
            assertEquals(6, CheckedServers.performAllTestsForAnAgent(alSTC, new TestAgents("a1", db), db).size());
        }
        finally
        {
            site.stop(0);
        }
    }

    @Test
    public void serversToNotifyFailedOftenEnoughInsideBothWindows() throws Exception
    {
        HashMap pages = new HashMap();
        HttpServer agents = WebApp.pages(pages, null);
        DB db = StoreTest.tempDB();
        try
        {
            // All three agents point at one page server. Gone has no page there, so its fetch gets
            // a 404 and adds no records.
            String sPort = "" + agents.getAddress().getPort();
            TestAgents.addAgent(new TestAgents("a1", "http://127.0.0.1", sPort, "A1", null), db);
            TestAgents.addAgent(new TestAgents("a2", "http://127.0.0.1", sPort, "A2", null), db);
            TestAgents.addAgent(new TestAgents("a3", "http://127.0.0.1", sPort, "Gone", null), db);
            Servers.addServer(StoreTest.server("s1", "http://s1"), db);
            Servers.addServer(StoreTest.server("s2", "http://s2"), db);
            Servers.addServer(StoreTest.server("s3", "http://s3"), db);
            pages.put("/A1/DB/CheckedServers.xml", DB.convertCSListToXMLString(new ArrayList(Arrays.asList(
                    cs("STC1", "s1", "a1", false, MINUTE), cs("STC2", "s2", "a1", false, 2 * MINUTE),
                    cs("STC3", "s3", "a1", false, 20 * MINUTE), cs("STC4", "s2", "a1", true, 0)))));
            pages.put("/A2/DB/CheckedServers.xml", DB.convertCSListToXMLString(new ArrayList(Arrays.asList(
                    cs("STC5", "s1", "a2", false, 3 * MINUTE), cs("STC6", "s3", "a2", false, 4 * MINUTE)))));

            // Failures from both agents are expected merged newest first, at 1, 2, 3, 4 and 20
            // minutes old. STC4 is left out because it passed.
            assertEquals("[STC1, STC2, STC5, STC6, STC3]", stcs(CheckedServers.getAllRemoteCheckedServers(new TestAgents("x", db), "Failed", db)));
            // The expected four equals A1's four records alone, so A2's own two are not counted
            // for this agent.
            assertEquals(4, CheckedServers.getAllRemoteCheckedServers(new TestAgents("A2", db), "All", db).size());
            // The remote file's URL is the installation URL followed by /DB/CheckedServers.xml.
            assertEquals("http://h/A1/DB/CheckedServers.xml", db.getRemoteCheckedServersFile("http://h/A1"));

            // 3 servers x 2 times: the 6 newest failures; s3's second is older than 15 minutes
            assertEquals("s1", StoreTest.ids(CheckedServers.getAllServersToNotify(db, 2, 15)));
            // With a 30-minute window, s3's failures at 4 and 20 minutes both count, so s3 joins
            // s1, while s2 failed only once. The Servers method is asserted to give the same set.
            assertEquals("s1 s3", StoreTest.ids(sorted(Servers.getAllServersToNotify(db, 2, 30))));
            // 3 servers x 1 time: only the 3 newest failures are read
            assertEquals("s1 s2", StoreTest.ids(sorted(CheckedServers.getAllServersToNotify(db, 1, 30))));
            // Zero times reads no failures, so no server is returned.
            assertEquals(0, CheckedServers.getAllServersToNotify(db, 0, 30).size());
        }
        finally
        {
            agents.stop(0);
        }
    }

    static ArrayList sorted(ArrayList al)
    {
        // Sorts the list in place with the servers' comparator, so that expected ID strings do not
        // depend on map order.
        java.util.Collections.sort(al, new Servers.ServersSorter());
        return al;
    }

    /**
     * Renders the server-to-check IDs in list order, in List.toString form such as [STC1, STC2].
     */
    static String stcs(ArrayList al)
    {
        ArrayList ids = new ArrayList();
        for (int i = 0; i < al.size(); i++)
            ids.add(((CheckedServers)al.get(i)).getServerToCheckID());
        return ids.toString();
    }
}
