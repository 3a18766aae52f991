/*
 * Holds one monitored server's check settings (URL, test page, line to check, expected result,
 * delay, notification text and email list) and keeps the full set in DB. Add, delete and update
 * each read every stored server, change that list in memory and write the whole list back, so
 * update is a delete of every entry with the ID followed by an append. The same fields move to and
 * from a "Server" XML element, with the page fields nested under "TestPage" and the text and
 * emails under "Notifications". A nested comparator orders servers by ID, ignoring case.
 */
package com.aldania.entity;

import com.aldania.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Servers implements Serializable {
	String serverID;
	String serverURL;
	String testPage;
	int iLineToCheck;
	String expectedResult;
	double dDelay;
	String sNotificationText;
	/**
	 * Raw list of email addresses; exportToXML casts each entry to String.
	 */
	ArrayList alNotifications;

	/**
	* Constructor
	*/
	public Servers() {
	}
	
	/**
	* Constructor
	*/
	public Servers(String sServerID, String sServerURL, String sTestPage, int iLC, String sExpectedResult, double dSleep, String sTextToSend, ArrayList alEmailList) {
		serverID = sServerID;
		serverURL = sServerURL;
		testPage = sTestPage;
		iLineToCheck = iLC;
		expectedResult = sExpectedResult;
		dDelay = dSleep;
		sNotificationText = sTextToSend;
		alNotifications = alEmailList;
	}

	/**
	 * Scans every stored server without stopping at a match, so if several share the ID the last
	 * one wins. With no match only serverID is set and the other fields keep their defaults (null,
	 * 0, 0.0). A failed read is caught here and leaves the same defaults.
	 */
	public Servers(String sServerID, DB db) {
		serverID = sServerID;
		try {
			ArrayList alServers = db.readAllServers();
			Iterator it = alServers.iterator();
			while (it.hasNext()) {
				Servers s = (Servers)it.next();
				if (s.getServerID().equals(serverID)) {
					serverURL = s.getServerURL();
					testPage = s.getTestPage();
					iLineToCheck = s.getLine();
					expectedResult = s.getExpectedResult();
					dDelay = s.getDelay();
					sNotificationText = s.getNotificationText();
					alNotifications = s.getEmails();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Appends without checking for an existing ID, so calling it twice leaves duplicates.
	 * A failed write is thrown to the caller.
	 */
	public static void addServer(Servers server, DB db) throws Exception {
		try {
			ArrayList alServers = db.readAllServers();
			alServers.add(server);
			db.writeAllServers(alServers);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Rewrites the whole list without any entry whose ID matches, so all duplicates go at once.
	 * A failed write is thrown to the caller.
	 */
	public static void deleteServer(Servers server, DB db) throws Exception {
		try {
			ArrayList alServers = db.readAllServers();
			ArrayList alServersNew = new ArrayList();
			Iterator it = alServers.iterator();
			while (it.hasNext()) {
				Servers s = (Servers)it.next();
				if (!s.getServerID().equals(server.getServerID())) {
					alServersNew.add(s);
				}
			}
			db.writeAllServers(alServersNew);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Delete must run first because addServer never checks for an existing ID. The updated entry
	 * ends up at the end of the stored list. If the delete throws, the add is never attempted; if
	 * the add throws after a successful delete, the server is no longer stored.
	 */
	public static void updateServer(Servers server, DB db) throws Exception {
		Servers.deleteServer(server, db);
		Servers.addServer(server, db);
	}
	
	public static ArrayList getAllServers(DB db) throws Exception {
		return db.readAllServers();
	}

	public static void saveAllServers(DB db, ArrayList alServers) throws Exception {
		db.writeAllServers(alServers);
	}

	/**
	 * Passes both thresholds through unchanged to CheckedServers.
	 */
	public static ArrayList getAllServersToNotify(DB db, int iNumberOfTimesToFail, int iNumberOfMinutes) {
		return CheckedServers.getAllServersToNotify(db, iNumberOfTimesToFail, iNumberOfMinutes);
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String sid) {
		serverID = sid;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String surl) {
		serverURL = surl;
	}
	
	public String getTestPage() {
		return testPage;
	}

	public void setTestPage(String tp) {
		testPage = tp;
	}

	public int getLine() {
		return iLineToCheck;
	}

	public void setLine(int l) {
		iLineToCheck = l;
	}

	public String getExpectedResult() {
		return expectedResult;
	}

	public void setExpectedResult(String ep) {
		expectedResult = ep;
	}

	public double getDelay() {
		return dDelay;
	}

	public void setDelay(double dd) {
		dDelay = dd;
	}

	public String getNotificationText() {
		return sNotificationText;
	}

	public void setNotificationText(String nt) {
		sNotificationText = nt;
	}

	public ArrayList getEmails() {
		return alNotifications;
	}

	public void setEmails(ArrayList emails) {
		alNotifications = emails;
	}

	public String toString() {
		// Joins the fields with ':' and reduces the email list to its size, e.g.
		// "S1:host:page:3:OK:5.0:down:2".
		return serverID + ":" + serverURL + ":" + testPage + ":" + iLineToCheck + ":" + expectedResult + ":" + dDelay + ":" + sNotificationText + ":" + alNotifications.size();
	}

	/**
	* Exports Servers object to an XML element
	*/
	public Element exportToXML(Document doc) {
		Element server = doc.createElement("Server");
		XMLUtil.addElement(server, "ServerID", getServerID());
		XMLUtil.addElement(server, "ServerURL", getServerURL());
		Element testPage = doc.createElement("TestPage");
		server.appendChild(testPage);
		XMLUtil.addElement(testPage, "TestPageName", getTestPage());
		// Numbers become text by string concatenation, so a delay of 5 is written as "5.0", which
		// Double.parseDouble reads back on import.
		XMLUtil.addElement(testPage, "TestPageLine", getLine()+"");
		XMLUtil.addElement(testPage, "ExpectedResult", getExpectedResult());
		XMLUtil.addElement(server, "TestDelay", getDelay()+"");
		Element notfs = doc.createElement("Notifications");
		server.appendChild(notfs);
		XMLUtil.addElement(notfs, "NotificationText", getNotificationText());
		// Writes one Email element per list entry, in list order.
		Iterator it = getEmails().iterator();
		while (it.hasNext()) {
			XMLUtil.addElement(notfs, "Email", (String)it.next());
		}
		return server;
	}

	/**
	* Static method that imports a list of Servers from an XML Document
	*/
	public static ArrayList importServersFromXML(Document doc) throws Exception {
		ArrayList alServers = new ArrayList();
		// Matches Server elements at any depth, in document order.
		NodeList nl = doc.getElementsByTagName("Server");
		for (int i = 0; i < nl.getLength(); i++) {
			Servers s = new Servers();
			s.importFromXML((Element)nl.item(i));
			alServers.add(s);
		}
		return alServers;
	}

	/**
	* Imports Servers object from an XML element
	*/
	public void importFromXML(Element elt) throws Exception {
		// Only direct children are matched by name; text and other nodes match no branch and are
		// skipped. An element with no content gives "" for text and 0 for numbers, a missing
		// element leaves the field unchanged, and non-numeric text makes the parse throw
		// NumberFormatException out of this method.
		NodeList nl = elt.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			String name = n.getNodeName();
			if (name.equals("ServerID")) {
				setServerID((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			} else if (name.equals("ServerURL")) {
				setServerURL((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			} else if (name.equals("TestDelay")) {
				setDelay(Double.parseDouble((n.hasChildNodes()) ? XMLUtil.getString(n) : "0"));
			}
		}
		// Searches all descendants but reads only the first TestPage found.
		nl = elt.getElementsByTagName("TestPage");
		if (nl.getLength() > 0) {
			Element tpElement = (Element)nl.item(0);
			NodeList tpNL = tpElement.getChildNodes();
			for (int i = 0; i < tpNL.getLength(); i++) {
				Node n = tpNL.item(i);
				String name = n.getNodeName();
				if (name.equals("TestPageName")) {
					setTestPage((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
				} else if (name.equals("TestPageLine")) {
					setLine(Integer.parseInt((n.hasChildNodes()) ? XMLUtil.getString(n) : "0"));
				} else if (name.equals("ExpectedResult")) {
					setExpectedResult((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
				}
			}
		}
		// Without a Notifications element the email list is left unset.
		nl = elt.getElementsByTagName("Notifications");
		if (nl.getLength() > 0) {
			Element ntElement = (Element)nl.item(0);
			NodeList ntNL = ntElement.getChildNodes();
			for (int i = 0; i < ntNL.getLength(); i++) {
				Node n = ntNL.item(i);
				String name = n.getNodeName();
				if (name.equals("NotificationText")) {
					setNotificationText((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
				}
			}
			ArrayList emails = new ArrayList();
			// Collects Email elements at any depth below Notifications; an empty one is stored as
			// "".
			NodeList eNL = ntElement.getElementsByTagName("Email");
			for (int i = 0; i < eNL.getLength(); i++) {
				Node n = eNL.item(i);
				emails.add((n.hasChildNodes()) ? XMLUtil.getString(n) : "");
			}
			setEmails(emails);
		}

	}


	/**
	* A Comparator to sort Servers by their ServerID
	*/
	public static class ServersSorter implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 instanceof Servers && o2 instanceof Servers) {
				Servers s1 = (Servers)o1;
				Servers s2 = (Servers)o2;
				// Case-insensitive, so "web1" and "WEB1" compare as equal; a null ID throws
				// NullPointerException.
				return s1.getServerID().compareToIgnoreCase(s2.getServerID());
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
	public static void main(String[] args) throws Exception {
	}

}
