/*
 * Keeps the monitor's data as XML files in one directory: the Servers, TestAgents, ServersToCheck
 * and CheckedServers lists, plus dated archives of the CheckedServers file. Each read method loads
 * a whole file into one string, parses it through XMLUtil and passes the document to the entity
 * class's import method. Each write method turns a list into a List element of exported entries
 * and overwrites the file. The path constructor fixes every file path once, so instances built on
 * different directories work on separate file sets. renameCSFileToYesterdayDate moves the current
 * CheckedServers file to a dated name, which readArchivedCheckedServers and
 * getAllArchivedCheckedServersFiles later find.
 */
package com.aldania.entity;

import com.aldania.util.XMLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DB
{
    public static String sInstallationDirectory = "AldaNia";
    /**
     * Static, so every instance shares it; it only names the remote data subdirectory in
     * getRemoteCheckedServersFile.
     */
    public static String sDataDirectory = "DB";
    /**
     * Base directory for the dated archive names, which are built from it rather than from the
     * file fields below; empty unless the path constructor sets it.
     */
    String sDBAbsolutePath = "";
    /**
     * Holds a bare file name until the path constructor prefixes it with the directory and
     * separator.
     */
    String serversFile = "Servers.xml";
    String agentsFile = "Agents.xml";
    String serversToCheckFile = "ServersToCheck.xml";
    String checkedServersFile = "CheckedServers.xml";
    String checkedServersOtherAgentsFile = "CheckedServersOthers.xml";
    String pathSeparator = "/";

    /**
     * With this constructor the file fields stay bare names, so reads and writes resolve against
     * the process's working directory.
     */
    public DB()
    {
    }

    public DB(String sDBAbsolutePath)
    {
        // Each field is prefixed exactly once, so for a directory "base" serversFile becomes
        // "base/Servers.xml" and getName() can still recover the bare name.
        this.sDBAbsolutePath = sDBAbsolutePath;
        this.serversFile = sDBAbsolutePath + pathSeparator + this.serversFile;
        this.agentsFile = sDBAbsolutePath + pathSeparator + this.agentsFile;
        this.serversToCheckFile = sDBAbsolutePath + pathSeparator + this.serversToCheckFile;
        this.checkedServersFile = sDBAbsolutePath + pathSeparator + this.checkedServersFile;
        this.checkedServersOtherAgentsFile = sDBAbsolutePath + pathSeparator + this.checkedServersOtherAgentsFile;
    }

    /**
     * Builds agent location + "/" + sDataDirectory + "/" + the name of this instance's
     * checkedServersFile, without the local directory.
     */
    public String getRemoteCheckedServersFile(String sAgentLocation)
    {
        // For an agent location L this yields L + "/DB/CheckedServers.xml" while sDataDirectory
        // keeps its default value.
        return sAgentLocation + "/" + this.sDataDirectory + "/" + new File(this.checkedServersFile).getName();
    }

    public String getRemoteAcceptRemoteObjectsServletLocation(String sAgentLocation)
    {
        // No separator handling is done, so the servlet path is appended directly to whatever
        // location is passed.
        return sAgentLocation + "/servlet/com.aldania.servlet.AcceptRemoteObjects";
    }

    /**
     * Archives the current CheckedServers file under the name CheckedServers_MM_dd_yyyy.xml, using
     * the day before the call, so a run shortly after midnight files the results under the day
     * they were collected.
     */
    public static void renameCSFileToYesterdayDate(DB db)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy");

        Date today = new Date();
        Calendar calendarPrev = Calendar.getInstance();
        calendarPrev.setTime(today);
        // Calendar.add rolls the month and year back when needed, so the first day of a month
        // yields the last day of the previous month.
        calendarPrev.add(Calendar.DAY_OF_MONTH, -1);

        Date yesterday = calendarPrev.getTime();
        String fileSuffix = sdf.format(yesterday);
        String sFileNameForYesterday = "CheckedServers" + "_" + fileSuffix + ".xml";

        String currentFilePath = db.checkedServersFile;
        String yesterdayFilePath = db.sDBAbsolutePath + db.pathSeparator + sFileNameForYesterday;

        File currentFile = new File(currentFilePath);
        File fileForYesterday = new File(yesterdayFilePath);

        boolean bResult = false;
        // An existing archive for yesterday is never overwritten; a second call on the same day
        // leaves the current file where it is.
        if (!fileForYesterday.exists())
            bResult = currentFile.renameTo(fileForYesterday);
        // The message is printed only when a current file exists and no archive was made; a
        // missing current file is silent.
        if (!bResult && currentFile.exists() && !fileForYesterday.exists())
            System.out.println("cannot archive " + currentFilePath);
    }

    /**
     * Returns the servers sorted by Servers.ServersSorter. Any failure, such as a missing file or
     * malformed XML, is printed and yields an empty list, so callers cannot tell "no servers" from
     * "unreadable file".
     */
    public ArrayList readAllServers()
    {
        ArrayList alServers = new ArrayList();
        StringBuffer sb = new StringBuffer();

        String inputFilename = this.serversFile;

        try
        {
            FileInputStream fis = new FileInputStream(inputFilename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null)
            {
                // readLine drops line breaks, so the parser sees the whole file as one line; text
                // that spanned lines is joined without a separator.
                sb.append(s);
            }
            br.close();

            String sXMLString = sb.toString();
            alServers = this.convertServersXMLStringToList(sXMLString);
            // Only the Servers and TestAgents reads sort; the ServersToCheck and CheckedServers
            // reads return entries in file order.
            Collections.sort(alServers, new Servers.ServersSorter());
            return alServers;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return alServers;
    }

    /**
     * The XML is built before the file is opened, so an exception during conversion leaves the old
     * file intact; FileWriter then truncates and rewrites it. The lock is this instance's monitor,
     * which the read methods do not take.
     */
    public synchronized void writeAllServers(ArrayList alServers) throws IOException
    {
        String outputFilename = this.serversFile;

        String sXMLString = this.convertServersListToXMLString(alServers);

        FileWriter fr = new FileWriter(outputFilename);
        BufferedWriter bw = new BufferedWriter(fr);
        bw.write(sXMLString);
        bw.flush();
        bw.close();
    }


    /**
     * Same read path as readAllServers, but parsed as TestAgents and sorted by
     * TestAgents.AgentsSorter; failures return an empty list.
     */
    public ArrayList readAllAgents()
    {
        ArrayList alAgents = new ArrayList();
        StringBuffer sb = new StringBuffer();

        String inputFilename = this.agentsFile;

        try
        {
            FileInputStream fis = new FileInputStream(inputFilename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null)
            {
                sb.append(s);
            }
            br.close();

            String sXMLString = sb.toString();
            alAgents = this.convertTAXMLStringToList(sXMLString);
            Collections.sort(alAgents, new TestAgents.AgentsSorter());
            return alAgents;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return alAgents;
    }

    public synchronized void writeAllAgents(ArrayList alAgents) throws IOException
    {
        String outputFilename = this.agentsFile;

        String sXMLString = this.convertTAListToXMLString(alAgents);

        FileWriter fr = new FileWriter(outputFilename);
        BufferedWriter bw = new BufferedWriter(fr);
        bw.write(sXMLString);
        bw.flush();
        bw.close();
    }


    /**
     * Entries come back unsorted, in file order; a missing file and a parse error both print the
     * same message and return an empty list.
     */
    public ArrayList readAllServersToCheck()
    {
        ArrayList alServersToCheck = new ArrayList();
        StringBuffer sb = new StringBuffer();

        String inputFilename = this.serversToCheckFile;

        try
        {
            FileInputStream fis = new FileInputStream(inputFilename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null)
            {
                sb.append(s);
            }
            br.close();

            String sXMLString = sb.toString();
            alServersToCheck = convertSCXMLStringToList(sXMLString);
            return alServersToCheck;
        } catch (Exception ex)
        {
            System.out.println("file not found or cannot convert XMLString to ArayList");
            ex.printStackTrace();
        }
        return alServersToCheck;
    }


    public synchronized void writeAllServersToCheck(ArrayList alServersToCheck) throws IOException
    {
        String outputFilename = this.serversToCheckFile;

        String sXMLString = this.convertSCListToXMLString(alServersToCheck);

        FileWriter fr = new FileWriter(outputFilename);
        BufferedWriter bw = new BufferedWriter(fr);
        bw.write(sXMLString);
        bw.flush();
        bw.close();
    }


    /**
     * Reads only the current results file; archived days go through readArchivedCheckedServers.
     */
    public ArrayList readAllCheckedServers()
    {
        ArrayList alCheckedServers = new ArrayList();
        StringBuffer sb = new StringBuffer();

        String inputFilename = this.checkedServersFile;

        try
        {
            FileInputStream fis = new FileInputStream(inputFilename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null)
            {
                sb.append(s);
            }
            br.close();

            String sXMLString = sb.toString();
            alCheckedServers = convertCSXMLStringToList(sXMLString);
            return alCheckedServers;
        } catch (Exception ex)
        {
            System.out.println("cannot convert XMLString to ArayList");
            ex.printStackTrace();
        }
        return alCheckedServers;
    }


    /**
     * Rebuilds the archive name with the same MM_dd_yyyy pattern as renameCSFileToYesterdayDate,
     * so passing the day an archive was named for reads that file; a missing archive yields an
     * empty list.
     */
    public ArrayList readArchivedCheckedServers(Date dDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy");
        String fileSuffix = sdf.format(dDate);
        String sFileNameForArchive = this.sDBAbsolutePath + this.pathSeparator + "CheckedServers" + "_" + fileSuffix + ".xml";
        ArrayList alCheckedServers = new ArrayList();
        StringBuffer sb = new StringBuffer();

        String inputFilename = sFileNameForArchive;

        try
        {
            FileInputStream fis = new FileInputStream(inputFilename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null)
            {
                sb.append(s);
            }
            br.close();

            String sXMLString = sb.toString();
            alCheckedServers = convertCSXMLStringToList(sXMLString);
            return alCheckedServers;
        } catch (Exception ex)
        {
            System.out.println("cannot convert XMLString to ArrayList");
            ex.printStackTrace();
        }
        return alCheckedServers;
    }

    /**
     * File.listFiles returns null when the directory does not exist or cannot be read, and gives
     * no guaranteed order.
     */
    public File[] getAllArchivedCheckedServersFiles()
    {
        File dir = new File(sDBAbsolutePath);

        // only archived files, named CheckedServers_<date>.xml
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // The underscore keeps the current CheckedServers.xml out, while any file
                // beginning with this prefix is included whatever follows.
                return name.startsWith("CheckedServers_");
            }
        };

        File[] files = dir.listFiles(filter);
        return files;
    }


    /**
     * Overwrites the current results file; archiving must happen first through
     * renameCSFileToYesterdayDate if the previous contents are to be kept.
     */
    public synchronized void writeAllCheckedServers(ArrayList alCheckedServers) throws IOException
    {
        String outputFilename = this.checkedServersFile;

        String sXMLString = this.convertCSListToXMLString(alCheckedServers);

        FileWriter fr = new FileWriter(outputFilename);
        BufferedWriter bw = new BufferedWriter(fr);
        bw.write(sXMLString);
        bw.flush();
        bw.close();
    }

    /**
     * Static synchronized methods lock on the class, so every list-to-XML and XML-to-list
     * conversion across all DB instances runs one at a time. An element that is not a Servers
     * throws ClassCastException before anything is written.
     */
    public static synchronized String convertServersListToXMLString(ArrayList alServers) throws IOException
    {
        Document doc = XMLUtil.create();

        Element list = doc.createElement("List");
        doc.appendChild(list);

        for (Iterator it = alServers.iterator(); it.hasNext();)
        {
            Servers s = (Servers) it.next();
            list.appendChild(s.exportToXML(doc));
        }

        StringWriter sw = new StringWriter();

        XMLUtil.save(doc, sw);
        sw.flush();
        // Closing a StringWriter has no effect, so toString still returns the full text
        // afterwards.
        sw.close();

        return sw.toString();
    }

    /**
     * The element types the list holds are decided by Servers.importServersFromXML; malformed XML
     * propagates as an exception to the read method, which turns it into an empty list.
     */
    public static synchronized ArrayList convertServersXMLStringToList(String xmlString) throws Exception
    {
        Document doc = XMLUtil.load(new StringReader(xmlString));
        return Servers.importServersFromXML(doc);
    }


    /**
     * Same structure as the Servers conversion: one List root with one exported child per
     * TestAgents entry.
     */
    public static synchronized String convertTAListToXMLString(ArrayList alTAs) throws IOException
    {
        Document doc = XMLUtil.create();

        Element list = doc.createElement("List");
        doc.appendChild(list);

        for (Iterator it = alTAs.iterator(); it.hasNext();)
        {
            TestAgents ta = (TestAgents) it.next();
            list.appendChild(ta.exportToXML(doc));
        }

        StringWriter sw = new StringWriter();

        XMLUtil.save(doc, sw);
        sw.flush();
        sw.close();

        return sw.toString();
    }

    public static synchronized ArrayList convertTAXMLStringToList(String xmlString) throws Exception
    {
        Document doc = XMLUtil.load(new StringReader(xmlString));
        return TestAgents.importTAsFromXML(doc);
    }

    /**
     * Same List-root layout, with each element cast to ServersToCheck.
     */
    public static synchronized String convertSCListToXMLString(ArrayList alSC) throws IOException
    {
        Document doc = XMLUtil.create();

        Element list = doc.createElement("List");
        doc.appendChild(list);

        for (Iterator it = alSC.iterator(); it.hasNext();)
        {
            ServersToCheck sc = (ServersToCheck) it.next();
            list.appendChild(sc.exportToXML(doc));
        }

        StringWriter sw = new StringWriter();

        XMLUtil.save(doc, sw);
        sw.flush();
        sw.close();

        return sw.toString();
    }

    public static synchronized ArrayList convertSCXMLStringToList(String xmlString) throws Exception
    {
        Document doc = XMLUtil.load(new StringReader(xmlString));
        return ServersToCheck.importSCsFromXML(doc);
    }

    /**
     * Same List-root layout, with each element cast to CheckedServers; readArchivedCheckedServers
     * parses archives through the matching import below, so archives share this format.
     */
    public static synchronized String convertCSListToXMLString(ArrayList alCS) throws IOException
    {
        Document doc = XMLUtil.create();

        Element list = doc.createElement("List");
        doc.appendChild(list);

        for (Iterator it = alCS.iterator(); it.hasNext();)
        {
            CheckedServers cs = (CheckedServers) it.next();
            list.appendChild(cs.exportToXML(doc));
        }

        StringWriter sw = new StringWriter();

        XMLUtil.save(doc, sw);
        sw.flush();
        sw.close();

        return sw.toString();
    }

    public static synchronized ArrayList convertCSXMLStringToList(String xmlString) throws Exception
    {
        Document doc = XMLUtil.load(new StringReader(xmlString));
        return CheckedServers.importCSsFromXML(doc);
    }

    // tests
    public static void test1(String[] args) throws Exception
    {
        String xml =
                "<List>" +
                "  <Server>" +
                "  \t<ServerID>server1</ServerID>" +
                "  \t<ServerURL>www.customer-site.example</ServerURL>" +
                "  \t<TestPage>" +
                "  \t\t<TestPageName>servertest.jsp</TestPageName>\t" +
                "  \t\t<TestPageLine>2</TestPageLine>" +
                "  \t\t<ExpectedResult>OK</ExpectedResult>" +
                "  \t</TestPage>" +
                "  \t<TestDelay>10000</TestDelay>" +
                "  \t<Notifications>" +
                "  \t\t<NotificationText>your server went down like a rock</NotificationText>" +
                "  \t\t<Email>user1@mail.example</Email>" +
                "  \t\t<Email>user2@mail.example</Email>" +
                "  \t</Notifications>" +
                "  </Server>" +
                " </List> ";

        DB db = new com.aldania.entity.DB("c:/Tomcat4/webapps/JTest/DB");
        ArrayList servers = db.readAllServersToCheck();
    }


    /**
     * Parses a date in MM/dd/yyyy form and reads the archive named for that day from a fixed
     * directory, exercising the archive naming.
     */
    public static void main(String[] args) throws Exception
    {

        DB db = new DB("C:/Tomcat4/webapps/AldaNia/DB");

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        ArrayList checkedServers = db.readArchivedCheckedServers(sdf.parse("01/05/2003"));
    }
}
