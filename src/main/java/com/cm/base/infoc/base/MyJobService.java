/*
 * Runs a scheduled job that uploads cached data on a background AsyncTask. onStartJob launches the
 * task and reports the work as ongoing. The task ends the job through jobFinished, either at once
 * when the cache manager has no database or from the upload callback. onStopJob cancels the task.
 */
package com.cm.base.infoc.base;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.cm.base.infoc.upload.UploadCallback;
import com.cm.base.infoc.util.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

    private JobCheckTask runningTask;


    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.info("onStartJob");
        runningTask = new JobCheckTask();
        runningTask.execute(params);
        // true keeps the job active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info("onStopJob");
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        // true asks the scheduler to reschedule the stopped job.
        return true;
    }


    final class JobCheckTask extends AsyncTask<JobParameters, Void, Void> {

        @Override
        protected final Void doInBackground(final JobParameters... params) {
            final CacheManager cacheManager = CacheManager.getInstance();
            if (cacheManager.database == null) {
                Logger.error("初始化失败，关闭jobschedule");
                jobFinished(params[0], true);
            } else {
                Logger.info("jobschedule事件检查缓存数据");
                cacheManager.upload(new UploadCallback() {
                    @Override
                    public void onComplete() {
                        Logger.info("jobschedule执行上报完成");
                        // On Android N and later the job is finished with a reschedule request and
                        // the cache manager is released; earlier versions finish without
                        // rescheduling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            jobFinished(params[0], true);
                            cacheManager.release();
                        } else {
                            jobFinished(params[0], false);
                        }
                    }
                });
            }
            return null;
        }
    }


}
