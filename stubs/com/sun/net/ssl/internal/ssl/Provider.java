// Stand-in for the JDK 1.4-8 JSSE provider class, which JDK 17 no longer has. It is named
// "SunJSSE" as that provider was, so Security.addProvider leaves the JDK's own JSSE in place.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
    public Provider()
    {
        super("SunJSSE", "17", "Stand-in for the old JSSE provider; the JDK's own SunJSSE does the work");
    }
}
