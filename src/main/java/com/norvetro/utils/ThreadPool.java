/*
 * Keeps one process-wide pool of worker threads that take Runnables in FIFO order from a shared
 * list. getThreadPool builds the pool and starts its workers on the first call only. addTask
 * appends a task and wakes waiting workers. destroy waits for the queue to drain, stops and joins
 * each worker, drops the singleton and, unless told not to, posts result_code to the handler.
 * After that, the next getThreadPool call builds a fresh pool from its new arguments.
 */
package com.norvetro.utils;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

public final class ThreadPool {
  private static int worker_num = 5;
  private WorkThread[] workThreads;
  private List<Runnable> taskQueue = new LinkedList<Runnable>();
  private static ThreadPool threadPool;
  private static int result_code = 0x000;

  private static Handler handler;

  private ThreadPool(int worker_num, Handler mhandler) {
    this.handler = mhandler;
    this.worker_num = worker_num;
    workThreads = new WorkThread[worker_num];
    for (int i = 0; i < worker_num; i++) {
      workThreads[i] = new WorkThread();
      workThreads[i].start();
    }
  }

  public static ThreadPool getThreadPool(int worker_num, Handler mhandler, int code) {
    if (threadPool == null) {
      threadPool = new ThreadPool(worker_num, mhandler);
      // Later calls return the existing pool and ignore all three arguments, including code.
      result_code = code;
    }
    return threadPool;
  }

  public void addTask(Runnable task) {
    synchronized (taskQueue) {
      taskQueue.add(task);
      taskQueue.notifyAll();
    }
  }

  private class WorkThread extends Thread {
    private boolean isRunning = true;

    @Override
    public void run() {
      Runnable r = null;
      while (isRunning) {
        synchronized (taskQueue) {
          while (isRunning && taskQueue.isEmpty()) {
            try {
              // The timed wait makes a worker re-check isRunning every 20 ms even when no task
              // arrives.
              taskQueue.wait(20);
            } catch (InterruptedException e) {
              e.printStackTrace();

            }
          }
          if (!taskQueue.isEmpty())
            r = taskQueue.remove(0);
        }
        if (r != null) {
          r.run();
        }
        r = null;
      }
    }

    public void stopWorker() {
      isRunning = false;
    }
  }

  public void destroy(boolean only_exit) {
    Logg.e("debug", "destroy-start");
    // Polls every 800 ms until the workers have taken every task; a task already removed may still
    // be running, and the join below waits for it.
    while (!taskQueue.isEmpty()) {
      try {
        Thread.sleep(800);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    for (int i = 0; i < worker_num; i++) {
      workThreads[i].stopWorker();
      try {
        workThreads[i].join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      workThreads[i] = null;
    }
    threadPool = null;
    taskQueue.clear();
    if (!only_exit) {
      handler.sendEmptyMessage(result_code);
    }
    Logg.e("debug", "destroy-end");
  }
}
