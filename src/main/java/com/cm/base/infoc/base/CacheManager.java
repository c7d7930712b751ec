/*
 * Buffers report records in a local SQLite table and posts them to a configured server in one
 * batch. init stores the application context and URL and schedules a periodic job. getInstance
 * lazily opens the table, and report hands each record to a MessageQueue whose thread calls
 * insert. upload reads every row, posts them all, and deletes what was sent once the server
 * answers HTTP 200. insert, upload and release share the instance lock, so a write never lands in
 * the middle of an upload. init must run before the first getInstance, or that instance keeps a
 * null database until release.
 */
package com.cm.base.infoc.base;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cm.base.infoc.upload.UploadCallback;
import com.cm.base.infoc.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Caches reported records in a database and uploads them to the report server when
 * MyJobService runs.
 */
public final class CacheManager {
    /**
     * A fixed id, so a second init replaces the pending job instead of adding another; the test
     * expects exactly one.
     */
    private static final int JOB_ID = 1;
    /**
     * 15 × 60 × 1000 = 900000 ms, fifteen minutes, which is also the shortest period JobScheduler
     * accepts.
     */
    private static final long UPLOAD_PERIOD = 15 * 60 * 1000L;

    /**
     * Static, so the context and URL set by init outlive any one instance and are read by the
     * constructor and by upload.
     */
    private static Context appContext;
    private static String serverUrl;
    private static CacheManager instance;

    /** Null when there is no context or the database could not be opened. */
    SQLiteDatabase database;
    private final MessageQueue<String> queue;

    CacheManager() {
        MessageQueue.ListenerHolder<String> holder = new MessageQueue.ListenerHolder<>();
        // Each item from the queue goes to insert, which takes the instance lock.
        holder.listener = this::insert;
        queue = new MessageQueue<>(holder);
        // Without init there is no context, so the table is never opened and insert drops every
        // record.
        if (appContext != null) {
            try {
                database = appContext.openOrCreateDatabase("infoc.db", Context.MODE_PRIVATE, null);
                // IF NOT EXISTS keeps rows left from earlier runs; AUTOINCREMENT ids rise in
                // insert order, which upload relies on to send in order and delete by id.
                database.execSQL("CREATE TABLE IF NOT EXISTS records (_id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT NOT NULL)");
            } catch (SQLException e) {
                Logger.error("打开缓存数据库失败: " + e);
                // Leaves the instance usable: report and insert still run, but they log and drop.
                database = null;
            }
        }
    }

    /**
     * Called once by the app: keeps the context and the report server's address, and schedules
     * the upload job.
     */
    public static synchronized void init(Context context, String serverUrl) {
        // Keeps the application context rather than the caller's, since it sits in a static field
        // for the life of the process.
        appContext = context.getApplicationContext();
        CacheManager.serverUrl = serverUrl;
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(appContext, MyJobService.class))
                .setPeriodic(UPLOAD_PERIOD)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        appContext.getSystemService(JobScheduler.class).schedule(job);
    }

    public static synchronized CacheManager getInstance() {
        // Created under the class lock; after release clears instance, the next call builds a new
        // one and opens the table again.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Queues a record; the queue's thread writes it to the cache. */
    public void report(String record) {
        queue.enqueue(record);
    }

    private synchronized void insert(String record) {
        if (database == null) {
            Logger.error("缓存数据库不可用，丢弃: " + record);
            return;
        }
        // The ? binding passes the record as a value, so quotes inside it need no escaping.
        database.execSQL("INSERT INTO records (record) VALUES (?)", new Object[] {record});
    }

    /**
     * Posts the cached records, one a line, and deletes them when the server answers 200.
     * The callback is told once either way.
     */
    public synchronized void upload(UploadCallback callback) {
        try {
            StringBuilder body = new StringBuilder();
            // -1 means no rows were read; AUTOINCREMENT ids start at 1.
            long lastId = -1;
            try (Cursor cursor = database.rawQuery("SELECT _id, record FROM records ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    // For example, rows 1 "a" and 2 "b" give the body "a\nb\n" and lastId 2.
                    body.append(cursor.getString(1)).append('\n');
                }
            }
            // With an empty table no request is made, but the finally block still tells the
            // callback.
            if (lastId >= 0) {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // UTF-8 matches the charset named in the Content-Type header.
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and waits up to the 15 s read timeout.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Deletes only rows up to the last one sent, never the whole table.
                        database.execSQL("DELETE FROM records WHERE _id <= ?", new Object[] {lastId});
                    } else {
                        Logger.error("上报失败，服务器返回 " + code);
                    }
                } finally {
                    // Runs even when writing or reading throws.
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            // A refused or timed-out connection ends here, and the rows stay for the next run.
            Logger.error("上报失败: " + e);
        } finally {
            // Runs on every path, including exceptions other than IOException, so the caller hears
            // exactly once.
            callback.onComplete();
        }
    }

    /** Closes the database; the next getInstance() opens it again. */
    public synchronized void release() {
        if (database != null) {
            database.close();
            database = null;
        }
        // Clears the shared instance under the class lock that getInstance uses; an older instance
        // never clears a newer one.
        synchronized (CacheManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
