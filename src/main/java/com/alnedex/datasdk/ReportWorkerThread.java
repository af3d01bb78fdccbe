/*
 * Runs ReportOperations one at a time on a single background thread, taking them from a
 * PriorityBlockingQueue in the order ReportOperation defines.
 */
package com.alnedex.datasdk;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 独立线程执行上报或数据库异步操作
 */
class ReportWorkerThread extends Thread {
    private static ReportWorkerThread instance;
    private final PriorityBlockingQueue<ReportOperation> operations;
    private AtomicInteger sequenceCounter = new AtomicInteger();
    private volatile boolean stopped = false;

    /**
     * Lazily creates the single worker, which starts itself in its constructor; synchronized so
     * concurrent first calls start only one thread.
     */
    static synchronized ReportWorkerThread getInstance() {
        if (instance == null) {
            instance = new ReportWorkerThread();
        }
        return instance;
    }

    private ReportWorkerThread() {
        operations = new PriorityBlockingQueue<>();
        start();
    }

    void enqueue(ReportOperation operation) {
        // The sequence must be set before add, because the queue compares the operation while
        // inserting it.
        operation.setSequence(nextSequence());
        operations.add(operation);
    }

    public int nextSequence() {
        return sequenceCounter.incrementAndGet();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take() blocks until an operation is queued; an interrupt while stopped is unset
                // just returns to waiting.
                ReportOperation operation = operations.take();
                operation.execute();
            } catch (InterruptedException ignored) {
                // 请求线程终止
                if (stopped) {
                    break;
                }
            } catch (RuntimeException ignored) {
                // 单个操作失败时继续处理后续操作
            }
        }
    }
}
