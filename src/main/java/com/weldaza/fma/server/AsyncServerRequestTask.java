package com.weldaza.fma.server;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Base class of every server request. executeServerRequest runs on a worker thread; its result or
 * the exception it threw is handed to the listener on the main (UI) thread together with the
 * task's tag. execute may be called from any thread. After cancel no callback is delivered.
 */
public abstract class AsyncServerRequestTask<P, R>
{
  /**
   * Receives the outcome of a request on the main thread.
   */
  public interface ServerRequestTaskListener<R>
  {
    void onServerRequestTaskComplete(R response, String taskTag);
    
    void onServerRequestTaskError(Exception exception, String taskTag);
  }
  
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable runnable)
    {
      // Daemon threads, so a pending request never keeps the process alive.
      Thread thread = new Thread(runnable, "AsyncServerRequestTask");
      thread.setDaemon(true);
      return thread;
    }
  });
  
  private final String        tag;
  private final P             param;
  
  private volatile boolean    cancelled;
  private Future<?>           future;
  
  public
  AsyncServerRequestTask(String tag, P param, boolean cacheEnable)
  {
    this.tag = tag;
    this.param = param;
  }
  
  public
  AsyncServerRequestTask(String tag, P param)
  {
    this(tag, param, false);
  }
  
  /**
   * Runs the request on a worker thread and reports to the listener on the main thread.
   */
  public synchronized void
  execute(final ServerRequestTaskListener<R> listener)
  {
    final Handler handler = new Handler(Looper.getMainLooper());
    future = EXECUTOR.submit(new Runnable()
    {
      @Override
      public void run()
      {
        R response = null;
        Exception error = null;
        try
        {
          response = executeServerRequest(param);
        }
        catch (Exception e)
        {
          error = e;
        }
        final R result = response;
        final Exception exception = error;
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            // Checked on the main thread, so a cancel made there before this runs wins.
            if (cancelled || listener == null)
            {
              return;
            }
            if (exception != null)
            {
              listener.onServerRequestTaskError(exception, tag);
            }
            else
            {
              listener.onServerRequestTaskComplete(result, tag);
            }
          }
        });
      }
    });
  }
  
  /**
   * Runs the request on the calling thread and returns its result; errors are thrown.
   */
  public R
  syncExecute() throws Exception
  {
    return executeServerRequest(param);
  }
  
  /**
   * No callback is delivered after this call.
   */
  public synchronized void
  cancel()
  {
    cancelled = true;
    if (future != null)
    {
      future.cancel(true);
    }
  }
  
  protected abstract R
  executeServerRequest(P param) throws Exception;
  
}
