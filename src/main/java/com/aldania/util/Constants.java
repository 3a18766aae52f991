/*
 * Holds the program's own version and sub-version and compares them with the newest pair read from
 * a remote text file. The first two lines of that file are parsed as shorts. getLatestVersion
 * reports 0 and 0 when the read fails, isCurrentRelease counts any remote pair not above
 * VERSION.SUB_VERSION as current, and main prints both results.
 */
package com.aldania.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Constants {
    public final static String SERVER_UP_STATUS_INDICATOR = "OK";
    public final static String SERVER_DOWN_STATUS_INDICATOR = "NOTOK";


    public final static short VERSION = 1;
    public final static short SUB_VERSION = 23;

    /**
     * Any exception is swallowed, so the pair can be only partly updated: a first line of 1 and an
     * unparsable or missing second line give {1, 0}.
     */
    public static short[] getLatestVersion() {
        short version = 0;
        short subversion = 0;
        String url = "http://www.updates.example/version.txt";
        try {
            URL uToRead = new URL(url);
            BufferedReader in = new BufferedReader(new InputStreamReader(uToRead.openStream()));
            String sVersion = in.readLine();
            String sSubVersion = in.readLine();
            version = new Short(sVersion).shortValue();
            subversion = new Short(sSubVersion).shortValue();
            in.close();
        } catch (Exception ex) {
        }

        short[] versionArray = {version, subversion};

        return versionArray;
    }

    public static boolean isCurrentRelease() {
        boolean bCurrent = true;

        short[] latestVersionArray = getLatestVersion();

        // The versions are compared first, the sub-versions only when the versions are equal.
        // A failed fetch gives 0 and 0, which counts as current.
        if (latestVersionArray[0] > VERSION
                || (latestVersionArray[0] == VERSION && latestVersionArray[1] > SUB_VERSION)) {
            // For example, a remote pair of 1 and 24 against 1.23 reaches here, while 1 and 22 or
            // 0 and 99 do not.
            bCurrent = false;
        }
        return bCurrent;
    }

    public static ArrayList getReleaseNotesAfterCurrentRelease() {
        ArrayList alReleaseNotes = new ArrayList();

        return alReleaseNotes;
    }

    public static void main(String[] args) throws Exception {
        short[] versionArray = getLatestVersion();
        System.out.println("" + versionArray[0]);
        System.out.println("" + versionArray[1]);
        System.out.println("isCurrentRelease=" + isCurrentRelease());

    }


}
