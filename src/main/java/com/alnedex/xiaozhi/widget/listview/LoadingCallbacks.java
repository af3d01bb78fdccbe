/*
 * Groups the callback interfaces used by the list widgets. CommandHandler is the common base,
 * taking an int command id and arbitrary data. Each of the three controller variants extends it
 * and takes an EventSink in execute to receive events. StateListener reports load-more and refresh
 * requests.
 */
package com.alnedex.xiaozhi.widget.listview;

public class LoadingCallbacks {

	public interface CommandHandler {

		/**
		 * Returns an arbitrary Object whose meaning depends on commandId.
		 */
		public abstract Object call(int commandId, Object... data);
	}

	public interface TaskController extends CommandHandler {

		public abstract void setState(int taskState);

		public abstract long getElapsedTime();

		public abstract void reset();

		public abstract void pause();

		public abstract void resume();

		public abstract void release();

		public abstract int getState();

		public abstract void setEnabled(boolean enabled);

		public abstract void execute(EventSink handler, Object... data);

		public abstract boolean isActive();
	}

	public interface TimedController extends CommandHandler {

		public abstract void setState(int taskState);

		public abstract long getElapsedTime();

		public abstract void reset();

		public abstract void stop();

		public abstract void setEnabled(boolean enabled);

		public abstract void execute(EventSink handler, Object... data);

		public abstract boolean isActive();
	}

	public interface EventSink {

		/**
		 * Receives an int event code, an int payload and optional extra objects.
		 */
		public abstract void onEvent(int what, int data, Object... ext);
	}

	public interface StateListener {

		public abstract void onLoadMore();

		public abstract void onRefresh();
	}

	public interface LoadingController extends CommandHandler {

		public abstract void setState(int taskState);

		public abstract void start();

		public abstract void stop();

		public abstract void execute(EventSink handler, Object... data);

	}

}
