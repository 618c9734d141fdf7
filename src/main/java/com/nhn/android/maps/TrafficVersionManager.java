/*
 * Polls a traffic server for its latest version and notifies one listener when it changes. start
 * queues checkRunnable on a Handler, and the runnable sends the request through VersionChecker.
 * Its callbacks post a message back to that Handler, where handleVersion updates the state and,
 * while a listener is set, queues the next check. Polling begins spaced from the last request.
 * After a second version change it aligns to the last change time in stable mode, and it drops
 * back if a stable check sees no change.
 */
package com.nhn.android.maps;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.net.HttpSender;
import util.StreamUtils;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONObject;

public class TrafficVersionManager implements Handler.Callback {

	public interface TrafficListener {
		public void onTrafficChanged();
	}

	private static TrafficVersionManager singletonInstance = null;

	private TrafficListener listener;

	private VersionChecker versionChecker;

	private long retryInterval = 60000L;

	private boolean stableMode = false;
	private boolean checkRequested;

	/**
	 * Clearing the flag lets start queue again, and stamping lastCheckTime before sending makes
	 * unstable spacing count from the request time.
	 */
	private final Runnable checkRunnable = new Runnable() {
		public void run() {
			if (checkRequested) {
				checkRequested = false;
				lastCheckTime = Calendar.getInstance().getTime().getTime();
				if (versionChecker == null) {
					versionChecker = new VersionChecker(handler);
				}
				versionChecker.request("http://traffic-server.example/rts/wms?request=GetLastVersion");
			}
		}
	};

	private int version = 0;
	private long lastChangeTime = 0;
	private long lastCheckTime = 0;
	private boolean enabled = false;

	private final Handler handler;

	public static TrafficVersionManager getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new TrafficVersionManager();
		}
		return singletonInstance;
	}

	/**
	 * 버전 확인 요청을 대기 상태로 두고 추가 딜레이가 있다면 포함하여 실행한다.
	 * 
	 * @param addedDelay
	 *            현재 대기중인 시간에 추가로 대기할 시간
	 */
	@SuppressWarnings("deprecation")
	private void scheduleCheck(long addedDelay) {
		long curTime = Calendar.getInstance().getTime().getTime();
		long timeDiff;
		// Waits until 300000 ms after lastChangeTime: a change 120000 ms ago gives 180000, one
		// older than 300000 gives 0, and a future timestamp waits the full 300000. The unstable
		// branch does the same with lastCheckTime and 60000.
		if (stableMode) {
			timeDiff = curTime - lastChangeTime;
			if (timeDiff > 300000L) {
				timeDiff = 0;
			} else {
				if (timeDiff >= 0) {
					timeDiff = (300000L - timeDiff);
				} else {
					timeDiff = 300000L;
				}
			}

		} else {
			timeDiff = curTime - lastCheckTime;
			if (timeDiff > 60000L) {
				timeDiff = 0;
			} else {
				if (timeDiff >= 0) {
					timeDiff = (60000L - timeDiff);
				} else {
					timeDiff = 60000L;
				}
			}
		}

		checkRequested = true;
		handler.postDelayed(checkRunnable, timeDiff + addedDelay);
	}

	/**
	 * 버전 정보 요청에 응답이 도착한경우 처리
	 * 
	 * @param strVersion
	 *            서버 응답 버전 정보, null이면 fetch 실패를 의미한다
	 */
	@SuppressWarnings("deprecation")
	private void handleVersion(String strVersion) {

		long nextCheckDelay = 0;

		// On a failed fetch, unstable mode forgets the change time, and the next check gets an
		// extra 30000 ms.
		if ((strVersion == null) || TextUtils.isEmpty(strVersion)) {
			if (stableMode == false) {
				lastChangeTime = 0;
			}
			nextCheckDelay = 30000L;
		} else {

			try {
				int prevVersion = version;
				int newVersion = Integer.parseInt(strVersion);
				if ((newVersion > 0) && (newVersion != prevVersion)) {

					long prevChangeTime = lastChangeTime;
					long curTime = Calendar.getInstance().getTime().getTime();
					// In unstable mode the first change only records its time; a change while a
					// time is already recorded enters stable mode.
					if (stableMode == false) {
						if (prevChangeTime > 0) {
							// 0에서 한번 다른 버전이 가져와졌다. 
							retryInterval = 300000L;
							stableMode = true;
						}
						lastChangeTime = curTime;
					} else {

						// Keeps lastChangeTime on the 300000 ms cycle. For example, with a
						// previous change at 1000000 and now 1700000, the difference is 700000 and
						// the remainder is 100000. lastChangeTime becomes 1600000, so the next
						// check falls at 1900000.
						long changeTimeDiff = (curTime - prevChangeTime);
						if ((prevChangeTime > 0) && changeTimeDiff > 300000L) {
							lastChangeTime = (curTime - changeTimeDiff % 300000L);
						} else {
							lastChangeTime = curTime;
						}
					}

					version = newVersion;
					setEnabled(true);

					if (listener != null) {
						listener.onTrafficChanged();
					}

				} else {

					if (stableMode == true) {
						// stable 상태일때 업데이트되지 않았다면 가져오기 실패로 간주하고 다시 unstable 모드로 설정한다.
						retryInterval = 60000L;
						stableMode = false;
						lastChangeTime = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Once removeListener clears the listener, this polling loop ends.
		if (listener != null) {
			scheduleCheck(nextCheckDelay);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		// A payload that is not a String is treated as a failed fetch.
		handleVersion(message.obj instanceof String ? (String) message.obj : null);
		return true;
	}

	private TrafficVersionManager() {
		// The Handler binds to the creating thread's Looper, so checkRunnable and handleVersion
		// run on that thread.
		this.handler = new Handler(this);
	}

	private class VersionChecker implements HttpSender.ResponseListener {

		private HttpSender httpRequest;
		private Handler handler;

		public VersionChecker(Handler handler) {
			this.handler = handler;
			httpRequest = new HttpSender(Thread.MIN_PRIORITY, this, "TrafficVersionChecker");
		}

		@Override
		public void onResponse(String url, InputStream response) {
			// A null stream posts no message, so this response schedules no further check.
			if (response != null) {
				try {
					String jsonResponse = StreamUtils.readString(response);
					if ((jsonResponse != null) && !TextUtils.isEmpty(jsonResponse)) {
						JSONObject json = new JSONObject(jsonResponse);
						// getString throws when a key is missing, so a body without version or
						// updateDate is reported as a failure through the catch.
						String strVersion = json.getString("version");
						json.getString("updateDate");

						Message.obtain(handler, 0, strVersion).sendToTarget();
					} else {
						// An empty body is a failed fetch.
						Message.obtain(handler, 0, null).sendToTarget();
					}
				} catch (Exception e) {
					// fetch fail
					e.printStackTrace();
					Message.obtain(handler, 0, null).sendToTarget();
				}
			}
		}

		@Override
		public void onError(String url) {
			// fetch fail
			Message.obtain(handler, 0, null).sendToTarget();
		}

		public void cancel() {
			httpRequest.stop();
		}

		public void request(String url) {
			httpRequest.send(url);
		}

	}

	/**
	 * Only unstable mode forgets lastChangeTime here, so a stable cycle keeps its alignment across
	 * a restart.
	 */
	private void stopChecking() {
		if (checkRequested) {
			checkRequested = false;
			handler.removeCallbacks(checkRunnable);
		}

		if (versionChecker != null) {
			versionChecker.cancel();
		}

		if (stableMode == false) {
			lastChangeTime = 0;
		}
	}

	/**
	 * 버전 확인 요청을 대기열에 추가한다. 이미 대기열에 있는 경우 무시한다.
	 */
	public void start(TrafficListener listener) {
		// While a check is pending the call is ignored, including its listener argument.
		if (checkRequested != true) {
			scheduleCheck(0);
			this.listener = listener;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getVersion() {
		return this.version;
	}

	public void removeListener(TrafficListener listener) {
		if (this.listener == listener) {
			this.listener = null;
			stopChecking();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
}
