package com.galsara.util.thread;

import android.os.Process;

public class MyThread extends Thread{
    public MyThread(){
        // This lowers the priority of the thread running the constructor, not the new thread,
        // since it has not started yet.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
    }

}
