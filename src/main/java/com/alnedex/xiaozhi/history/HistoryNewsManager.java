/*
 * Stores and reads browsing history through NewsHistoryDao on one background thread and delivers
 * results on the thread that built the manager. Each public request wraps its data in a
 * HistoryMessage, tags the action in arg1 and posts it to the worker. WorkHandler runs the
 * database call, then sends the same HistoryMessage and arg1 back to the manager, whose
 * handleMessage invokes the callback. Records are keyed by the current language code, which is
 * re-read before each operation.
 */
package com.alnedex.xiaozhi.history;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.user.biz.model.HistoryNews;
import com.alnedex.language.LanguageManager;
import com.alnedex.db.dao.NewsHistoryDao;
import com.alnedex.model.news.ResourceItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Extends Handler so replies land on the looper of the thread that first calls getInstance; that
 * thread must have a looper.
 */
public class HistoryNewsManager extends Handler
{
	/**
	 * Static, so every manager shares one worker thread, which is started lazily under the class
	 * lock.
	 */
	private static Looper workerLooper = null;
	
	private Handler workHandler;
	
	private NewsHistoryDao historyDao;
	
	/**
	 * Holds the language code from LanguageManager, not an account id; history rows are
	 * partitioned by it.
	 */
	private String userId;
	
	private static HistoryNewsManager instance = null;
	
	
	public HistoryNewsManager()
	{
		synchronized (HistoryNewsManager.class)
		{
			if(workerLooper == null)
			{
				HandlerThread workerThread = new HandlerThread("HistoryNewsSourceHandler");
				workerThread.start();
				workerLooper = workerThread.getLooper();
			}
		}

		workHandler = new WorkHandler(workerLooper);
		
		this.userId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
		historyDao = new NewsHistoryDao(XZAplication.getInstance());
	}
	
	/**
	 * Double-checked creation of the single shared instance.
	 */
	public static HistoryNewsManager getInstance()
	{
		if(instance == null)
		{
			synchronized(HistoryNewsManager.class)
			{
				if(instance == null)
				{
					instance = new HistoryNewsManager();
				}
			}
		}
		
		return instance;
	}
	
	public void saveNews(FlowNewsinfo news, boolean detail, NewsClearCallback callback)
	{
		// Content types 32 and 128 are never recorded, and no callback fires for them.
		if(news.contentType != 32
				&& news.contentType != 128)
		{
			// Clears the detail payload on the caller's own object before it is serialized, so
			// stored entries omit it.
			news.newsDetailInfo = null;
			Message updateMsg = workHandler.obtainMessage((int)Math.random());
			updateMsg.arg1 = 0;
			HistoryMessage historyMsg = new HistoryMessage();
			historyMsg.replyTo = this;
			historyMsg.news = news;
			historyMsg.callback = callback;
			historyMsg.flag = detail;
			updateMsg.obj = historyMsg;
			workHandler.sendMessage(updateMsg);
		}
	}
	
	private void insertNews(FlowNewsinfo news, boolean detail)
	{
		userId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
		historyDao.saveHistory(
				news.contentId, 
				news.scenario, 
				news.contentType, 
				news.ifRead, 
				serialize(news), 
				System.currentTimeMillis(), 
				userId, 
				detail);
	}
	
	private void updateNewsContent(FlowNewsinfo news)
	{
		historyDao.updateFlowNews(news.contentId, serialize(news));
	}
	
	public void loadNews(boolean detail, NewsListCallback callback)
	{
		Message updateMsg = workHandler.obtainMessage((int)Math.random());
		updateMsg.arg1 = 2;
		HistoryMessage historyMsg = new HistoryMessage();
		historyMsg.replyTo = this;
		historyMsg.callback = callback;
		historyMsg.flag = detail;
		updateMsg.obj = historyMsg;
		workHandler.sendMessage(updateMsg);
	}
	
	/**
	 * Runs on the worker thread; each stored row becomes a HistoryNews with its key, timestamp and
	 * deserialized news.
	 */
	private ArrayList<HistoryNews> readHistory(boolean detail)
	{
		userId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
		ArrayList<HistoryNews> historys = new ArrayList<HistoryNews>();
		ArrayList<ResourceItem> news =  historyDao.queryHistory(this.userId, detail);
		for(int i = 0; i < news.size(); i++)
		{
			ResourceItem item = news.get(i);
			HistoryNews history = new HistoryNews();
			history.key = item.url;
			history.timestamp = item.timestamp;
			history.newsInfo = deserialize(item.bytes);
			// A row that fails to deserialize is still added, with newsInfo left null.
			if(history.newsInfo != null)
			{
				// Every loaded entry gets this fixed scenario value, replacing whatever was saved.
				history.newsInfo.scenario = "0x010521";
			}
			historys.add(history);
		}
		
		return historys;
	}
	
	public void removeNews(String newsId, boolean detail)
	{
		Message updateMsg = workHandler.obtainMessage((int)Math.random());
		updateMsg.arg1 = 3;
		HistoryMessage historyMsg = new HistoryMessage();
		historyMsg.replyTo = this;
		historyMsg.newsId = newsId;
		historyMsg.flag = detail;
		updateMsg.obj = historyMsg;
		workHandler.sendMessage(updateMsg);
	}
	
	public void removeAll(boolean detail)
	{
		Message updateMsg = workHandler.obtainMessage((int)Math.random());
		updateMsg.arg1 = 4;
		HistoryMessage historyMsg = new HistoryMessage();
		historyMsg.replyTo = this;
		historyMsg.flag = detail;
		updateMsg.obj = historyMsg;
		workHandler.sendMessage(updateMsg);
		
	}
	
	/**
	 * Action 5 trims old history for the current language, with no callback attached.
	 */
	public void clearAll()
	{
		Message updateMsg = workHandler.obtainMessage((int)Math.random());
		updateMsg.arg1 = 5;
		HistoryMessage historyMsg = new HistoryMessage();
		historyMsg.replyTo = this;
		updateMsg.obj = historyMsg;
		workHandler.sendMessage(updateMsg);
	}
	
	/**
	 * Returns null when writing fails, for example when part of the object graph is not
	 * serializable; the exception is only printed.
	 */
	private byte[] serialize(FlowNewsinfo newsinfo)
	{
		ByteArrayOutputStream bytesArrayOutput = new ByteArrayOutputStream();
		byte[] buff = null;
		
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bytesArrayOutput);
			oos.writeObject(newsinfo);
			oos.flush();
			buff = bytesArrayOutput.toByteArray();
			oos.close();
			bytesArrayOutput.close();
			
		} catch (Exception e) {
	         e.printStackTrace();
		}
		
		return buff;
		
	}
	/**
	 * Returns null for unreadable bytes or an object of another class; the exception is only
	 * printed.
	 */
	private FlowNewsinfo deserialize(byte[] bytes)
	{
		ByteArrayInputStream bytesArrayInput = new ByteArrayInputStream(bytes);
		FlowNewsinfo newsinfo = null;
		
		try {
			ObjectInputStream ois = new ObjectInputStream(bytesArrayInput);
			newsinfo = (FlowNewsinfo)ois.readObject();
			ois.close();
			bytesArrayInput.close();
		} catch (Exception e) {
	         e.printStackTrace();
		}
		
		return newsinfo;
	}
	
	
	/**
	 * Single carrier used for both request and reply; only action 2 fills result.
	 */
	protected static class HistoryMessage
	{
		public Handler replyTo;
		public FlowNewsinfo news;
		public ArrayList<HistoryNews> result;
		public String newsId;
		public boolean flag;
		public NewsListCallback callback;
	}
	
	protected class WorkHandler extends Handler
	{

		public WorkHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// arg1 codes: 0 insert, 1 update content, 2 load, 3 delete one, 4 delete all for the
			// language, 5 trim old history; unknown codes still get a reply.
			int action = msg.arg1;
			int what = msg.what;
			HistoryMessage heMsg = (HistoryMessage) msg.obj;
						
			// The reply goes to replyTo, which every sender here sets to the manager itself, and
			// keeps the incoming what value.
			Message sMsg = heMsg.replyTo.obtainMessage(what);
			userId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
			switch(action)
			{
				case 0:
					insertNews(heMsg.news, heMsg.flag);
					break;
					
				case 1:
					updateNewsContent(heMsg.news);
					break;
					
				case 2:
					heMsg.result = readHistory(heMsg.flag);
					break;
					
				case 3:
					historyDao.deleteHistory(heMsg.newsId, heMsg.flag);
					break;
					
				case 4:
					historyDao.deleteByLanguage(userId, heMsg.flag);
					break;
					
				case 5:
					historyDao.trimOldHistory(userId);
					break;
					

			}
			
			// hand the result back to the thread that created the manager
			sMsg.obj = heMsg;
			sMsg.arg1 = msg.arg1;
			sMsg.sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		int action = msg.arg1;
		int what = msg.what;
		HistoryMessage heMsg = (HistoryMessage) msg.obj;
		
		// Requests without a callback end here.
		if(heMsg.callback != null)
		{
			// Load replies pass the list on. Every other action casts the callback to
			// NewsClearCallback, so a plain NewsListCallback there throws ClassCastException.
			switch(action)
			{
				case 2:
					heMsg.callback.onNewsLoaded(heMsg.result);
					break;
					
				default:
					((NewsClearCallback)heMsg.callback).onCompleted();;
					break;					

			}
		}
	}

}
