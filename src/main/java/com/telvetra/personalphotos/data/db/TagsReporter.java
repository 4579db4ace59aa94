/*
 * Builds a JSON tag summary off the main thread and hands it to a listener. getTagsReport starts
 * SimpleReportCreator on the thread-pool executor. Its background step reads the tag list from
 * TagsDAO and maps each tag label to a picture count. onPostExecute then passes the object to the
 * listener on the UI thread. ReportCreator builds a nested report with tag fields and per-photo
 * entries in the same way.
 */
package com.telvetra.personalphotos.data.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsReporter{

	
	public interface Listener {

		void onReportJsonCreated(JSONObject report);

	}

	/**
	 * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
	 * behind them. The context stays referenced until the task ends.
	 */
	public void getTagsReport(Context ctx, Listener listener) {
		SimpleReportCreator simpleCreator = new SimpleReportCreator(listener,
				ctx);
		simpleCreator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class SimpleReportCreator extends AsyncTask<Void, Void, JSONObject> {
		Listener listener;
		Context ctx;

		public SimpleReportCreator(Listener listener, Context ctx) {
			this.listener = listener;
			this.ctx = ctx;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			long timeStart = System.currentTimeMillis();
			TagsDAO tagsDAO = DataManager.getTagsDAO(ctx);
			List<Tag> tagReport = tagsDAO.getTagReport();
			JSONObject result = new JSONObject();

			try {

				// A tag with 3 pictures and 2 higher-FA pictures maps to 5. JSONObject.put
				// overwrites an existing key, so the last tag wins when labels repeat. Any
				// exception ends the loop, and the tags put so far are still returned.
				for (Tag t : tagReport) {
					int size = t.getPictureList().size()
							+ t.getHigherFAPictureList().size();
					result.put(t.getLabel(), size);
				}

			} catch (Exception e) {

			}
			long timeDone = System.currentTimeMillis();
			Log.v("TAG_REPORT", String.valueOf(timeDone - timeStart));
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Runs on the UI thread, and a null listener throws here.
			listener.onReportJsonCreated(result);
		}

	}

	/**
	 * Builds {"tags":[...]}, where each tag carries its ids, label, view type, album score and
	 * suggested type, plus photos taken from getPictureList only. Every photo gets typeId 1 and
	 * its tag's category id.
	 */
	private class ReportCreator extends AsyncTask<Void, Void, JSONObject> {
		Listener listener;
		Context ctx;

		public ReportCreator(Listener listener, Context ctx) {
			this.listener = listener;
			this.ctx = ctx;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			long timeStart = System.currentTimeMillis();
			TagsDAO tagsDAO = DataManager.getTagsDAO(ctx);

			tagsDAO.getMyStuffAsCursor(1).close();

			List<Tag> tagReport = tagsDAO.getTagReport();
			JSONObject result = new JSONObject();

			try {
				JSONArray tagsJsonArray = new JSONArray();
				for (Tag report : tagReport) {
					JSONObject jTag = new JSONObject();
					jTag.put("catId", report.getCategoryId());
					jTag.put("id", report.getTagId());
					jTag.put("label", report.getLabel());
					// Stored as the enum ordinal, so reordering the enum changes the numbers
					// written.
					jTag.put("viewType", report.getViewType().ordinal());
					jTag.put("albumScore", report.getAlbumScore());
					jTag.put("suggestedTagType",
							report.getSuggestedTagType());
					JSONArray tagPhotosArray = new JSONArray();

					for (Picture pic : report.getPictureList()) {
						JSONObject jPic = new JSONObject();

						jPic.put("imageConfidence", pic.getImageConfidence());
						jPic.put("catID", report.getCategoryId());
						jPic.put("pId", pic.getHash());
						jPic.put("score", pic.getScore());
						jPic.put("typeId", 1);
						tagPhotosArray.put(jPic);
					}
					jTag.put("photos", tagPhotosArray);
					tagsJsonArray.put(jTag);

				}
				// The "tags" key is added only after every tag has been built, so an exception
				// inside the loop leaves the result as an empty object.
				result.put("tags", tagsJsonArray);

			} catch (Exception e) {

			}
			long timeDone = System.currentTimeMillis();
			Log.v("TAG_REPORT", String.valueOf(timeDone - timeStart));
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			listener.onReportJsonCreated(result);
		}

	}

}
