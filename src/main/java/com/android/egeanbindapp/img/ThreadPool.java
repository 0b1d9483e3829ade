/*
 * A shared fixed pool of ten threads that runs AsynHttpIO's background downloads.
 */
package com.android.egeanbindapp.img;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPool {
	public final static ExecutorService executorService = Executors.newFixedThreadPool(10);
}
