/*
 * Runs the web application in an embedded Tomcat on a free port, over a copy made in a temporary
 * directory, and exposes its port, copied root and DB handle plus a GET helper. Static helpers
 * start a loopback HTTP server that serves a path-to-body map and can record each request URI.
 * They also start a GreenMail SMTP server and poll its inbox. Tests create one WebApp, start the
 * page and mail servers they need, and call stop and the servers' own stop methods in a finally
 * block.
 */
package com.aldania;

import com.aldania.entity.DB;
import com.aldania.entity.TestAgents;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;

/**
 * Test helper: the web application in embedded Tomcat over a copy of src/main/webapp, so that no
 * test writes into the source tree; test pages and mail on loopback.
 */
public class WebApp
{
    public final Tomcat tomcat = new Tomcat();
    public final File root;
    public final DB db;
    public final int port;

    /** agentFrequency, when not null, replaces the AgentFrequency of the copied web.xml. */
    public WebApp(String agentFrequency) throws Exception
    {
        // One temporary base directory holds both the copied application and Tomcat's work
        // directory.
        Path base = Files.createTempDirectory("aldania");
        Path src = new File("src/main/webapp").toPath();
        root = base.resolve("AldaNia").toFile();
        // Files.walk lists each directory before its contents, so the copy that creates a
        // directory always runs before the copies of its files. The first entry is src itself,
        // whose empty relative path resolves to root.
        try (Stream<Path> files = Files.walk(src))
        {
            for (Path p : (Iterable<Path>)files::iterator)
                Files.copy(p, root.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        if (agentFrequency != null)
        {
            Path webXml = root.toPath().resolve("WEB-INF/web.xml");
            // String.replace changes every param-value of exactly 60000, and a file with any other
            // value is left as it was; for example, "300" turns it into <param-value>300<.
            Files.writeString(webXml, Files.readString(webXml).replace("<param-value>60000<", "<param-value>" + agentFrequency + "<"));
        }
        tomcat.setBaseDir(base.resolve("tomcat").toString());
        // Port 0 lets the OS choose a free port. getConnector creates the connector before start,
        // and the real port can only be read back after start.
        tomcat.setPort(0);
        tomcat.getConnector();
        tomcat.addWebapp("/AldaNia", root.getAbsolutePath());
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
        // The DB points into the copied application, so tests read and write the same files the
        // running servlets use.
        db = new DB(new File(root, "DB").getAbsolutePath());
    }

    /** This application as an agent of its own Agents.xml entry, mailing through 127.0.0.1. */
    public TestAgents agent(String sAgentID)
    {
        return new TestAgents(sAgentID, "http://localhost", "" + port, "AldaNia", "127.0.0.1");
    }

    public String get(String path) throws Exception
    {
        // The path is appended after /AldaNia. An error status such as 404 makes openStream throw
        // instead of returning a body.
        return read(new URL("http://localhost:" + port + "/AldaNia" + path).openStream());
    }

    public void stop() throws Exception
    {
        tomcat.stop();
        tomcat.destroy();
    }

    public static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Drains and closes the stream, then decodes the bytes as UTF-8.
        in.transferTo(bytes);
        in.close();
        return bytes.toString("UTF-8");
    }

    /** Serves pages.get(path) at http://127.0.0.1:port/path, 404 for a missing one; counts the hits. */
    public static HttpServer pages(final Map pages, final ArrayList hits) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (hits != null)
                hits.add(exchange.getRequestURI().toString());
            // The request body is read out before the response is sent.
            exchange.getRequestBody().readAllBytes();
            String body = (String)pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A response length of -1 sends no body. A missing page therefore gives 404 with
            // nothing after the headers, and an empty string gives 200 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A local SMTP server that MailClient reaches through mail.smtp.port. */
    public static GreenMail mail()
    {
        // Port 0 with dynamicPort lets the OS pick the SMTP port. It is then published in
        // mail.smtp.port, which every later MailClient session in this JVM picks up.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        greenMail.start();
        System.setProperty("mail.smtp.port", "" + greenMail.getSmtp().getPort());
        return greenMail;
    }

    public static boolean waitForMail(GreenMail greenMail, int iCount) throws Exception
    {
        // Polls at most 100 times at 100 ms, about ten seconds, and stops early once at least
        // iCount messages have arrived. It returns true only on an exact count, so extra messages
        // also fail the check.
        for (int i = 0; i < 100 && greenMail.getReceivedMessages().length < iCount; i++)
            Thread.sleep(100);
        return greenMail.getReceivedMessages().length == iCount;
    }
}
