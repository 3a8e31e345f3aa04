/*
 * Test helpers that build on one another. init resets per-test singletons and installs a
 * synchronous WorkManager. signIn writes the stub account through IptvSettings, and runSync hands
 * the saved credentials to a worker. signedInAndSynced chains these steps and stops at the first
 * sync that does not succeed. Worker runs go through background, which runs a task on a fresh
 * thread and blocks until it ends.
 */
package com.example.unitv;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bumptech.glide.Glide;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.stub.StubServer;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.worker.SyncEpgWorker;
import com.example.unitv.worker.SyncStreamsWorker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Shared test setup: the stub server, WorkManager, a signed-in account and a filled database.
 * Typical use: {@code Context c = TestSupport.signedInAndSynced();} before launching a screen.
 */
public final class TestSupport {

    private TestSupport() {}

    /** Starts the stub server (once per JVM); returns its base URL. */
    public static String startStub() {
        return StubServer.start();
    }

    /**
     * Gives this test a fresh Room database and Glide (their singletons would otherwise keep the
     * previous test's files) and a synchronous test WorkManager. Returns the application context.
     */
    public static Context init() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // The private static field is looked up by the name "instance". If that field is
            // renamed, every test that calls init fails with IllegalStateException.
            Field field = DatabaseManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            DatabaseManager old = (DatabaseManager) field.get(null);
            // The old database is closed before the reference is cleared, so its connection is not
            // left open into the next test.
            if (old != null) old.getDatabase().close();
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        // SynchronousExecutor runs enqueued work at once on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG).setExecutor(new SynchronousExecutor()).build());
        return context;
    }

    /** The stub's first account (stubs/data/catalog.json), as its middleware would hand it out. */
    public static JsonObject account() {
        // The path is relative, so the tests must run from the directory that contains stubs/.
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/data/catalog.json"))) {
            // A missing file, or a missing or empty "accounts" array, surfaces as
            // IllegalStateException wrapping the cause.
            return new Gson().fromJson(r, JsonObject.class).getAsJsonArray("accounts").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the signed-in state (server = stub, panel credentials) through IptvSettings. */
    public static void signIn(Context context) {
        JsonObject a = account();
        // The arguments follow saveAuthResult's order: success flag, message, server URL, panel
        // username, panel password, days until expiry, user agent. The server is the stub's base
        // URL, and startStub starts the stub if it is not already running.
        new IptvSettings(context).saveAuthResult(true, a.get("message").getAsString(), startStub(),
                a.get("panel_username").getAsString(), a.get("panel_password").getAsString(),
                a.get("expires_in_days").getAsInt(), a.get("user_agent").getAsString());
    }

    /** Runs a task on a new thread and waits for it: Room refuses queries on the test's (main) thread. */
    public static <T> T background(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        // future.get blocks the caller until the task finishes, with no timeout.
        new Thread(future).start();
        try {
            return future.get();
        } catch (Exception e) {
            // The ExecutionException is unwrapped, so the test failure shows the task's own
            // exception.
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Runs a worker off the main thread and waits for its result. */
    public static ListenableWorker.Result runWorker(Context context, Class<? extends Worker> worker, Data input) {
        // doWork is called directly instead of through WorkManager, so the returned Result is
        // exactly what the worker produced.
        return background(() -> TestListenableWorkerBuilder.from(context, worker).setInputData(input).build().doWork());
    }

    /** Runs a sync worker with the splash's input (BASE_URL, USERNAME, PASSWORD from IptvSettings). */
    public static ListenableWorker.Result runSync(Context context, Class<? extends Worker> worker) {
        IptvSettings settings = new IptvSettings(context);
        // These are the same keys the workers read. A null value from IptvSettings makes the
        // worker fail immediately.
        Data input = new Data.Builder()
                .putString("BASE_URL", settings.getServerUrl())
                .putString("USERNAME", settings.getUsername())
                .putString("PASSWORD", settings.getPassword())
                .build();
        return runWorker(context, worker, input);
    }

    /** init + stub + signIn + streams and EPG sync: Room holds the stub's catalogue. */
    public static Context signedInAndSynced() {
        Context context = init();
        signIn(context);
        // Streams are synced before the EPG, each run to completion before the next starts.
        for (Class<? extends Worker> worker : Arrays.asList(SyncStreamsWorker.class, SyncEpgWorker.class)) {
            ListenableWorker.Result result = runSync(context, worker);
            // Both a retry result and a failure result end the setup with an AssertionError.
            if (!(result instanceof ListenableWorker.Result.Success)) {
                throw new AssertionError(worker.getSimpleName() + " ended in " + result);
            }
        }
        return context;
    }
}
