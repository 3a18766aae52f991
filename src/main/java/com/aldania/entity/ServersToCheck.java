/*
 * Links a server ID to an agent ID under its own ID, with a count of days to keep, and stores the
 * set through DB by reading the whole list, changing it and writing it back.
 * getAllPossibleServersToCheck builds every server and agent pairing, and
 * getServersToCheckForAnAgent filters a list down to one agent. Saving the whole list also sets
 * the refresh flag on AgentStartupServlet; add, delete and update don't. Reading all entries
 * returns them sorted by agent ID, and each entry maps to and from a "ServerToCheck" XML element.
 */
package com.aldania.entity;

import com.aldania.servlet.AgentStartupServlet;
import com.aldania.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServersToCheck implements Serializable {

	String serversToCheckID;
	String serverID;
	String agentID;
	/**
	 * Number of days, taken from the iDaysToKeepInDB argument or the DaysToKeep XML element.
	 */
	int keepInDB;

	public ServersToCheck() {
	}

	/**
	 * Same last-match scan as Servers: fields come from the last stored entry with this ID. If
	 * nothing matches or the read fails, only the ID is set.
	 */
	public ServersToCheck(String serverToCheckID, DB db) {
		serversToCheckID = serverToCheckID;
		try {
			ArrayList alServersToCheck = db.readAllServersToCheck();
			Iterator it = alServersToCheck.iterator();
			while (it.hasNext()) {
				ServersToCheck sc = (ServersToCheck)it.next();
				if (sc.getServerToCheckID().equals(serverToCheckID)) {
					serverID = sc.getServerID();
					agentID = sc.getAgentID();
					keepInDB = sc.getKeepInDB();
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public ServersToCheck(String serversToCheckID, String sServerID, String sAgentID, int iDaysToKeepInDB) {
		this.serversToCheckID = serversToCheckID;
		this.serverID = sServerID;
		this.agentID = sAgentID;
		this.keepInDB = iDaysToKeepInDB;
	}

	public static void addServerToCheck(ServersToCheck stc, DB db) throws Exception {
		try {
			ArrayList alServersToCheck = db.readAllServersToCheck();
			alServersToCheck.add(stc);
			db.writeAllServersToCheck(alServersToCheck);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static void deleteServerToCheck(ServersToCheck stc, DB db) throws Exception {
		try {
			ArrayList alServersToCheck = db.readAllServersToCheck();
			ArrayList alServersToCheckNew = new ArrayList();
			Iterator it = alServersToCheck.iterator();
			while(it.hasNext()) {
				ServersToCheck stc1 = (ServersToCheck)it.next();
				if (!stc1.getServerToCheckID().equals(stc.getServerToCheckID())) { 
					alServersToCheckNew.add(stc1);
				}
			}
			db.writeAllServersToCheck(alServersToCheckNew);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static void updateServerToCheck(ServersToCheck stc, DB db) throws Exception {
		// Add appends without checking, so deleting first removes every entry with this ID and
		// keeps the record from being stored twice.
		ServersToCheck.deleteServerToCheck(stc, db); //important must do this first
		ServersToCheck.addServerToCheck(stc, db);
	}

	/**
	 * IDs are numbered in server-major order starting at "STC1": with 2 servers and 3 agents the
	 * first server gets STC1 to STC3 and the second STC4 to STC6. An ID depends only on position
	 * in the input lists, so reordering them renumbers the pairs. If either list is empty, the
	 * result is empty.
	 */
	public static ArrayList getAllPossibleServersToCheck(ArrayList alServers, ArrayList alAgents, int iDaysToKeepInDB) {
		ArrayList alServersToCheck = new ArrayList();
		int iNumberOfAgents = alAgents.size();
		int iNumberOfServers = alServers.size();
		Object[] aServers = alServers.toArray();
		Object[] aAgents = alAgents.toArray();
		int iServersToCheckCount = 0;
		for (int i = 0; i < iNumberOfServers; i++) {
			Servers s = (Servers)aServers[i];
			for (int j = 0; j < iNumberOfAgents; j++) {
				TestAgents a = (TestAgents)aAgents[j];
				iServersToCheckCount++;
				ServersToCheck stc = new ServersToCheck("STC" + iServersToCheckCount, s.getServerID(), a.getAgentID(), iDaysToKeepInDB);
				alServersToCheck.add(stc);
			}
		}
		return alServersToCheck;
	}

	public static ArrayList getServersToCheckForAnAgent(ArrayList alServersToCheck, TestAgents taAgent) {
		ArrayList alServersToCheckForAnAgent = new ArrayList();
		Iterator i = alServersToCheck.iterator();
		while (i.hasNext()) {
			ServersToCheck stc = (ServersToCheck)i.next();
			// Exact, case-sensitive match, unlike the sorter, which ignores case.
			if (stc.getAgentID().equals(taAgent.getAgentID())) {
				alServersToCheckForAnAgent.add(stc);
			}
		}
		return alServersToCheckForAnAgent;
	}

	public static ArrayList getAllServersToCheck(DB db) throws Exception {
		ArrayList alServersToCheck = db.readAllServersToCheck();
		// Collections.sort is stable, so entries with the same agent ID keep their stored order.
		Collections.sort(alServersToCheck, new ServersToCheck.ServerToCheckSorter());
		return alServersToCheck;
	}

	public static void saveAllServersToCheck(DB db, ArrayList alServersToCheck) throws Exception {
		db.writeAllServersToCheck(alServersToCheck);
		// Runs only after the write returns; if the write throws, the flag is left as it was.
		AgentStartupServlet.setRefreshFlag(true);
	}

	public String toString() {
		return serversToCheckID + "-" + serverID + "-" + agentID + "-" + keepInDB;
	}

	public String getServerToCheckID() {
		return serversToCheckID;
	}

	public void setServerToCheckID(String scID) {
		serversToCheckID = scID;
	}

	public int getKeepInDB() {
		return keepInDB;
	}

	public void setKeepInDB(int kidb) {
		keepInDB = kidb;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agtID) {
		agentID = agtID;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String srvID) {
		serverID = srvID;
	}

	/**
	* Exports ServerToCheck object to an XML element
	*/
	public Element exportToXML(Document doc) {
		Element sc = doc.createElement("ServerToCheck");
		XMLUtil.addElement(sc, "ServerToCheckID", getServerToCheckID());
		XMLUtil.addElement(sc, "ServerID", getServerID());
		XMLUtil.addElement(sc, "AgentID", getAgentID());
		XMLUtil.addElement(sc, "DaysToKeep", getKeepInDB()+"");
		return sc;
	}

	/**
	* Static method that imports a list of ServersToCheck from an XML Document
	*/
	public static ArrayList importSCsFromXML(Document doc) throws Exception {
		ArrayList alSC = new ArrayList();
		NodeList nl = doc.getElementsByTagName("ServerToCheck");
		for (int i = 0; i < nl.getLength(); i++) {
			ServersToCheck sc = new ServersToCheck();
			sc.importFromXML((Element)nl.item(i));
			alSC.add(sc);
		}
		return alSC;
	}

	/**
	* Imports ServerToCheck object from an XML element
	*/
	public void importFromXML(Element elt) throws Exception {
		// Same pattern as Servers.importFromXML: only direct children are read, empty elements
		// give "" or 0, and non-numeric DaysToKeep text throws NumberFormatException.
		NodeList nl = elt.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String name = n.getNodeName();
			if (name.equals("ServerToCheckID")) {
				setServerToCheckID((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			} else if (name.equals("ServerID")) {
				setServerID((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			} else if (name.equals("AgentID")) {
				setAgentID((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			} else if (name.equals("DaysToKeep")) {
				setKeepInDB(Integer.parseInt((n.hasChildNodes()) ? XMLUtil.getString(n) : "0"));
			}
		}
	}

	/**
	* A Comparator to sort ServersToCheck by their AgentID
	*/
	public static class ServerToCheckSorter implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 instanceof ServersToCheck && o2 instanceof ServersToCheck) {
				ServersToCheck sc1 = (ServersToCheck)o1;
				ServersToCheck sc2 = (ServersToCheck)o2;
				// Case-insensitive; a null agent ID throws NullPointerException, and a
				// non-ServersToCheck argument throws ClassCastException.
				return sc1.getAgentID().compareToIgnoreCase(sc2.getAgentID());
			} else {
				throw new ClassCastException();
			}
		}

		/**
		* Comparator equals method
		*/
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}

	/**
	 * Opens DB over a fixed directory and prints how many entries it reads.
	 */
	public static void main(String[] args) throws Exception {
		String sDBAbsolutePath = "c:/Tomcat4/webapps/AldaNia/DB";
		DB db = new DB(sDBAbsolutePath);
		ArrayList alServersToCheck = db.readAllServersToCheck();
		System.out.println("alServersToCheck -> " + alServersToCheck.size());
	}
}
