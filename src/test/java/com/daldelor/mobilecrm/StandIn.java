package com.daldelor.mobilecrm;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;

/** The stand-in CRM server, started once on a free port, with the app's server setting pointed at it. */
public final class StandIn {

    public static final CrmServer SERVER = start();

    private static CrmServer start() {
        try {
            CrmServer server = CrmServer.start(0);
            for (String key : new String[] {"crm.base.url", "crm.experience.url", "crm.webview.url"}) {
                System.setProperty(key, server.url());
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, where Volley delivers replies, until done holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the stand-in server");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
