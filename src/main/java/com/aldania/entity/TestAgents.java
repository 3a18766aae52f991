/*
 * Holds one test agent's ID, URL, port, installation directory and SMTP host, and manages the
 * stored agent list through a DB. Every lookup, add, delete and update reads the full list with
 * readAllAgents, and changes are written back whole with writeAllAgents. Agents can also be
 * written to and built from XML elements, and an agent can mail the contacts of each failing
 * server through its SMTP host. A static helper works out how long to wait until a scheduled start
 * time.
 */
package com.aldania.entity;

import com.aldania.util.MailClient;
import com.aldania.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class TestAgents implements Serializable  {

  // DO NOT CHANGE THE fields below without editing the toString() method
  String agentID;
  String agentURL;
  String agentPort;
  String agentInstallationDirectory;
  String smtpHost;

  public TestAgents(){

  }

  public TestAgents(String sAgentID,String sAgentURL,String sAgentPort,String agentInstallationDirectory, String sSmtpHost){

    this.agentID=sAgentID;
    this.agentURL=sAgentURL;
    this.agentPort=sAgentPort;
    this.agentInstallationDirectory = agentInstallationDirectory;
    this.smtpHost = sSmtpHost;
  }

  /**
   * Fills URL, port, directory and SMTP host from the stored agent whose ID equals sAgentID; with
   * several matches the last one wins. No match, or any failure while reading, is swallowed and
   * leaves those fields null.
   */
  public TestAgents(String sAgentID, DB db){

    this.agentID=sAgentID;
    try{

      // run over all agents
      ArrayList alAgents=db.readAllAgents();
      Iterator it = alAgents.iterator();
      while (it.hasNext()) {
        TestAgents ta=(TestAgents)it.next();
        if (ta.getAgentID().equals(this.agentID)){
          this.agentURL=ta.getAgentURL();
          this.agentPort=ta.getAgentPort();
          this.agentInstallationDirectory = ta.getAgentInstallationDirectory();
          this.smtpHost = ta.getSMTPHost();
        }
      }
    }
    catch(Exception ex){

    }
  }

  public TestAgents(String sAgentURL,String sAgentPort, DB db){

    this.agentURL = sAgentURL;
    this.agentPort = sAgentPort;
    String sURL_Port = "http://"+agentURL+":"+agentPort;

    try{
      // run over all agents
      String sCurrent_URL_Port;
      ArrayList alAgents=db.readAllAgents();
      Iterator it = alAgents.iterator();
      while (it.hasNext()) {
        TestAgents ta=(TestAgents)it.next();
        sCurrent_URL_Port = ta.getAgentURL()+":"+ta.getAgentPort();
        if (sURL_Port.equalsIgnoreCase(sCurrent_URL_Port)){
          this.agentID=ta.getAgentID();
          this.agentInstallationDirectory = ta.getAgentInstallationDirectory();
          this.smtpHost = ta.getSMTPHost();
        }
      }
    }
    catch(Exception ex){

    }
  }


  /**
   * Returns true if any stored agent has ID sAgentID, and also sets this object's agentID to that
   * value. A read failure is swallowed and gives false.
   */
  public boolean doesTestAgentExist(String sAgentID, DB db){

    boolean bExists = false;

    this.agentID=sAgentID;
    try{

      // run over all agents
      ArrayList alAgents=db.readAllAgents();
      Iterator it = alAgents.iterator();
      while (it.hasNext()) {
        TestAgents ta=(TestAgents)it.next();
        if (ta.getAgentID().equals(this.agentID)){
          bExists = true;
        }
      }

    }
    catch(Exception ex){
    }

    return bExists;

  }


  /**
   * Fields are joined by colons, such as "a1:host:8080:dir:mail". An unset field prints as "null",
   * because smtpHost is read directly and not through getSMTPHost.
   */
  public String toString(){
    return agentID+":"+agentURL+":"+agentPort+":"+agentInstallationDirectory+":"+smtpHost;
  }





  /**
   * Appends without checking for an existing ID. A failed write is thrown to the caller.
   */
  public static void addAgent(TestAgents agent, DB db) throws Exception{
    try{
      ArrayList alAgents=getAllAgents(db);
      alAgents.add(agent);
      saveAllAgents(db, alAgents);
    }
    catch(Exception ex){
      throw ex;
    }


  }

  /**
   * Rewrites the stored list without every entry whose ID equals the given agent's ID, so all
   * duplicates under that ID go; the argument's other fields are not compared. A stored entry with
   * a null ID throws NullPointerException, which reaches the caller.
   */
  public static void deleteAgent(TestAgents agent, DB db) throws Exception{

    try{

      ArrayList alAgents=db.readAllAgents();
      ArrayList alAgentsNew=new ArrayList();
      Iterator it = alAgents.iterator();
      while (it.hasNext()) {
        TestAgents ta=(TestAgents)it.next();
        if (!ta.getAgentID().equals(agent.getAgentID())){
          alAgentsNew.add(ta);
        }

      }
      saveAllAgents(db, alAgentsNew);
    }
    catch(Exception ex){
      throw ex;
    }


  }







	/** Returns all Agents.
   */

  public static ArrayList getAllAgents(DB db) throws Exception {
    return db.readAllAgents();
  }

  public static void saveAllAgents(DB db, ArrayList alAgents) throws Exception{
   db.writeAllAgents(alAgents);

  }

  /**
   * Delete and add are two separate writes. The agent moves to the end of the list, and if the add
   * fails the old entry is already gone.
   */
  public static void updateAgent(TestAgents agent, DB db) throws Exception{

    deleteAgent(agent,db);
    addAgent(agent, db);

  }




  /**
   * Orders agents by ID ignoring case. An argument that is not a TestAgents throws
   * ClassCastException.
   */
  public static class AgentsSorter implements Comparator {
      public int compare(Object o1, Object o2) {
        if (o1 instanceof TestAgents && o2 instanceof TestAgents){
          TestAgents ta1 = (TestAgents)o1;
          TestAgents ta2 = (TestAgents)o2;
          return ta1.getAgentID().compareToIgnoreCase(ta2.getAgentID());

        }
        throw new ClassCastException();
      }

      /**
       * Uses identity equality inherited from Object, so two distinct sorter instances are never
       * equal.
       */
      public boolean equals(Object obj) {
        return super.equals(obj);
      }
  }

  public static void main(String args[]) throws  Exception {

    DB db=new DB("C:/Tomcat4/webapps/AldaNia/DB");





  }



  /**
   * Sends one HTML mail for each server returned by CheckedServers.getAllServersToNotify for the
   * given failure count and minute window, through this agent's smtpHost field. The body is the
   * server's notification text followed by a link made of the server URL, a slash and the test
   * page. Recipients are the server's e-mail list copied into an array of the same size; cc and
   * bcc are null.
   */
  public void notifyServers(DB db, int iNumberOfTimesToFail, int iNumberOfMinutes){

      String smtpServer = this.smtpHost;

      ArrayList alServersToNotify = CheckedServers.getAllServersToNotify(db, iNumberOfTimesToFail, iNumberOfMinutes);
      System.out.println("failed servers found: "+alServersToNotify.size());

      Iterator it = alServersToNotify.iterator();
      while (it.hasNext()) {
        Servers s = (Servers)it.next();

        // info about e-mail
        String sServerId = s.getServerID();
        String subject = sServerId + ": server connection failed";
        String sTestPageLink = s.getServerURL()+"/"+s.getTestPage();
        String sNotificationMessage = s.getNotificationText();
        sNotificationMessage += "<p>To test the server now, just follow this link:<br>";
        sNotificationMessage += "<a href=\"" + sTestPageLink + "\">" + sTestPageLink + "</a>";

        ArrayList alEmails = s.getEmails();

        String from = "DO-NOT-REPLY@AldaNia.com";
        String[] cc = null;
        String[] bcc = null;

        int iNumberOfEmails = alEmails.size();
        String[] to = new String[iNumberOfEmails];
        // run over all email addresses
        Iterator itm = alEmails.iterator();
        int i=0;
        while (itm.hasNext()) {
          String email = (String)itm.next();
          to[i] = email;
          i++;
        }

        MailClient.sendHTMLMail(smtpServer, to, cc, bcc, from, subject, sNotificationMessage);
      }

  }



  public String getAgentID(){
    return agentID;
  }
  public void setAgentID(String aid){
    this.agentID=aid;
  }
  public String getAgentURL(){
    return agentURL;
  }
  public void setAgentURL(String au){
    this.agentURL=au;
  }

  public String getAgentPort(){
    return agentPort;
  }
  public void setAgentPort(String ap){
    this.agentPort=ap;
  }

  public String getAgentInstallationDirectory(){
    return this.agentInstallationDirectory;
  }

  public void setAgentInstallationDirectory(String idir){
    this.agentInstallationDirectory=idir;
  }

  /**
   * When no host is set, returns "localhost" and stores it, so a later toString also shows
   * "localhost".
   */
  public String getSMTPHost(){
    if (smtpHost == null){
      this.smtpHost = "localhost";
    }
    return smtpHost;
  }
  public void setSMTPHost(String smtpServer){
    this.smtpHost = smtpServer;
  }


  /**
   * Builds a TestAgent element with one child per field. The directory element is spelled
   * "AgentInstalltionDirectory", the same spelling importFromXML expects, so both must change
   * together. The host goes through getSMTPHost, so an unset host is written as "localhost".
   */
  public org.w3c.dom.Element exportToXML(org.w3c.dom.Document doc){

     org.w3c.dom.Element ta = doc.createElement("TestAgent");

     XMLUtil.addElement(ta, "AgentID", this.getAgentID());
     XMLUtil.addElement(ta, "AgentURL", this.getAgentURL());
     XMLUtil.addElement(ta, "AgentPort", this.getAgentPort());
     XMLUtil.addElement(ta, "AgentInstalltionDirectory", this.getAgentInstallationDirectory());
     XMLUtil.addElement(ta, "SMTPHost", this.getSMTPHost());


     return ta;


  }

  /**
   * Turns every TestAgent element anywhere in the document, in document order, into a new agent. A
   * document with none gives an empty list.
   */
  public static java.util.ArrayList importTAsFromXML(org.w3c.dom.Document doc) throws Exception{


    	  java.util.ArrayList alTestAgent = new java.util.ArrayList();
    	  TestAgents ta;
    	  org.w3c.dom.NodeList nl = doc.getElementsByTagName("TestAgent");
        for (int i=0; i<nl.getLength(); i++) {
            ta = new TestAgents();
            ta.importFromXML((org.w3c.dom.Element)nl.item(i));

            alTestAgent.add(ta);
        }

        return alTestAgent;

  }

  /**
   * Sets a field for each child whose name matches. A matching child with no children of its own
   * gives "", unknown names are skipped, a field with no element stays unset, and a repeated
   * element overwrites the earlier value.
   */
  public void importFromXML(org.w3c.dom.Element elt) throws Exception{

    org.w3c.dom.NodeList nl = elt.getChildNodes();
    for (int i=0; i<nl.getLength(); i++) {
        org.w3c.dom.Node n = nl.item(i);
        String name = n.getNodeName();
        if (name.equals("AgentID")) {
            this.setAgentID(n.hasChildNodes()?XMLUtil.getString(n):"");
        } else if (name.equals("AgentURL")) {
            this.setAgentURL(n.hasChildNodes()?XMLUtil.getString(n):"");
        } else if (name.equals("AgentPort")) {
            this.setAgentPort(n.hasChildNodes()?XMLUtil.getString(n):"");
        } else if (name.equals("AgentInstalltionDirectory")) {
            this.setAgentInstallationDirectory(n.hasChildNodes()?XMLUtil.getString(n):"");
        } else if (name.equals("SMTPHost")) {
            this.setSMTPHost(n.hasChildNodes()?XMLUtil.getString(n):"");
        }
    }
  }


  /**
   * Returns the milliseconds from now until the given start time. A null part takes the current
   * date or time value, and months count from 1 to 12.
   */
  public static long getSleepTimeForScheduledAgent(String startYear, String startMonth, String startDate, String startHour, String startMinute){

      long lSleepTime = 0;

      // get today
      java.util.Date dRightNow = new java.util.Date();

      // get a calendar instance
      java.util.Calendar calendarRightNow = java.util.Calendar.getInstance();
      int iStartYear = calendarRightNow.get( java.util.Calendar.YEAR );
      int iStartMonth = calendarRightNow.get( java.util.Calendar.MONTH ) + 1;
      int iStartDate = calendarRightNow.get( java.util.Calendar.DAY_OF_MONTH );
      int iStartHour = calendarRightNow.get( java.util.Calendar.HOUR_OF_DAY );
      int iStartMinute = calendarRightNow.get( java.util.Calendar.MINUTE );

      // A part that fails to parse prints a stack trace. The parts before it keep their parsed
      // values and the rest keep the current ones.
      try{
        // get the given date
        if (startYear!=null) iStartYear = new Integer(startYear).intValue();
        if (startMonth!=null) iStartMonth = new Integer(startMonth).intValue();
        if (startDate!=null) iStartDate = new Integer(startDate).intValue();
        if (startHour!=null) iStartHour = new Integer(startHour).intValue();
        if (startMinute!=null) iStartMinute = new Integer(startMinute).intValue();
      }
      catch(Exception e){
        e.printStackTrace();
      }

      // create the scheduled date
      java.util.Calendar calendarCalcStart = java.util.Calendar.getInstance();
      // The calendar is lenient, so out-of-range parts roll over; for example, month 13 of one
      // year becomes January of the next.
      calendarCalcStart.setLenient(true);
      calendarCalcStart.set(java.util.Calendar.YEAR, iStartYear);
      calendarCalcStart.set(java.util.Calendar.MONTH, iStartMonth-1);
      calendarCalcStart.set(java.util.Calendar.DAY_OF_MONTH, iStartDate);
      calendarCalcStart.set(java.util.Calendar.HOUR_OF_DAY, iStartHour);
      calendarCalcStart.set(java.util.Calendar.MINUTE, iStartMinute);
      calendarCalcStart.set(java.util.Calendar.SECOND, 0);

      java.util.Date dStartRun = calendarCalcStart.getTime();

      // calculate sleeptime
      lSleepTime = dStartRun.getTime() - dRightNow.getTime();

      // A start of 10:30 today, computed at 10:00, gives about 1,800,000 ms. Any past start gives
      // 100 ms, including the current minute once some of its seconds have passed.
      if (lSleepTime<0){
        // date has passed start immediatly
        lSleepTime=100;
      }
      return lSleepTime;
  }





}
