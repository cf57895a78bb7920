/*
 * Starts a server callback to the number passed in the intent, showing its contact name, number
 * and a configured image while a cached tone plays. onCreate checks and normalizes the number,
 * hands the state listener and display data to the PhoneReceiver singleton, then calls doCall. The
 * server reply decides between waiting for the callback, a direct dial or an error message, and
 * only after it is the receiver's listener registered.
 */
package com.bralevo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.broadcast.PhoneReceiver;
import com.bralevo.data.cache.AppCache;
import com.bralevo.data.cache.CallBackCache;
import com.bralevo.data.cache.MatchNumberCall;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.ToastUtil;
import com.bralevo.util.ContactUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CallBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the number to dial.
     */
    public static final String KEY_PHONENUMBER = "phone";
    private TextView btnEndContent;    //挂断button
    private String mCallee;
    private String contactName;
    private String imageURL;
    TextView mTvStatus;

    /**
     * Created only when the tone file exists in the cache directory and stays null otherwise, so
     * onDestroy and onRinging check it.
     */
    public MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);

        mCallee = getIntent().getStringExtra(KEY_PHONENUMBER);
        // Empty numbers or numbers shorter than 7 characters go to the else branch, which shows a
        // toast and closes the screen.
        if (!TextUtils.isEmpty(mCallee) && mCallee.length() >= 7) {
            String audio = UserDataCache.getSingle().getUserInfo().app.callback_tones;
            if (!TextUtils.isEmpty(audio)) {
                // Only the text after the last slash of the configured tone path is looked up in
                // the cache directory. If that file is absent no tone plays, and any error while
                // preparing is logged while the call still goes ahead.
                File file = new File(getCacheDir(), audio.substring(audio.lastIndexOf("/") + 1));
                if (file.exists()) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The length is tested on the raw input before spaces and dashes are removed. For
            // example, "12345678" with a stored area code of "010" becomes "01012345678".
            if (mCallee.length() == 8 || mCallee.length() == 7) {
                mCallee = AppCache.getSingle().getAreaCode() + mCallee;
            }
            if (mCallee.startsWith("+86")) {
                mCallee = mCallee.substring(3);
            }
            // Formatting characters are dropped and "#" is percent-encoded as "%23" for the
            // request. For example, "+86 138-0000-0000" loses "+86" above and becomes
            // "13800000000" here.
            mCallee = mCallee
                    .replace(" ", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace("#", "%23")
            ;

            contactName = ContactUtil.getContactNameByNumber(mCallee);

            ((TextView) findView(R.id.name)).setText(contactName);

            ((TextView) findView(R.id.call_phonenum)).setText(mCallee);

            imageURL = UserDataCache.getSingle().getUserInfo().app.callimg;
            if (!TextUtils.isEmpty(imageURL)) {
                ImageView iv = findView(R.id.adpng);
                ImageLoader.getInstance().displayImage(imageURL, iv);
            }

            btnEndContent = findView(R.id.buttonClose);
            btnEndContent.setOnClickListener(this);

            // The receiver gets the listener and display data before the request but starts
            // listening only in doCall's reply handler.
            PhoneReceiver.getInstance().initData(this, icallState, contactName, mCallee, imageURL);
            doCall();
        } else {
            ToastUtil.show("号码不正确。");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClose:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is stopped only if it is playing, then released if it was created. After that
        // the receiver is torn down.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        PhoneReceiver.getInstance().destroy();
    }

    protected void doCall() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", UserDataCache.getSingle().getAccount());
        param.put("password", UserDataCache.getSingle().getPassword());
        param.put("callnum", mCallee);

        HttpRequest.getSingle().post("apisc/callback", param, String.class, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // On success the number and current time are stored in CallBackCache, and the
                // status shows a connecting message.
                if (result.errcode == 0) {
                    CallBackCache.getSingle().setPhone(mCallee);
                    CallBackCache.getSingle().setTime(System.currentTimeMillis());
                    result.errmsg = "呼叫成功，正在接通，请稍候...";
                } else {
                    // For errcode 10007 or 10010, a matched number is dialed directly and the
                    // screen closes, skipping the status and listener setup below. Without a
                    // match, a network-error message is shown. Other codes keep the server's
                    // errmsg.
                    if (result.errcode == 10007 || result.errcode == 10010) {
                        String displayNumber = MatchNumberCall.getSingle().getMatchNumber(mCallee);
                        if (!TextUtils.isEmpty(displayNumber)) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + displayNumber));
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            result.errmsg = "网络异常，请检测手机网络后重试";
                        }
                    }
                }
                mTvStatus = findView(R.id.textViewStatus);
                mTvStatus.setText(result.errmsg);

                PhoneReceiver.getInstance().setCallErrMsg(result.errmsg);
                PhoneReceiver.getInstance().registerListener();
            }
        });
    }

    /**
     * Ringing stops the tone, answering clears the status text, and going idle closes the screen.
     */
    private PhoneReceiver.ICALLState icallState = new PhoneReceiver.ICALLState() {
        @Override
        public void onRinging() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        @Override
        public void onOffHook() {
            mTvStatus.setText("");
        }

        @Override
        public void onIdle() {
            CallBackActivity.this.finish();
        }
    };

}
