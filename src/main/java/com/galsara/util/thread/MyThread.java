package com.galsara.util.thread;

public class MyThread extends Thread{
    public MyThread(){
        // Gives the new thread the lowest priority; the thread running the constructor keeps its
        // own.
        setPriority(Thread.MIN_PRIORITY);
    }

}
