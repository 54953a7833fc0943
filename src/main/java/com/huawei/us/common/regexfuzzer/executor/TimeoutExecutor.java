/*
 * Submits a Callable to an executor service and blocks for its result up to a time limit,
 * cancelling the task with interruption when the wait fails. One execute overload uses the limit
 * fixed at construction and turns failures into unchecked exceptions through an ExceptionMapper.
 * The other takes a per-call limit, rethrows TimeoutException and reports other failures as
 * UnKnownException. All calls share the one service until shutDown.
 */
package com.huawei.us.common.regexfuzzer.executor;

import com.huawei.us.common.regexfuzzer.utils.UnKnownException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks on an executor service and waits for their results with a timeout.
 *
 */
public class TimeoutExecutor {

    private static final Logger logger = LoggerFactory.getLogger(
            TimeoutExecutor.class);

    private final ExecutorService service;
    private final long timeout;
    private final TimeUnit unit;

    /**
     * The given service is used as is, and shutDown stops it as well.
     */
    public TimeoutExecutor(ExecutorService service, long timeout, TimeUnit unit) {
        this.service = service;
        this.timeout = timeout;
        this.unit = unit;
    }

    public TimeoutExecutor(int threads, long timeout, TimeUnit unit) {
        this.service = Executors.newFixedThreadPool(threads, new DaemonThreadFactory());
        this.timeout = timeout;
        this.unit = unit;
    }

    public <T> T execute(Callable<T> task, ExceptionMapper handler) {
        Future<T> result = service.submit(task);
        try {
            return result.get(timeout, unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("execute error!", e);
            result.cancel(true);
            // map throws in every branch instead of returning, so this throw exists only to
            // satisfy the compiler; for example, a TimeoutException surfaces as an
            // IllegalStateException.
            throw handler.map(e);
        }
    }

    /**
     * The unit parameter shadows the field, so this overload ignores the constructor's timeout and
     * unit.
     */
    public <T> T execute(Callable<T> task, long timeOut, TimeUnit unit)
            throws TimeoutException, UnKnownException {
        Future<T> result = service.submit(task);
        try {
            return result.get(timeOut, unit);
        } catch (InterruptedException | ExecutionException e) {
            logger.error("Execute error! Cannot tell whether this expression is "
                    + "vulnerable or not.", e);
            result.cancel(true);
            // Only the message is kept, so callers get UnKnownException both for interruption and
            // for a failure inside the task.
            throw new UnKnownException(e.getMessage());
        } catch (TimeoutException e) {
            logger.error("TimeoutException! timeOut: {}, unit: {}", timeOut, unit);
            result.cancel(true);
            throw e;
        }
    }

    public void shutDown() {
        // shutdownNow interrupts running tasks, and the service rejects any later execute call.
        service.shutdownNow();
    }

    /**
     * Rethrows the cause of an execution failure, wrapping checked exceptions in an
     * IllegalStateException.
     */
    public static class ExceptionMapper {
        public RuntimeException map(Exception exception) {
            if (exception instanceof ExecutionException) {
                Throwable throwable = exception.getCause();
                if (throwable instanceof RuntimeException) {
                    throw (RuntimeException) throwable;
                } else if (throwable instanceof Error) {
                    throw (Error) throwable;
                } else {
                    throw new IllegalStateException(throwable);
                }
            } else {
                throw new IllegalStateException(exception);
            }
        }
    }

}
