/*
 * Pushes lists of agents, servers and servers to check to every other agent recorded in the
 * database, as one Java-serialized object in an HTTP POST. Both sendJTestObjects overloads build
 * the same three-element payload, loop over TestAgents.getAllAgents(db) and skip the agent whose
 * ID matches the sender's, ignoring case. They turn each remaining agent's location into a servlet
 * URL and pass it to send. send prints and swallows its own failures, so one unreachable agent
 * does not stop delivery to the rest.
 */
package com.aldania.util;

import com.aldania.entity.DB;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class ObjectsDeliveryClient {

    /**
     * objectsType must exactly match "Agents", "Servers" or "ServersToCheck", case included, to
     * fill a slot. For example, "Servers" gives [[], al, []]. Any other value leaves all three
     * slots empty, and that empty payload is still sent.
     */
    public static void sendJTestObjects(ArrayList al, String objectsType,
                                        TestAgents taSelf, DB db) throws Exception {

        ArrayList alToSend = new ArrayList();
        ArrayList alAgents = new ArrayList();
        ArrayList alServers = new ArrayList();
        ArrayList alServersToCheck = new ArrayList();

        if (objectsType.equals("Agents")) {
            alAgents = al;
        } else if (objectsType.equals("Servers")) {
            alServers = al;
        } else if (objectsType.equals("ServersToCheck")) {
            alServersToCheck = al;
        }

        // The order of these adds fixes each list's index in the payload: 0 for agents, 1 for
        // servers and 2 for servers to check. The other overload uses the same order.
        alToSend.add(alAgents);
        alToSend.add(alServers);
        alToSend.add(alServersToCheck);

        ArrayList alAgentsInDB = TestAgents.getAllAgents(db);


        for (Iterator it = alAgentsInDB.iterator(); it.hasNext();) {
            TestAgents ta = (TestAgents) it.next();


            // A null sender or a null sender ID falls back to an empty ID, so the comparison below
            // never dereferences null on the sender's side.
            String sSelfId = "";
            if (taSelf != null) {
                sSelfId = taSelf.getAgentID();
            }
            if (sSelfId == null) {
                sSelfId = "";
            }

            // equalsIgnoreCase returns false for a null argument, so an agent stored without an ID
            // is still sent to.
            if (!sSelfId.equalsIgnoreCase(ta.getAgentID())) {
                String sAgentURL = ta.getAgentURL();
                String sAgentPort = ta.getAgentPort();
                String sAgentInstallationDirectory = ta.
                        getAgentInstallationDirectory();
                // The target is host:port/installDir, for example "host:8080/AldaNia".
                String sAgentLocation = sAgentURL + ":" + sAgentPort + "/" +
                        sAgentInstallationDirectory;
                String sServletURL = new DB().
                        getRemoteAcceptRemoteObjectsServletLocation(
                                sAgentLocation);
                // Every target receives the same alToSend list. Errors inside send do not
                // propagate, so the loop always goes on to the next agent.
                send(alToSend, sServletURL);
            }
        }
    }

    /**
     * This overload delivers the same way as the one above, but the caller fills all three slots,
     * so several kinds of objects can travel in one payload. A null argument becomes a null
     * element.
     */
    public static void sendJTestObjects(ArrayList alAgents, ArrayList
            alServers, ArrayList alServersToCheck,
                                        TestAgents taSelf, DB db) throws Exception {

        ArrayList alToSend = new ArrayList();
        alToSend.add(alAgents);
        alToSend.add(alServers);
        alToSend.add(alServersToCheck);

        ArrayList alAgentsInDB = TestAgents.getAllAgents(db);


        for (Iterator it = alAgentsInDB.iterator(); it.hasNext();) {
            TestAgents ta = (TestAgents) it.next();


            String sSelfId = "";
            if (taSelf != null) {
                sSelfId = taSelf.getAgentID();
            }
            if (sSelfId == null) {
                sSelfId = "";
            }

            if (!sSelfId.equalsIgnoreCase(ta.getAgentID())) {
                String sAgentURL = ta.getAgentURL();

                String sAgentPort = ta.getAgentPort();
                String sAgentInstallationDirectory = ta.
                        getAgentInstallationDirectory();

                String sAgentLocation = sAgentURL + ":" + sAgentPort + "/" +
                        sAgentInstallationDirectory;
                String sServletURL = new DB().
                        getRemoteAcceptRemoteObjectsServletLocation(
                                sAgentLocation);
                send(alToSend, sServletURL);

            }
        }
    }

    /**
     * Writes the list to the request body as one serialized object, then reads the whole response.
     * Exceptions are printed, not thrown, so callers cannot tell whether delivery succeeded.
     */
    private static void send(ArrayList al, String urlStr) {
        try {
            URL url = new URL(urlStr);

            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            //set url connection property
            urlc.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream, otherwise HttpURLConnection
            // refuses to give an output stream.
            urlc.setDoOutput(true);
            urlc.setUseCaches(true);
            //set the content type
            urlc.setRequestProperty("content-type",
                    "application/x-www-form-urlencoded");
            ObjectOutputStream out =
                    new ObjectOutputStream(urlc.getOutputStream());
            out.writeObject(al);

            // clear our stuff
            out.flush();
            out.close();
            // Asking for the input stream is what completes the exchange. An HTTP error status
            // makes getInputStream throw IOException, which lands in the catch, so the "Sent
            // objects" line prints only after a successful response.
            BufferedReader br = new BufferedReader(new
                    InputStreamReader(urlc.getInputStream()));
            StringBuffer msg = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                msg.append(line);
                msg.append("\n");
            }

            br.close();
            System.out.println("Sent objects to " + urlStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Manual run: loads the servers to check from a local database and sends them as type
     * "ServersToCheck". A named sender agent is passed, so that agent is skipped.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("start main ");

        DB db = new DB(
                "C:/Tomcat4/webapps/AldaNia/DB");
        TestAgents ta = new TestAgents("MXSDev", db);

        String objectsType = "ServersToCheck";

        ArrayList al = ServersToCheck.getAllServersToCheck(db);
        sendJTestObjects(al, objectsType, ta, db);

        System.out.println("ending main ");
    }

}
