/*
 * Exercises the report path under Robolectric: the MessageQueue on its own, job scheduling by
 * init, and a full report, cache and upload cycle against a local server process. It also covers a
 * database that can't open and a refused connection. CacheManager keeps its state in static
 * fields, so tearDown releases the instance and each test starts with a freshly opened table. The
 * helpers poll, because inserts run on the queue thread and the job finishes asynchronously.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;

    @After
    public void tearDown() {
        // Even when a test made no instance, this creates one and releases it, so no open table
        // carries over to the next test.
        CacheManager.getInstance().release();
        if (server != null) server.destroy();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 s, failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a port; closing the socket leaves it free, either for the server
        // or to give a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static long cached() {
        // Counts rows straight from the table, bypassing the queue.
        return DatabaseUtils.queryNumEntries(CacheManager.getInstance().database, "records");
    }

    /** Starts the stand-in as the README does and collects what it prints. */
    private List<String> startServer(int port) throws Exception {
        // Runs stubs/ReportServer.java with this JVM's java launcher, which can execute a single
        // source file directly.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ReportServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        // Reads the merged output on a daemon thread, so the reader can't keep the JVM alive.
        Thread reader = new Thread(() -> new BufferedReader(
                new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        // Waits until the server prints that it is listening before any request is made.
        await(() -> lines.stream().anyMatch(l -> l.contains("listening")));
        return lines;
    }

    @Test
    public void queueHandsItemsInOrderOnItsOwnThread() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        MessageQueue.ListenerHolder<String> holder = new MessageQueue.ListenerHolder<>();
        holder.listener = item -> {
            got.add(item);
            threads.add(Thread.currentThread());
        };
        MessageQueue<String> queue = new MessageQueue<>(holder);
        queue.enqueue("a");
        // The null is not handed on: only a and b arrive, in order.
        queue.enqueue(null);
        queue.enqueue("b");
        await(() -> got.size() == 2);
        assertEquals(List.of("a", "b"), got);
        // Shows that delivery runs off the caller's thread.
        assertNotSame(Thread.currentThread(), threads.get(0));
    }

    @Test
    public void initSchedulesThePeriodicUploadJob() {
        // Nothing is sent to this address; the test checks only the scheduling.
        CacheManager.init(app, "http://127.0.0.1:9/");
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(new ComponentName(app, MyJobService.class), jobs.get(0).getService());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
    }

    @Test
    public void reportedRecordsAreCachedThenUploadedByTheJob() throws Exception {
        int port = freePort();
        List<String> printed = startServer(port);
        CacheManager.init(app, "http://127.0.0.1:" + port + "/");
        CacheManager.getInstance().report("level=3 score=120");
        CacheManager.getInstance().report("关卡完成");
        // Both inserts land through the queue thread before the job runs.
        await(() -> cached() == 2);

        MyJobService service = Robolectric.setupService(MyJobService.class);
        // onStartJob returns true when work continues in the background, hence the wait for the
        // job to finish.
        assertTrue(service.onStartJob(null));
        ShadowJobService job = shadowOf(service);
        await(job::getIsJobFinished);
        // The job finishes and asks to be rescheduled.
        assertTrue(job.getIsRescheduleNeeded());
        await(() -> printed.size() >= 3);
        // Index 0 is the listening line, and the second record checks UTF-8 end to end.
        assertEquals(List.of("record: level=3 score=120", "record: 关卡完成"), printed.subList(1, 3));
        // The 200 reply made upload delete both rows.
        assertEquals(0, cached());
    }

    @Test
    public void withoutADatabaseTheJobReschedulesAndSendsNothing() throws Exception {
        CacheManager.init(app, "http://127.0.0.1:9/");
        // A directory where the database file belongs makes opening fail, so database stays null.
        assertTrue(app.getDatabasePath("infoc.db").mkdirs());
        assertNull(CacheManager.getInstance().database);

        MyJobService service = Robolectric.setupService(MyJobService.class);
        service.onStartJob(null);
        await(shadowOf(service)::getIsJobFinished);
        // Even without a table, the job finishes and asks to be rescheduled.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void anUnreachableServerKeepsTheRecords() throws Exception {
        // Nothing listens on the freed port, so the connection is refused.
        CacheManager.init(app, "http://127.0.0.1:" + freePort() + "/");
        CacheManager.getInstance().report("r1");
        await(() -> cached() == 1);
        AtomicInteger completions = new AtomicInteger();
        // upload is synchronous: by the time it returns, it has called back exactly once.
        CacheManager.getInstance().upload(completions::incrementAndGet);
        assertEquals(1, completions.get());
        // The failed post kept the row.
        assertEquals(1, cached());
    }
}
