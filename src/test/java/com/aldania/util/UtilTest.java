/*
 * Unit tests for the text, scheduling, XML, mail and release-check helpers in the util package.
 * Each test builds its own inputs. The mail and release tests also start local servers through
 * WebApp, so the helpers talk to sockets on the loopback address instead of outside hosts.
 */
package com.aldania.util;

import com.aldania.WebApp;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.Assert.*;

public class UtilTest
{
    @Test
    public void textHelpers()
    {
        // Both a double quote and a single quote come out as two single quotes, and null input
        // gives an empty string.
        assertEquals("a''b''c", Util.checkApostrophe("a\"b'c"));
        assertEquals("abc", Util.checkApostrophe("abc"));
        assertEquals("", Util.checkApostrophe(null));
        assertEquals("say 'hi'", Util.checkQuote("say \"hi\""));
        assertEquals("a&Prime;b&Prime;", Util.replaceQuoteForHtml("a\"b\""));
        assertEquals("abc", Util.removeSymbols("a-b c"));
        assertEquals("123-45-6789", Util.buildSSN("123 45 6789"));
        // Dashes are dropped and a percent sign follows each digit, so "12-3" becomes "1%2%3%".
        assertEquals("1%2%3%", Util.buildLikeSSN("12-3"));
    }

    @Test
    public void sleepTimeRunsToTheStartOrIsShortWhenPast()
    {
        int iYear = Calendar.getInstance().get(Calendar.YEAR);
        long lSleep = Util.getSleepTime("" + (iYear + 1), null, null, null, null);
        // With only next year given, the wait runs to a moment in that year, between 364 days
        // (31,449,600,000 ms) and 367 days away.
        assertTrue(lSleep > 364L * 24 * 3600 * 1000 && lSleep < 367L * 24 * 3600 * 1000);
        // A start time already in the past gives the fixed short wait of 100 ms, not a negative
        // value.
        assertEquals(100, Util.getSleepTime("2000", "1", "1", "0", "0"));
        assertTrue(Util.getSleepTime(null, null, null, null, null) <= 100);
    }

    @Test
    public void xmlIsBuiltSavedAndLoaded() throws Exception
    {
        Document doc = XMLUtil.create();
        Element list = doc.createElement("List");
        doc.appendChild(list);
        Element item = XMLUtil.addElement(list, "Item", "one");
        // An optional element with an empty or null value is not added, and null is returned.
        assertNull(XMLUtil.addOptionalElement(list, "Empty", ""));
        assertNull(XMLUtil.addOptionalElement(list, "Empty", null));
        XMLUtil.addOptionalElement(list, "Other", "two");
        XMLUtil.addAttribute(item, "id", "1");
        // A null value leaves the earlier "1" in place, as the attribute check below confirms.
        XMLUtil.addAttribute(item, "id", null);
        // An empty optional attribute is never set, so getAttribute later returns the empty string
        // for "kind".
        XMLUtil.addOptionalAttribute(item, "kind", "");
        XMLUtil.addOptionalAttribute(item, "name", "n");
        // A null element to add gives null without searching for the target.
        assertNull(XMLUtil.addElementToElement(doc, "Missing", null));
        XMLUtil.addElementToElement(doc, "Item", doc.createElement("Child"));
        try
        {
            XMLUtil.addElementToElement(doc, "Missing", doc.createElement("X"));
            fail();
        }
        catch (Exception ex)
        {
            assertEquals("Target Element not found", ex.getMessage());
        }

        StringWriter sw = new StringWriter();
        XMLUtil.save(doc, sw);
        Document back = XMLUtil.load(new StringReader(sw.toString()));
        Element root = back.getDocumentElement();
        Element first = (Element)back.getElementsByTagName("Item").item(0);
        assertEquals("one", XMLUtil.getNodeValueForElementName(root, "Item"));
        assertEquals("two", XMLUtil.getString(back.getElementsByTagName("Other").item(0)));
        // No element named "Empty" was ever added, so the lookup returns null.
        assertNull(XMLUtil.getNodeValueForElementName(root, "Empty"));
        assertEquals("1:n:", first.getAttribute("id") + ":" + first.getAttribute("name") + ":" + first.getAttribute("kind"));
        assertEquals(1, first.getElementsByTagName("Child").getLength());
    }

    @Test
    public void loadFetchesNoExternalEntity() throws Exception
    {
        File secret = Files.createTempFile("secret", ".txt").toFile();
        Files.writeString(secret.toPath(), "SECRET");
        // The document declares an external entity pointing at a local temporary file, and the
        // check below requires that the file's text is not pulled into the parsed content.
        Document doc = XMLUtil.load(new StringReader("<!DOCTYPE x [<!ENTITY e SYSTEM \"" + secret.toURI()
                + "\">]><x>a&e;b</x>"));
        assertFalse(XMLUtil.getString(doc.getDocumentElement()).contains("SECRET"));
        try
        {
            // Malformed markup must surface as an IOException.
            XMLUtil.load(new StringReader("<x><y></x>"));
            fail();
        }
        catch (java.io.IOException ex)
        {
        }
    }

    @Test
    public void htmlMailGoesToEveryAddressAndFailuresAreNotThrown() throws Exception
    {
        GreenMail mail = WebApp.mail();
        try
        {
            // The message has one address in each of to, cc and bcc, and is sent to the local test
            // mail server.
            MailClient.sendHTMLMail("127.0.0.1", new String[] {"to@mail.example"}, new String[] {"cc@mail.example"},
                    new String[] {"bcc@mail.example"}, "from@mail.example", "subject", "<b>body</b>");
            assertTrue(WebApp.waitForMail(mail, 3));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertTrue(m.getContentType().startsWith("text/html"));
            assertEquals("<b>body</b>", m.getContent());
            // An empty recipient list and an address that will not parse must not throw, since
            // sendHTMLMail does not pass these failures to the caller.
            MailClient.sendHTMLMail("127.0.0.1", new String[0], null, null, "from@mail.example", "s", "b");
            MailClient.sendHTMLMail("127.0.0.1", new String[] {"not an address"}, null, null, "from@mail.example", "s", "b");
        }
        finally
        {
            mail.stop();
        }
    }

    @Test
    public void releaseIsCurrentUnlessTheUpdateServerHasANewerOne() throws Exception
    {
        HashMap pages = new HashMap();
        HttpServer updates = WebApp.pages(pages, null);
        // Routing HTTP through a proxy on the local stub server lets it answer the version request
        // whatever host Constants asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + updates.getAddress().getPort());
        PrintStream stdout = System.out;
        try
        {
            // A higher first number, 2 against 1, counts as newer, so the running release is not
            // current.
            pages.put("/version.txt", "2\n0\n");
            assertFalse(Constants.isCurrentRelease());
            // With the same first number, a higher second number, 24 against 23, also counts as
            // newer.
            pages.put("/version.txt", "1\n24\n");
            assertFalse(Constants.isCurrentRelease());
            pages.put("/version.txt", "1\n23\n");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            System.setOut(new PrintStream(out, true));
            Constants.main(new String[0]);
            System.setOut(stdout);
            // Carriage returns are removed so the expected output matches on any platform's line
            // ending.
            assertEquals("1\n23\nisCurrentRelease=true\n", out.toString().replace("\r", ""));
            // Once the server is stopped, the version lookup yields {0, 0}, and a failed lookup is
            // reported as the current release.
            updates.stop(0);
            assertArrayEquals(new short[] {0, 0}, Constants.getLatestVersion());
            assertTrue(Constants.isCurrentRelease());
        }
        finally
        {
            // Restored again here in case an assertion failed before the earlier restore ran.
            System.setOut(stdout);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            updates.stop(0);
        }
    }
}
