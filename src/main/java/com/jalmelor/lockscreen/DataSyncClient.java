/*
 * Process-wide client that binds to DataSyncService when init first runs. It keeps the binder
 * proxy in service once onServiceConnected fires and forwards each call through it. Each
 * forwarding method checks service first. When it is unbound, or the remote call throws, the
 * method logs or prints the error and returns a fallback instead: null, an empty string, the
 * caller's default or the universal theme layout. Registered ConnectionListeners hear about every
 * connect and disconnect. Call init before getInstance, because getInstance returns null until
 * then.
 */
package com.jalmelor.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client that binds to {@link DataSyncService} and forwards calls to it over
 * the binder.
 */

public class DataSyncClient {
	protected static final String TAG = DataSyncClient.class.getSimpleName();
	private Context context;
	/**
	 * Null until the service connects and again after it disconnects. Every public call branches
	 * on it.
	 */
	private DataSyncInterface service;
	/**
	 * Listeners are notified in the order they were added. The list keeps duplicates, so a
	 * listener added twice is called twice.
	 */
	private List<ConnectionListener> listeners = new ArrayList<DataSyncClient.ConnectionListener>();
	private static DataSyncClient instance = null;
	private String bindKey;

	public interface ConnectionListener {
		void onConnected();

		void onDisconnected();
	}

	/**
	 * Only the first call creates the instance and starts binding. Later calls, even with another
	 * Context, are ignored.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DataSyncClient(context);
		}
	}

	public static DataSyncClient getInstance() {
		return instance;
	}

	private DataSyncClient(Context context) {
		this.context = context;
		// Binding completes asynchronously, so calls made right after init still see a null
		// service and take their fallback paths.
		this.context.bindService(DataSyncService.getStartIntent(), connection,
				Context.BIND_AUTO_CREATE);
		Logger.e("bind init");
	}

	public void addListener(ConnectionListener listener) {
		Logger.debug("add listener == " + listener);
		// A null listener is ignored. A listener added while already connected gets onConnected at
		// once, since the connect callback has already fired.
		if (listener != null) {
			listeners.add(listener);

			if (service != null) {
				listener.onConnected();
			}
		}
	}

	public void removeListener(ConnectionListener listener) {
		// Removes only the first matching entry when the same listener was added more than once.
		listeners.remove(listener);
	}

	public void setWallpaper(String wallpaperJson) {
		if (service != null) {
			try {
				service.setCurrentWallpaper(wallpaperJson);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("setWallpaper failed");
		}
	}

	public String getCurrentWallpaperInfo() {
		String result = null;

		if (service != null) {
			try {
				result = service.getCurrentWallpaper();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("syncCurrentWallpaperInfo failed");
		}
		return result;
	}

	public List<?> queryList(String... args) {
		// Stays null when unbound or when the remote call fails.
		List<?> result = null;
		if (service != null) {
			try {
				result = service.getConfigList(args);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Logger.e("bind key == " + bindKey + "  ret == "
				+ (result != null ? result.size() : "null"));
		return result;
	}

	/**
	 * When the service is unbound or the call fails, the default value comes back as the result.
	 * For example, queryInt(3) with no binding returns 3.
	 */
	public int queryInt(int defaultValue, String... args) {
		int result = defaultValue;
		if (service != null) {
			try {
				result = service.getConfigInt(defaultValue, args);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Logger.e("bind key == " + bindKey + "  ret == " + result);
		return result;
	}

	public String queryString(String... args) {
		// An empty string, not null, is the fallback when unbound or failing.
		String result = "";
		if (service != null) {
			try {
				result = service.getConfigString(args);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Logger.e("bind key == " + bindKey + "  ret == " + result);
		return result;
	}

	public void setTheme(String themeJson) {
		if (service != null) {
			try {
				service.setCurrentTheme(themeJson);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("setTheme failed");
		}
	}

	public ThemeInfo getCurrentThemeInfo() {
		// Null when unbound, when the remote call fails, or when ThemeInfo.fromJson rejects the
		// returned JSON.
		ThemeInfo result = null;
		if (service != null) {
			try {
				result = ThemeInfo.fromJson(service.getCurrentTheme());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.e("bind getCurrentThemeInfo == " + result);
		return result;
	}

	public int getCurrentThemeLayoutId() {
		// The universal theme layout is the fallback whenever the service cannot supply a layout
		// id.
		int result = R.layout.frame_theme_universal;
		if (service != null) {
			try {
				result = service.getCurrentThemeLayoutId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Logger.e("bind getCurrentThemeLayoutId == " + result);
		return result;
	}

	public String getNotificationApps() {
		Logger.e("getNotificationApps binder == " + service);
		String result = "";
		if (service != null) {
			try {
				result = service.getNotificationApps();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setNotificationApps(String appsJson) {
		Logger.e("setNotificationApps binder == " + service);
		if (service != null) {
			try {
				service.setNotificationApps(appsJson);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When unbound, the event is dropped and only its keyID is logged.
	 */
	public void recordGAEvent(int keyID, String category, String action,
			String label) {
		if (service != null) {
			try {
				service.recordEvent(keyID, category, action, label);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("recordGAEvent binder == null, keyID == " + keyID);
		}
	}

	public void recordEvent(int keyID, String action, List<String> ids) {
		if (service != null) {
			try {
				service.recordEventValues(keyID, action, ids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("recordEvent binder == null, keyID == " + keyID);
		}
	}

	public void browseOrOpenApp(String packageName) {
		if (service != null) {
			try {
				service.browseOrOpenApp(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("browseOrOpenApp failed");
		}
	}

	public void openStorePage() {
		// Does nothing, not even logging, when unbound.
		if (service != null) {
			try {
				service.openStorePage();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setPendingGuideType(int from) {
		if (service != null) {
			try {
				service.setPendingGuideType(from);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("setPendingGuideType failed");
		}
	}

	public void removeLocalTheme(String themeId) {
		if (service != null) {
			try {
				service.removeLocalTheme(themeId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void addLocalTheme(String themeId) {
		if (service != null) {
			try {
				service.addLocalTheme(themeId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public List<String> getLocalThemeNames() {
		// Null when unbound or when the remote call fails, so callers must tell that apart from an
		// empty list.
		List<String> result = null;
		if (service != null) {
			try {
				result = service.getLocalThemeNames();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void requestNotificationRefresh(boolean state) {
		if (service != null) {
			try {
				service.requestNotificationRefresh(state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.e("bind onServiceDisconnected");
			// Clears service before notifying, so listeners that call back into this client during
			// onDisconnected get fallbacks.
			service = null;
			if (listeners != null) {
				for (ConnectionListener listener : listeners) {
					Logger.e("listener == " + listener);
					if (listener != null) {
						listener.onDisconnected();
					}
				}
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.e("bind onServiceConnected binder == " + binder);
			// Sets service before notifying, so listeners can make remote calls from within
			// onConnected.
			service = DataSyncInterface.Stub.asInterface(binder);
			if (listeners != null) {
				for (ConnectionListener listener : listeners) {
					Logger.e("listener == " + listener);
					if (listener != null) {
						listener.onConnected();
					}
				}
			}
		}
	};
}
