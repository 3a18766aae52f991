/*
 * Tracks one server's last two check states as the strings "OK" or "NOTOK", and derives whether a
 * change happened and the email subject and HTML body for it. updateStatus shifts the current
 * state into the previous one, so each call compares exactly two consecutive rounds.
 */
package com.aldania.entity;

import java.util.Date;

class ServerStatus
{
    private String serverId;
    private String previousStatus;
    private String currentStatus;

    public ServerStatus(String serverId)
    {
        // Starting both states at OK makes a first NOTOK count as a failure transition.
        previousStatus = "OK";
        currentStatus = "OK";
        this.serverId = serverId;
    }

    public void updateStatus(String status)
    {
        previousStatus = currentStatus;
        currentStatus = status;
    }

    /**
     * Any difference counts, including strings other than OK or NOTOK, for which the subject and
     * message below come back empty.
     */
    public boolean isNotificationNeeded()
    {
        if (previousStatus.equals(currentStatus))
            return false;
        else
            return true;
    }

    /**
     * Returns "<id> server failed" for OK to NOTOK, "<id> server started" for NOTOK to OK, and an
     * empty string otherwise; db is not used here.
     */
    public String getNotificationSubject(DB db)
    {
        String subject = "";

        if (previousStatus.equals("OK") && currentStatus.equals("NOTOK"))
        {
            // server has gone down
            subject = serverId + " server failed";
        }
        else if (previousStatus.equals("NOTOK") && currentStatus.equals("OK"))
        {
            // server has come back up
            subject = serverId + " server started";
        }
        return subject;
    }

    /**
     * Loads the server from db for its URL, test page and notification text. The link joins URL
     * and test page with "/", and the time is stamped when this method runs, which in Notifier is
     * on the sending thread.
     */
    public String getNotificationMessage(DB db)
    {
        Servers s = new Servers(serverId, db);

        String sTestPageLink = s.getServerURL() + "/" + s.getTestPage();

        String sEventTime = "<p>Time detected: " + new Date().toString();

        if (previousStatus.equals("OK") && currentStatus.equals("NOTOK"))
        {
            // server has gone down
            String sNotificationMessage = s.getNotificationText();
            sNotificationMessage = sNotificationMessage + sEventTime;

            sNotificationMessage = sNotificationMessage + "<p>To test the server now, just follow this link:<br>";
            sNotificationMessage = sNotificationMessage + "<a href=\"" + sTestPageLink + "\">" + sTestPageLink + "</a>";
            return sNotificationMessage;
        }
        else if (previousStatus.equals("NOTOK") && currentStatus.equals("OK"))
        {
            // server has come back up
            String sNotificationMessage = "Server has come back up.";
            sNotificationMessage = sNotificationMessage + sEventTime;
            sNotificationMessage = sNotificationMessage + "<p>To test the server now, just follow this link:<br>";
            sNotificationMessage = sNotificationMessage + "<a href=\"" + sTestPageLink + "\">" + sTestPageLink + "</a>";
            return sNotificationMessage;
        }
        return "";
    }
}
