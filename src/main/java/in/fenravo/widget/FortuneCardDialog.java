/*
 * Builds a daily fortune card inside a dialog that the user cannot cancel. It fetches a template
 * for the given id, loads the template's background bitmap, and places text and image views over
 * it at positions scaled from template coordinates. It then fills in the user's nickname, today's
 * date and the user's avatar, and writes the composed content layout to a JPEG named for the day.
 * If the fetch or the bitmap load fails, it uses a template parsed from the embedded JSON with a
 * bundled drawable, and it does not save automatically. If today's file already exists and storage
 * permission is held, the saved image is shown and no request is made. The dialog registers with
 * EventBus in the constructor and unregisters in dismiss.
 */
package in.fenravo.widget;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.fakebook.FakeTempletFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import pub.devrel.easypermissions.EasyPermissions;

public class FortuneCardDialog extends Dialog implements View.OnClickListener {
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January and index 11 is
     * December.
     */
    String[] monthNames = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"};
    private int templateId;
    /**
     * Set just before requestTemplate; loadTemplate compares against it to keep the loading
     * animation up for at least 2220 ms in total.
     */
    private long requestStartTime;
    private BaseActivity activity;
    private TextView messageText;
    private ImageView templateImage;
    /**
     * Filled by addImageElement in template order; loadUserAvatar puts the avatar into entry 0
     * only.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Filled by addTextElement; entry 0 receives the nickname and entry 1 the date. An element
     * with an invalid position is skipped and never added, so the later entries move down one
     * place.
     */
    private ArrayList<FakeTempletFragment.ViewEntry> textViews = new ArrayList<>();
    private TextView saveButton;
    private TextView shareButton;
    /**
     * Receives the image elements whose overlap is 1.
     */
    private FrameLayout overlayLayout;
    /**
     * Receives every text view and the image views whose overlap is not 1, and it is the view that
     * saveViewAsImage captures into the JPEG.
     */
    private FrameLayout contentLayout;
    private String dateText;

    /**
     * Fallback template: width 500, two text elements and one image element. Each position holds
     * four numbers that the add*Element methods read as left, top, right and bottom in template
     * pixels.
     */
    private String defaultTemplateJson = "{\"picUrl\":\"http://static.cdn-assets.example/r02/fakebook/image/20190802/15647121174434822.webp\",\"width\":500,\"textList\":[{\"obj\":0,\"fontUrl\":\"https://static.cdn-assets.example/fakebook/font/20170627/Georges.ttf\",\"fontId\":1,\"fontStyle\":1,\"fontSize\":10,\"fontColor\":\"#000000\",\"align\":1,\"angle\":0,\"inputType\":0,\"hint\":\"User Name\",\"limit\":20,\"name\":\"Date\",\"maxLine\":1,\"position\":\"194,123,294,140\"},{\"obj\":0,\"fontUrl\":\"https://static.cdn-assets.example/fakebook/font/20170627/Georges.ttf\",\"fontId\":1,\"fontStyle\":1,\"fontSize\":15,\"fontColor\":\"#000000\",\"align\":1,\"angle\":0,\"inputType\":0,\"hint\":\"Date\",\"limit\":10,\"name\":\"Name\",\"maxLine\":1,\"position\":\"144,196,356,229\"}],\"imageList\":[{\"angle\":\"0\",\"name\":\"Avatar\",\"overlap\":1,\"position\":\"177,48,312,144\"}],\"status\":0,\"id\":10348,\"title\":\"DF15\",\"previewUrl\":\"http://static.cdn-assets.example/r02/fakebook/image/20190802/thumbnails/15647121174434822.webp\",\"format\":1}";

    /**
     * The context is cast to BaseActivity, so it must be one. A templateId of 0 returns before
     * registering with EventBus or inflating any view.
     */
    public FortuneCardDialog(Context context, int templateId) {
        super(context, R.style.ee);
        activity = (BaseActivity) context;
        if (templateId == 0) {
            dismiss();
            return;
        }
        this.templateId = templateId;
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void dismiss() {
        // Unregistering first means no further MessageEvent can reach a dialog that is already
        // closed; this pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * Delivered on the main thread because saveOrShare touches views. Message 8 saves and message
     * 9 shares, and both call saveOrShare directly with no permission check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (event.getMessageId() == 8) {
            saveOrShare(false);
        } else if (event.getMessageId() == 9) {
            saveOrShare(true);
        }
    }

    @Override
    public void onClick(View v) {
        // a38 is saveButton and a4m is shareButton (see initView). Both end in requestSaveOrShare,
        // which asks for storage permission before writing.
        switch (v.getId()) {
            case R.id.a38:
                requestSaveOrShare(false);
                CommonUtils.logEvent("fortune_save_click", getContext());
                break;
            case R.id.a4m:
                share();
                CommonUtils.logEvent("fortune_share_click", getContext());
                break;
        }
    }

    /**
     * Loads the template picture as a Bitmap with a 4000 ms timeout, cached on disk, with hardware
     * bitmaps disallowed. Both listener callbacks return true, so Glide never hands the result to
     * the SimpleTarget; the listener itself shows the card or falls back.
     */
    private void loadTemplate(ImageTemplate imageTemplate) {
        BpgGlide.with(getContext())
                .asBitmap()
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                                .disallowHardwareConfig().timeout(4000)
                )
                .load(MediaLoader.resolveUrl(imageTemplate.getPicUrl()))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                   Target<Bitmap> target, boolean isFirstResource) {
                        // Any load error, including the timeout, switches to the bundled template;
                        // returning true stops Glide from passing the failure on to the target.
                        useDefaultTemplate();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                     Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        long endTime = System.currentTimeMillis();
                        logAnalytics("DAILYFORTUNE_template_image_get");
                        com.orhanobut.logger.Logger.d("onResourceReady " + (endTime - requestStartTime) + " " + templateImage.getDrawable());
                        // keep the loading animation on screen for a minimum time
                        if (endTime - requestStartTime < 2220) {
                            // Pads the wait up to 2220 ms. For example, a bitmap ready 800 ms
                            // after requestStartTime is shown after a further 1420 ms on the main
                            // thread; one ready after 3000 ms is shown at once.
                            rx.Observable.just("")
                                    .delay(2220 - (endTime - requestStartTime), TimeUnit.MILLISECONDS)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(value -> {
                                showTemplate(resource, imageTemplate, true);
                            }, new Action1<Throwable>() {
                                // Only logs; if the delayed emission fails, showTemplate never
                                // runs for this bitmap.
                                @Override
                                public void call(Throwable throwable) {
                                    com.orhanobut.logger.Logger.d(" onError :" + throwable.getMessage());
                                    throwable.printStackTrace();
                                }
                            });
                        } else {
                            showTemplate(resource, imageTemplate, true);
                        }
                        return true;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        com.orhanobut.logger.Logger.d("onResourceReady : " + resource);
                    }
                });
        // Diagnostic only. It reads the width of templateImage's grandparent, so templateImage
        // must sit at least two levels deep in the layout.
        com.orhanobut.logger.Logger.d("updateTempletView " + templateImage.getMeasuredWidth() + " " + templateImage.getLayoutParams().width + " " +
                ((ViewGroup) templateImage.getParent().getParent()).getWidth());
    }

    /**
     * Writes contentLayout to today's file, replacing any earlier save from the same day. On a
     * save it updates the message and widens the share button. On a share it passes the path of
     * the file just written to WhatsApp, along with a link built from the user's link id.
     */
    private void saveOrShare(boolean share) {
        String fileName = createFileName();
        if (saveViewAsImage(contentLayout, fileName)) {
            if (!share) {
                Toast.makeText(getContext(), "Save success!", Toast.LENGTH_SHORT).show();
                logAnalytics("DAILYFORTUNE_SAVE");
                messageText.setText("Your fortune card is saved to your gallery.");
                animateWidth();
            } else {
                if (activity != null) {
                    // Records a marker on the activity before control leaves for the share target.
                    activity.setPendingUrl("fortune_share_success");
                }

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setContent(activity.getString(R.string.daily_fortune_share));
                shareInfo.setUrl("https://www.fortune-share.example/gp/fortuneinvite/" + SocialManager.getInstance().getLinkId());
                SocialUtil.shareByWhatsApp(activity, shareInfo, StoragePaths.fenravoPicturesDir + "/" + fileName);
                logAnalytics("DAILYFORTUNE_SHARE");
            }
        } else {
            Toast.makeText(getContext(), "Save failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        requestSaveOrShare(true);
    }

    /**
     * One name per calendar day (prefix, then yyyyMMdd, then .jpg). initView looks for this same
     * name to detect a card already made today. Locale.ENGLISH keeps the digits ASCII on any
     * device locale.
     */
    private String createFileName() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return "DailyForTune_" + simpleDateFormat.format(date) + ".jpg";
    }

    /**
     * Asks for the template detail for the current account and templateId, and handles the result
     * on the main thread. A null template or any error falls back to the bundled template, so the
     * card still appears offline.
     */
    private void requestTemplate() {
        com.orhanobut.logger.Logger.d("initFakeTemplate  ");
        App.getInstance().getSettings().fetchTemplateDetail(SocialManager.getInstance().getAccountId(), templateId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ImageTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.d("initFakeTemplate onError " + e.getLocalizedMessage());
                        e.printStackTrace();
                        // useDefaultTemplate parses JSON and touches views from inside the error
                        // path, so its exceptions are caught here and only logged.
                        try {
                            useDefaultTemplate();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ImageTemplate imageTemplate) {
                        com.orhanobut.logger.Logger.d("initFakeTemplate onNext " + imageTemplate);
                        if (imageTemplate != null) {
                            logAnalytics("DAILYFORTUNE_template_get");
                            loadTemplate(imageTemplate);
                        } else {
                            useDefaultTemplate();
                        }
                    }
                });
    }

    /**
     * Inflates the layout and wires the buttons. The dialog ignores outside touches and the back
     * key, so the close view iu is the only way out. Then either today's saved card is shown, or
     * the loading GIF is started and the template is requested.
     */
    private void initView() {
        setContentView(R.layout.cb);
        messageText = (TextView) findViewById(R.id.iy);
        templateImage = (ImageView) findViewById(R.id.zi);
        saveButton = (TextView) findViewById(R.id.a38);
        saveButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.a4m);
        shareButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contentLayout = (FrameLayout) findViewById(R.id.zh);
        overlayLayout = (FrameLayout) findViewById(R.id.zg);
        findViewById(R.id.iu).setOnClickListener(v -> dismiss());
        File file = new File(StoragePaths.fenravoPicturesDir + "/" + createFileName());
        // Storage permission is required to read back the saved file; without it the card is
        // rebuilt from the network.
        if (file.exists() && EasyPermissions.hasPermissions(activity, AppConstants.storagePermissions)){
            templateImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            shareButton.setVisibility(View.VISIBLE);
            messageText.setText("Your fortune card is saved to your gallery.");
            findViewById(R.id.iu).setVisibility(View.VISIBLE);
            // Widens the share button to 330 dp, the same width buildElements uses to scale
            // template coordinates, by reusing saveButton's LayoutParams.
            ViewGroup.LayoutParams layoutParams = saveButton.getLayoutParams();
            layoutParams.width = CommonUtils.dpToPx(330.0F);
            shareButton.setLayoutParams(layoutParams);
        } else {
            // Plays the loading GIF with both caches skipped. setResource only installs it while
            // templateImage is still empty, so a GIF that arrives late never covers a template
            // bitmap already shown.
            BpgGlide.with(getContext())
                    .asGif()
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .load(Integer.valueOf(R.drawable.il))
                    .into(new ImageViewTarget<com.bumptech.glide.load.resource.gif.GifDrawable>(templateImage) {
                        @Override
                        protected void setResource(com.bumptech.glide.load.resource.gif.GifDrawable resource) {
                            com.orhanobut.logger.Logger.d("setResource " + resource + " " + templateImage.getDrawable());
                            if (resource != null && templateImage.getDrawable() == null) {
                                templateImage.setImageDrawable(resource);
                                // Stopping and then starting from the first frame makes the
                                // animation begin at its start each time it is installed.
                                resource.stop();
                                resource.startFromFirstFrame();
                            }
                        }
                    });
            // Taken right before the request, so the 2220 ms minimum in loadTemplate counts the
            // network fetch as well as the image load.
            requestStartTime = System.currentTimeMillis();
            requestTemplate();
        }
    }

    /**
     * Builds the card from defaultTemplateJson and drawable hs, with save set to false: no
     * automatic save, and showTemplate leaves the save and share buttons as they are. The error
     * event is logged even when the drawable fails to decode and nothing is shown.
     */
    private void useDefaultTemplate() {
        ImageTemplate imageTemplate = new Gson().fromJson(defaultTemplateJson, ImageTemplate.class);
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hs);
        if (bitmap != null) {
            showTemplate(bitmap, imageTemplate, false);
            messageText.setText("Oops! Something wrong with your network.");
            templateImage.setImageBitmap(bitmap);
            com.orhanobut.logger.Logger.d("useDefaultTemplate " + templateImage.getDrawable());
        }
        CommonUtils.logEvent("error_fortune_generate", getContext());
    }

    /**
     * save is true only for a fetched template. It makes both buttons visible and allows the
     * automatic save, which applyTemplate receives only if storage permission is already held.
     */
    private void showTemplate(Bitmap resource, ImageTemplate imageTemplate, boolean save) {
        findViewById(R.id.iu).setVisibility(View.VISIBLE);
        if (save) {
            // The save button stays shown until the automatic save in loadUserAvatar succeeds.
            saveButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
        // Auto-save happens only for a real template and only when storage permission is already
        // held; otherwise, or if it does not complete, the user saves by hand.
        applyTemplate(imageTemplate, resource, save && EasyPermissions.hasPermissions(activity, AppConstants.storagePermissions));
        logAnalytics("DAILYFORTUNE_generate");
    }

    /**
     * Puts the nickname into the first recorded text view, whatever name the template gives that
     * element; with no text elements it does nothing.
     */
    private void setNicknameText() {
        if (textViews.size() == 0) {
            return;
        }
        TextView textView = textViews.get(0).textView;
        textView.setText(SocialManager.getInstance().getUserInfo(getContext()).getNickName());
    }

    /**
     * buildElements clears and refills imageViews and textViews, so it must run before the
     * nickname, date and avatar steps, which index into those lists.
     */
    private void applyTemplate(ImageTemplate imageTemplate, Bitmap resource, boolean save) {
        buildElements(imageTemplate);
        templateImage.setImageBitmap(resource);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The nickname and date are set before the avatar is loaded, and the file is written only
        // once the avatar arrives, so the saved image has all three.
        setNicknameText();
        setDateText();
        loadUserAvatar(save);
    }

    /**
     * Loads the user's image with placeholder nt. onLoadFailed returns false, so Glide handles the
     * failure itself and no save happens. onResourceReady returns true, so the SimpleTarget below
     * never receives the bitmap.
     */
    private void loadUserAvatar(boolean save) {
        BpgGlide.with(activity)
                .asBitmap()
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.drawable.nt))
                .load(SocialManager.getInstance().getUserInfo(getContext()).getUserImage())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                     Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // imageViews is filled by buildElements, so a template whose image list is
                        // empty has no view for the avatar here.
                        if (imageViews.size() > 0) {
                            imageViews.get(0).setImageBitmap(resource);
                        }
                        // The file is written only after the avatar is placed. A successful save
                        // hides the save button and widens the share button; if the save fails,
                        // the save button stays for a manual save.
                        if (save && saveViewAsImage(contentLayout, createFileName())) {
                            saveButton.setVisibility(View.GONE);
                            animateWidth();
                            messageText.setText("Your fortune card is saved to your gallery.");
                        }
                        return true;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        com.orhanobut.logger.Logger.d("onResourceReady");
                    }
                });
    }

    /**
     * Animates the share button's width over 500 ms, from its current width to templateImage's
     * width, by writing each value into saveButton's LayoutParams and applying them to
     * shareButton.
     */
    private void animateWidth() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(shareButton.getWidth(), templateImage.getWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                com.orhanobut.logger.Logger.d("onAnimationUpdate " + animation.getAnimatedValue());
                ViewGroup.LayoutParams layoutParams = saveButton.getLayoutParams();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                shareButton.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Scale maps template pixels onto a card 330 dp wide. If dpToPx(330) gives 990 px and the
     * template width is 500, the scale is 1.98. The position 144,196,356,229 then becomes left
     * 285, top 388, right 704, bottom 453: a view 419 x 65 px, truncated toward zero. A null or
     * empty image list adds no image views.
     */
    private void buildElements(ImageTemplate imageTemplate) {
        imageViews.clear();
        textViews.clear();
        List<ImageTemplate.TextElement> textList = imageTemplate.getTextList();
        double scale = ((double) CommonUtils.dpToPx(330.0F)) / imageTemplate.getWidth();
        for (int i = 0; i < textList.size(); i++) {
            addTextElement(textList, scale, i);
        }
        List<ImageTemplate.ImageElement> imageList = imageTemplate.getImageList();
        if (imageList != null && imageList.size() > 0) {
            for (ImageTemplate.ImageElement element : imageList) {
                addImageElement(element, scale);
            }
        }
    }


    /**
     * Renders the view into a new bitmap of its current size, filled white first so that
     * transparent areas come out white in the JPEG. The view must already be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), AppConstants.imageConfig);
        if (null != bitmap) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Adds a CENTER_CROP image view sized and offset by the scaled position. Unlike text elements,
     * the position list is not checked here and needs at least four numbers.
     */
    private void addImageElement(ImageTemplate.ImageElement imageElement, double scale) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added before the position is read, so the view keeps its template order in imageViews
        // for the avatar lookup.
        imageViews.add(imageView);

        List<Integer> imagePoss = imageElement.getPositionList();
        int x1 = (int) (imagePoss.get(0) * scale);
        int y1 = (int) (imagePoss.get(1) * scale);
        int x2 = (int) (imagePoss.get(2) * scale);
        int y2 = (int) (imagePoss.get(3) * scale);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(x2 - x1, y2 - y1);
        layoutParams.setMargins(x1, y1, 0, 0);

        if (imageElement.overlap == 1) {
            overlayLayout.addView(imageView, layoutParams);
        } else {
            contentLayout.addView(imageView, layoutParams);
        }
    }

    /**
     * Creates a plain TextView, or a RotatableTextView when angle is nonzero, and sizes and
     * offsets it by the scaled position. It then applies the font size (in sp, the setTextSize
     * default), color, line limit, typeface and alignment before adding it to contentLayout.
     */
    private void addTextElement(List<ImageTemplate.TextElement> textList, double scale, int i) {
        ImageTemplate.TextElement textElement = textList.get(i);
        TextView textView;
        if (textElement.angle == 0) {
            textView = new TextView(getContext());
        } else {
            RotatableTextView rotatableTextView = new RotatableTextView(getContext());
            rotatableTextView.setAngle(textElement.angle);
            textView = rotatableTextView;
        }
        List<Integer> textPoss = textElement.getPositionList();
        // Fewer than four numbers drops the element completely; it reaches neither contentLayout
        // nor textViews.
        if (textPoss == null || textPoss.size() < 4) {
            com.orhanobut.logger.Logger.e("position is invalid!");
            return;
        }

        int x1 = (int) (textPoss.get(0) * scale);
        int y1 = (int) (textPoss.get(1) * scale);
        int x2 = (int) (textPoss.get(2) * scale);
        int y2 = (int) (textPoss.get(3) * scale);
        com.orhanobut.logger.Logger.d("addTemplateTextView " + x1 + " " + x2 + " " + y1 + " " + y2);

        textView.setWidth(x2 - x1);
        textView.setHeight(y2 - y1);
        textView.setTextSize(textElement.fontSize);
        textView.setText(textElement.hint);
        try {
            // An unparseable color string is logged and the view keeps its default text color.
            textView.setTextColor(Color.parseColor(textElement.fontColor));
        } catch (IllegalArgumentException e) {
            common.util.log.Logger.error(e);
        }
        if (textElement.maxLine > 0) {
            textView.setMaxLines(textElement.maxLine);
        }
        setFontTypeface(textElement, textView);
        // 0 centers vertically only, 1 centers both ways, 2 aligns to the end, 3 fills
        // horizontally; any other value keeps the default gravity.
        switch (textElement.align) {
            case 0:
                textView.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                textView.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(x2 - x1, y2 - y1);
        layoutParams.setMargins(x1, y1, 0, 0);
        com.orhanobut.logger.Logger.d("addTemplateTextView " + x1 + " " + x2 + " " + y1 + " " + y2);
        contentLayout.addView(textView, layoutParams);
        // obj is a 1-based reference to another element: obj 2 copies the hint of element 1. The
        // entry's index then records obj - 1 instead of this element's own index, even when obj -
        // 1 is out of range and no text is copied.
        if (textElement.obj > 0) {
            i = textElement.obj - 1;
            if (i < textList.size()) {
                textView.setText(textList.get(i).hint);
            }
        }
        FakeTempletFragment.ViewEntry entry = new FakeTempletFragment.ViewEntry();
        entry.index = i;
        entry.textView = textView;
        textViews.add(entry);
    }

    /**
     * A negative fontId keeps the current typeface, and ids 0 to 4 map to built-in faces. Any
     * other id uses a font file named after the last path segment of fontUrl in fontDir. If that
     * file is missing, a download starts and this view keeps its current typeface; a later build
     * can use the font once the file exists.
     */
    private void setFontTypeface(ImageTemplate.TextElement textElement, TextView textView) {
        if (textElement.fontId < 0) {
            return;
        }
        switch (textElement.fontId) {
            case 0:
                textView.setTypeface(Typeface.DEFAULT);
                return;
            case 1:
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                return;
            case 2:
                textView.setTypeface(Typeface.SANS_SERIF);
                return;
            case 3:
                textView.setTypeface(Typeface.SERIF);
                return;
            case 4:
                textView.setTypeface(Typeface.MONOSPACE);
                return;
            default:
                // custom font: use the cached file, otherwise download it
                int index = textElement.fontUrl.lastIndexOf("/");
                String fileName = textElement.fontUrl.substring(index + 1);
                File file = new File(StoragePaths.fontDir + "/" + fileName);
                com.orhanobut.logger.Logger.d("setTextFontType fontName:" + fileName);
                if (file.exists()) {
                    textView.setTypeface(Typeface.createFromFile(file));
                } else {
                    CommonUtils.downloadFileToSdcard(getContext(), textElement.fontUrl, StoragePaths.fontDir, fileName, null);
                }
        }
    }

    /**
     * Needs at least two text entries and writes into entry 1 as day, English month name, comma,
     * year; the day is not zero-padded. The result is also kept in dateText.
     */
    private void setDateText() {
        if (textViews.size() < 2) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        dateText = day + " " + monthNames[month] + ", " + year;
        TextView textView = textViews.get(1).textView;
        textView.setText(dateText);
    }

    /**
     * Saves or shares at once when storage permission is held. Otherwise it asks the activity for
     * permission, with request code 114 for share and 113 for save; the result goes to the
     * activity, not to this dialog.
     */
    public void requestSaveOrShare(boolean share) {
        if (EasyPermissions.hasPermissions(activity, AppConstants.storagePermissions)) {
            saveOrShare(share);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getResources().getString(R.string.permisison_request_msg),
                    share ? 114 : 113, AppConstants.storagePermissions);
        }
    }

    /**
     * Returns false when the pictures directory cannot be created, when the capture yields no
     * bitmap, or when writing fails. Otherwise it writes a JPEG at quality 90 to that directory
     * under fileName, replacing any file with that name.
     */
    public boolean saveViewAsImage(View view, String fileName) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        File dir = new File(StoragePaths.fenravoPicturesDir);
        if (!dir.exists() && !dir.mkdirs()) {
            com.orhanobut.logger.Logger.e("create file failed:" + StoragePaths.fenravoPicturesDir);
            return false;
        }

        Bitmap bitmap = captureView(view);
        if (null == bitmap) {
            return false;
        }
        try {
            File file = new File(dir, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        bitmap.recycle();
        view.destroyDrawingCache();
        return true;
    }

    /**
     * Sends the event with the account id as the item name, so each count can be traced to an
     * account.
     */
    void logAnalytics(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager.getInstance().getAccountId()));
        FirebaseAnalytics.getInstance(activity).logEvent(key, bundle);
    }


}
