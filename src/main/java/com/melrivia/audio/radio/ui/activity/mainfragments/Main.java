/*
 * Main screen of the radio app: a ViewPager of tab fragments driven by a LayoutMainTabs bar, which
 * also owns the home AudioPlayer and its extra play/pause tab. onCreate starts APPService, builds
 * the pager and then the tab bar, and installs the player listeners before the player is started
 * automatically. Those listeners turn call, network and media-state events into toasts and
 * play/pause states on the extra tab. A broadcast receiver switches to tab 0 or brings back an
 * earlier activity. onDestroy removes the listeners and receiver, and Back releases the media
 * objects and stops the service.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.comscore.YLEStreamObserver;
import com.melrivia.audio.radio.localization.LocalizationUtils;
import com.melrivia.audio.radio.media.ACallStateListener;
import com.melrivia.audio.radio.media.ANetworkUnavailableHandler;
import com.melrivia.audio.radio.media.ATimeOutHandler;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.media.DefaultOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.IOnMediaStateChangedListener;
import com.melrivia.audio.radio.media.NetworkConnectivityReceiver;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.service.APPService;
import com.melrivia.audio.radio.service.ChanglePlayingChannelTool;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.storage.ActivityTransmitParameters;
import com.melrivia.audio.radio.ui.activity.Splash;
import com.melrivia.audio.radio.ui.adapter.MainPagerAdapter;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.ui.viewbuilder.LayoutMainTabs;
import com.melrivia.audio.radio.ui.viewbuilder.LayoutMediaButton;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

import java.util.List;

public class Main extends FragmentActivity {

	// ////////////////////////////////////////////////////////////////////////
	private static final String TAG = "Main";
	/**
	 * Static, so it counts creations of every Main instance in the process; it is only written to
	 * the log.
	 */
	private static int createCount = 0;
	// ////////////////////////////////////////////////////////////////////////
	// media configuration
	private RegionalStation playingStation;
	/**
	 * The player listener objects are kept in fields so that uninstallListenerOnPlayer can
	 * unregister the same instances it registered; the call listener is also queried when the
	 * player finishes preparing.
	 */
	private ACallStateListener callListener;
	private NetworkConnectivityReceiver networkConectivityReceiver;
	private IOnMediaStateChangedListener mediaStateChangedListener;
	private ANetworkUnavailableHandler networkUnavailableHander;
	private ATimeOutHandler prepareTimeOutHandler;
	// ////////////////////////////////////////////////////////////////////////
	private ViewPager pager;
	private MainPagerAdapter adapter;
	private LinearLayout lyTabs;
	private LayoutMainTabs navigationView;
	/**
	 * The tab listener moves the pager, and the page listener updates the tab status, so a tap or
	 * a swipe leaves both in step.
	 */
	private OnMainTabChangeListener onMainTabChangeListener;
	private OnMainPageChangeListener onMainPageChangeListener;

	private BroadcastReceiver openHomeTabReciever;
	/**
	 * Tag for every log line written by the home player listeners.
	 */
	private String LOG_TAG = "YLE Radio";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup opens Splash instead and finishes this half-built activity;
		// onCreate still goes on to log the create count.
		try {
			LocalizationUtils.changeActivityLanguge(this,
					APPSharedParams.getInstance(this).getAPPLocale());
			setContentView(R.layout.page_main);

			// start app service
			Intent srv = new Intent(this, APPService.class);
			startService(srv);

			// init ui components
			pager = (ViewPager) findViewById(R.id.pager);
			lyTabs = (LinearLayout) findViewById(R.id.ly_tabs);

			// init listener
			onMainPageChangeListener = new OnMainPageChangeListener(this);
			onMainTabChangeListener = new OnMainTabChangeListener();

			// ///////////////////////////////////////////
			// ////////// get params of this station
			playingStation = APPData.getHomeStation();
			// Tab 0 is used when the launching intent carries no DEFAULT_TAB extra.
			int selectedTab = getIntent().getIntExtra(ActivityTransmitParameters.DEFAULT_TAB, 0);

			// ///////////////////////////////////////////
			setViewPager(pager);
			setNavigationBar(selectedTab);

			// Passes the same shoutbox flag that setViewPager gave the adapter, so the tabs match
			// the pages.
			navigationView.updateTabs(playingStation.getShoutboxInfo() != null);

			registerOpenHomeTabReciever(this);
		} catch (Exception e) {
			startActivity(new Intent(this, Splash.class));
			finish();
		}
		
		// Runs whether or not setup succeeded; the pre-increment makes the first creation log as
		// 1.
		DebugLog.d(DebugLog.LOG_TAG_FRAGMENT, "---" + TAG + ".onCreate " + ++createCount);
	}

	private void setViewPager(ViewPager pager) {
		DebugLog.d(TAG, "setViewPager() ==>");

		// Service id and shoutbox flag are read from playingStation here, so onCreate must assign
		// playingStation first.
		String sid = playingStation.getServiceId();
		DebugLog.d(TAG, "serviceId=" + sid);
		boolean shoutbox = playingStation.getShoutboxInfo() != null;
		DebugLog.d(TAG, "shoutbox=" + shoutbox);

		pager.setOnPageChangeListener(onMainPageChangeListener);

		adapter = new MainPagerAdapter(this, getSupportFragmentManager(),
				shoutbox);
		pager.setAdapter(adapter);

		DebugLog.d(TAG, "<== setViewPager()");
	}

	private void setNavigationBar(int selectedTab) {
		DebugLog.d(TAG, "setNavigationBar() ==>");

		navigationView = new LayoutMainTabs(this, lyTabs);
		navigationView.setOnTabChangeListener(onMainTabChangeListener);

		// ////////////////////////////////////////////////
		setListenerOnPlayer(this);

		navigationView.setCurrentTab(selectedTab);

		navigationView.startPlayerAutomatically();

		DebugLog.d(TAG, "<== setNavigationBar()");
	}

	private void registerOpenHomeTabReciever(Activity activity) {
		openHomeTabReciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// One receiver handles both actions: the open-home-tab action selects tab 0, and a
				// touched notification hands over to resumeLastActivity.
				if (action.equals(ChanglePlayingChannelTool.ACTION_OPEN_HOME_TAB)) {
					navigationView.setCurrentTab(0);
				} else if (action.equals(APPService.ACTION_NOTIFICATION_TOUCHED)) {
					resumeLastActivity();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ChanglePlayingChannelTool.ACTION_OPEN_HOME_TAB);
		filter.addAction(APPService.ACTION_NOTIFICATION_TOUCHED);
		activity.registerReceiver(openHomeTabReciever, filter);
	}

	private void unregisterOpenHomeTabReciever(Activity activity) {
		// The null check skips unregisterReceiver when onCreate failed before registering, and
		// makes a second call harmless because the field is cleared.
		if (openHomeTabReciever != null) {
			activity.unregisterReceiver(openHomeTabReciever);
			openHomeTabReciever = null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	private void setListenerOnPlayer(final Activity context) {
		// Without a tab bar or home player no listener is built, and the listener fields stay
		// null.
		if (navigationView != null && navigationView.getHomePlayer() != null) {
			// toast
			final Toast toast = CustomToast.getCenterInstance(
					context.getApplicationContext(), Toast.LENGTH_LONG);
			final LayoutMediaButton extraTab = navigationView.getExtraTab();
			final AudioPlayer homePlayer = navigationView.getHomePlayer();

			// ////////////////////////////////////////////////////////////////
			callListener = new ACallStateListener() {
				@Override
				public void onCallStateIdel() {
					DebugLog.d(LOG_TAG, "---on call IDLE");
				}

				@Override
				public void onCallStateRinging() {
					// Both ringing and off-hook pause the player only when it is STARTED, so a
					// prepared or already paused player is left as it is.
					if (homePlayer.getState() == AudioPlayer.State.STARTED) {
						DebugLog.d(LOG_TAG,
								"---on call RINGING, pause homePlayer programming");
						homePlayer.pause();
					}
				}

				@Override
				public void onCallStateOffhook() {
					if (homePlayer.getState() == AudioPlayer.State.STARTED) {
						DebugLog.d(LOG_TAG,
								"---on call OFFHOOK, pause homePlayer programming");
						homePlayer.pause();
					}
				}
			};

			// ////////////////////////////////////////////////////////////////
			NetworkConnectivityReceiver.IOnNetworkChangedListener networkListener = new NetworkConnectivityReceiver.IOnNetworkChangedListener() {
				@Override
				public void onNetworkSwitchOff() {
					// Losing the network disables the extra tab and shows Play; reconnecting only
					// enables it again, leaving the user to press Play.
					toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
					toast.show();
					extraTab.disableController();
					extraTab.setStatusAsPlay();
					DebugLog.d(LOG_TAG,
							"---network connectivity changed, no notwork connection now, disable homePlayer");
				}

				@Override
				public void onNetworkConnected() {
					DebugLog.d(
							LOG_TAG,
							"---network connectivity changed, notwork connected now, enable homePlayer");
					extraTab.enableController();
				}
			};
			networkConectivityReceiver = new NetworkConnectivityReceiver(
					context);
			networkConectivityReceiver.setOnNetWorkChangedListener(networkListener);

			// ////////////////////////////////////////////////////////////////
			mediaStateChangedListener = new DefaultOnMediaStateChangedListener() {
				@Override
				public void onMediaStop() {
					extraTab.enableController();
					extraTab.setStatusAsPlay();
				}

				@Override
				public void onMediaStart() {
					extraTab.enableController();
					extraTab.setStatusAsPause();
				}

				@Override
				public void onMediaStartPrepare() {
					// The button is disabled while preparing, so the user cannot act until
					// prepared, timed out or failed.
					extraTab.disableController();
					extraTab.setStatusAsPause();

					DebugLog.d(
							LOG_TAG,
							"---homePlayer preparing, user can not do anything until prepared or on error");
				}

				@Override
				public void onMediaPrepared(MediaPlayer mp) {
					// Starts playback after preparing only with no call in progress and the player
					// still monitoring; otherwise the button is re-enabled in the Play state.
					if (!callListener.isThereACall()
							&& homePlayer.isMonitoring()) {
						DebugLog.d(LOG_TAG,
								"---homePlayer prepared, start player programming");
						homePlayer.start();
					} else {
						extraTab.enableController();
						extraTab.setStatusAsPlay();

						DebugLog.d(
								LOG_TAG,
								"---homePlayer prepared, but there is a call or player was paused, wating for user's operation");
					}
				}

				@Override
				public void onMediaPrepareTimeOut() {
					toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
					toast.show();
					extraTab.enableController();
					extraTab.setStatusAsPlay();

					DebugLog.d(
							LOG_TAG,
							"---homePlayer on preparing time out, wating for user's operation");
				}

				@Override
				public void onMediaPause() {
					extraTab.enableController();
					extraTab.setStatusAsPlay();
				}

				@Override
				public void onMediaError(MediaPlayer mp, int what, int extra) {
					// This callback hands its work to runOnUiThread, so the toast and the tab
					// changes run on the UI thread whichever thread reports the error.
					Main.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
							toast.show();
							extraTab.enableController();
							extraTab.setStatusAsPlay();

							DebugLog.d(
									LOG_TAG,
									"---homePlayer onError, wating for user's operation");
						}
					});
				}
			};

			// ////////////////////////////////////////////////////////////////////
			this.prepareTimeOutHandler = homePlayer.new MediaPrepareTimeoutHandler();
			this.networkUnavailableHander = new DefaultNetwerkUnavailableHandler(
					this);

			// ////////////////////////////////////////////////////////////////////
			// install listener
			homePlayer.registerNetworkChangedListener(context,
					networkConectivityReceiver);
			homePlayer.registerCallStatelistener(context, callListener);
			homePlayer.setPrepareTimeOutHandler(prepareTimeOutHandler);
			// 60 * 1000L gives 60000; the L suffix makes the product a long.
			homePlayer.getPrepareTimeOutHandler().setTimeOut(60 * 1000L);
			homePlayer.getPrepareTimeOutHandler().enableTimeOutTimer();
			homePlayer.setCheckNetworkHandler(networkUnavailableHander);
			homePlayer
					.setOnMediaStateChangedListener(mediaStateChangedListener);
		}
	}

	/**
	 * Mirrors setListenerOnPlayer; the fields are cleared even when no tab bar or player exists,
	 * so nothing keeps the listeners alive.
	 */
	private void uninstallListenerOnPlayer(Activity context) {
		if (navigationView != null) {
			AudioPlayer homePlayer = navigationView.getHomePlayer();
			if (homePlayer != null) {
				// uninstall listener
				homePlayer.unregisterCallStatelistener(context, callListener);
				homePlayer.unregisterNetworkChangedListener(context,
						networkConectivityReceiver);
				homePlayer.unregisterMediaStateChangedListener(mediaStateChangedListener);
				homePlayer
						.cancelCheckNetworkHandler(networkUnavailableHander);
				homePlayer.cancelPrepareTimeOutimer(prepareTimeOutHandler);
			}
		}

		callListener = null;
		networkConectivityReceiver = null;
		mediaStateChangedListener = null;
		networkUnavailableHander = null;
		prepareTimeOutHandler = null;
	}

	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void onDestroy() {
		// Listeners and receiver are removed before super.onDestroy so the player and the system
		// stop calling back into this activity.
		uninstallListenerOnPlayer(this);
		unregisterOpenHomeTabReciever(this);

		DebugLog.d(DebugLog.LOG_TAG_FRAGMENT, "---" + TAG + ".onDestroy " + createCount);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Registers this activity as current and reloads the home station, which may have changed
		// while the activity was in the background.
		APPData.setYleCurrentActivity(this);

		playingStation = APPData.getHomeStation();

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Releases the three shared media objects and then stops the service started in onCreate.
	 */
	private void releaseAPP() {
		// release Media
		YLEHomeMedia.release();
		YLERegionalPreviewMedia.release();
		YLESubReginalPreviewMedia.release();
		// stop app service
		Intent srv = new Intent(this, APPService.class);
		stopService(srv);
		
	}

	@Override
	public void onBackPressed() {
		// Media and service are released before the default back handling runs, so leaving with
		// Back ends playback as well.
		releaseAPP();
		YLEStreamObserver.getInstance().onDestory();
		super.onBackPressed();
	}

	private class OnMainTabChangeListener implements LayoutMainTabs.onTabChangeListener {
		@Override
		public void onTabSelected(int pos) {
			pager.setCurrentItem(pos);
		}
	}

	private class OnMainPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Context passed to the YLEComScore page events.
		 */
		private Activity activity;

		public OnMainPageChangeListener(Activity context) {
			activity = context;
		}

		// ///////////////////////////////////////////////////
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			DebugLog.d(TAG, "onPageSelected() ==>");
			DebugLog.d(TAG, "pos=" + pos);

			// Tab highlighting follows the page, whether it was reached by a swipe or a tab tap.
			navigationView.updateTabsStatus(pos);

			// clear keyboard input
			Utils.clearKeyboard(Main.this);

			// Dispatches on the fragment type at pos: the radio and shoutbox fragments are told
			// whether they are shown, and every other page unselects both.
			if (adapter.getItem(pos) instanceof FragmentRadio) {
				DebugLog.d(TAG, "  => Radio page");

				adapter.getFragmentRadio().onPageSelected();
				adapter.getFragmentShoutbox().onPageUnSelected();
				
				// ComScore
				YLEComScore.getInstance().sendOpenHomeEvent(activity,	APPData.getHomeStation());
			} else if (adapter.getItem(pos) instanceof FragmentShoutbox) {
				DebugLog.d(TAG, "  => Shoutbox page");

				adapter.getFragmentShoutbox().onPageSelected();
				adapter.getFragmentRadio().onPageUnSelected();
				
				// ComScore
				YLEComScore.getInstance().sendOpenShoutboxEvent(activity,	APPData.getHomeStation());
			} else if (adapter.getItem(pos) instanceof FragmentFavorite) {
				DebugLog.d(TAG, "  => Favorites page");

				adapter.getFragmentShoutbox().onPageUnSelected();
				adapter.getFragmentRadio().onPageUnSelected();
				
				// ComScore
				YLEComScore.getInstance().sendOpenFavoriteEvent(activity,	APPData.getHomeStation());
			} else if (adapter.getItem(pos) instanceof FragmentFeedback) {
				DebugLog.d(TAG, "  => Feedback page");

				adapter.getFragmentRadio().onPageUnSelected();
				adapter.getFragmentShoutbox().onPageUnSelected();
			} else if (adapter.getItem(pos) instanceof FragmentMore) {
				DebugLog.d(TAG, "  => Extras page");

				adapter.getFragmentRadio().onPageUnSelected();
				adapter.getFragmentShoutbox().onPageUnSelected();
				
				// ComScore
				YLEComScore.getInstance().sendOpenExtrasEvent(activity, APPData.getHomeStation());
			} else {
				DebugLog.d(TAG, "  => Other page");

				adapter.getFragmentRadio().onPageUnSelected();
				adapter.getFragmentShoutbox().onPageUnSelected();
			}

			DebugLog.d(TAG, "<== onPageSelected()");
		}
	}

	/**
	 * Brings back the top activity of the first task, among up to 30 running tasks, whose base
	 * activity short class name contains the given text.
	 */
	private void resumeLastActivity() {
		Intent resumeIntent = null;

		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(30);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			DebugLog.d(DebugLog.LOG_TAG_TEST, "---task " + task.baseActivity.getShortClassName());
			if (task.baseActivity.getShortClassName().contains("YLEMain")) {
				try {
					// A class that cannot be loaded only prints its stack trace and leaves
					// resumeIntent null, so nothing is started.
					resumeIntent = new Intent(Main.this, Class.forName(task.topActivity.getClassName()));
					DebugLog.d(DebugLog.LOG_TAG_TEST, "---resume " + task.topActivity.getClassName());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// Stops at the first matching task even if building the intent failed.
				break;
			}
		}

		if (resumeIntent != null) {
			// FLAG_ACTIVITY_SINGLE_TOP makes an activity already on top receive the intent through
			// onNewIntent instead of a second instance being created.
			resumeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(resumeIntent);
		}

	}

}
