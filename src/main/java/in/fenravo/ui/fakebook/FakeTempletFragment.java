/*
 * Loads one image template through a presenter, builds its text and image elements as views scaled
 * to the screen width, and lets the user edit them before saving the composed layout as a JPEG.
 * onCreate registers a new presenter with this view and the remote data source. onCreateView binds
 * the views and requests the template. The presenter answers through showFeedDetail, which builds
 * the views and loads the background picture; the text views appear only after that picture loads.
 * Image slots go through choosePicture, the picker (request 1001), cropImage, the crop screen
 * (request 1002) and loadEditPicture. textEntryList, imageViews, editIndex and savedPicturePath
 * carry state between these steps.
 */
package in.fenravo.ui.fakebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.LoadingDialog;
import in.fenravo.widget.RotatableTextView;
import in.fenravo.widget.TempletEditBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the FakebookView for the presenter and as the click listener for the share, save and DIY
 * buttons. Only showLoading, isReady and showFeedDetail of the view callbacks do any work.
 */
public class FakeTempletFragment extends BaseFragment implements FakebookView, View.OnClickListener

{

    /**
     * Ties a text view on the canvas to the edit-bar index that drives it. Linked elements give
     * several entries the same index, so one edit can update several views.
     */
    public static class ViewEntry {

        public TextView textView;
        public int index;

    }

    /**
     * Filled by addTextItem while the template is built. The views stay hidden until the
     * background picture loads, then every entry is shown. Each edit updates every entry whose
     * index matches the edit bar.
     */
    private List<ViewEntry> textEntryList = new ArrayList<>();
    private FakebookPresenter presenter;
    private int templetId;
    private LoadingDialog loadingDialog;
    private FrameLayout textEntries;
    private FrameLayout backgroundLayer;
    private ImageView templetImage;
    private View saveImageButton;
    private LinearLayout editBarContainer;

    private String savedPicturePath;
    private FirebaseAnalytics analytics;
    private View loadingView;
    private ImageView headerImage;
    private View placeholderView;
    /**
     * Set when the template has image elements and cleared by loadEditPicture once a picture is
     * accepted. While it is true, saveTempletPicture refuses to save.
     */
    private boolean hasImageItems = false;
    private TextView titleText;

    /**
     * Holds image views in creation order. Each image edit bar captures its index here, and that
     * index later becomes editIndex.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * editIndex, selectedImage and selectedImageView are set together when an image edit bar is
     * tapped, and they are read when the picker and crop results come back.
     */
    private int editIndex;
    private File editPictureFile;
    private ImageTemplate.ImageElement selectedImage;
    private ImageView selectedImageView;
    /**
     * Temp file passed to the crop screen as its output. If the crop result carries no data URI,
     * this file is read instead.
     */
    private Uri cropOutputUri = null;
    private TextView doneButton;
    private LinearLayout errorLayout;
    private TextView diyButton;
    private TextView backButton;

    /**
     * Creates the dialog on first use and reuses it afterwards; dismissLoading only hides it.
     */
    @Override
    public void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    private void dismissLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.hide();
        }
    }

    /**
     * Reports ready only while the device has a network connection.
     */
    @Override
    public boolean isReady()
    {
        return CommonUtils.isNetworkConnected(getContext());
    }

    public static FakeTempletFragment newInstance()
    {
        return new FakeTempletFragment();
    }

    /**
     * Names the file with System.nanoTime(), so each crop request gets its own file in the cache
     * directory.
     */
    private Uri createTempImageUri()
    {
        File tempPath = StoragePaths.getCacheFile(System.nanoTime() + ".jpg");
        return Uri.fromFile(tempPath);
    }

    /**
     * Does nothing until a picture has been saved. It then sends the saved file as an image
     * stream, with enter_mode 8, to the contribute screen.
     */
    private void shareToContribute()
    {
        if (savedPicturePath == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ContributeActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");  // 设置发送数据的数据类型为图片
        Uri contentUri = Uri.fromFile(new File(savedPicturePath));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);  // 传递数据Uri

        intent.putExtra("enter_mode", 8);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /**
     * Replaces the loading area with the error layout, which holds the back and DIY buttons. The
     * title changes only while an activity is attached.
     */
    private void showLoadFailed()
    {
        dismissLoading();
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            ((FakeTempletActivity) getActivity()).setTitle("Oops!");
        }
    }

    /**
     * With storage permission, opens the media picker under request code 1001, which
     * onActivityResult sends on to cropping. Without it, it asks for the permission under request
     * code 105. A missing picker app is reported with a toast.
     */
    public void choosePicture()
    {
        Logger.d("choosePicture");
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent(getActivity(), MediaPickerActivity.class);
            intent.putExtra("fenravo_item_type", 0);

            try {
                startActivityForResult(intent, 1001);
            } catch (ActivityNotFoundException ex) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.permisison_request_msg),
                    105, AppConstants.storagePermissions);
        }
    }

    /**
     * Captures textEntries into the pictures directory, then opens the preview screen for that
     * file. The name uses whole seconds, so currentTimeMillis 1234567 gives "Fakebook_1234.jpg",
     * and two saves in the same second share a name. savedPicturePath is set only on success, and
     * the share buttons depend on it.
     */
    public void saveTempletPicture()
    {
        // 截图保存到本地
        if (hasImageItems) {
            Toast.makeText(getContext(), R.string.upload_image_tip, Toast.LENGTH_SHORT).show();
            return ;
        }

        String fileName = "Fakebook_" + String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
        boolean isImageSaved = saveViewAsImage(textEntries, fileName);

        if (isImageSaved && (getActivity() instanceof FakeTempletActivity)) {

            savedPicturePath = StoragePaths.fenravoPicturesDir + "/" + fileName;
            TemplateShowActivity.start(
                    getContext(), StoragePaths.fenravoPicturesDir + "/" + fileName, templetId,
                    ((FakeTempletActivity)getActivity()).getTempletTitle());
            logEvent("save_fake_templet");

        } else {
            Toast.makeText(getContext(), "Save templet picture failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same bundle layout as logEvent under a fixed event name. It needs analytics, which
     * onCreate sets, so it can only run after onCreate.
     */
    void logEnterEvent()
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");

        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);

        analytics.logEvent("enter_fake_templet", bundle);
    }

    /**
     * Logged after each share button sends the saved picture.
     */
    void logShareEvent()
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");

        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);

        analytics.logEvent("share_fake_templet", bundle);
    }

    /**
     * Request 1001 carries the picked media URI: it is resolved to a file path and sent to
     * cropImage, and an empty path ends the flow. Request 1002 is the crop result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        Logger.d("onActivityResult requestCode:" + requestCode);
        switch (requestCode) {
            case 1001:
                if (data != null && data.getData() != null) {
                    Uri contentUri = data.getData();

                    if (null == contentUri) {
                        return;
                    }
                    String urlPath = FilePathUtils.getPath(getContext(), contentUri);
                    if (TextUtils.isEmpty(urlPath)) {
                        return;
                    } else {
                        Logger.d(urlPath);
                        cropImage(urlPath);
                    }
                }

                break;
            case 1002:
                // Some crop screens write only to the EXTRA_OUTPUT file and return no data URI, so
                // cropOutputUri is the fallback source.
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = cropOutputUri;
                    Logger.e("onActivityResult, data.getData() null");
                }

                if (uri != null) {
                    loadEditPicture(uri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches by view id. The two share buttons differ only in the last argument passed to
     * SocialUtil.shareImage (1 or 4), and both do nothing until a picture is saved.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.xm: // DIY
                FenravoWebViewActivity.start(getContext(), AppConstants.diyUrl, "DIY");
                // Finishing the host activity takes this screen off the back stack once the DIY
                // page opens.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;

            case R.id.a4r:
                if (savedPicturePath == null) {
                    break;
                }
                SocialUtil.shareImage(getContext(), savedPicturePath, null, 1);
                logShareEvent();
                break;

            case R.id.a52:
                if (savedPicturePath == null) {
                    break;
                }
                SocialUtil.shareImage(getContext(), savedPicturePath, null, 4);
                logShareEvent();
                break;

            case R.id.a4t: // share contribute
                shareToContribute();
                break;

            case R.id.qz:
                onPreviewClick();
                break;

            // Saving needs storage permission. Without it, the permission is requested under
            // request code 111 and nothing is saved on this tap.
            case R.id.kw: // save picture

                if (EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
                    saveTempletPicture();
                } else {
                    EasyPermissions.requestPermissions(getActivity(),
                            getString(R.string.permisison_request_msg),
                            111,
                            AppConstants.storagePermissions);
                }

                break;
        }
    }

    /**
     * Reads templet_id from the host activity's intent, which defaults to 0 when absent. Any
     * earlier presenter is reset before a new one is built. The view and the remote data source
     * must both be registered before onCreateView calls loadFeedDetail.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templetId = getActivity().getIntent().getIntExtra("templet_id", 0);
        analytics = FirebaseAnalytics.getInstance(getContext());

        if (presenter != null) {
            presenter.reset();
        }
        presenter = new FakebookPresenterImpl();
        presenter.register(this);
        presenter.register(FakebookRemoteDataSource.getInstance());
    }

    /**
     * bindViews must run before loadFeedDetail, because the presenter's answer writes into the
     * bound views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e3, container, false);
        bindViews(view);

        presenter.loadFeedDetail(templetId);

        logEnterEvent();
        return view;
    }

    /**
     * Caches the containers the template is built into: textEntries holds the text and most images
     * and is what gets saved; backgroundLayer holds images with overlap 1; editBarContainer holds
     * one edit bar per editable element. It also wires each button to onClick, except the back
     * button, which forwards to the activity's back handling.
     */
    private void bindViews(View view) {

        textEntries = (FrameLayout) view.findViewById(R.id.zh);
        backgroundLayer = (FrameLayout) view.findViewById(R.id.zg);
        templetImage = (ImageView) view.findViewById(R.id.zi);
        titleText = (TextView) view.findViewById(R.id.aef);
        editBarContainer = (LinearLayout) view.findViewById(R.id.a8i);
        loadingView = view.findViewById(R.id.zj);
        placeholderView = view.findViewById(R.id.jb);
        headerImage = (ImageView) view.findViewById(R.id.a3a);

        view.findViewById(R.id.a4r).setOnClickListener(this);
        view.findViewById(R.id.a52).setOnClickListener(this);
        view.findViewById(R.id.a4t).setOnClickListener(this);

        doneButton = (TextView)view.findViewById(R.id.qz);
        doneButton.setOnClickListener(this);

        saveImageButton = view.findViewById(R.id.kw);
        saveImageButton.setOnClickListener(this);

        errorLayout = (LinearLayout)view.findViewById(R.id.xn);

        diyButton = (TextView) view.findViewById(R.id.xm);
        diyButton.setOnClickListener(this);

        backButton = (TextView) view.findViewById(R.id.xl);
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Asks the system crop action for a picture shaped like the selected image slot. The slot's
     * rectangle in template pixels sets both the aspect and the output size. For example, [10, 20,
     * 210, 120] gives 200 by 100, an aspect of 2:1. A slot without four coordinates is cropped
     * freely.
     */
    private void cropImage(String urlPath) {
        //裁剪图片
        final Intent intent = new Intent("com.android.camera.action.CROP");

        if (this.selectedImage != null) {
            List<Integer> imageRect = this.selectedImage.getPositionList();

            if (imageRect != null && imageRect.size() >= 4) {
                int outX = imageRect.get(2) - imageRect.get(0);
                int outY = imageRect.get(3) - imageRect.get(1);

                intent.putExtra("aspectX", outX);
                intent.putExtra("aspectY", outY);
                intent.putExtra("outputX", outX);
                intent.putExtra("outputY", outY);
            }
        }

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // A new output file is made for each crop, and its URI is kept so the 1002 result can fall
        // back to it.
        cropOutputUri = createTempImageUri();

        Logger.d("requestCropImage cropOutUrl:" + cropOutputUri);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(urlPath));
                intent.setDataAndType(contentUri, "image/*");
            }
            else
            {
                intent.setDataAndType(Uri.fromFile(new File(urlPath)), "image/*");
            }

            startActivityForResult(intent, 1002);

        } catch (ActivityNotFoundException ex) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Logger.e("requestCropImage Exception:" + e);

            if (cropOutputUri != null) {
                loadEditPicture(cropOutputUri);
            }
        }
    }

    /**
     * Builds one text view for the element at position. Template coordinates are scaled by
     * imageToScreenRatio: with a ratio of 0.5, [100, 40, 500, 140] becomes a 200 by 50 view at
     * (50, 20). An element with fewer than four coordinates gets no view, no edit bar and no
     * entry.
     */
    private void addTextItem(List<ImageTemplate.TextElement> elementList, double imageToScreenRatio, int position) {

        final ImageTemplate.TextElement element = elementList.get(position);
        TextView textView;

        // Only elements with a non-zero angle get the rotatable view.
        if (element.angle == 0) {
            textView = new TextView(getActivity());
        } else {
            textView = new RotatableTextView(getContext());
            ((RotatableTextView)textView).setAngle(element.angle);
        }

        List<Integer> position4 = element.getPositionList();
        if (position4 == null || position4.size() < 4) {
            Logger.e("position is invalid!");
            return ;
        }
        int textStartX = (int) (position4.get(0) * imageToScreenRatio);
        int textStartY = (int) (position4.get(1) * imageToScreenRatio);
        int textEndX = (int)(position4.get(2) * imageToScreenRatio);
        int textEndY = (int)(position4.get(3) * imageToScreenRatio);

        int textWidth = textEndX - textStartX;
        int textHeight = textEndY - textStartY;

        textView.setWidth(textWidth);
        textView.setHeight(textHeight);
        textView.setTextSize(element.fontSize);
        textView.setText(element.hint);

        // A color string that cannot be parsed leaves the view's default text color.
        try {
            textView.setTextColor(Color.parseColor(element.fontColor));
        } catch (IllegalArgumentException e) {
            common.util.log.Logger.error(e);
        }

        if (element.maxLine > 0) {
            textView.setMaxLines(element.maxLine);
        }

        setTextFont(element, textView);

        // Left alignment only centers vertically, because left is already the default horizontal
        // gravity. Align values outside 0 to 3 keep the default gravity.
        switch (element.align) {
            case 0: // left
                textView.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case 1: // center
                textView.setGravity(Gravity.CENTER);
                break;
            case 2: // right
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 3: // justified
                textView.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
        }

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(textWidth, textHeight);
        textParams.setMargins(textStartX, textStartY, 0, 0);
        textEntries.addView(textView, textParams);

        // A linked element (1-based index in obj) gets no edit bar of its own. Its entry takes the
        // index of the element it mirrors, so typing in that element's bar updates both views. For
        // example, obj 2 makes this view follow element 1.
        if (element.obj > 0) {
            // mirrors the text of the linked element (1-based index)
            int textEditId = element.obj - 1;
            // If obj points outside the list, the element keeps its own hint. Its index still
            // becomes obj - 1, which matches no edit bar, so no edit ever reaches it.
            if (textEditId >= 0 && textEditId < elementList.size()) {
                textView.setText(elementList.get(textEditId).hint);
            }

            position = textEditId;
        } else {
            showTextEditBar(element, position);
        }

        // Kept hidden until the background picture loads; the load callback in updateTempletView
        // shows it.
        textView.setVisibility(View.GONE);

        ViewEntry viewEntry = new ViewEntry();
        viewEntry.index = position;
        viewEntry.textView = textView;

        textEntryList.add(viewEntry);
    }

    /**
     * Builds all element views for a template whose status is 1. The scale is the screen width
     * minus 20dp of card shadow padding, divided by the template width. For example, a 1080 px
     * screen at density 3 gives 1020 px, and a 2040 px template then gives a ratio of 0.5.
     */
    private void updateTempletView(ImageTemplate templetDetail) {
        Logger.d("updateTempletView picUrl:" + templetDetail.getPicUrl());

        List<ImageTemplate.TextElement> textElementList = templetDetail.getTextList();

        final int cardShadowPadding = CommonUtils.dpToPx(20f);

        final int screenWidth = CommonUtils.getScreenWidth() - cardShadowPadding;
        double imageToScreenRatio = screenWidth / (double)templetDetail.getWidth();

        if (textElementList != null) {
            for (int i = 0; i < textElementList.size(); i++) {
                addTextItem(textElementList, imageToScreenRatio, i);
            }
        }

        // 加载图片元素
        List<ImageTemplate.ImageElement> imageElementList = templetDetail.getImageList();
        // Any image element at all blocks saving until a picture is chosen.
        if (imageElementList != null && imageElementList.size() > 0) {
            hasImageItems = true;

            for (ImageTemplate.ImageElement element : imageElementList) {
                addImageItem(element, imageToScreenRatio);
            }
        }

        // Loaded last: a picture already in memory is handed over at once, and the text views it
        // shows must exist by then.
        MediaLoader.loadBitmap(getContext(), templetImage, templetDetail.getPicUrl(),
            new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect bmpRect, Object info) {
                    Logger.d("loadSucessed ");
                    dismissLoading();

                    for (int i = 0; i < textEntryList.size(); i++) {
                        textEntryList.get(i).textView.setVisibility(View.VISIBLE);
                    }

                    editBarContainer.setVisibility(View.VISIBLE);
                    saveImageButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed() {
                    Logger.d("loadFail ");
                    dismissLoading();

                    Toast.makeText(getContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
                }
            },0);
    }

    /**
     * Font ids 0 to 4 map to the built-in typefaces, and negative ids keep the default. Larger ids
     * load a font file named after the last segment of fontUrl, so ".../fonts/a.ttf" is looked up
     * as "a.ttf" in fontDir.
     */
    private void setTextFont(final ImageTemplate.TextElement element, TextView textView) {

        if (element.fontId <= 4) {
            switch (element.fontId) {
                case 0:
                    textView.setTypeface(Typeface.DEFAULT);
                    break;
                case 1:
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case 2:
                    textView.setTypeface(Typeface.SANS_SERIF);
                    break;
                case 3:
                    textView.setTypeface(Typeface.SERIF);
                    break;
                case 4:
                    textView.setTypeface(Typeface.MONOSPACE);
                    break;
            }
        } else {
            int pos = element.fontUrl.lastIndexOf("/");
            String fontName = element.fontUrl.substring(pos  + 1);

            File fontFile = new File(StoragePaths.fontDir + "/" + fontName);
            Logger.d("setTextFontType fontName:" + fontName);

            if (fontFile.exists()) {
                textView.setTypeface(Typeface.createFromFile(fontFile));
            } else {
                CommonUtils.downloadFileToSdcard(getContext(), element.fontUrl,
                        StoragePaths.fontDir, fontName, null);
            }
        }
    }

    /**
     * Adds the edit bar for one text element, tagged with its position. Every edit reaches all
     * entries whose index equals that position, including linked elements that point here.
     */
    private void showTextEditBar(final ImageTemplate.TextElement element, final int position) {

        TempletEditBar editBar = new TempletEditBar(getActivity());
        editBar.setTextName(element.name);
        editBar.setEditText(element.hint, element.hint, element.limit);
        editBar.setTextEditId(position);

        editBar.setEditBarListener( new TempletEditBar.EditBarListener() {

            @Override
            public void onTextEdited(String inputString, int inputId) {

                String changedText = inputString;
                // Clearing the field restores the element's hint rather than leaving the view
                // blank.
                if ("".equals(inputString)) {
                    if (TextUtils.isEmpty(element.hint)) {
                        changedText = "";
                    } else {
                        changedText = element.hint;
                    }
                }

                // The initial hint set in addTextItem carries no span, so a non-zero style appears
                // only after the first edit.
                if (element.fontStyle == 0) {

                    for (ViewEntry entry : textEntryList) {
                        if (entry.index == inputId) {
                            entry.textView.setText(changedText);
                        }
                    }
                } else {

                    // A non-zero fontStyle is applied as a StyleSpan over the whole string.
                    SpannableString spannableString = new SpannableString(changedText);
                    // StyleSpan reads fontStyle as a Typeface style constant such as BOLD or
                    // ITALIC.
                    spannableString.setSpan(new StyleSpan(element.fontStyle), 0, changedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    for (ViewEntry entry : textEntryList) {
                        if (entry.index == inputId) {
                            entry.textView.setText(spannableString);
                        }
                    }
                }
            }

            @Override
            public void onImageClicked(ImageView imageView) {

            }

        });

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, CommonUtils.dpToPx(5f), 0, 0);
        editBarContainer.addView(editBar, layoutParams);
    }


    /**
     * Adds one image slot and its edit bar. Its position is its index in imageViews before it is
     * added, so the first image is 0. Coordinates scale the same way as in addTextItem.
     */
    private void addImageItem(final ImageTemplate.ImageElement element, double ratio) {
        ImageView showImage = new ImageView(getContext());

        final int position = imageViews.size();

        imageViews.add(showImage);

        List<Integer> position4 = element.getPositionList();
        int startX = (int) (position4.get(0) * ratio);
        int startY = (int) (position4.get(1) * ratio);
        int endX = (int)(position4.get(2) * ratio);
        int endY = (int)(position4.get(3) * ratio);

        int width = endX - startX;
        int height = endY - startY;

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width, height);

        imageParams.setMargins(startX, startY, 0, 0);

        // Images with overlap 1 go into backgroundLayer; all others go into textEntries, the
        // container that saving captures.
        if (element.overlap == 1) {
            backgroundLayer.addView(showImage, imageParams);
        } else {
            textEntries.addView(showImage, imageParams);
        }

        TempletEditBar editBar = new TempletEditBar(getContext());
        editBar.setImageName(element.name);
        editBar.setEditBarListener(new TempletEditBar.EditBarListener() {
            // Records which slot, element and edit-bar image were tapped before opening the
            // picker. The picker and crop results read these fields to know where the picture
            // goes.
            @Override
            public void onImageClicked(ImageView imageView) {
                editIndex = position;
                selectedImage = element;
                selectedImageView = imageView;
                choosePicture();
            }

            @Override
            public void onTextEdited(String s, int pos) {

            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, CommonUtils.dpToPx(5f), 0, 0);
        editBarContainer.addView(editBar, layoutParams);
    }

    /**
     * The banner, font, feed list, prepare, load-finished and release callbacks are not used on
     * this screen and are left empty.
     */
    @Override
    public void showBanner(RecommendList list)
    {

    }

    @Override
    public void showFonts(List<FontInfo> list)
    {

    }

    @Override
    public void showFeedItem(FakeLabel cell)
    {

    }

    /**
     * Sets the activity title only for a non-empty title. Status 1 builds the template; any other
     * status shows the error layout.
     */
    @Override
    public void showFeedDetail(ImageTemplate detail)
    {
        if (!TextUtils.isEmpty(detail.getTitle())) {
            ((FakeTempletActivity)getActivity()).setTitle(detail.getTitle());
        }

        if (detail.getStatus() == 1) {
            updateTempletView(detail);
        } else {
            showLoadFailed();
        }
    }

    @Override
    public void showFeeds(List<FakeLabel> list)
    {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void onLoadFinished(boolean loaded) {

    }

    @Override
    public void release() {

    }

    /**
     * Draws the view into a new bitmap of its current size over a white fill; the white fill
     * matters because JPEG keeps no transparency. The view is laid out at the origin first so its
     * drawing starts at the bitmap's corner. A view that has not been laid out has zero width or
     * height, and Bitmap.createBitmap throws for zero sizes.
     */
    private Bitmap captureView(View view) {

        Bitmap bitmap = null;
        int width = view.getWidth();
        int height = view.getHeight();
        bitmap = Bitmap.createBitmap(width, height, AppConstants.imageConfig);

        if (bitmap != null) {

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            view.layout(0, 0, width, height);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns false if the pictures directory can't be created or the JPEG write throws; otherwise
     * it writes the file at quality 90 and logs the generate event. The bitmap is recycled only on
     * success.
     */
    public boolean saveViewAsImage(View view, String fileName) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        // 把一个View转换成图片

        File dir = new File(StoragePaths.fenravoPicturesDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e("create file failed:" + StoragePaths.fenravoPicturesDir);
            return false;
        }

        Bitmap cachebmp = captureView(view);
        if (cachebmp == null)
            return false;

        FileOutputStream out = null;
        try {
            File saveFile = new File(dir, fileName);

            out = new FileOutputStream(saveFile);
            cachebmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        logEvent("fake_template_generate");

        cachebmp.recycle();
        view.destroyDrawingCache();

        return true;
    }

    /**
     * Sends the event with the account id and the template id, so id 42 is logged as "templet 42".
     */
    void logEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");

        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);

        analytics.logEvent(event, bundle);
    }

    /**
     * Puts the chosen or cropped picture into the slot at editIndex. It returns without changes if
     * the path can't be resolved, the file is missing, editIndex is outside imageViews, or no slot
     * was selected.
     */
    private void loadEditPicture(Uri selectPicture) {
        String filePath = FilePathUtils.getPath(getContext(), selectPicture);
        Logger.d("loadEditPicture: " + filePath);
        if (null == filePath) {
            return;
        }
        editPictureFile = new File(filePath);

        if (!editPictureFile.exists() || editIndex >= imageViews.size() || selectedImage == null) {
            return ;
        }

        final List<Integer> angles = selectedImage.getAngleList();
        int length = 0;
        if (angles != null) {
            length = angles.size();
        }
        boolean needRotate = false;
        // Rotation applies only when at least three angles are given and any of the first three is
        // non-zero. An angle list of [0, 0, 0] loads the picture as it is.
        if (length >= 3 && (angles.get(0) != 0 || angles.get(1) != 0 || angles.get(2)!= 0 )) {
            needRotate = true;
        }

        if (needRotate) {
            // The rotated path runs asynchronously: the decoded bitmap arrives in the callback,
            // and rotateEditPicture places it in the slot. A failed decode leaves the slot
            // unchanged.
            MediaLoader.preloadSourceBitmap(getContext(), filePath, new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(Rect bmpRect, Object info) {
                    if (info instanceof Bitmap) {
                        rotateEditPicture((Bitmap) info, angles.get(0), angles.get(1), angles.get(2));
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            }, Priority.NORMAL);

        } else {
            MediaLoader.loadBitmap(getContext(), imageViews.get(editIndex), filePath, null, 0);
        }

        // The tapped edit-bar image always gets the unrotated picture as its preview.
        if (selectedImageView != null) {
            MediaLoader.loadBitmap(getContext(), selectedImageView, filePath, null, 0);
        }

        // Cleared after any single accepted picture, so a template with several image slots
        // becomes savable once one of them is filled.
        hasImageItems = false; // not upload any edited picture
    }

    /**
     * Builds a 3D rotation from the x, y and z angles in degrees with a Camera, then applies it
     * around the bitmap's center. The new bitmap takes the bounds of the transformed image and
     * goes into imageViews[editIndex], using editIndex as it is when the callback runs.
     */
    private void rotateEditPicture(Bitmap inputBitmap, int x, int y, int z) {
        Matrix mat = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateX(x);
        camera.rotateY(y);
        camera.rotateZ(z);
        camera.getMatrix(mat);
        camera.restore();

        Logger.d("rotateEditPicture x: " + x + " y:" + y + " z:" + z);

        //Rotate 3D matrix
        float centerX = inputBitmap.getWidth() / 2.0f;
        float centerY = inputBitmap.getHeight() / 2.0f;


        // Camera rotates about the origin. Moving the center to the origin first and back
        // afterwards makes the bitmap pivot on its center; a 400 by 300 bitmap, for example,
        // pivots on (200, 150).
        mat.preTranslate(-centerX, -centerY);
        mat.postTranslate(centerX, centerY);

        Bitmap rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), mat, true);

        imageViews.get(editIndex).setImageBitmap(rotatedBitmap);
    }

    private void onPreviewClick() {

    }
}
