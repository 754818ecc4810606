/*
 * Picks one cross-promotion ad from the JSON array under "cross_param" in the online config and
 * shows it as a full-screen overlay on the activity's content view. initCross feeds the config
 * into initCrossView, both at once and on later config changes. initCrossView resets the shared
 * offset and try count, and getAdUrl then picks an entry by offset, skipping entries whose app is
 * installed. That choice fills the four URL fields the overlay uses. The chosen offset is saved to
 * preferences, so the next call moves on to the following entry. hideCross and crossShowState only
 * act on the view initCrossView attached.
 */
package com.talnenix.crosspromotelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talnenix.crosspromotelib.listener.DownloadListenerImpl;
import com.talnenix.crosspromotelib.listener.JumpListener;
import com.talnenix.crosspromotelib.listener.JumpListenerImpl;
import com.talnenix.crosspromotelib.util.CommonUtils;
import com.talnenix.crosspromotelib.util.DPUtils;
import com.talnenix.crosspromotelib.util.DownloadUtils;
import com.talnenix.crosspromotelib.util.FileUtils;
import com.talnenix.crosspromotelib.util.ImageLoaderUtils;
import com.talnenix.crosspromotelib.util.JavaJumpUtils;
import com.talnenix.crosspromotelib.util.ResourceUtils;
import com.talnenix.crosspromotelib.util.ScreenUtils;
import com.talnenix.crosspromotelib.util.SpUtils;
import com.talnenix.crosspromotelib.util.ThreadUtils;
import com.talnenix.crosspromotelib.util.ToastUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class CrossProAdManager {
    private static final String TAG = "CrossProAdManager";
    /**
     * Try count for the first pick; getAdUrl adds one for each installed app it skips.
     */
    private static final int GET_ADURL_COUNT_RESET = 1;
    /**
     * Offset value meaning every entry's app is installed; initCrossView shows nothing when it
     * sees it.
     */
    private static final int OFFSET_RESET = 0;

    private Activity mActivity;
    private View mCrossProView;
    private ViewGroup mRootView;

    /**
     * Filled by getAdUrl from positions 0 to 3 of the chosen entry; each recursive skip overwrites
     * them with the next entry's values.
     */
    private String mIconUrl;
    private String mImpressionUrl;
    private String mClickUrl;
    private String mDownloadUrl;

    /**
     * How many entries getAdUrl has tried in the current pick; once it exceeds the array size,
     * every entry has been skipped.
     */
    private int mGetAdUrlCount;
    /**
     * One-based rotating position into the ad array, read from preferences plus one and saved
     * again once the overlay is shown.
     */
    private int mCurrentOffset;

    //初始化 拿到url并展示广告
    public void initCross(final Activity activity) {
        // Reads any cached config now and also registers a listener for later changes, so the
        // overlay can be built twice if both deliver data; initCrossView removes the earlier
        // overlay in that case.
        try {
            Log.e(TAG, "initCross start pkgname:" + activity.getPackageName());
            mActivity = activity;

            //从线上拿urljson数组
            OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
            JSONObject configParamsJson = OnlineConfigAgent.getInstance().getConfigParamsJson(activity);
            Log.e(TAG, "======configParamsJson:" + configParamsJson);
            if (configParamsJson != null) {
                Log.e(TAG, "init getConfigParamsJson 首次获取会为空,首次获取后走onDataReceived,onDataReceived只有在线参数有变化时才会回调");
                initCrossView(configParamsJson);
            }

            //设置监听后 onDataReceived回调逻辑实现和上面的实现一样
            OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
                @Override
                public void onDataReceived(final JSONObject jsonObject) {
                    // The callback's thread is not assumed, so the work is posted to the UI thread
                    // because initCrossView inflates and adds views.
                    ThreadUtils.runUIThread(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "======init onDataReceived :" + jsonObject);
                            if (jsonObject != null) {
                                initCrossView(jsonObject);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Needs mActivity set by initCross. It chooses an entry, clears old downloads, replaces any
     * existing overlay, wires the close and ad clicks, attaches the overlay, saves the offset,
     * then fires the impression URL. Any exception is caught and printed, leaving whatever was
     * done before it.
     */
    private void initCrossView(JSONObject jsonObject) {
        try {
            Log.e(TAG, "initCrossView jsonObject:" + jsonObject);
            String jsonStr = "";
            if (jsonObject != null) {
                // getString throws when the key is missing; the outer catch then ends the method
                // with nothing shown.
                jsonStr = jsonObject.getString("cross_param");
            }

            int preOffset = SpUtils.getIntValueFromSP(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, CrossConstans.CROSS_OFFSET_DEF_VALUE);
            // Example: a saved value of 2 gives offset 3, the third entry; on first run the
            // default 0 gives offset 1, the first entry.
            mCurrentOffset = preOffset + 1;
            Log.e(TAG, "initCrossView mCurrentOffset:" + mCurrentOffset + "  preOffset:" + preOffset + "  umeng在线参数:" + jsonStr);

            // Must be reset before every pick, or skips counted in an earlier call would make
            // getAdUrl report exhaustion too soon.
            mGetAdUrlCount = GET_ADURL_COUNT_RESET;

            Log.e(TAG, "initCrossView=========getAdUrl start==========================");
            JsonArray jsonArray = new JsonParser().parse(jsonStr).getAsJsonArray();
            getAdUrl(jsonArray);
            Log.e(TAG, "initCrossView=========getAdUrl end==========================");

            // getAdUrl stored OFFSET_RESET, so a later call starts again from the first entry.
            if (OFFSET_RESET == mCurrentOffset) {
                Log.e(TAG, "initCrossView 所有广告都已安装 不展示广告 return");
                return;
            }

            //清空下载路径下的文件
            FileUtils.deleteAllFile(FileUtils.getDownloadPath(mActivity));

            mRootView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Drops the overlay from a previous call so repeated config callbacks never stack two
            // overlays.
            if (null != mCrossProView && null != mRootView) {
                if (null != mCrossProView.getParent()) {
                    mRootView.removeView(mCrossProView);
                }
                mCrossProView = null;
            }

            mCrossProView = View.inflate(mActivity, ResourceUtils.getRes(mActivity, "activity_crosspromote", "layout"), null);
            mCrossProView.setVisibility(View.VISIBLE);//显示
            ImageView closeView = mCrossProView.findViewById(ResourceUtils.getRes(mActivity, "iv_close", "id"));
            final ImageView iconView = mCrossProView.findViewById(ResourceUtils.getRes(mActivity, "iv_adcross", "id"));
            //加载资源图片
            Log.e(TAG, "initCrossView mIconUrl:" + mIconUrl);
            // Sizing happens only when the image arrives; until then the icon view keeps its
            // layout size.
            ImageLoaderUtils.getInstance(mActivity).loadImage(mIconUrl, new ImageLoaderUtils.ImageloaderListenerImpl() {
                @Override
                public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                    try {
                        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
                        if (null != bitmap && bitmap.getWidth() > 0
                                && bitmap.getHeight() > 0 && screenWidth > 0) {

                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            // The icon spans the screen width minus 80dp, and the height keeps the
                            // bitmap's aspect ratio. Example: 1080px screen at density 3 gives
                            // 1080 - 240 = 840 wide; a 600x300 bitmap gives 840 * 300 / 600 = 420
                            // high.
                            int iconViewWidth = screenWidth - DPUtils.dip2px(mActivity, 80.0F);
                            int iconViewHeight = iconViewWidth * h / w;
                            Log.e(TAG, "initCrossView iconViewHeight:" + iconViewHeight + " iconViewWidth:" + iconViewWidth);
                            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                            iconParams.width = iconViewWidth;
                            iconParams.height = iconViewHeight;
                            iconView.setLayoutParams(iconParams);

                            iconView.setImageBitmap(bitmap);
                            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // With no usable bitmap or screen width, the bitmap is set without
                            // resizing.
                            iconView.setImageBitmap(bitmap);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCross();
                }
            });

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.toastLong(mActivity, "开始下载");
                    // The overlay is removed before the redirects start, so it closes even if they
                    // fail.
                    hideCross();

                    //execute download apk url
                    Log.e(TAG, "downloadUrl 302跳转:" + mDownloadUrl);
                    // The download URL is followed through its redirects first; only the final URL
                    // of a successful jump is downloaded and then passed to installApp.
                    new JavaJumpUtils().startJavaJump(mDownloadUrl, new JumpListenerImpl() {
                        @Override
                        public void onJumpDone(int status, String url) {
                            super.onJumpDone(status, url);
                            Log.e(TAG, "DownloadUrl onJumpDone jumpStatus:" + status + "   lastUrl:" + url);

                            if (JumpListener.SUCCESS == status) {
                                //execute download
                                new DownloadUtils(mActivity).downloadFile(url, new DownloadListenerImpl() {
                                    @Override
                                    public void onFinish(String filePath) {
                                        Log.e(TAG, "downloadFile onFinish: " + filePath);
                                        //安装文件
                                        CommonUtils.installApp(mActivity, filePath, CrossConstans.FILE_PROVIDER_NAME);
                                    }
                                });
                            }
                        }
                    });

                    //execute click url
                    Log.e(TAG, "clickUrl302跳转: " + mClickUrl);
                    // The click URL is followed separately and its result is only logged; it runs
                    // whether or not the download jump succeeds.
                    new JavaJumpUtils().startJavaJump(mClickUrl, new JumpListenerImpl() {
                        @Override
                        public void onJumpDone(int status, String url) {
                            super.onJumpDone(status, url);
                            Log.e(TAG, "ClickUrl onJumpDone jumpStatus:" + status + "   lastUrl:" + url);
                        }
                    });
                }
            });

            mRootView.addView(mCrossProView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //展示成功 记录currentOffset到sp
            SpUtils.setParam(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, mCurrentOffset);

            Log.e(TAG, "展示广告 mCurrentOffset:" + mCurrentOffset + "  mImpressionUrl 302跳转:" + mImpressionUrl);
            // The impression URL is fired only after the overlay is attached and the offset saved;
            // its result is only logged.
            new JavaJumpUtils().startJavaJump(mImpressionUrl, new JumpListenerImpl() {
                @Override
                public void onJumpDone(int status, String url) {
                    super.onJumpDone(status, url);
                    Log.e(TAG, "impressionUrl onJumpDone jumpStatus:" + status + "   lastUrl:" + url);
                }
            });

            Log.e(TAG, "initCross end");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets the URL fields from the entry at mCurrentOffset. If that entry's app is installed, it
     * advances the offset and count and calls itself until it finds an entry to show or has tried
     * every entry. Example: with 3 entries, offset 2 and entries 2 and 3 installed, it tries
     * offset 2 with count 1, then offset 3 with count 2, shows offset 4, the first entry, with
     * count 3. If that one is installed too, count 4 exceeds 3 and the offset is reset.
     */
    private void getAdUrl(JsonArray jsonArray) {
        try {
            // Exhaustion is judged by the count of entries tried, not by the offset, because the
            // offset wraps around the array.
            if (jsonArray == null || mGetAdUrlCount > jsonArray.size()) {
                //所有的广告都已经安装过
                Log.e(TAG, "getAdUrl 所有广告都安装过 重置offset 并且不再获取url:"
                        + jsonArray.size()
                        + "  mCurrentOffset:" + mCurrentOffset);
                mCurrentOffset = OFFSET_RESET;
                SpUtils.setParam(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, mCurrentOffset);
                return;
            }

            Log.e(TAG, "================getAdUrl start currentOffset:" + mCurrentOffset + " 广告数:" + jsonArray.size());

            // Maps offsets 1..n onto entries 1..n cyclically, with a remainder of 0 meaning the
            // last entry. Example: size 3, offset 4 gives 1, so element 0; offset 3 gives 0, so
            // index 3 and element 2.
            int index = mCurrentOffset % jsonArray.size(); //<jsonArray.size
            if (index == 0) {  //取余为0时 取最后一个元素
                Log.e(TAG, "getAdUrl index=0 index的值取adList长度:" + jsonArray.size());
                index = jsonArray.size();
            }

            Log.e(TAG, "getAdUrl getIndex:" + (index - 1) + "  mCurrentOffset:" + mCurrentOffset);
            // Each entry is an inner array of icon, impression, click, download URL and package
            // name, in that order; extra positions are ignored.
            JsonArray jArray = jsonArray.get(index - 1).getAsJsonArray();
            for (int k = 0; k < jArray.size(); k++) {
                JsonElement element = jArray.get(k);
                if (k == 0) {
                    mIconUrl = element.getAsString();
                    Log.e(TAG, "getAdUrl mIconUrl:" + mIconUrl);
                } else if (k == 1) {
                    mImpressionUrl = element.getAsString();
                    Log.e(TAG, "getAdUrl mImpressionUrl:" + mImpressionUrl);
                } else if (k == 2) {
                    mClickUrl = element.getAsString();
                    Log.e(TAG, "getAdUrl mClickUrl:" + mClickUrl);
                } else if (k == 3) {
                    mDownloadUrl = element.getAsString();
                    Log.e(TAG, "getAdUrl mDownloadUrl:" + mDownloadUrl);
                } else if (k == 4) {
                    String appPkgName = element.getAsString();

                    //通过app包名判断app是否安装
                    if (CommonUtils.checkAppInstall(mActivity, appPkgName)) {
                        Log.e(TAG, "getAdUrl 该app已安装 展示下一个广告:" + appPkgName);

                        mGetAdUrlCount++;
                        mCurrentOffset++;
                        getAdUrl(jsonArray);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //展示广告
    public void showCross() {
       //put logic in initCross
    }

    //隐藏广告
    public void hideCross() {
        // Hides the overlay, then detaches it. It is forgotten only when the root view is known,
        // so the visibility check in crossShowState still sees it as gone.
        try {
            Log.e(TAG, "hideCross start");
            if (null != mCrossProView) {
                mCrossProView.setVisibility(View.GONE);//隐藏
                if (null != mRootView) {
                    if (null != mCrossProView.getParent()) {
                        mRootView.removeView(mCrossProView);//移除
                    }
                    // After this, crossShowState returns false until initCrossView builds a new
                    // overlay.
                    mCrossProView = null;
                }

                Log.e(TAG, "hideCross end");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True only while an overlay exists, is attached to a parent and is VISIBLE; any exception
     * also gives false.
     */
    public boolean crossShowState() {
        try {
            Log.e(TAG, "crossShowState start");
            if (null != mCrossProView
                    && null != mCrossProView.getParent()
                    && mCrossProView.getVisibility() == View.VISIBLE) {

                Log.e(TAG, "crossShowState end true");
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

}
