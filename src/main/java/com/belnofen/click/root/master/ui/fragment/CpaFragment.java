/*
 * Shows the icon for one CpaInfo and, when tapped, launches its app if installed, installs the
 * downloaded APK, or queues a download with the bound download service. setCpaInfo must run before
 * onCreateView, which reads cpaInfo, and before any tap, since it builds the downloadEntry the
 * click handler reads. The service is bound in onCreate and unbound in onDestroy; its query result
 * and DownloadClient callbacks replace downloadEntry so a tap sees the latest state. Icons at http
 * addresses come from ImageLoader, which notifies RefreshHandler to reload; other values are
 * opened as asset files.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.image.ImageLoader;
import com.belnofen.click.root.master.model.CpaInfo;
import com.belnofen.click.root.master.receiver.CpaReceiver;
import com.belnofen.click.root.master.service.DownloadClient;
import com.belnofen.click.root.master.service.DownloadEntry;
import com.belnofen.click.root.master.service.DownloadService;
import com.belnofen.click.root.master.service.IDownloadService;
import com.belnofen.click.root.master.util.AppUtils;

import java.io.InputStream;

public class CpaFragment extends LazyFragment {

	private static final String TAG = CpaFragment.class.getSimpleName();
	
	Context appContext;

    CpaInfo cpaInfo;
    DownloadEntry downloadEntry;
	
	private Handler handler = new Handler();
	private ImageLoader imageLoader = null;
	final RefreshHandler uiHandler = new RefreshHandler();
	
	private ImageView iconView;

	/**
	 * 下载服务
	 */
	IDownloadService downloadService = null;
	/**
	 * On connect, asks the service whether it already tracks this entry; if so its copy, with
	 * current state and path, replaces the locally built one. Any exception leaves the local entry
	 * as is.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = IDownloadService.Stub.asInterface(service);
			try {
				DownloadEntry entry = downloadService.queryDownload(CpaFragment.this.downloadEntry, downloadCallback);
				if (entry != null) {
                    CpaFragment.this.downloadEntry = entry;
                }
			} catch (Exception e) {
				// DO NOTHING
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the reference cleared, taps on a not-downloaded entry return early until the
			// service reconnects.
			downloadService = null;
		}
	};
	/**
	 * Each callback replaces downloadEntry with the service's copy, keeping state and path current
	 * for IconClick.
	 */
	DownloadClient downloadCallback = new DownloadClient.Stub() {
		@Override
		public void onStarted(DownloadEntry entry) throws RemoteException {
			CpaFragment.this.downloadEntry = entry;
		}

		@Override
		public void onStateChanged(DownloadEntry entry, int state) throws RemoteException {
			CpaFragment.this.downloadEntry = entry;
		}

		@Override
		public void onFinished(DownloadEntry entry) throws RemoteException {
			CpaFragment.this.downloadEntry = entry;
		}
	};
	
	public CpaFragment() {
	}
	
	public final void setCpaInfo(CpaInfo cpaInfo) {
		this.cpaInfo = cpaInfo;
		// A fresh entry is built from cpaInfo and is replaced if the service reports one.
		this.downloadEntry = this.cpaInfo.createDownloadEntry();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, which needs this context for binding and image loading;
		// the click actions use it too.
		appContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding completes asynchronously; downloadService stays null until onServiceConnected
		// runs.
		DownloadService.bind(appContext, serviceConnection);
		imageLoader = new ImageLoader(appContext);
		imageLoader.addListener(uiHandler);
	}
	
	@Override
	public void onDestroy() {
		// checkDownload is sent while still bound; any failure is ignored so the unbind and
		// listener removal still happen.
		try {
			if (downloadService != null) {
                if (downloadEntry != null) {
                    downloadService.checkDownload(downloadEntry, downloadCallback);
                }
            }
		} catch (Exception e) {
			// DO NOTHING
		}
		DownloadService.unbind(appContext, serviceConnection);
		imageLoader.removeListener(uiHandler);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cpa, container, false);
		
		iconView = (ImageView) view.findViewById(R.id.icon);

        // A value starting with http is fetched by ImageLoader; anything else is decoded as an
        // asset path, and a failure only logs and leaves the layout's image.
        if (cpaInfo.iconUrl.startsWith("http")) {
            loadIcon();
        } else {
            try{
                InputStream inputStream = getResources().getAssets().open(cpaInfo.iconUrl);
                Drawable d  = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                iconView.setImageDrawable(d);
            }catch (Exception e) {
                Log.d(TAG, "load img faild");
            }
        }
		
		iconView.setOnClickListener(new IconClick(this));
		
		// loaded marks that iconView exists; a markVisible that arrived before the view existed is
		// replayed now.
		loaded = true;
		
		if (visible) {
            markVisible();
        }
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		loaded = false;
		super.onDestroyView();
	}

	@Override
	public final void markVisible() {
		super.markVisible();
		if (loaded) {
			
		}
	}
	
	@Override
	public final void markHidden() {
		super.markHidden();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Registered as the ImageLoader listener; message what 1 reloads the icon and other values are
	 * ignored.
	 */
	final class RefreshHandler extends Handler {
		
	    @Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
                case 1: {
                    loadIcon();
                    break;
                }
                default:{
                    break;
                }
	    	}
	    }
        
	}
	
    private void loadIcon() {
    	// A null drawable leaves the current image; a later what-1 message calls this again.
    	Drawable drawable = imageLoader.load(cpaInfo.iconUrl);
        if (drawable != null) {
        	iconView.setImageDrawable(drawable);
        }
    }

	/**
	 * Reads the fragment's fields at tap time, so it sees the latest downloadEntry and service.
	 */
	static final class IconClick implements View.OnClickListener {
		final CpaFragment fragment;

		IconClick(CpaFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View view) {
			// If the app is installed, it is launched; if it is downloaded, the file at
			// downloadEntry.path is installed; otherwise a download starts.
			if (AppUtils.isAppInstalled(fragment.appContext, fragment.cpaInfo.packageName)) {
				AppUtils.launchApp(fragment.appContext, fragment.cpaInfo.packageName);
			} else {
				if (fragment.downloadEntry.state == DownloadEntry.STATE_DOWNLOADED) {
					AppUtils.installApk(fragment.appContext, fragment.downloadEntry.path);
				} else {
					// Until the service has connected a tap does nothing. If any service call throws
					// RemoteException, the remaining calls and the toast are skipped.
					if (fragment.downloadService == null) {
						return;
					}
					try {
						// The task id returned by the service is stored on the shared entry.
						fragment.downloadEntry.taskId = fragment.downloadService.addDownloadWithCallback(fragment.downloadEntry, fragment.downloadCallback);

						// CpaInfo is written into a Parcel and marshalled to bytes for the
						// broadcast extra, so CpaReceiver can rebuild it; the parcel is recycled
						// once the bytes are taken.
						Parcel parcel = Parcel.obtain();
						fragment.cpaInfo.writeToParcel(parcel);
						parcel.setDataPosition(0);

						Intent intent = new Intent(fragment.appContext, CpaReceiver.class);
						intent.putExtra("extra_cpa_data", parcel.marshall());
						parcel.recycle();
						// Extras do not count toward a PendingIntent's identity, so each app gets its
						// own request code; both calls here resolve to this app's PendingIntent.
						fragment.downloadService.addDownloadWithNotification(fragment.downloadEntry, true, fragment.cpaInfo.appName, PendingIntent.getBroadcast(
								fragment.appContext, fragment.cpaInfo.packageName.hashCode(), intent, 0));

						fragment.downloadService.addDownloadWithIntent(fragment.downloadEntry, 
								PendingIntent.getBroadcast(fragment.appContext, fragment.cpaInfo.packageName.hashCode(), intent, 0));

						// Shown only after all three service calls succeed.
						AppUtils.showToast(fragment.appContext, fragment.getString(R.string.download_service_state_downloading, fragment.cpaInfo.appName));
					} catch (RemoteException e) {
					}
				}
			}
		}
	}
}
