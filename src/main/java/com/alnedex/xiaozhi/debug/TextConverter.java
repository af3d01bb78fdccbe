/*
 * Holds app-wide debug display switches as static flags and converts text to simplified Chinese
 * away from the calling thread. getInstance lazily creates the single instance. convertAsync
 * lazily creates a three-thread pool on first use and runs each conversion there, so the callback
 * receives the original and converted text on a worker thread. release shuts that pool down and
 * drops the instance, so the next getInstance starts with no pool.
 */
package com.alnedex.xiaozhi.debug;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextConverter
{
  private static TextConverter instance;
  
  /**
   * These static flags are read and written directly by other code, start as false and are left
   * untouched by release.
   */
  public static boolean showListContentId = false;
  public static boolean showListCpack = false;
  public static boolean showDetailContentId = false;
  public static boolean showDetailCpack = false;
  public static boolean cacheLogEnabled = false;
  public static boolean translateEnabled = false;
  public static boolean showDetailCategories = false;
  private ExecutorService executor;
  
  private TextConverter()
  {
  }
  
  public static TextConverter getInstance()
  {
    if (instance == null) {
      instance = new TextConverter();
    }
    return instance;
  }
  
  public static void release()
  {
    if (instance != null) {
      if (instance.executor != null) {
        instance.executor.shutdown();
      }
    }
    instance = null;
  }
  
  // Converts the text to simplified Chinese on a worker thread and reports both texts.
  public void convertAsync(final String text, final ResultCallback callback) {
	  // The pool only comes into being on the first conversion, so an instance that never converts
	  // holds no threads.
	  if (this.executor == null) {
	      this.executor = Executors.newFixedThreadPool(3);
	    }
	    this.executor.execute(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        try
	        {
	          String convertedText = com.github.houbb.opencc4j.util.ZhConverterUtil.toSimple(text);
	          // A null callback still runs the conversion but discards its result.
	          if (callback != null) {
	            callback.onResult(text, convertedText);
	          }
	        }
	        catch (Exception e)
	        {
	          // Conversion errors, and exceptions thrown by the callback itself, are printed and
	          // swallowed; on a conversion failure the callback is not called.
	          e.printStackTrace();
	        }
	      }
	    });
  }
  
  public static abstract interface ResultCallback
  {
    public abstract void onResult(String originalText, String convertedText);
  }
}
