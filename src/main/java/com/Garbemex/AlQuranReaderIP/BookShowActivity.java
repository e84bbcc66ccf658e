/*
 * Shows a book as curling pages, filling each page from a cached image or from a background
 * download. onCreate builds helpers, finds the curl view and wires the top bar. It then loads page
 * data from the "data" extra and hands it to a PageProvider. The curl view counts pages from zero
 * and bookmarks count from one. A bookmark jump starts this activity again with the same JSON and
 * a "PageNo" extra, and a rotation keeps the page through onRetainNonConfigurationInstance. The
 * download receiver is registered only between onResume and onPause.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.Objects.BookMark;
import com.Garbemex.Objects.PageData;
import com.Garbemex.curlpageutils.CurlPage;
import com.Garbemex.curlpageutils.CurlView;
import com.Garbemex.httpConUtils.ServiceHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class BookShowActivity extends Activity {

    private CurlView mCurlView;
    /**
     * Created on the main thread, so runnables posted here from the download thread or the
     * provider run on the UI thread.
     */
    private Handler mHandler;
    private int currentpage;
    /**
     * Null whenever no progress dialog is showing; showProgressDialog and cancelDialog depend on
     * this.
     */
    private ProgressDialog pdialog;
    private ServiceHandler httpHandler;
    private View topmaincontainer;
    private UiTopbarBar topactionbar;
    private InterstitialAd interstitialAd;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private DownloadServiceReciver reciver;
    /**
     * Kept so ChangeActivity can hand the same page data to the started instance.
     */
    private String jsonstring;
    private ArrayList<PageData> pagesList;
    private PageProvider mpageProvider;
    private AppDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshowscreen);

        AdView adview=findViewById(R.id.adview);
        AdRequest ad=new AdRequest.Builder().build();
        adview.loadAd(ad);

        // Order matters: ManageBookData uses dataManager from CreateObjects and mCurlView from
        // AccessViews, and page updates call the top bar that ManageTopbar sets up.
        CreateObjects();
        AccessViews();
        ManageTopbar();
        ManageBookData();
        showAds();
    }

    private void showAds() {
	// The interstitial is only loaded here; onPause shows it once it has finished loading.
	interstitialAd = new InterstitialAd(this);
	interstitialAd.setAdUnitId(AD_UNIT_ID);
	AdRequest adRequest=new AdRequest.Builder().build();
	interstitialAd.loadAd(adRequest);
    }

    private void CreateObjects() {
	pagesList = new ArrayList<PageData>();
	dataManager = new AppDataManager(this);
	mHandler = new Handler();
	httpHandler = new ServiceHandler(this);
	reciver = new DownloadServiceReciver();
    }

 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

    	switch (item.getItemId()) {
    	// The bookmark item is reported as handled, and any other item falls through to the
    	// default handling.
    	case R.id.action_bookmark:
    	    return true;

    	}
    	return super.onMenuItemSelected(featureId, item);
        }
    
    private void AccessViews() {
	mCurlView = findViewById(R.id.curl_view);
    }

    private void ManageTopbar() {
	topmaincontainer = findViewById(R.id.topactionbar_container);
	topactionbar = new UiTopbarBar(topmaincontainer);
	topactionbar.setOnUiTopbarButtonClicklistener(new UiTopbarBar.OnUitopbarButtonClicklistener() {

	    @Override
	    public void onjumptoclick() {
		// The dialog reads the last entry of the static index list, so SessionManager must hold a
		// non-empty list before this runs.
		final JumpToPageDialog jumpdialog = new JumpToPageDialog(BookShowActivity.this, SessionManager.getIndexlist());
		jumpdialog.show();
		jumpdialog.setOnGoButtonclicklistener(new JumpToPageDialog.OnJumpGoButtonclickListener() {

		    @Override
		    public void onGoButtonclick(int pageno, boolean istoast) {

			// pageno is already zero-based and clamped by the dialog.
			mCurlView.setCurrentIndex(pageno);
			if (istoast) {
			    // istoast means the input was clamped to the last index page, so the index plus
			    // one is the one-based page shown; for example, a clamped index 603 gives "604".
			    int totalpages = pageno + 1;
			    Toast
				    .makeText(BookShowActivity.this, "Book last index is " + totalpages,
					    Toast.LENGTH_LONG).show();

			}

		    }
		});

	    }

	    @Override
	    public void onbookMarkClick(TextView btnTxtView) {
		ArrayList<BookMark> bookmarklist = dataManager.getBookMarkList();
		BookMark bookMark = new BookMark();
		String name = "";
		// The curl view index is zero-based but bookmarks store one-based pages, so index 0 is
		// saved as page 1.
		int pageno = mCurlView.getCurrentIndex() + 1;
		if (!isAlreadyBookMark(pageno)) {
		    bookMark.setPageNo(pageno);
		    bookMark.setSurahNameEng(name);

		    if (bookmarklist.size() == 0) {
			bookmarklist.add(bookMark);
		    } else {
			bookmarklist.add(bookmarklist.size(), bookMark);
		    }
		    // The whole list is written back after the append; isAlreadyBookMark keeps a page from
		    // being stored twice.
		    dataManager.storeBookmarklist(bookmarklist);
		}
		Toast.makeText(BookShowActivity.this, "Page BookMarked.", Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onbookMarkList() {
		if (!dataManager.getBookMarkList().isEmpty()) {
		    final BookMarkDialog bookmarkdialog = new BookMarkDialog(BookShowActivity.this);
		    bookmarkdialog.show();
		    bookmarkdialog.setOnbookMarklistClicklistener(new BookMarkDialog.OnBookMarkListClicklistener() {

			@Override
			public void onBookMarkListClick(BookMark bookmark) {
			    // Converts the one-based bookmark back to a curl index, for example page 12 to
			    // index 11, before restarting the activity there.
			    int pagpos = bookmark.getPageNo() - 1;
			    ChangeActivity(pagpos);

			}
		    });
		} else {
		    Toast.makeText(BookShowActivity.this, "Book mark listis empty", Toast.LENGTH_LONG).show();
		}

	    }

	});

    }

    /**
     * Starts this activity with the same JSON and a zero-based index under "PageNo", which
     * ManageBookData reads as the start page; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing instance in the task.
     */
    private void ChangeActivity(int pageno) {
	Intent intent = new Intent(BookShowActivity.this, BookShowActivity.class);
	intent.putExtra("data", jsonstring);
	intent.putExtra("PageNo", pageno);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);

    }

    private void ManageBookData() {

	jsonstring = getIntent().getStringExtra("data");
	// Missing extra defaults to index 0, the first page; after a rotation the page shown is kept.
	currentpage = getIntent().getIntExtra("PageNo", 0);
	if (getLastNonConfigurationInstance() != null) {
	    currentpage = (Integer) getLastNonConfigurationInstance();
	}
	// If no page list can be built, the curl view gets no provider and stays empty.
	pagesList = dataManager.getpageDatalist(jsonstring);
	if (pagesList != null) {

	    mpageProvider = new PageProvider(this, pagesList);
	    mCurlView.setPageProvider(mpageProvider);
	    // The observer switches between one-page and two-page mode whenever the view size changes.
	    mCurlView.setSizeChangedObserver(new PageSizeObserver());
	    mCurlView.setAllowLastPageCurl(false);
	    mCurlView.setCurrentIndex(currentpage);

	}

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	// Menu and back are consumed; other keys, such as volume, get their default handling.
	switch (event.getKeyCode()) {
	case KeyEvent.KEYCODE_MENU:
	    topactionbar.showHideTopbar();
	    break;
	case KeyEvent.KEYCODE_BACK:
	    super.onBackPressed();
	    break;
	default:
	    return super.onKeyDown(keyCode, event);
	}

	return true;
    }

    /**
     * Supplies the curl view with the page count and fills a CurlPage for a given index from
     * pagesList, using MemoryData to test for a cached image.
     */
    private class PageProvider implements CurlView.PageProvider {

	ArrayList<PageData> mPageList;
	MemoryData memoryData;

	public PageProvider(Context context, ArrayList<PageData> list) {
	    mPageList = list;
	    memoryData = new MemoryData(context);
	}

	@Override
	public int getPageCount() {
	    return mPageList.size();
	}

	@Override
	public void updatePage(final CurlPage page, final int width, final int height, final int index) {
	    // index goes straight into the list, so it must lie between 0 and getPageCount() minus
	    // one.
	    final String url = mPageList.get(index).getPageImageUrl();
	    // Every page update schedules a top bar toggle two seconds later.
	    mHandler.postDelayed(new Runnable() {

		@Override
		public void run() {
		    topactionbar.showHideTopbar();

		}
	    }, 2000L);

	    // Use the cached image if present, otherwise download it or report the missing connection
	    if (memoryData.isImagePresent(url)) {
		// The cached bitmap is scaled to the requested width and height by loadBitmap before it
		// becomes the page.
		Bitmap bmp = dataManager.GetImageFromSdcard(url);
		dataManager.createBookPage(page, dataManager.loadBitmap(width, height, index, bmp));
	    } else {
		if (httpHandler.isOnline()) {
		    downloadImage(page, url, index, width, height);
		} else {
		    // Posted through mHandler so the error dialog is built on the main thread.
		    mHandler.post(new Runnable() {

			@Override
			public void run() {
			    String errormsg = getResources().getString(R.string.Empty_data_msg);
			    showErrorDialog(errormsg, page, url, index, width, height);

			}
		    });
		}

	    }

	}

    }

    private class PageSizeObserver implements CurlView.SizeChangedObserver {

	@Override
	public void onSizeChanged(int width, int height) {
	    // Landscape gives two pages and anything else gives one; for example, 1280x800 shows two,
	    // while 800x1280 or a square size shows one.
	    if (width > height) {

		mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);

	    } else {

		mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
	    }

	}

    }

    @Override
    protected void onPause() {
	super.onPause();
	// The interstitial appears only if its load has finished by the time the activity pauses.
	if (interstitialAd.isLoaded()) {
	    interstitialAd.show();
	}

	mCurlView.onPause();
	// Pairs with the registration in onResume, so download broadcasts are handled only while the
	// activity is in the foreground.
	unregisterReceiver(reciver);
	topactionbar.HideTopbar();
    }

    @Override
    protected void onResume() {
	super.onResume();
	mCurlView.onResume();
	registerReceiver(reciver, new IntentFilter(DownloadServiceReciver.My_Notification));

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
	// The boxed index is cast back to Integer in ManageBookData after a configuration change.
	return mCurlView.getCurrentIndex();
    }

    private void downloadImage(final CurlPage page, final String url, final int pgindex, final int width,
	    final int height) {
	// The progress dialog and the curl lock are set on the calling thread before the fetch starts.
	showProgressDialog();
	mCurlView.setstopcurl(true);
	new Thread(new Runnable() {
	    Bitmap bmp = null;

	    @Override
	    public void run() {
		// getBitmap runs on this new thread, off the UI thread; the result goes into the field so
		// the posted runnables can read it.
		bmp = dataManager.getBitmap(url);
		if (bmp != null) {
		    // Page creation and dialog changes are posted to mHandler so they run on the main
		    // thread.
		    mHandler.post(new Runnable() {

			@Override
			public void run() {

			    dataManager.createBookPage(page, dataManager.loadBitmap(width, height, pgindex, bmp));
			    cancelDialog();
			    mCurlView.setstopcurl(false);
			}
		    });

		} else {
		    mHandler.post(new Runnable() {

			@Override
			public void run() {
			    String errorMsg = getResources().getString(R.string.Empty_data_msg);
			    cancelDialog();
			    showErrorDialog(errorMsg, page, url, pgindex, width, height);

			}
		    });
		}
	    }

	}).start();

    }

    private void showErrorDialog(final String errorMsg, final CurlPage page, final String url, final int index,
	    final int width, final int height) {
	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BookShowActivity.this);
	// Not cancelable, so the user must choose Retry or Cancel.
	dialogBuilder.setCancelable(false);
	dialogBuilder.setTitle("Network connection error");
	dialogBuilder.setMessage(errorMsg);
	dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		// Retry checks connectivity again: when online it starts a new download, and otherwise it
		// opens a fresh copy of this dialog, repeating until the network returns or the user
		// cancels.
		if (httpHandler.isOnline()) {
		    downloadImage(page, url, index, width, height);
		} else {
		    showErrorDialog(errorMsg, page, url, index, width, height);
		}

		dialog.cancel();
		dialog.dismiss();

	    }
	});
	dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
		// Cancel closes the reader.
		finish();
	    }
	});

	AlertDialog alertDialog = dialogBuilder.create();
	alertDialog.show();
    }

    private void showProgressDialog() {
	// The null checks keep repeated download calls from stacking progress dialogs, also when
	// several calls come before the first posted runnable has run.
	if (pdialog == null) {
	    mHandler.post(new Runnable() {

		@Override
		public void run() {
		    if (pdialog != null) {
			return;
		    }
		    pdialog = new ProgressDialog(BookShowActivity.this);
		    pdialog.setCancelable(false);
		    pdialog.setMessage("Please Wait...");
		    pdialog.show();
		}
	    });
	}

    }

    private void cancelDialog() {
	if (pdialog != null) {
	    pdialog.cancel();
	    pdialog.dismiss();
	    // Reset to null so the next showProgressDialog builds a new dialog.
	    pdialog = null;
	}
    }

    /**
     * Scans the stored bookmarks linearly and compares one-based page numbers, returning true at
     * the first match.
     */
    private boolean isAlreadyBookMark(int pagecurrentpos) {
	boolean isBookMark = false;
	ArrayList<BookMark> storedArray = dataManager.getBookMarkList();
	for (BookMark bookmark : storedArray) {
	    if (pagecurrentpos == bookmark.getPageNo()) {
		isBookMark = true;
		break;
	    }
	}

	return isBookMark;
    }

}
