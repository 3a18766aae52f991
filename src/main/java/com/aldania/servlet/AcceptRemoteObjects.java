/*
 * Receives a Java-serialized list over HTTP and writes its contents into the local data store
 * under the web app's data directory. The request body must hold one ArrayList. Its first three
 * elements must be, in order, lists of agents, servers and servers to check, and each non-empty
 * list goes to the matching save method. On success a serialized "OK" string is written back. Any
 * failure is only printed, so the client then gets no "OK" object. Deserialization uses a stream
 * that refuses classes outside a fixed set of packages.
 */
package com.aldania.servlet;

import com.aldania.entity.DB;
import com.aldania.entity.Servers;
import com.aldania.entity.ServersToCheck;
import com.aldania.entity.TestAgents;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet accepts serialized objects and stores them in local DB
 * @see DB
 */

public class AcceptRemoteObjects extends HttpServlet {
	public void service(HttpServletRequest req,
			HttpServletResponse resp)
			throws ServletException, IOException
	{
		
		resp.setContentType("text/html");
    	
    	try {
		    // The ObjectInputStream constructor reads the stream header, so a body that is not
		    // serialized data fails here, before anything is logged or stored.
		    ObjectInputStream in = createObjectInputStream(req.getInputStream());
			System.out.println(new Date().toString()+"- AcceptRemoteObjects is running ...");
		    
			String sAbsolutePath = getServletContext().getRealPath(DB.sDataDirectory);
		    DB db = new DB(sAbsolutePath);

		    //Receive an Object from the client
		    ArrayList alData = (ArrayList) in.readObject();

		    //Process the data received: agents, servers, servers to check
		    Iterator it = alData.iterator();
            
            
            // next() is called three times without hasNext(). A list with fewer than three
            // elements throws NoSuchElementException, which the catch below prints, and by then
            // any earlier lists have already been passed to their save methods.
            ArrayList alAgents = (ArrayList) it.next();
            if(alAgents.size() > 0) {
               TestAgents.saveAllAgents(db, alAgents);
               System.out.println("Accepted "+alAgents.size()+ " Agents");
			}
            
            ArrayList alServers = (ArrayList) it.next();
            if(alServers.size() > 0) {
               Servers.saveAllServers(db, alServers);
               System.out.println("Accepted "+alServers.size()+ " Servers");
			}
            
            
            ArrayList alServersToCheck = (ArrayList) it.next();
            if(alServersToCheck.size() > 0) {
               ServersToCheck.saveAllServersToCheck(db, alServersToCheck);
               System.out.println("Accepted "+alServersToCheck.size()+ " ServersToCheck");
			}
           
           String result  = "OK"; 
           // The reply is written only after all three steps above, so the client sees "OK" only
           // when none of them threw.
           ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
           out.writeObject(result);
           out.flush();
           out.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		
	}
	public static void main(String[] args){
	
	}

	private static ObjectInputStream createObjectInputStream(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			// Array types are unwrapped to their element type, so String[][] is judged as
			// java.lang.String, and primitive element types such as int[] pass. A class in the
			// default package gets an empty package name and is rejected.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class c = super.resolveClass(desc);
				Class t = c;
				while (t.isArray()) {
					t = t.getComponentType();
				}
				if (t.isPrimitive()) {
					return c;
				}
				String name = t.getName();
				int dot = name.lastIndexOf('.');
				String pkg = dot < 0 ? "" : name.substring(0, dot);
				if (pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math")
						|| pkg.startsWith("com.aldania.")) {
					return c;
				}
				throw new InvalidClassException(name, "class not accepted");
			}
		};
	}

}
