/*
 * Shows a station's shoutbox page, where the user can read recent messages and post one. While the
 * page is selected, a Handler polls every 30 seconds. Each poll runs a background task that checks
 * the status URL, fetches up to 100 messages when the shoutbox is open, and passes the list to the
 * adapter on the UI thread. Posting runs a second task that sends an HTTP POST with the text, name
 * and a private flag as query parameters; on success it clears the field and refreshes the list.
 * The last loaded list is kept so a recreated view shows it at once.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.controller.ShoutboxLoader;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.ShoutMessage;
import com.melrivia.audio.radio.model.ShoutboxStatus;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.ui.adapter.ShoutboxAdapter;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class FragmentShoutbox extends Fragment {
	
	private static final String TAG = "FragmentShoutbox";

	/**
	 * Set on the background thread by getShoutMsgList and shown by onLoadingFailed: empty when the
	 * status could not be read, the closed message when the shoutbox is closed.
	 */
	private String emptyViewMesg = "";
	private RefreshMsgHandler refreshHandler = new RefreshMsgHandler();
	/**
	 * Last successful result. It is re-applied when the view is rebuilt, and its size decides
	 * whether the progress panel appears.
	 */
	private ArrayList<ShoutMessage> lastMSGResult = new ArrayList<ShoutMessage>();
	
	private Activity ct;
	private ListView listMessage;
	private TextView tvTopEmptyInfo;
	private View lyProgress;
	private EditText editMessage;
	private EditText editName;
	private Button btnSend;
	private ShoutboxAdapter adapter;
	private Toast toast;
	
	/**
	 * Assigned in initViews. Polling checks it and its shoutbox info for null, so polling cannot
	 * start before the view exists.
	 */
	RegionalStation station;

	public void onPageSelected() {
		refreshHandler.startPolling();
	}

	public void onPageUnSelected() {
		refreshHandler.stopPolling();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.d(TAG, "onCreateView() =>");
		ViewGroup lyRoot = (ViewGroup) inflater.inflate(R.layout.page_shoutbox,
				null);
		// The inflated view's context is used as the Activity for the toast, the adapter and the
		// loaders.
		ct = (Activity) lyRoot.getContext();

		setPagetTitle(lyRoot);
		initViews(ct, lyRoot);
		DebugLog.d(TAG, "<== onCreateView()");
		return lyRoot;
	}
	
	

	@Override
	public void onDestroy() {
		refreshHandler.stopPolling();
		super.onDestroy();
	}

	private void setPagetTitle(View root) {
		TextView tvTitle = (TextView) root.findViewById(R.id.ly_page_title);
		tvTitle.setText(R.string.page_title_shoutbox);
	}

	private void initViews(Activity ct, View root) {
		
		station = APPData.getHomeStation();
		
		toast = CustomToast.getCenterInstance(ct, Toast.LENGTH_SHORT);

		tvTopEmptyInfo = (TextView) root.findViewById(R.id.tv_topinfo);
		lyProgress = root.findViewById(R.id.ly_loading);
		listMessage = (ListView) root.findViewById(R.id.list_message);
		editMessage = (EditText) root.findViewById(R.id.edit_message);
		editName = (EditText) root.findViewById(R.id.edit_name);
		btnSend = (Button) root.findViewById(R.id.button_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editMessage.getText())) {
					onNothingInput();
				} else {
					postMessage();
				}
			}
		});

		listMessage.setEmptyView(tvTopEmptyInfo);
		// The adapter starts with no data; the call at the end of this method fills it with any
		// earlier result.
		adapter = new ShoutboxAdapter(ct, station.getStyle(), null);
		listMessage.setAdapter(adapter);

		onLoadingSuccess(lastMSGResult);
	}

	/**
	 * A null result covers three cases: no status, a closed shoutbox, or a null list from the
	 * loader. On failure only the empty-view text changes, and the old adapter data is left as it
	 * was.
	 */
	private void updateMsgListView() {
		showLoadingDialog(ct);
		new AsyncTask<Void, Void, ArrayList<ShoutMessage>>() {
			@Override
			protected ArrayList<ShoutMessage> doInBackground(Void... params) {
				return getShoutMsgList();
			}

			@Override
			protected void onPostExecute(ArrayList<ShoutMessage> result) {
				hideLoadingDialog();
				if (result != null) {
					onLoadingSuccess(result);
				} else {
					onLoadingFailed();
				}
				super.onPostExecute(result);
			}

		}.execute(null, null);
	}

	private void showLoadingDialog(Activity ct) {
		// The panel shows only when nothing has been loaded yet, so periodic refreshes do not hide
		// a list that is already visible.
		if(lastMSGResult.size() == 0){
			lyProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingDialog() {
		if (lyProgress.getVisibility() == View.VISIBLE) {
			lyProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs off the UI thread. It returns null unless the status says open, and it records the text
	 * for the empty view in the other cases.
	 */
	private ArrayList<ShoutMessage> getShoutMsgList() {
		ArrayList<ShoutMessage> list = null;

		String shoutboxStatusURL = station.getShoutboxInfo().getInfoUrl();
		String shoutboxListURL = station.getShoutboxInfo().getListUrl();
		// The list URL is a format string whose argument is filled with 100, the number of records
		// requested.
		shoutboxListURL = String.format(shoutboxListURL, 100);// 100 records are
																// needed

		ShoutboxStatus status = ShoutboxLoader.getShoutboxStatus(shoutboxStatusURL, ct);
		if (status == null) {
			emptyViewMesg = "";
		} else if (status.isOpen()) {
			list = ShoutboxLoader.getShoutMsgList(shoutboxListURL, ct);
		} else {
			emptyViewMesg = status.getClosedMessage();
		}
		return list;
	}

	private void onLoadingFailed() {
		tvTopEmptyInfo.setText(Html.fromHtml(emptyViewMesg));
	}

	private void onLoadingSuccess(ArrayList<ShoutMessage> result) {
		lastMSGResult = result;
		adapter.setData(result);
		adapter.notifyDataSetChanged();
	}

	private void postMessage(){
		// Disabled until onPostExecute re-enables it, so repeated taps cannot queue duplicate
		// posts.
		btnSend.setEnabled(false);
				
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean sent = false;
				String senderName = editName.getText().toString();
				String message = editMessage.getText().toString();
				// Checked again because the field may have been cleared after the click; in that
				// case no request is made and the task reports failure.
				if (!TextUtils.isEmpty(editMessage.getText())) {
					if(TextUtils.isEmpty(senderName)){
						senderName = getString(R.string.shoutbox_unknown_name);
					}
					sent = postMessage(senderName, message);
					// The analytics event is sent after each post attempt, whether or not the post
					// succeeded.
					YLEComScore.getInstance().sendSendShoutMsgEvent(ct, APPData.getHomeStation());
				}
				
				return sent;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				btnSend.setEnabled(true);
				if (result) {
					onSendSuccess();
				} else {
					onSendFailed();
				}
				super.onPostExecute(result);
			}

		}.execute(null, null);
		
	}
		
	
	/**
	 * URL-encodes both values and appends them to the post URL. For example, name "Ann B" and
	 * message "hi!" give "?text=hi%21&name=Ann+B&private=false". Synchronized, so overlapping
	 * sends run one at a time.
	 */
	private synchronized boolean postMessage(String name, String message) {
		DebugLog.d(TAG, "Shoutbox post message..");
		boolean result = false;
		name = URLEncoder.encode(name);
		message = URLEncoder.encode(message);
		String urlStr = station.getShoutboxInfo().getPostUrl();
		urlStr += "?text=" + message;
		urlStr += "&name=" + name;
		urlStr += "&private=" + false;
		
		DebugLog.d(TAG, "URL=" + urlStr);
		
		HttpPost post = new HttpPost(urlStr);
		HttpClient client = new DefaultHttpClient();

		try {
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only HTTP 200 counts as success. Any other status, and any exception caught below,
			// returns false.
			if (statusCode == HttpStatus.SC_OK) {
				result = true;
			} else {
				DebugLog.d(TAG, "Post failed: " + response.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A new client is made for each post, so its connections are released here on every
			// path.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private void onSendSuccess() {
		DebugLog.d("shoutbox", "shoutbox.onSendSuccess");
		editMessage.setText("");
		toast.setText(R.string.shoutbox_toast_send_msg_success);
		toast.show();
		// Reloads the list so the new message appears without waiting for the next poll.
		updateMsgListView();
	}

	private void onSendFailed() {
		DebugLog.d("shoutbox", "shoutbox.onSendFailed");
		toast.setText(R.string.shoutbox_toast_send_msg_failed);
		toast.show();
	}

	private void onNothingInput() {
		toast.setText(R.string.shoutbox_toast_msg_field_is_empty);
		toast.show();
	}

	/**
	 * Created as a field initializer, so it runs on the thread that builds the fragment. Each
	 * REFRESH_MSG starts one load and, while polling is on, schedules the next one.
	 */
	public class RefreshMsgHandler extends Handler {
		static final int REFRESH_MSG = 0;
		boolean isRefreshInPolling = false;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_MSG) {
				refresh();
			} else {
				super.handleMessage(msg);
			}
		}

		private void refresh() {
			DebugLog.d(TAG, "refresh() ==>");
			updateMsgListView();

			if (isRefreshInPolling) {
				// Reschedules itself 30000 ms (30 s) later; clearing the flag ends the chain after
				// the current tick.
				sendEmptyMessageDelayed(REFRESH_MSG, 30000);
			}
			DebugLog.d(TAG, "<== refresh()");
		}

		private void startPolling() {
			if (!isRefreshInPolling && station != null && station.getShoutboxInfo() != null) {
				DebugLog.d(TAG, "startPolling!");
				// Pending ticks are removed first so that only one refresh chain exists at a time.
				this.removeMessages(REFRESH_MSG);
				sendEmptyMessage(REFRESH_MSG);
				isRefreshInPolling = true;
			}
		}

		private void stopPolling() {
			if (isRefreshInPolling) {
				DebugLog.d(TAG, "stopPolling!");
				// Cancels queued ticks only. A load that has already started still finishes and
				// updates the views.
				isRefreshInPolling = false;
				this.removeMessages(REFRESH_MSG);
			}
		}

	}

}
