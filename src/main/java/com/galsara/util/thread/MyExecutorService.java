package com.galsara.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyExecutorService
{
    /**
     * Shared pool of two worker threads, created on first request and reused by every caller
     * afterwards.
     */
    public static ExecutorService _pool;

    public static synchronized ExecutorService getExecutorService(){
        // Synchronized, so two threads calling at once on first use still share one pool.
        if(_pool == null){
            _pool = Executors.newFixedThreadPool(2);
        }
        return _pool;
    }




}
