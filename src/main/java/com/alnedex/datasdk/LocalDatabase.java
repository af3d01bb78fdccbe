/*
 * Keeps two SQLite tables for the SDK: queued report records, and a snapshot of per-scenario news
 * de-duplication state. DatabaseHelper creates or upgrades the schema. The DatabaseManager
 * singleton opens the database on demand and wraps each database call in a try block that logs
 * exceptions. insert, deleteReport, queryReports and restoreDeduplication each restart a
 * two-minute main-thread timer, and the helper is closed only when that timer fires. Report
 * records are added one row at a time by insertReport, read back by queryReports ordered by
 * report_time and then seq (both descending), and removed by id with deleteReport.
 */
package com.alnedex.datasdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.NewsInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Read and write local data.
 */
interface LocalDatabase {
	/**
	 * Creates and versions the SQLite file named data_sdk; version 4 is the current schema.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "data_sdk", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL(
					"CREATE TABLE report_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, promotion TEXT, fuid TEXT, uid TEXT, app_ver TEXT, sdk_ver TEXT, api_ver TEXT, tk TEXT, report_time TEXT, network TEXT, sid TEXT, seq TEXT, imei TEXT, aid TEXT, brand TEXT, model TEXT, osv TEXT, platform TEXT, language TEXT, app_lan TEXT, mcc TEXT, mnc TEXT, nmcc TEXT, nmnc TEXT, upack TEXT, referrer TEXT, data TEXT )");

			// onCreate builds both tables directly, so a fresh install never runs onUpgrade, and
			// any column change has to be made here and in onUpgrade alike.
			sqLiteDatabase.execSQL(
					"CREATE TABLE news_info_de_duplication (_id INTEGER PRIMARY KEY AUTOINCREMENT, scenario TEXT, content_id TEXT, seq INTEGER, status TEXT )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			// The two checks are independent rather than else-if, so one upgrade from a low
			// version runs both. A version-2 file gains both tables, while a version-3 file gains
			// only the de-duplication table.
			if(oldVersion < 3){
				sqLiteDatabase.execSQL(
						"CREATE TABLE report_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, promotion TEXT, fuid TEXT, uid TEXT, app_ver TEXT, sdk_ver TEXT, api_ver TEXT, tk TEXT, report_time TEXT, network TEXT, sid TEXT, seq TEXT, imei TEXT, aid TEXT, brand TEXT, model TEXT, osv TEXT, platform TEXT, language TEXT, app_lan TEXT, mcc TEXT, mnc TEXT, nmcc TEXT, nmnc TEXT, upack TEXT, referrer TEXT, data TEXT )");
			}

			if(oldVersion < 4){
				sqLiteDatabase.execSQL(
						"CREATE TABLE news_info_de_duplication (_id INTEGER PRIMARY KEY AUTOINCREMENT, scenario TEXT, content_id TEXT, seq INTEGER, status TEXT )");
			}
		}
	}

	/**
	 * Process-wide owner of the helper; it catches and logs exceptions from its database calls
	 * instead of passing them to callers.
	 */
	class DatabaseManager {
		private static DatabaseManager instance;
		private DatabaseHelper helper;
		/**
		 * Bound to the main looper, so the close task runs on the main thread whichever thread
		 * scheduled it.
		 */
		private Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * Closes the helper when the idle timer expires; a later operation reopens the database
		 * through getWritableDatabase or getReadableDatabase.
		 */
		private Runnable closeTask = new Runnable() {
			@Override
			public void run() {
				if(helper != null) {
					try {
						helper.close();
						LogFactory.createLog("DataSDK").i("数据库关闭");
					} catch (Exception e) {
						LogFactory.createLog().e(e);
					}
				}
			}
		};

		/**
		 * Uses DataSdk.appContext, so that context must be set before the first getInstance call.
		 */
		private DatabaseManager() {
			helper = new DatabaseHelper(DataSdk.appContext);
		}

		/**
		 * Synchronized so that concurrent first calls still create only one manager.
		 */
		static synchronized DatabaseManager getInstance() {
			if (instance == null) {
				instance = new DatabaseManager();
			}
			return instance;
		}

		/**
		 * Save the de-duplication data
		 * @param clickedHashMap 已点击数据
		 * @param impressedHashMap 已展示, 未点击
		 * @param unimpressedHashMap 未展示
		 */
		void saveDeduplication(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedHashMap,
							   ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> impressedHashMap,
							   ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unimpressedHashMap) {
			// Returns without touching the table when the impressed and unimpressed maps are both
			// empty, even if clicked has entries, so the rows from the previous save stay in
			// place.
			if(impressedHashMap==null || unimpressedHashMap==null ||
					(impressedHashMap.size()==0 && unimpressedHashMap.size()==0)){
				return;
			}
			LogFactory.createLog("DataSDK").d("去重资讯持久化");
			try{
				SQLiteDatabase db = helper.getWritableDatabase();
				// Wipes the previous snapshot so the table holds only the state passed in now; if
				// the delete fails, it is only logged and the inserts below still run.
				db.delete("news_info_de_duplication", null, null);
			}catch (Exception e){
				LogFactory.createLog().e(e);
			}

			// Each row is written by its own insert call, so an interruption partway leaves a
			// partial snapshot.
			saveQueues(clickedHashMap, "clicked");
			saveQueues(impressedHashMap, "impressed");
			saveQueues(unimpressedHashMap, "unimpressed");
		}

		/**
		 * Flattens every scenario queue in the map into rows tagged with the given status. The map
		 * key itself is not stored, because each row's scenario comes from its NewsInfo.
		 */
		private void saveQueues(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> impressedHashMap, String status) {
			Collection<ConcurrentLinkedQueue<NewsInfo>> impressedQueues = impressedHashMap.values();

			for (Collection<NewsInfo> impressedQueue : impressedQueues) {
				saveEntries(impressedQueue, status);
			}
		}

		private void saveEntries(Collection<NewsInfo> entries, String status) {
			// One ContentValues is reused for all rows and cleared before each one, so no column
			// from the previous item carries over.
			ContentValues values = new ContentValues();

			for (NewsInfo item : entries) {
				values.clear();
				values.put("scenario", item.getScenario());
				values.put("content_id", item.getContentId());
				values.put("seq", item.getSeq());
				values.put("status", status);

				insert("news_info_de_duplication", values);
			}
		}

		/**
		 * Recovery of data from de-duplication
		 * @param clickedHashMap 已点击数据
		 * @param impressedHashMap 已展示, 未点击
		 * @param unimpressedHashMap 未展示
		 */
		void restoreDeduplication(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedHashMap,
								  ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> impressedHashMap,
								  ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unimpressedHashMap) {
			// Runs only when all three maps exist and are empty, so restoring never merges stored
			// rows into state already in memory.
			if(clickedHashMap==null ||impressedHashMap==null || unimpressedHashMap==null ||
					clickedHashMap.size()>0 || impressedHashMap.size()>0 || unimpressedHashMap.size()>0){
				return;
			}
			LogFactory.createLog("DataSDK").d("去重资讯恢复");
			// Impressed and clicked rows are gathered into plain lists first, so that they can be
			// sorted before being wrapped in queues.
			Map<String, List<NewsInfo>> impressedMap = new HashMap<>();
			Map<String, List<NewsInfo>> clickedMap = new HashMap<>();

			Cursor cursor = null;
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.query("news_info_de_duplication", null, null, null, null, null, null, null);
				int scenarioIdx = cursor.getColumnIndex("scenario");
				int contentIdIdx = cursor.getColumnIndex("content_id");
				int seqIdx = cursor.getColumnIndex("seq");
				int statusIdx = cursor.getColumnIndex("status");

				// Example: rows (s1, a, impressed), (s1, b, unimpressed) and (s2, c, clicked) end
				// as unimpressed {s1:[b]}, impressed {s1:[a]} and clicked {s2:[c]}.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					String scenario = cursor.getString(scenarioIdx);
					String contentId = cursor.getString(contentIdIdx);
					int seq = cursor.getInt(seqIdx);
					String status = cursor.getString(statusIdx);

					NewsInfo newsInfo = new NewsInfo(scenario, contentId, seq);
					// Unimpressed rows go straight into their queue, unsorted, in the order the
					// cursor returns them.
					if("unimpressed".equals(status)){
						ConcurrentLinkedQueue<NewsInfo> queue = unimpressedHashMap.get(scenario);
						if (queue == null) {
							queue = new ConcurrentLinkedQueue<>();
							unimpressedHashMap.put(scenario, queue);
						}
						queue.add(newsInfo);
						continue;
					}

					// Any status other than unimpressed or impressed, including null, is treated
					// as clicked.
					List<NewsInfo> list;
					if("impressed".equals(status)){
						list = impressedMap.get(scenario);
						if(list==null){
							list = new ArrayList<>();
							impressedMap.put(scenario, list);
						}
					}else{
						list = clickedMap.get(scenario);
						if(list==null){
							list = new ArrayList<>();
							clickedMap.put(scenario, list);
						}
					}

					list.add(newsInfo);
				}

				// The impressed and clicked maps are filled only after the whole cursor has been
				// read. An exception partway through therefore leaves them empty, while the
				// unimpressed map may already hold some rows.
				for(Map.Entry<String, List<NewsInfo>> entry : impressedMap.entrySet()){
					String scenario = entry.getKey();
					List<NewsInfo> infos = entry.getValue();
					// Sorted by NewsInfo's own ordering before queueing.
					Collections.sort(infos);
					ConcurrentLinkedQueue<NewsInfo> queue = new ConcurrentLinkedQueue<>();
					queue.addAll(infos);

					impressedHashMap.put(scenario, queue);
				}

				for(Map.Entry<String, List<NewsInfo>> entry : clickedMap.entrySet()){
					String scenario = entry.getKey();
					List<NewsInfo> infos = entry.getValue();
					Collections.sort(infos);
					ConcurrentLinkedQueue<NewsInfo> queue = new ConcurrentLinkedQueue<>();
					queue.addAll(infos);

					clickedHashMap.put(scenario, queue);
				}
			}catch (Exception e){
				LogFactory.createLog().e(e);
			}finally {
				// The stored rows are left in the table; the next saveDeduplication replaces them.
				closeCursor(cursor);

				scheduleClose();
			}
		}

		/**
		 * Copies each ReportData field into its column and returns the row id from insert: -1 when
		 * SQLite rejects the row, 0 when an exception was caught.
		 */
		long insertReport(ReportData reportData) {
			ContentValues reportDataValues = new ContentValues();
			reportDataValues.put("product_id", reportData.productId);
			reportDataValues.put("promotion", reportData.promotion);
			reportDataValues.put("fuid", reportData.fuid);
			reportDataValues.put("uid", reportData.uid);
			reportDataValues.put("app_ver", reportData.appVer);
			reportDataValues.put("sdk_ver", reportData.sdkVer);
			reportDataValues.put("api_ver", reportData.apiVer);
			reportDataValues.put("tk", reportData.tk);
			reportDataValues.put("report_time", reportData.reportTime);
			reportDataValues.put("network", reportData.network);
			reportDataValues.put("sid", reportData.sid);
			reportDataValues.put("seq", reportData.seq);
			reportDataValues.put("imei", reportData.imei);
			reportDataValues.put("aid", reportData.aid);
			reportDataValues.put("brand", reportData.brand);
			reportDataValues.put("model", reportData.model);
			reportDataValues.put("osv", reportData.osv);
			reportDataValues.put("platform", reportData.platform);
			reportDataValues.put("language", reportData.language);
			reportDataValues.put("app_lan", reportData.appLan);
			reportDataValues.put("mcc", reportData.mcc);
			reportDataValues.put("mnc", reportData.mnc);
			reportDataValues.put("nmcc", reportData.nmcc);
			reportDataValues.put("nmnc", reportData.nmnc);
			reportDataValues.put("upack", reportData.upack);
			reportDataValues.put("referrer", reportData.referrer);
			reportDataValues.put("data", reportData.data);

			return insert("report_data", reportDataValues);
		}

		int deleteReport(ReportData reportData) {
			int c = 0;
			// Deletes by the row id that queryReports read into the record. Returns the number of
			// rows removed, which is 0 when no row matches or the call failed.
			String[] whereArgs = new String[]{String.valueOf(reportData.id)};
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				c = db.delete("report_data", "_id = ? ", whereArgs);
			}catch (Exception e){
				LogFactory.createLog().e(e);
			}finally {
				scheduleClose();
			}
			return c;
		}

		List<ReportData> queryReports(int limit) {
			List<ReportData> listResults = new ArrayList<>();
			Cursor cursor = null;

			// Both sort columns are TEXT, so values compare as strings: within one report_time,
			// seq 9 comes before seq 10 because '9' sorts above '1'.
			String sortOrder = String.format("%s DESC, %s DESC", "report_time", "seq");
			// A limit of zero or less passes null, which means no LIMIT clause, so every row is
			// returned.
			String strLimit = limit > 0 ? String.valueOf(limit) : null;
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				cursor = db.query("report_data", null, null, null, null,
						null, sortOrder, strLimit);

				int idxId = cursor.getColumnIndex("_id");

				int idxProductId = cursor.getColumnIndex("product_id");
				int idxPromotion = cursor.getColumnIndex("promotion");
				int idxFUid = cursor.getColumnIndex("fuid");
				int idxUId = cursor.getColumnIndex("uid");
				int idxAppVer = cursor.getColumnIndex("app_ver");
				int idxSdkVer = cursor.getColumnIndex("sdk_ver");
				int idxApiVer = cursor.getColumnIndex("api_ver");
				int idxTk = cursor.getColumnIndex("tk");
				int idxReportTime = cursor.getColumnIndex("report_time");
				int idxNetwork = cursor.getColumnIndex("network");
				int idxSid = cursor.getColumnIndex("sid");
				int idxSeq = cursor.getColumnIndex("seq");
				int idxIMEI = cursor.getColumnIndex("imei");
				int idxAId = cursor.getColumnIndex("aid");
				int idxBrand = cursor.getColumnIndex("brand");
				int idxModel = cursor.getColumnIndex("model");
				int idxOSV = cursor.getColumnIndex("osv");
				int idxPlatform = cursor.getColumnIndex("platform");
				int idxLanguage = cursor.getColumnIndex("language");
				int idxAppLan = cursor.getColumnIndex("app_lan");
				int idxMcc = cursor.getColumnIndex("mcc");
				int idxMnc = cursor.getColumnIndex("mnc");
				int idxNmcc = cursor.getColumnIndex("nmcc");
				int idxNmnc = cursor.getColumnIndex("nmnc");
				int idxUPack = cursor.getColumnIndex("upack");
				int idxReferrer = cursor.getColumnIndex("referrer");
				int idxData = cursor.getColumnIndex("data");

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					int id = cursor.getInt(idxId);
					// The builder takes the constructor fields, and the optional ones go through
					// setters. tk, reportTime and network are copied onto the built object
					// afterwards.
					ReportData.ReportDataBuilder builder = new ReportData.ReportDataBuilder(
							id, 4, cursor.getString(idxProductId), cursor.getString(idxPromotion),
							cursor.getString(idxUId), cursor.getString(idxAppVer),
							cursor.getString(idxApiVer), cursor.getInt(idxSid),
							cursor.getInt(idxSeq), cursor.getString(idxIMEI),
							cursor.getString(idxAId), cursor.getString(idxBrand),
							cursor.getString(idxModel), cursor.getString(idxPlatform),
							cursor.getString(idxAppLan), cursor.getString(idxUPack),
							cursor.getString(idxData));
					builder.setFuid(cursor.getString(idxFUid));
					builder.setSdkVer(cursor.getString(idxSdkVer));
					builder.setOsv(cursor.getString(idxOSV));
					builder.setLanguage(cursor.getString(idxLanguage));
					builder.setMcc(cursor.getString(idxMcc));
					builder.setMnc(cursor.getString(idxMnc));
					builder.setNmcc(cursor.getString(idxNmcc));
					builder.setNmnc(cursor.getString(idxNmnc));
					builder.setReferrer(cursor.getString(idxReferrer));
					ReportData reportData = builder.build();
					reportData.tk = cursor.getString(idxTk);
					reportData.reportTime = cursor.getString(idxReportTime);
					reportData.network = cursor.getString(idxNetwork);
					listResults.add(reportData);
				}
			} catch (Exception e) {
				LogFactory.createLog().e(e);
			} finally {
				closeCursor(cursor);

				scheduleClose();
			}

			// If reading fails partway, the rows built so far are still returned.
			return listResults;
		}

		/**
		 * Shared by insertReport and saveEntries; rowId stays 0 if an exception is caught.
		 */
		private long insert(String tableName, ContentValues values) {
			long rowId = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				rowId = db.insert(tableName, null, values);
			} catch (Exception e) {
				LogFactory.createLog().e(e);
			}finally {
				scheduleClose();
			}
			return rowId;
		}

		/**
		 * Null-safe because a failed query leaves the cursor null.
		 */
		private void closeCursor(Cursor cursor) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					LogFactory.createLog().e(e);
				}
			}
		}

		private void scheduleClose(){
			// Cancelling the pending task first makes each call restart the countdown: operations
			// at 0 s and 90 s close the helper at 210 s, not at 120 s.
			handler.removeCallbacks(closeTask);
			// Close the database after two idle minutes
			handler.postDelayed(closeTask, 120 * 1000);
		}
	}
}
