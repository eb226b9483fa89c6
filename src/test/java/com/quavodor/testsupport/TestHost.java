package com.quavodor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.quavodor.application.constants.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * What the app's host gives the tests: the manifest's content providers, one replacement server for the whole test run (classes that
 * copy the API base URL into static final fields read it once), the app's domain settings pointed
 * at it, and a main looper that is run while a test waits for an answer.
 */
public final class TestHost {

    private static ReplacementServer server;

    private TestHost() {
    }

    /**
     * Does what Android does at process start and Robolectric leaves out: creates the content
     * providers the manifest declares (Facebook's SDK starts itself from one). Then starts the
     * server once and points the app's domain settings at it, as a domain change does.
     */
    public static synchronized ReplacementServer pointAppAtServer() {
        try {
            Context context = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        AppConstants.setDomainName(server.getBaseUrl(), server.getBaseUrl(), server.getBaseUrl(),
                "127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idleUntil(String what, Callable<Boolean> condition) {
        idleUntil(what, condition, 10000);
    }

    /** Runs the main looper for about the given time, for answers that may or may not come. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
