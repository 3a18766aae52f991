/*
 * Builds one HTML MIME message with a sender, a subject and TO, CC and BCC recipients, then hands
 * it to JavaMail's Transport for delivery through the given SMTP host. A private helper adds each
 * recipient list in turn.
 */
package com.aldania.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailClient {

    /**
     * Sends one HTML message through smtpHost. The session starts from the system properties, so
     * mail.smtp.port, when set, is used too. cc and bcc may be null. Failures are only printed,
     * never thrown.
     */
    public static void sendHTMLMail(String smtpHost, String[] to, String[] cc, String[] bcc,
                                    String from, String subject, String htmlMessage) {
        try {
            // The system properties serve as defaults here rather than copied entries, so the put
            // below sets the host for this session alone and leaves the JVM-wide properties
            // unchanged.
            Properties props = new Properties(System.getProperties());
            props.put("mail.smtp.host", smtpHost);
            Session session = Session.getInstance(props);

            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            addRecipients(msg, Message.RecipientType.TO, to);
            addRecipients(msg, Message.RecipientType.CC, cc);
            addRecipients(msg, Message.RecipientType.BCC, bcc);
            msg.setSubject(subject);
            // Declaring text/html makes mail readers render the string as markup rather than plain
            // text.
            msg.setContent(htmlMessage, "text/html");

            Transport.send(msg);
            System.out.println("Sent mail \"" + subject + "\" through " + smtpHost);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void addRecipients(MimeMessage msg, Message.RecipientType type, String[] addresses)
            throws Exception {
        // A null list adds nothing, and so does an empty array. One malformed address makes
        // InternetAddress throw, which aborts the whole send in the caller's catch.
        if (addresses == null) {
            return;
        }
        for (int i = 0; i < addresses.length; i++) {
            msg.addRecipient(type, new InternetAddress(addresses[i]));
        }
    }
}
