/*
 * Shows the user's installed apps for one page in a horizontal long-page grid and launches the
 * tapped app. init starts loadAppInfo, which queries MyAppInfoService on the ThreadPoolManager
 * pool and stores the result in appInfos. The worker then posts APP_LIST_MSG to MyHandler, which
 * runs resetAdapter on the main thread to refill MyAppGridViewAdapter and select the first item.
 * Selection changes go to the hosting MyAppOrGameActivity through setAppInfo, so the fragment
 * expects to sit in that activity. Image loading pauses while the grid scrolls and resumes when it
 * settles.
 */
package com.lorretec.appstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppDetailActivity;
import com.lorretec.appstore.activity.MyAppOrGameActivity;
import com.lorretec.appstore.adapter.MyAppGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("NewApi")
public class MyLongPagerFragment extends Fragment{
    
    private static final String TAG="MyLongPagerFragment";
   
    private View mRoot;
    private LongPageGridView mTwoWayGridView;
    private MyAppGridViewAdapter mTwowayGridViewAdapter;
    /**
     * init sets this once so repeated calls do not start another load; nothing clears it, so the
     * page loads only once per fragment instance.
     */
    public boolean mInitialed = false;
    private AppStoreApplication application;
    private ImageLoader mImageLoader;
    /**
     * The loader's worker thread writes this; resetAdapter and the selection listener read it on
     * the main thread. The handler message is what tells the main thread that a new list is ready.
     */
    private List<AppInfo> appInfos;
    /**
     * Page index passed to init: 0 selects apps, 1 games and 2 passes a null category;
     * resetAdapter also hands it to the adapter.
     */
    private int mCurPage = 0;
    private String mPageName = "MyAppOrGameActivity";
    private boolean mIsDone;
    public static final int APP_LIST_MSG = 2;
    /**
     * onActivityCreated creates this on the main thread, so its messages are handled there.
     * loadAppInfo's worker uses it, so a load needs onActivityCreated to have run first.
     */
    private MyHandler mHandler = null;
    private int mCurPosition = -1;
    private static final String SUPORT_MMK_ACTION = "com.galtedex.app.action.broadcast";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.layout_longpager, container, false);
        application = AppStoreApplication.getInstance();
        mImageLoader = application.getLogoImageLoader();
        return mRoot;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getActivity());
        mHandler = new MyHandler(this);
    }

    @Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Loads only after onCreateView has inflated mRoot. A call made before that returns without
     * setting mInitialed, so a later call can still start the load.
     */
    public void init(int curPage,MyAppInfoService threadAppInfoService){
       if (!mInitialed && mRoot != null) {
            mInitialed = true;
            mCurPage = curPage;
            loadAppInfo(mCurPage,threadAppInfoService);
        }
    }
	
    public void loadAppInfo(final int curPage,final MyAppInfoService threadAppInfoService) {
      ThreadPoolManager.getInstance().addTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // The category starts as apps, so any curPage other than 1 or 2 queries
                        // apps; for example curPage 5 behaves like page 0.
                        String category="APP_TYPE";
                        if(curPage==0){
                           category="APP_TYPE";
                        }else if(1==curPage){
                           category="GAME_TYPE";
                        }else if(2==curPage){
                           category=null;
                        }
                        // The query runs on the pool thread; the grid shows the result only when
                        // the handler processes APP_LIST_MSG.
                        appInfos=threadAppInfoService.getMyInstalledAppInfos(category);
                        mHandler.sendEmptyMessage(APP_LIST_MSG);
                    }
                }
                );
      
    }
    
    
    private void initView(Context context) {
        mTwoWayGridView = (LongPageGridView) mRoot.findViewById(R.id.twoway_gridview);
        mTwowayGridViewAdapter = new MyAppGridViewAdapter(getActivity(),mImageLoader);
        
        mTwoWayGridView.setAdapter(mTwowayGridViewAdapter);
        mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);
		int left=getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
		int top=getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_top);
		int right=getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_right);
		mTwoWayGridView.setPadding(left, top, right, 0);
		mTwoWayGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(
                    TwoWayAdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // The item comes from the adapter rather than appInfos, so a click acts on what
                // the grid currently holds.
                AppInfo info = null;
                if (mTwowayGridViewAdapter != null)
                    info = mTwowayGridViewAdapter.getItem(position);
                if (info != null)
                    runApp(info);
            }
        });
        mTwoWayGridView.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(TwoWayAdapterView<?> parent, View view,
                    int position, long id) {
                ILog.d(TAG, "onItemSelected position:"+position);
                // Records the position and mirrors the selected app into the host activity; the
                // cast expects the host to be MyAppOrGameActivity.
                mCurPosition = position;
                MyAppOrGameActivity  activity=(MyAppOrGameActivity)getActivity();
                if (appInfos != null && appInfos.size() > 0) {
                    AppInfo appInfo=appInfos.get(position);
                    activity.setAppInfo(appInfo);
                    mTwoWayGridView.setSelection(position);
                 }
            }
            
            @Override
            public void onNothingSelected(TwoWayAdapterView<?> parent) {
                MyAppOrGameActivity  activity=(MyAppOrGameActivity)getActivity();
                // Clearing the grid selection also clears the activity's current app.
                activity.setAppInfo(null);
            }
          });
        
        mTwoWayGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(
                    TwoWayAbsListView view,
                    int scrollState) {
                // Pauses the shared logo ImageLoader during touch scrolls and flings, so images
                // are not loaded while items move past. Loading resumes once the grid is idle.
                switch (scrollState) {
                    case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mImageLoader.resume();
                        break;

                    case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mImageLoader.pause();
                        break;

                    case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mImageLoader.pause();
                        break;

                    default:
                        break;
                }
                
            }

            @Override
            public void onScroll(
                    TwoWayAbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
            }

         });
	}

     /**
      * Opens the detail screen for an app, passing its package name and the fixed appcollect extra
      * MY_APP.
      */
     public void startDetailActivity(AppInfo appInfo){
      Intent mIntent = new Intent(getActivity(),AppDetailActivity.class);
      mIntent.putExtra("packageName", appInfo.getAppFilePackage());
      mIntent.putExtra("appcollect", "MY_APP");
      startActivity(mIntent);
    }
	
	/**
	 * Refills the adapter from the latest appInfos. An empty list hides the grid with INVISIBLE,
	 * so it keeps its layout space. A non-empty list selects item 0 and pushes that app to the
	 * activity. A null list leaves the grid untouched.
	 */
	public void resetAdapter() {
        if (appInfos != null) {
            mTwowayGridViewAdapter.clear();
            mTwowayGridViewAdapter.setCurPage(mCurPage);
            mTwowayGridViewAdapter.addAll(appInfos);
            mTwowayGridViewAdapter.notifyDataSetChanged();
            if(appInfos.size()==0){
               mTwoWayGridView.setVisibility(View.INVISIBLE);
            }else{
               mTwoWayGridView.setVisibility(View.VISIBLE);
               MyAppOrGameActivity  activity=(MyAppOrGameActivity)getActivity();
               AppInfo appInfo=appInfos.get(0);
               if (activity != null)
                   activity.setAppInfo(appInfo);
               mTwoWayGridView.setSelection(0);
            }
        }
    }
   
   /**
    * Selects the first item only on the first call; mIsDone is never cleared, so later calls do
    * nothing.
    */
   public void initSelection() {
       if (!mIsDone) {// selection not yet initialized
           mIsDone = true;
           mTwoWayGridView.setSelection(0);
       }
   }
   
   /**
    * The broadcast goes out first, then the package manager's launch intent is started. A package
    * with no launch intent gets the broadcast, but nothing is launched.
    */
   private void runApp(AppInfo appInfo) {
       String mName = appInfo.getAppFilePackage();
       if (mName != null) {
           sendBroadcast(appInfo);
           Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mName);
           if (mIntent != null)
               startActivity(mIntent);         
       }
   }
   /**
    * Only open modes 1, 3, 5 and 7 send the broadcast. It carries the fixed mode value touch plus
    * the app's package and name.
    */
   private void sendBroadcast(AppInfo appInfo) {
       int optMode = appInfo.getOpenMode();
       ILog.d(TAG, "sendBroadcast:optMode=" + optMode);
       if (optMode == 1 || optMode == 3 || optMode == 5 || optMode == 7) {
           Intent intent = new Intent();
           intent.setAction(SUPORT_MMK_ACTION);
           intent.putExtra("mode", "touch");
           intent.putExtra("package", appInfo.getAppFilePackage());
           intent.putExtra("name", appInfo.getName());
           getActivity().sendBroadcast(intent);
       }
   }


   /**
    * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive. A
    * message that arrives after the fragment has been collected is dropped.
    */
   private static class MyHandler extends Handler {
       private final WeakReference<MyLongPagerFragment> mFragment;

       public MyHandler(MyLongPagerFragment fragment) {
           mFragment = new WeakReference<MyLongPagerFragment>(fragment);
       }

       @Override
       public void handleMessage(Message msg) {
           if (mFragment.get() == null) {
               return;
           }
           MyLongPagerFragment activity = mFragment.get();
           switch (msg.what) {

           case APP_LIST_MSG:
               activity.resetAdapter();
               break;
           }
       }
   };
}
