/*
 * Records the outcome of server health checks, each tied to a check entry, a server, an agent, a
 * pass or fail flag and a time in epoch milliseconds. Static methods gather records from the local
 * DB, a dated archive or other agents' XML files fetched over HTTP, optionally keep only failures,
 * and sort them newest first with CheckedServerSorter. checkTargetServer runs a live check by
 * fetching a server's test page and comparing every TestResults element with the expected value.
 * getUpTime and getAllServersToNotify turn record lists into per-server failure counts.
 * exportToXML and importFromXML write and read the CheckServer element layout the DB and remote
 * agents exchange.
 */
package com.aldania.entity;

import com.aldania.util.XMLUtil;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckedServers {
    /**
     * Key of the check entry; getDeleteTime uses it to look up the ServersToCheck row that holds
     * the days to keep.
     */
    String serverToCheckID;
    String serverID;
    String agentID;
    boolean bServerIsOK;
    /**
     * Epoch milliseconds from Date.getTime; CheckedServerSorter orders records by this value.
     */
    long testTime;
    
    /**
     * Leaves every field at null, false or 0; importCSsFromXML and the parsing helpers fill or use
     * such instances.
     */
    public CheckedServers()
    {
    }
    public CheckedServers(String serverToCheckID, String serverID, String agentID, boolean bServerOK, long runTime) {
        this.serverToCheckID = serverToCheckID;
        this.serverID = serverID;
        this.agentID = agentID;
        this.bServerIsOK = bServerOK;
        this.testTime = runTime;
    }
    
    /**
     * Scans every stored record without stopping at the first hit, so if several share
     * serverToCheckID the last one in list order supplies the fields. If none match, or reading
     * throws (the exception is swallowed), only serverToCheckID is set and the rest stay at their
     * defaults.
     */
    public CheckedServers(String serverToCheckID, DB db)
    {
        this.serverToCheckID = serverToCheckID;
        try
        {
            ArrayList alCheckedServers = db.readAllCheckedServers();
            for(Iterator it=alCheckedServers.iterator(); it.hasNext(); )
            {
                CheckedServers cs = (CheckedServers)it.next();
                if(cs.getServerToCheckID().equals(serverToCheckID))
                {
                    this.serverID = cs.getServerID();
                    this.agentID = cs.getAgentID();
                    this.bServerIsOK = cs.getServerOKState();
                    this.testTime = cs.getCheckTime();
                }
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * A status of exactly "Failed" keeps only records whose check failed; any other string keeps
     * all; a null status throws NullPointerException. The result is sorted newest first.
     */
    public static ArrayList getAllLocalCheckedServers(String status, DB db) throws Exception
    {
        boolean bFailedOnly = false;
        if(status.equals("Failed"))
        {
            bFailedOnly = true;
        }

        ArrayList alCheckedServers = new ArrayList();
        for(Iterator it=db.readAllCheckedServers().iterator(); it.hasNext(); )
        {
            CheckedServers cs = (CheckedServers)it.next();
            if(bFailedOnly)
            {
                if(!cs.getServerOKState())
                    alCheckedServers.add(cs);
            }
            else
                alCheckedServers.add(cs);
        }
        Collections.sort(alCheckedServers, new CheckedServerSorter());
        return alCheckedServers;
    }

    /**
     * Has no status filter; each record costs a ServersToCheck lookup inside getDeleteTime.
     */
    public static ArrayList getAllCurrentCheckedServers(DB db) throws Exception
    {
        ArrayList alCheckedServers = new ArrayList();
        for(Iterator it=db.readAllCheckedServers().iterator(); it.hasNext(); )
        {
            CheckedServers cs = (CheckedServers)it.next();
            // Records past their days to keep are left out.
            if(!cs.isCheckServerToBeDeleted(db))
                alCheckedServers.add(cs);
        }
        Collections.sort(alCheckedServers, new CheckedServerSorter());
        return alCheckedServers;
    }
    
    /**
     * Same filtering and ordering as getAllLocalCheckedServers, but the source is the archive the
     * DB keeps for dDate.
     */
    public static ArrayList getArchivedCheckedServers(String status, DB db, Date dDate) throws Exception
    {
        boolean bFailedOnly = false;
        if(status.equals("Failed"))
        {
            bFailedOnly = true;
        }

        ArrayList alCheckedServers = new ArrayList();
        for(Iterator it=db.readArchivedCheckedServers(dDate).iterator(); it.hasNext(); )
        {
            CheckedServers cs = (CheckedServers)it.next();
            if(bFailedOnly)
            {
                if(!cs.getServerOKState())
                    alCheckedServers.add(cs);
            }
            else
                alCheckedServers.add(cs);
        }
        Collections.sort(alCheckedServers, new CheckedServerSorter());
        return alCheckedServers;
    }
    /**
     * Maps server ID to int[2], where [0] counts all records and [1] counts failed ones. Example:
     * records for server A of OK, failed, OK give {3, 1}, so 2 of 3 checks passed.
     */
    public static HashMap getUpTime(ArrayList alCheckedServers)
    {
        HashMap hm = new HashMap();
        for(Iterator it=alCheckedServers.iterator(); it.hasNext(); )
        {
            CheckedServers cs = (CheckedServers)it.next();
            String id = cs.getServerID();
            boolean bServerIsOK = cs.getServerOKState();
            if(hm.containsKey(id))
            {
                // The array is updated in place, so the map entry already reflects the new counts.
                int[] stats = (int[])hm.get(id);
                int iTotalRecords = stats[0];
                int iFailedRecords = stats[1];
                if(bServerIsOK)
                {
                    stats[0] = iTotalRecords + 1;
                    stats[1] = iFailedRecords;
                }
                else
                {
                    stats[0] = iTotalRecords + 1;
                    stats[1] = iFailedRecords + 1;
                }
                hm.put(id, stats);
            }
            else
            {
                int[] stats = new int[2];
                if(bServerIsOK)
                {
                    stats[0] = 1;
                    stats[1] = 0;
                }
                else
                {
                    stats[0] = 1;
                    stats[1] = 1;
                }
                
                hm.put(id, stats);

            }
            
        }
        
        return hm;
    }
    

    /**
     * Collects records from every agent except taSelf (IDs compared ignoring case), then applies
     * the same "Failed" filter and newest-first sort as the local variant. An agent that cannot be
     * read is only reported on stdout, so the others still contribute.
     */
    public static ArrayList getAllRemoteCheckedServers(TestAgents taSelf, String status, DB db) throws Exception
    {
            boolean bFailedOnly = false;
            if(status.equals("Failed"))
            {
                bFailedOnly = true;
            }

            ArrayList alCheckedServers = new ArrayList();
            ArrayList alAgents = TestAgents.getAllAgents(db);
            for(Iterator it=alAgents.iterator(); it.hasNext();)
            {
                StringBuffer sbCurrentAgentLog = new StringBuffer();
                TestAgents ta = (TestAgents)it.next();
                if(taSelf.getAgentID().equalsIgnoreCase(ta.getAgentID()))
                    continue;
                String sAgentURL = ta.getAgentURL();
                String sAgentPort = ta.getAgentPort();
                String sAgentInstallationDirectory = ta.getAgentInstallationDirectory();
                
                String sAgentLocation = sAgentURL+":"+sAgentPort+"/"+sAgentInstallationDirectory;
                
                String url=  new DB().getRemoteCheckedServersFile(sAgentLocation);
                try
                { 
                  URL  uToRead = new URL(url);
                  BufferedReader in = new BufferedReader(
                    new InputStreamReader(uToRead.openStream()));

                  String s;

                  // readLine drops line terminators, so the lines are joined with nothing between
                  // them before XML parsing.
                  while ((s = in.readLine()) != null)
                  {
                    sbCurrentAgentLog.append(s);
                  }
                  in.close();
                  
                   //put result into a string
                  String sXMLString = sbCurrentAgentLog.toString();
                  // Parse or conversion errors jump to the catch, so a malformed file adds none of
                  // that agent's records.
                  ArrayList alCheckedServersCurrent = DB.convertCSXMLStringToList(sXMLString);
                  alCheckedServers.addAll(alCheckedServersCurrent);
                }
                catch(Exception ex)
                {
                    System.out.println("cannot read "+url+": "+ex);
                }     
                
            }
            //all records in
            ArrayList alCheckedServersToReturn = new ArrayList();
            for(Iterator it=alCheckedServers.iterator(); it.hasNext(); )
            {
                CheckedServers cs = (CheckedServers)it.next();
                if(bFailedOnly)
                {
                    if(!cs.getServerOKState())
                        alCheckedServersToReturn.add(cs);
                }
                else
                    alCheckedServersToReturn.add(cs);
            }
            Collections.sort(alCheckedServersToReturn, new CheckedServerSorter());
            return alCheckedServersToReturn;
    }

    public static void saveAllCheckedServers(DB db, ArrayList alCheckedServers) throws Exception
    {
        db.writeAllCheckedServers(alCheckedServers);
    }

    /**
     * Runs one live check per ServersToCheck entry, one after another, each a network call. The
     * record starts as failed, and its time is overwritten again when checkTargetServer starts, so
     * the stored time is the actual check time.
     */
    public static ArrayList getSortedCheckedServers(ArrayList alServersToCheck, DB db)
    {
        ArrayList alCheckedServers = new ArrayList();
        Iterator i = alServersToCheck.iterator();
        while(i.hasNext())
        {
            ServersToCheck stc = (ServersToCheck)i.next();
            Date dTestTime = new Date();
            long lTestTime = dTestTime.getTime();
            CheckedServers cs = new CheckedServers(stc.getServerToCheckID(), stc.getServerID(), stc.getAgentID(), false, lTestTime);
            boolean bOK = cs.checkTargetServer(db);
            cs.setServerOKState(bOK);
            alCheckedServers.add(cs);
        }
        Collections.sort(alCheckedServers, new CheckedServerSorter());
        return alCheckedServers;
    }

    /**
     * Every entry in alServersToCheck is checked live, including those for other servers, and only
     * then filtered to serverID.
     */
    public static ArrayList performAllTestsForAServer(ArrayList alServersToCheck, String serverID, DB db)
    {
        ArrayList alTests = new ArrayList();
        //loop through all tests
        for(Iterator i=getSortedCheckedServers(alServersToCheck, db).iterator(); i.hasNext();)
        {
            CheckedServers cs = (CheckedServers)i.next();
            if(cs.getServerID().equals(serverID))
                alTests.add(cs);
        }
        return alTests;
    }
    /**
     * Filters an existing list without running any checks; the order of the input is kept.
     */
    public static ArrayList getAllTestsForAServer(ArrayList alCheckedServers, Servers server)
    {
        ArrayList alTests = new ArrayList();
        //loop through all tests
        for(Iterator i=alCheckedServers.iterator(); i.hasNext();)
        {
            CheckedServers cs = (CheckedServers)i.next();
            if(cs.getServerID().equals(server.getServerID()))
                alTests.add(cs);
        }
        return alTests;
    }
    
    /**
     * As with the per-server variant, all checks run before the agent filter is applied.
     */
    public static ArrayList performAllTestsForAnAgent(ArrayList alServersToCheck, TestAgents taAgent, DB db)
    {
        ArrayList alTests = new ArrayList();
        //loop through all tests
        for(Iterator i=getSortedCheckedServers(alServersToCheck, db).iterator(); i.hasNext();)
        {
            CheckedServers cs = (CheckedServers)i.next();
            if(cs.getAgentID().equals(taAgent.getAgentID()))
                alTests.add(cs);
        }
        return alTests;
    }

    public static ArrayList getAllTestsForAnAgent(ArrayList alCheckedServers, TestAgents taAgent)
    {
        ArrayList alTests = new ArrayList();
        //loop through all tests
        for(Iterator i=alCheckedServers.iterator(); i.hasNext();)
        {
            CheckedServers cs = (CheckedServers)i.next();
            if(cs.getAgentID().equals(taAgent.getAgentID()))
                alTests.add(cs);
        }
        return alTests;
    }
    
    /**
     * Each call sets a JVM-wide system property and registers the security provider;
     * Security.addProvider returns -1 without adding when that provider name is already installed.
     * The server row is found by serverID and the page at serverURL/testPage is fetched. The check
     * passes only if at least one result element exists and every element's text equals
     * expectedResult ignoring case. Example: with expected "OK", a page where JDBCConnection reads
     * "Not OK" fails.
     */
    public boolean checkTargetServer(DB db)
    {
       System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        Security.addProvider(new Provider());

        //about to get servers server from the server id
        Servers s1 = new Servers(serverID, db);
        String serverURL = s1.getServerURL();
        String testPage = s1.getTestPage();
        String expectedResult = s1.getExpectedResult();
        // Refreshing the time here makes the record carry the moment the check ran rather than
        // when it was created.
        testTime = new Date().getTime();
        
        boolean bServerOK = false;
        String url = "";
                
        try
        {
           url = serverURL+"/"+testPage;
           URL  uToCheck = new URL(url);
          BufferedReader in = new BufferedReader(
            new InputStreamReader(uToCheck.openStream()));

          String s;
          StringBuffer sbTestPage = new StringBuffer();
          while ((s = in.readLine()) != null) {
            sbTestPage.append(s);
          }
          in.close();   
          String sXMLString = sbTestPage.toString();

          //all up now parse element
          CheckedServers cs = new CheckedServers();
          HashMap hm = cs.parseResultAndReturnElements(sXMLString);
          Set set = hm.keySet();
          Iterator its = set.iterator();
          // The check starts as passed and any single mismatching component flips it to failed.
          bServerOK = true;
          int iNumberOfComponentsTested = 0;
          while(its.hasNext()) 
          {
            iNumberOfComponentsTested++;
            String serverComponent = (String)its.next();
            String componentStatus = (String)hm.get(serverComponent);
            if(!expectedResult.equalsIgnoreCase(componentStatus))
            {
                bServerOK = false;
            }
          }
          
          // An empty TestResults element, or a page parseResultAndReturnElements could not read,
          // counts as a failure rather than a pass.
          if(iNumberOfComponentsTested == 0)
              bServerOK = false;          
        }
        catch(Exception le)
        {
            // A bad URL, a connection error or a read error all leave bServerOK false.
            System.out.println("exeption: ={"+le+"}");
        }
        System.out.println(new Date().toString()+": executing checkTargetServer(): "+serverURL+" is OK->{"+bServerOK+"}");
        return bServerOK;
    
    }
    
    /**
     * True once the current time is past getDeleteTime, the record's time plus its entry's days to
     * keep.
     */
    public boolean isCheckServerToBeDeleted(DB db)
    {
        Date dRightNow = new Date();
        return dRightNow.after(getDeleteTime(db));
    }
    
    public void setServerOKState(boolean bOK)
    {
        this.bServerIsOK = bOK;
    }
    
    public void setServerCheckTime(long lTestTime)
    {
        this.testTime = lTestTime;
    }
    
    /**
     * Expects a decimal epoch-millisecond string; an empty or non-numeric value throws inside,
     * which is printed, and testTime keeps its previous value.
     */
    public void setServerCheckTimeStr(String dt)
    {
            try
            {
                this.testTime = new Long(dt).longValue();
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
    }
    
    /**
     * Calendar.add on DAY_OF_MONTH rolls over into later months and years, so 5 days added near a
     * month's end lands in the next month. A days-to-keep of 0 makes the cutoff equal to the check
     * time itself.
     */
    public Date getDeleteTime(DB db)
    {
        long lTimeCreated = getCheckTime();
        Date dTimeCreated = new Date(lTimeCreated);
        ServersToCheck stc = new ServersToCheck(serverToCheckID, db);
        int iDaysToKeep = stc.getKeepInDB();
        Calendar calendarCutoff = Calendar.getInstance();
        calendarCutoff.setTime(dTimeCreated);
        calendarCutoff.add(Calendar.DAY_OF_MONTH, iDaysToKeep);
        return calendarCutoff.getTime(); 
    }
    
        
    
    /**
     * Returns servers with at least iNumberOfTimesToFail failed records in the last
     * iNumberOfMinutes. Example: 15 minutes puts the cutoff 900000 ms before now. The int product
     * 60000*iNumberOfMinutes overflows once minutes exceed 35791. On any exception the stack trace
     * is printed and the list built so far is returned.
     */
    public static ArrayList getAllServersToNotify(DB db, int iNumberOfTimesToFail, int iNumberOfMinutes)
    {
        ArrayList alServersToNotify = new ArrayList();
        HashMap hmServerIds = new HashMap();
        long lCurrentTime = new Date().getTime();
        long lCutOffTime = lCurrentTime - (60000*iNumberOfMinutes);
        try
        {
            //only the most recent records are looked at: number of servers times allowed failures
            int iNumberOfServers = db.readAllServers().size();
            // Example: 4 servers with 3 allowed failures limits the scan to the 12 newest failed
            // records.
            int iNumberOfRecordsToLoopThrough = iNumberOfServers*iNumberOfTimesToFail;
            
            TestAgents ta = new TestAgents("fakeagent", db);
            // The records come back already limited to failures, and agents whose ID equals
            // "fakeagent" ignoring case are skipped.
            ArrayList alCheckedServers = getAllRemoteCheckedServers(ta, "Failed", db);
            Collections.sort(alCheckedServers, new CheckedServerSorter());
            //loop through all records
           int iRecordCounter = 0;
            Iterator it = alCheckedServers.iterator();
            while(it.hasNext())
            {
                // The counter rises before next() is called, so exactly
                // iNumberOfRecordsToLoopThrough records are read; a limit of 0 reads none.
                iRecordCounter++;
                if(iRecordCounter > iNumberOfRecordsToLoopThrough)
                {
                    break;
                }
               CheckedServers cs = (CheckedServers)it.next();
               String sServerId = cs.getServerID();
               boolean bServerIsOK = cs.getServerOKState();
               long lServerTestTime = cs.getCheckTime();
               //count the server if the test failed and ran after the cut-off time
               
               if((!bServerIsOK) & (lServerTestTime > lCutOffTime))
               {
                   if(hmServerIds.containsKey(sServerId))
                   {
                       int i  = ((Integer)hmServerIds.get(sServerId)).intValue();
                       i++;
                       hmServerIds.put(sServerId, new Integer(i));
                   }
                   else
                   {
                        hmServerIds.put(sServerId, new Integer(1));
                   }
               }
            }                
            Set set = hmServerIds.keySet();
            Iterator its = set.iterator();
            while(its.hasNext()) 
            {
                    String key = (String)its.next();
                    int iCurrentNumberOfAppear = ((Integer)hmServerIds.get(key)).intValue();
                    // A server reaching the threshold is returned as a Servers object loaded from
                    // the DB by its ID.
                    if(iCurrentNumberOfAppear >= iNumberOfTimesToFail)
                    {
                        alServersToNotify.add(new Servers(key, db));
                    }
            }
            
           
            return alServersToNotify;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return alServersToNotify;
    }
        
 
    //get/sets for beans beyond here

    public void setServerToCheckID(String serverToCheckID) {
        this.serverToCheckID = serverToCheckID;
    }

    public String getServerToCheckID() {
        return serverToCheckID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerID() {
        return serverID;
    }

    public boolean getServerOKState() {
        return bServerIsOK;
    }

    public long getCheckTime() {
        return testTime;
    }

    public String getCheckTimeStr() {
        return getCheckTime()+"";
    }

    /**
     * Larger testTime sorts first, giving newest-first lists. Example: compare with times 1000 and
     * 2000 returns 1, so the 1000 record goes after. Passing anything other than two
     * CheckedServers throws ClassCastException.
     */
    public static class CheckedServerSorter implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            
            if((o1 instanceof CheckedServers) && (o2 instanceof CheckedServers))
            {
                CheckedServers cs1 = (CheckedServers)o1;
                CheckedServers cs2 = (CheckedServers)o2;
                
                if(cs1.getCheckTime() < cs2.getCheckTime())
                    return 1;
                else if(cs1.getCheckTime() > cs2.getCheckTime())
                    return -1;
                else
                    return 0;
            }
            throw new ClassCastException();
        }
          
          public boolean equals(Object obj)
          {
            return super.equals(obj);
          }
    }

    /**
     * Writes five child elements under a CheckServer element: the flag as "true" or "false" and
     * the time as decimal milliseconds, the names importFromXML reads back.
     */
    public org.w3c.dom.Element exportToXML(org.w3c.dom.Document doc) {
        org.w3c.dom.Element sc = doc.createElement("CheckServer");
        com.aldania.util.XMLUtil.addElement(sc, "ServerToCheckID", getServerToCheckID());
        com.aldania.util.XMLUtil.addElement(sc, "IsServerOK", getServerOKState()+"");
        com.aldania.util.XMLUtil.addElement(sc, "TestTime", getCheckTimeStr());
        com.aldania.util.XMLUtil.addElement(sc, "ServerID", getServerID());
        com.aldania.util.XMLUtil.addElement(sc, "AgentID", getAgentID());
        return sc;
    }
    /**
     * Builds one record per CheckServer element anywhere in the document, in document order.
     */
    public static ArrayList importCSsFromXML(org.w3c.dom.Document doc) throws Exception
    {
        ArrayList alSC = new ArrayList();
        NodeList nl = doc.getElementsByTagName("CheckServer");
        for (int i = 0; i < nl.getLength(); i++) {
            CheckedServers sc = new CheckedServers();
            sc.importFromXML((Element) nl.item(i));
            alSC.add(sc);
        }
        return alSC;
    }

    /**
     * Child nodes are matched by name, so whitespace text nodes and unknown tags are ignored, and
     * a missing tag leaves that field unchanged. Empty tags give "" strings and a false flag, and
     * an empty TestTime keeps the time at 0. new Boolean yields true only for "true" ignoring
     * case.
     */
    public void importFromXML(org.w3c.dom.Element elt) throws Exception {
      String flag;


      NodeList nl = elt.getChildNodes();

      for(int i=0;i<nl.getLength();i++){
         Node n = nl.item(i);

         String name = n.getNodeName();
         
         if(name.equals("ServerToCheckID")){
            setServerToCheckID(n.hasChildNodes() ? com.aldania.util.XMLUtil.getString(n) :"");
         }
         else if(name.equals("IsServerOK")){
            flag = n.hasChildNodes() ? com.aldania.util.XMLUtil.getString(n) :"false";
            setServerOKState((new Boolean(flag)).booleanValue());
         }
         else if(name.equals("TestTime")){
            setServerCheckTimeStr(n.hasChildNodes() ? com.aldania.util.XMLUtil.getString(n) :"");
         }
         else if(name.equals("ServerID")){
            setServerID(n.hasChildNodes() ? com.aldania.util.XMLUtil.getString(n) :"");
         }
         else if(name.equals("AgentID")){
            setAgentID(n.hasChildNodes() ? com.aldania.util.XMLUtil.getString(n) :"");
         }
      }
    }
    
    /**
     * Reads the first TestResults element and maps each child element's name to its text; a
     * repeated name keeps the last value. If the string does not parse or has no TestResults
     * element, the exception is printed and the map returned is empty.
     */
    private HashMap parseResultAndReturnElements(String result)
    {
       HashMap hm = new HashMap();
       
      StringReader sr = new StringReader(result);
      try
      {
        Document doc = XMLUtil.load(sr);
          NodeList nl = doc.getElementsByTagName("TestResults");
          Element elt =(Element)nl.item(0);
          NodeList nl1 =  elt.getChildNodes();
          int max = nl1.getLength();
          for (int i = 0 ; i < max;i++ ){
            Node n = nl1.item(i);
            if (n instanceof Element) {
              String name  = n.getNodeName();
              String val = n.hasChildNodes() ? XMLUtil.getString(n) : "";
              hm.put(name,val);
             }
          }
          return hm;
        
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
              
       return hm;  
    }

    /**
     * Joins the five fields with colons; null IDs print as "null".
     */
    public String toString() {
        return serverToCheckID+":"+serverID+":"+agentID+":"+bServerIsOK+":"+testTime;
    }
    
    /**
     * Parses a sample result that has one "Not OK" component, exercising
     * parseResultAndReturnElements.
     */
    public static void test1() throws Exception
    {
        String res = "<TestResults><HTTPServer>OK</HTTPServer><ApplicationServer>OK</ApplicationServer><JDBCConnection>Not OK</JDBCConnection><JNDI>OK</JNDI> \n<Security>OK</Security><MAIL>OK</MAIL></TestResults>";
        CheckedServers cs = new CheckedServers();
        cs.parseResultAndReturnElements(res);                    
    }
    /**
     * Reads failed records from all agents other than the named one in the DB at a fixed path and
     * prints their count.
     */
    public static void test2(String[] args) throws Exception
    {
        System.out.println("start main ");
DB db = new DB("C:/Tomcat4/webapps/AldaNia/DB");
TestAgents ta = new TestAgents("MXSDev", db);
ArrayList al = getAllRemoteCheckedServers(ta, "Failed", db);
System.out.println(al.size());
        System.out.println("ending main ");
        
    }
    /**
     * An empty status keeps all local records, so the printed size is the number of distinct
     * server IDs.
     */
    public static void test3() throws Exception
    {
        System.out.println("start main ");
        DB db = new DB("C:/Tomcat4/webapps/AldaNia/DB");
        HashMap hm = getUpTime(getAllLocalCheckedServers("", db));
        System.out.println(hm.size()+"");
        
        System.out.println("ending main ");
        
    }
    /**
     * Runs only test3.
     */
    public static void main(String[] args) throws Exception
    {
        test3();
    }
    
}
