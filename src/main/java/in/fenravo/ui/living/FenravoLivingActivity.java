/*
 * Runs a live watch-party room: it plays the channel video, shows a chat and event feed received
 * over a WebSocket, and lets the user comment, send gifts and share. onCreate reads the channel
 * id, builds the views, asks the presenter for the room details and then opens the socket.
 * onLivingDetailLoaded checks the room's time window and starts the video and fills gifts,
 * visitors and the announcement only inside that window. Socket text is parsed and filtered on the
 * socket's thread and then added to the adapter on the UI thread. Delayed observables and a Timer
 * hide the cover, toggle the banner and overlay, and close the room with a dialog once the end
 * time passes.
 */
package in.fenravo.ui.living;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.ServerSetting;
import in.fenravo.widget.CircleImageView;
import in.fenravo.widget.CommentBarHelper;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.CustomerImageView;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Screen for one live channel; as the presenter's LivingView it receives the loaded room details
 * and gift results, and as the comment bar's listener it receives posted comments and the bar's
 * gift and share taps.
 */
public class FenravoLivingActivity extends BaseActivity implements FenravoDetailCommentBar.DetailCommentListener, LivingView {

    private JCVideoPlayerStandard videoPlayer;

    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Intent key for the channel id; onCreate falls back to 1 when the extra is absent.
     */
    private static String EXTRA_CHANNEL_ID = "extra_channel_id";
    /**
     * Channel id shared by the detail request, the socket URL, gift posts and the visitors dialog.
     */
    private int liveId = 1;


    /**
     * Assigned by openWebSocket and stays null until then; onPostComment and onDestroy check it
     * before use.
     */
    private WebSocket webSocket;
    private MessageAdapter adapter;
    /**
     * Last loaded room details, stored even when the room is outside its time window; onResume and
     * setOverlayVisibility read it.
     */
    private LivingDetail livingDetail;

    private FenravoDetailCommentBar commentBar;
    private TextView visitorCountView;
    private TextView visitorsLabel;
    private Gson gson;
    private CircleImageView avatarThird;
    private CircleImageView avatarSecond;
    private CircleImageView avatarFirst;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Filled only by loadGifts once details arrive, so the gift button does nothing until then.
     */
    private List<GiftDetail> giftList = new ArrayList<>();
    private ImageView coverImage;
    private FrameLayout coverContainer;
    private CustomerImageView backgroundImage;
    private ImageView playIcon;
    private ImageView giftIcon;
    /**
     * Pending banner delay from showBannerDelayed, kept so a newer call or onDestroy can cancel
     * it.
     */
    private Subscription subscription;
    /**
     * End-of-room timer created by checkLivingWindow, cancelled in onPause and rebuilt in
     * onResume.
     */
    private Timer timer;
    private ViewGroup bannerContainer;
    private ImageView bannerIcon;
    private ImageView bannerClose;
    private LivingPresenter presenter;

    /**
     * Waits five seconds on the main thread, then shows the stored announcement in the banner,
     * makes the banner open announcementUrl when tapped, and hides the player overlay. Because any
     * earlier pending delay is cancelled first, repeated calls (for example several taps on the
     * video) leave only one countdown running, restarted from the latest call.
     */
    private void showBannerDelayed() {

        if(subscription != null) {
            subscription.unsubscribe();
        }

        subscription = Observable.just("")
                .delay(5, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // announcementText is still empty if details have not loaded yet, in which
                        // case the banner icon below stays hidden.
                        titleView.setText(announcementText);
                        bannerContainer.setBackgroundResource(R.drawable.e1);
                        if(!TextUtils.isEmpty(announcementText)) {
                            bannerIcon.setVisibility(View.VISIBLE);
                        }
                        bannerClose.setVisibility(View.VISIBLE);
                        bannerContainer.setOnClickListener(v -> {
                            if(!TextUtils.isEmpty(announcementUrl)) {
                                // The URI is parsed into an intent, given the browsable category,
                                // and stripped of any explicit component and selector, so it is
                                // resolved like an ordinary link; a parse or start failure is only
                                // printed.
                                try {
                                    Intent intent = Intent.parseUri(announcementUrl, 0);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                        // The overlay is hidden after the delay; onClickVideo relies on this to
                        // auto-hide it.
                        setOverlayVisibility(View.GONE);
                    }
                });
    }

    /**
     * Creates the presenter once and requests the details for liveId; the answer arrives later in
     * onLivingDetailLoaded.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new LivingDetailPresenter(AppRepository.getInstance(), this);
        }
        presenter.getLivingDetail(liveId);
    }


    /**
     * Binds the views and the message adapter, shows a placeholder cover, and schedules the cover
     * removal that starts the banner cycle, then requests the room details.
     */
    private void initViews() {
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        applyFitsSystemWindows(findViewById(R.id.a35));
        setViewPadding(findViewById(R.id.a35), true, true);
        setSystemBarColorAndFlags(android.R.color.black, baseUiFlags);

        videoPlayer = findViewById(R.id.x);

        titleView = findViewById(R.id.tw);
        bannerIcon = findViewById(R.id.tv);
        bannerContainer = findViewById(R.id.tt);
        bannerClose = findViewById(R.id.tu);
        bannerClose.setOnClickListener(v -> bannerContainer.setVisibility(View.GONE));

        recyclerView = findViewById(R.id.te);

        layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        commentBar = findViewById(R.id.nm);
        commentBar.setFragmentManager(getSupportFragmentManager());
        commentBar.setDetailCommentListener(this);

        visitorCountView = findViewById(R.id.ty);
        avatarThird = findViewById(R.id.tz);
        avatarSecond = findViewById(R.id.u0);
        avatarFirst = findViewById(R.id.u1);
        visitorsLabel = findViewById(R.id.tx);
        coverImage = findViewById(R.id.tr);
        coverContainer = findViewById(R.id.tq);
        playIcon = findViewById(R.id.td);
        backgroundImage = findViewById(R.id.tf);
        giftIcon = findViewById(R.id.th);

        // Placeholder cover shown until the video starts or the three-second delay below removes
        // it.
        Glide.with(this).asBitmap().load(R.drawable.kr).into(coverImage);

        // After three seconds the cover is dropped even if playback has not started, the comment
        // bar switches to its night styling, and the banner countdown starts, so the overlay hides
        // about eight seconds after the screen opens.
        Observable.just("")
                .delay(3, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                        coverContainer.setVisibility(View.GONE);
                        coverImage.setImageBitmap(null);

                        commentBar.setTextInputBackground(R.drawable.cy);
                        commentBar.setCommentEditTextColor(ContextCompat.getColor(getApplicationContext(), R.color.base_text_night));

                        showBannerDelayed();

                    }
                });
        // Runs after the adapter is set, so the detail callback can add gifts to it.
        initPresenter();
    }

    /**
     * Opens the room's socket with ten-second timeouts and a ten-second ping interval. The URL is
     * the resolved base followed by liveId, a slash and the account id; for liveId 7 and account
     * 42 it ends in "7/42".
     */
    private void connectWebSocket() {
        openWebSocket(
                new OkHttpClient.Builder()
                        .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .pingInterval(10, TimeUnit.SECONDS)//设置心跳间隔时间
                        .retryOnConnectionFailure(true)
                        .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                        .build(),

                ServerSetting.url("ws://www.videoparty.example/party/channels/theater/") +
                        liveId + "/" +
                        SocialManager.getInstance().getAccountId(),
                new WebSocketListener() {
                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        Logger.d("webSocket onClosed=> code:" + code + "," + reason);
                        super.onClosed(webSocket, code, reason);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        Logger.d("webSocket onClosing=> code:" + code + ",reason:" + reason);
                        super.onClosing(webSocket, code, reason);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        Logger.d("webSocket onFailure=> errorMessage:" + t.getMessage());
                        t.printStackTrace();
                        webSocket.close(1000, null);
                        super.onFailure(webSocket, t, response);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        Logger.d("webSocket onMessage: " + text);
                        handleWebSocketMessage(text);
                    }

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        Logger.d("webSocket onOpen");

                        super.onOpen(webSocket, response);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        Logger.d("webSocket onMessage: " + bytes);

                        super.onMessage(webSocket, bytes);
                    }



                });
    }


    /**
     * Tells the user the room is not open and finishes the activity on confirm. It is reached from
     * timers and player callbacks that can fire while the activity is closing, hence the
     * finishing/destroyed guard before a dialog is shown.
     */
    private void showWrongTimeDialog() {

        if (!isFinishing() && !isDestroyed()) {

            Dialog dialog = CommonUtils.showConfirmDialog(FenravoLivingActivity.this,
                    "Wrong time!",
                    "Sorry, not the right time for a party. Please come back later!\n",
                    new Action1<DialogInterface>() {
                        @Override
                        public void call(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }, null);
            // The dialog cannot be dismissed by an outside tap, its confirm button reads "Yes!"
            // and the second button is hidden, so confirming, which finishes the activity, is the
            // only way out.
            if (dialog!= null) {
                dialog.setCanceledOnTouchOutside(false);
                ((TextView)dialog.findViewById(R.id.tn)).setText("Yes!");
                dialog.findViewById(R.id.tm).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to SocialManager.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The first back press closes an open emoji panel; otherwise a confirm dialog is shown, where
     * one action only dismisses it and the other releases all players and finishes.
     */
    @Override
    public void onBackPressed() {

        if (commentBar.isEmojiShown()) {
            commentBar.setEmojiVisible(false);
        } else {
            CommonUtils.showConfirmDialog(this, getString(R.string.living_exit_title),
                    getString(R.string.living_exit_content),
                    new Action1<DialogInterface>() {
                        @Override
                        public void call(DialogInterface input) {
                            input.dismiss();
                        }
                    },
                    new Action1<DialogInterface>() {
                        @Override
                        public void call(DialogInterface dialog) {
                            JCVideoPlayer.releaseAllVideos();
                            dialog.dismiss();
                            FenravoLivingActivity.this.finish();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        // The keyboard resizer is attached only above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            KeyboardResizer.attach(this);
        }
        videoPlayer = findViewById(R.id.x);

        gson = new Gson();

        if(getIntent() != null) {
            // A missing extra keeps the default channel 1.
            liveId = getIntent().getIntExtra(EXTRA_CHANNEL_ID, 1);
        }

        // Views and the adapter must exist before the socket connects, because incoming messages
        // are added straight to the adapter.
        initViews();

        connectWebSocket();

        CommonUtils.logEventWithBundle("enter_live_room", this, null);
    }


    /**
     * Closes the socket with code 1000 and cancels the pending banner delay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webSocket != null) {
            webSocket.close(1000, "user leave");
        }

        if(subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Guests get the login dialog instead of the gift picker, and nothing opens while no gifts
     * have loaded. A chosen positive gift id posts a reward for this channel with the user's
     * token, logs the event and closes the dialog; the result comes back in onRewardPosted.
     */
    public void onGiftClick(View view) {
        Logger.d("onGiftClick " + giftList);

        if(!SocialManager.getInstance().isLoggedIn()) {
            new SocialOptionsDialog(this, false).show();
            return;
        }

        if(giftList.isEmpty()) {
            return;
        }

        GiftDialog giftDialog = new GiftDialog(this, liveId, giftList);
        giftDialog.setOnSendListener((giftId, dialog) -> {

            // A zero gift id posts nothing and leaves the dialog open.
            if(giftId > 0) {
                // The presenter is created here too if initPresenter has not run yet.
                if(presenter == null) {
                    presenter = new LivingDetailPresenter(AppRepository.getInstance(), this);
                }
                presenter.postReward(SocialManager.getInstance().getUserInfo(getApplicationContext()).getUserToken(), liveId, giftId);

                CommonUtils.logEventWithBundle("live_gift_post", this, null);


                dialog.dismiss();
            }
        });
        giftDialog.show();
    }

    public void onHelpClick(View view) {
        FenravoWebViewActivity.start(this, AppConstants.videoLiveHelpUrl, "Help Center");
    }

    /**
     * Clears the comment input and stops the end-of-room timer while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != commentBar) {
            commentBar.clearInput();
        }

        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reschedules the end-of-room dialog for the time left, but only when a timer was created
     * before, details are loaded and the end has not passed; for an end time 90,000 ms away the
     * dialog fires after 90 seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(timer != null &&
                livingDetail != null &&
                System.currentTimeMillis() < livingDetail.getEndTime()) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> showWrongTimeDialog());
                }
            }, livingDetail.getEndTime() -  System.currentTimeMillis());
        }

    }

    /**
     * Saves a bundled image to app storage and shares it with an invitation text and the user's
     * party link; nothing is shared if the image cannot be decoded or saved.
     */
    public void onShareClick(View view) {


        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.by);
        if(source != null) {
            String filePath = saveShareImage(source);
            // The source bitmap is recycled only after it has been written to the file.
            source.recycle();

            Logger.d("inviteByWhatsApp imagePath:" + filePath);




            StringBuilder sb = new StringBuilder();
            sb.append("Hey! Party coming! Let's watch videos and chat here. All for FREE! Join me & have fun\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47");
            sb.append("\n").append("\n");
            // Every "http" in baseUrl is replaced with "https", followed by the party path and the
            // user's link id.
            sb.append(AppConstants.baseUrl.replace("http", "https") + "/gp/videoparty/" + SocialManager.getInstance().getLinkId());


            if (!TextUtils.isEmpty(filePath)) {
                // The pending marker is set before the share call starts.
                setPendingUrl("living_share_WhatsApp");
                SocialUtil.shareImageWithText(FenravoLivingActivity.this, filePath, sb.toString(), 4, false);

                CommonUtils.logEventWithBundle("live_share_click", FenravoLivingActivity.this, null);
            }



        }
    }

    public void showVisitors(View view) {
        new VisitorsDialog(this, liveId).show();
        CommonUtils.logEventWithBundle("click_profile", this, null);
    }

    private void handleWebSocketMessage(String text) {
        // Empty frames are ignored; text that fails to parse leaves message null and is dropped.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        LivingMessage message = null;

        try {
            message = gson.fromJson(text, LivingMessage.class);
        }catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("webSocket onMessage message:" + message);

        if (message == null) {
            return;
        }

        // Filtering runs on the socket thread; only accepted messages are posted to the UI.
        if (!shouldDisplayMessage(message)) return;

        LivingMessage received = message;
        // The adapter and list are touched only on the UI thread, and the list scrolls to the
        // newly added last item.
        runOnUiThread(() -> {
            adapter.addMessage(received);
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        });
    }

    /**
     * Adds the room's gifts to giftList, hands them to the adapter and preloads each gift's
     * resource image at normal priority so it is ready when shown; a null or empty list leaves
     * everything unchanged.
     */
    private void loadGifts(LivingDetail item) {
        if(item.getGiftList() == null || item.getGiftList().isEmpty()) {
            return;
        }

        giftList.addAll(item.getGiftList());

        adapter.addGifts(giftList);

        for(GiftDetail gift : giftList) {
            if(!TextUtils.isEmpty(gift.getResourceUrl())) {
                MediaLoader.preloadSourceBitmap(this, gift.getResourceUrl(), null, Priority.NORMAL);
            }
        }
        Logger.d("putLivingDetail " + giftList.size());
    }

    /**
     * Shows the visitor count and its label only when the count is above zero, then fills up to
     * three avatars from the recent visitor list.
     */
    private void updateVisitors(LivingDetail item) {

        if(item.getCurrentVisitors() > 0) {
            setVisitorCount(item.getCurrentVisitors());


            visitorCountView.setVisibility(View.VISIBLE);
            visitorsLabel.setVisibility(View.VISIBLE);
        } else {
            visitorCountView.setVisibility(View.GONE);
            visitorsLabel.setVisibility(View.GONE);
        }


        if(item.getRecentVisitors() == null || item.getRecentVisitors().isEmpty()) {
            return;
        }

        List<VisitorDetail> visitorDetailList = item.getRecentVisitors();

        // Avatars are filled in order: three or more visitors fill all three slots, two fill the
        // first two, one fills the first; entries after the third are ignored.
        if(visitorDetailList.size() >= 3) {

            Logger.d("onNext " + visitorDetailList.get(0).getAvatar());
            Logger.d("onNext " + visitorDetailList.get(1).getAvatar());
            Logger.d("onNext " + visitorDetailList.get(2).getAvatar());

            MediaLoader.loadPlaceholderBitmap(this, avatarFirst, visitorDetailList.get(0).getAvatar(), null);
            MediaLoader.loadPlaceholderBitmap(this, avatarSecond, visitorDetailList.get(1).getAvatar(), null);
            MediaLoader.loadPlaceholderBitmap(this, avatarThird, visitorDetailList.get(2).getAvatar(), null);




        } else if(visitorDetailList.size() >= 2) {

            MediaLoader.loadPlaceholderBitmap(this, avatarFirst, visitorDetailList.get(0).getAvatar(), null);
            MediaLoader.loadPlaceholderBitmap(this, avatarSecond, visitorDetailList.get(1).getAvatar(), null);

        } else if(visitorDetailList.size() > 0) {

            MediaLoader.loadPlaceholderBitmap(this, avatarFirst, visitorDetailList.get(0).getAvatar(), null);

        }
    }



    /**
     * Shows or hides the player overlay as a group. The count and its label are toggled only when
     * the loaded details report visitors, so showing the overlay never reveals an empty count.
     */
    private void setOverlayVisibility(int visibility) {

        if(livingDetail != null && livingDetail.getCurrentVisitors() > 0) {
            visitorCountView.setVisibility(visibility);
            visitorsLabel.setVisibility(visibility);
        }
        avatarThird.setVisibility(visibility);
        avatarSecond.setVisibility(visibility);
        avatarFirst.setVisibility(visibility);
        giftIcon.setVisibility(visibility);
        playIcon.setVisibility(visibility);
    }

    private void setVisitorCount(int count) {
        // CommonUtils.formatNumber turns the count into the displayed text.
        visitorCountView.setText(CommonUtils.formatNumber(count));
    }

    /**
     * Decides on the socket thread whether a message goes into the feed. Type 1 is dropped when it
     * comes from the current account, since onPostComment already added it locally; type 2 always
     * passes; type 3 passes except when its parameter is "1" and it comes from the current
     * account; every other type is dropped.
     */
    private boolean shouldDisplayMessage(LivingMessage message) {
        switch (message.getMessageType()) {

            case 1:

                // own chat messages are already shown locally when posted
                if(message.getAccountId() == SocialManager.getInstance().getAccountId()) {
                    return false;
                }

                break;
            case 2:
                break;
            case 3:
                // Only a parameter of exactly "1" triggers the own-account filter and the count
                // update below.
                boolean firstLeave = TextUtils.equals(message.getParameter(), "1");
                if(firstLeave && message.getAccountId() == SocialManager.getInstance().getAccountId()) {
                    return false;

                }

                // A type 3 message with parameter "1" and a non-zero user count updates the
                // visitor count; the update is posted to the UI thread because this method runs on
                // the socket thread.
                if(firstLeave && message.getCurrentUser() != 0) {

                    int count = message.getCurrentUser();
                    runOnUiThread(() -> {
                        setVisitorCount(count);
                    });
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Announcement text and link start empty and are filled by updateAnnouncement for
     * showBannerDelayed to use.
     */
    private String announcementText = "";
    private String announcementUrl = "";

    /**
     * Stores the first announcement's text and link for the banner; rooms without announcements
     * keep the empty values.
     */
    private void updateAnnouncement(LivingDetail item) {
        if(item.getAnnouncements() == null || item.getAnnouncements().isEmpty()) {
            return;
        }

        LivingDetail.Announcement announcement = item.getAnnouncements().get(0);
        announcementText = announcement.getContent();
        announcementUrl = announcement.getUrl();

        // The title is updated immediately only when it already has a click listener; otherwise
        // the stored text appears at the next banner cycle.
        if(titleView.hasOnClickListeners()) {
            titleView.setText(announcement.getContent());
            bannerIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(this);
    }

    /**
     * Starts the connection asynchronously and keeps the socket for later sends and the close in
     * onDestroy.
     */
    private void openWebSocket(OkHttpClient okHttpClient, String url, WebSocketListener listener) {
        // 创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .build();
        webSocket = okHttpClient.newWebSocket(request, listener);
    }


    /**
     * Starts playback of the channel URL and hooks player events to the overlay and end-of-room
     * flow. A missing player or empty URL stops here, the latter with a toast.
     */
    private void loadVideo(LivingDetail item) {
        if(videoPlayer == null) {
            return;
        }

        if(TextUtils.isEmpty(item.getChannelUrl())) {
            Toast.makeText(this, "empty url!!!", Toast.LENGTH_SHORT).show();
            return;
        }

        videoPlayer.clickByListener = true;
        videoPlayer.setUp(item.getChannelUrl(), false, 0,
                item.getChannelName());
        videoPlayer.startVideo();

        videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
            @Override
            public void onShare(int shareType) {

                Logger.d("shareVideo");

            }

            @Override
            public void onEnterFullscreen() {
                Logger.d("enterFullscreen");
            }

            @Override
            public View onCreateInfoView(ViewGroup parent) {
                return null;
            }

            @Override
            public void onSeek() {
                Logger.d("clickSeekVideo");
            }

            @Override
            public void onDuration(int duration) {
                Logger.d("updateDuration" + duration);
            }

            // Playback start removes the cover, whether or not the three-second delay already did.
            @Override
            public void onStartPlay() {
                Logger.d("startPlayVideo");

                coverImage.setImageBitmap(null);
                coverContainer.setVisibility(View.GONE);
            }

            // A hidden play icon means the overlay is hidden, so a tap shows it; a tap while it is
            // showing restarts the five-second countdown that hides it again.
            @Override
            public void onClickVideo() {
                if(playIcon.getVisibility() == View.GONE) {
                    setOverlayVisibility(View.VISIBLE);
                } else {

                    showBannerDelayed();
                }
            }

            // The end of the stream is treated as the room closing and shows the same dialog as
            // the end timer.
            @Override
            public void onAutoComplete() {
                Logger.d("autoComplete");

                showWrongTimeDialog();
            }

            @Override
            public void onClickPlay() {
                Logger.d("clickPlayVideo");
            }

            @Override
            public void onReplay() {
                Logger.d("startPlayVideo");
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                JCVideoPlayer.VideoListener.super.onDoubleTap(event);
            }
        });


    }

    /**
     * Adds the user's own comment to the feed at once as a type 1 message and logs the post with
     * the account id and user type.
     */
    @Override
    public void onPostComment(String content) {


        LivingMessage message = new LivingMessage();
        message.setAccountId(SocialManager.getInstance().getAccountId());
        message.setNickName(SocialManager.getInstance().getUserInfo(this).getNickName());
        message.setContent(content);
        message.setUserImage(SocialManager.getInstance().getUserInfo(this).getUserImageNew());
        message.setMessageType(1);
        layoutManager.findLastVisibleItemPosition();
        adapter.addMessage(message);
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);

        Bundle params = new Bundle();
        params.putInt("fenravo_id", SocialManager.getInstance().getAccountId());
        params.putInt("user_rank", App.getInstance().getUserType());
        CommonUtils.logEventWithBundle("live_comment_post", this, params);

        // The text goes to the socket only for user type 0 and only once a socket exists; other
        // types see the comment locally without sending it.
        if(App.getInstance().getUserType() == 0 && webSocket != null) {
            webSocket.send(content);
        }

    }



    @Override
    public void onEditRequested() {

    }

    @Override
    public void onGiftClick() {
        CommentBarHelper.handleGiftClick(this);
    }

    @Override
    public void onShareClick() {
        CommentBarHelper.handleShareClick(this);
    }


    /**
     * Keeps the details, then stops if the room is outside its time window; otherwise starts the
     * video, loads gifts, visitors and the announcement.
     */
    @Override
    public void onLivingDetailLoaded(LivingDetail item) {
        Logger.d("putLivingDetail " + item);

        livingDetail = item;



        if(!checkLivingWindow(item)) {
            return;
        }



        loadVideo(item);
        loadGifts(item);
        updateVisitors(item);
        updateAnnouncement(item);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }

    /**
     * A numeric data value of 10 shows the partner-plan dialog that opens the partner page; any
     * other error shows the server's message with a plain OK button.
     */
    private void showRewardError(ServerResponse doRewardResponse) {
        if((doRewardResponse.getData() instanceof Number) && ((Number)doRewardResponse.getData()).intValue() ==10){
            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).setMessage("You don’t have enough onions now, join Fenravo partner plan, get onions rewards.")

                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                        FenravoWebViewActivity.start(FenravoLivingActivity.this, AppConstants.partnerUrl, null);
                    })
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.az));

        } else {
            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).setMessage(doRewardResponse.getMessage())
                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                        dialog1.dismiss();
                    })
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.az));
        }
    }

    /**
     * Writes the bitmap into an "images" folder under the app's files directory and returns its
     * path, or null when writing fails.
     */
    private String saveShareImage(Bitmap bitmap){
        File dir = new File(getFilesDir().getAbsolutePath(), "images");
        Logger.d("saveBitmap " + dir.getAbsolutePath());
        if(!dir.exists()){
            dir.mkdir();
        }

        File file = new File(dir, "living_share.jpg");
        // An existing file is reused as is, so the image is written only on the first share.
        if(file.exists()) {
            return file.getAbsolutePath();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if(bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out)){
                out.flush();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Status 1 shows the success toast, -201 shows the reward error dialog, and -1 or -2 show a
     * failure toast; other statuses show nothing.
     */
    @Override
    public void onRewardPosted(ServerResponse doRewardResponse) {
        Logger.d("onNext doReward:" + doRewardResponse.toString());
        if(doRewardResponse.getStatus() == 1) {
            Toast.makeText(this, R.string.user_reward_success, Toast.LENGTH_SHORT).show();
        }
        if(doRewardResponse.getStatus() == -201) {
            showRewardError(doRewardResponse);

        }

        if(doRewardResponse.getStatus() == -1 || doRewardResponse.getStatus()== -2) {
            Toast.makeText(this, "Give gift failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when now is at or after the start and before the end. Inside the window it
     * warns when the end is near and schedules the closing dialog for the exact time left; outside
     * it shows the closing dialog at once and returns false.
     */
    private boolean checkLivingWindow(LivingDetail item) {
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();
        long curTime = System.currentTimeMillis();


        if(curTime >= startTime && curTime < endTime) {

            long remain = endTime - curTime;

            // With 4 minutes left the five-minute warning appears; with 8 minutes the ten-minute
            // one; with 20 minutes no warning. The timer is scheduled in every case.
            if(remain < 5 * 60 * 1000) {
                Dialog  dialog = CommonUtils.showConfirmDialog(FenravoLivingActivity.this,
                        "Time's up!",
                        "End approaching. Cinema will be closed in 5 minutes",
                        new Action1<DialogInterface>() {
                            @Override
                            public void call(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }, null);

                if (dialog!= null) {
                    ((TextView)dialog.findViewById(R.id.tn)).setText("Got it");
                    dialog.findViewById(R.id.tm).setVisibility(View.GONE);

                }
            } else if(remain < 10 * 60 * 1000) {


                Dialog  dialog = CommonUtils.showConfirmDialog(FenravoLivingActivity.this,
                        "Time's up!",
                        "End approaching. Cinema will be closed in 10 minutes",
                        new Action1<DialogInterface>() {
                            @Override
                            public void call(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }, null);



                if (dialog!= null) {
                    dialog.findViewById(R.id.tm).setVisibility(View.GONE);

                }
            }
            // Sets the field that onPause cancels and onResume checks.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {

                        showWrongTimeDialog();
                    });
                }
            }, remain);
            return true;
        } else {
            // Before the start or at/after the end the room is treated as closed.
            showWrongTimeDialog();
            return false;
        }



    }
}
