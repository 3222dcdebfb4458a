/*
 * Lets the user place text, image templates and bitmap stickers over a photo, then saves a JPEG
 * snapshot and returns its path to the calling activity. The photo path comes from the host
 * activity's intent; the photo is loaded only once storage permission is held and the main
 * container has a height, and is then wrapped in an EditCanvas. Child template pages call
 * onTempletClick and onStickerSelected, which set the shared editMode that the touch, keyboard and
 * save logic branch on. inputText is shared by both edit texts and the canvas text sticker, so the
 * field edited last wins. saveEdit and finishWithPath end the activity with a result holding the
 * output path and an edit status.
 */
package in.fenravo.ui.photoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ImageEditTemplate;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import pub.devrel.easypermissions.EasyPermissions;

public class PhotoEditFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout captureContainer;// captured and saved as a JPEG image
    private LinearLayout stickerContainer;

    private View mainContainer;// its height bounds the decoded photo
    private ImageView backButton;
    private ScrollView scrollView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImageView stickerPreviewLeft;
    private ImageView stickerPreviewRight;
    private EditText topEditText;
    private View divider;
    private EditText bottomEditText;

    private View textTools;
    private View textBackgroundTool;
    private EditCanvas canvasView;
    private PhotoLoader photoLoader;
    private PhotoTempletTabAdapter pagerAdapter;

    private String photoPath;
    private Bitmap cachedBitmap;
    /**
     * Height in pixels of the color bar, from 220dp; pickColor divides it into eight bands.
     */
    private int colorBarSize;
    /**
     * Height of mainContainer once laid out, used as the target height when decoding the photo.
     */
    private int pageHeight;
    /**
     * Grows by 10 per layout check; no further check is scheduled once it reaches 1000.
     */
    private int retryCount;

    private InputMethodManager inputMethodManager;
    // -1 - no text, 0 - inside mode, 1,2,3 - top,bottom,top & bottom, 4 - image templet, 5 - sticker
    private int editMode = -1;
    /**
     * Last text typed in either edit text or confirmed in the dialog; it is empty when there is no
     * text.
     */
    private String inputText = "";

    public static PhotoEditFragment newInstance() {
        return new PhotoEditFragment();
    }

    /**
     * Save and back both end the activity, but back ends it without setting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e3:// save snapshots
                saveEdit();
                break;

            case R.id.e1:// return
                getActivity().finish();
                break;
        }
    }

    /**
     * Result status is 1 when a snapshot was attempted and 0 when nothing was edited. Failure
     * paths keep the original photo path: no canvas yet, or a capture that returns null.
     */
    private void saveEdit() {
        if (canvasView == null) {
            Logger.e("btnSave error! operateView null");
            return;
        }
        String outputFile = photoPath;
        Logger.d("btnSave editMode:" + editMode + " photoPath:" + photoPath);

        int editStatus = 1;
        // Edits count when a mode is set, except inside mode (0) with no text, which is treated as
        // no change.
        if (editMode != -1 && (editMode != 0 || !inputText.isEmpty())) {
            // Top/bottom and image-template modes need text in at least one field; otherwise a
            // toast is shown and the screen stays open. Sticker mode (5) skips this check.
            if (editMode == 1 || editMode == 3 || editMode == 2  || editMode == 4) {
                if (topEditText.getText().toString().isEmpty() && bottomEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), R.string.no_input_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Cursors and focus are removed first so they are not drawn into the snapshot.
            topEditText.setCursorVisible(false);
            topEditText.clearFocus();
            bottomEditText.setCursorVisible(false);
            bottomEditText.clearFocus();
            // Called on the canvas right before captureContainer is drawn into the bitmap.
            canvasView.prepareForCapture();

            Bitmap viewSnapshot = captureView(captureContainer);
            if (viewSnapshot != null) {
                // saveBitmap returns null when writing fails, which then becomes the returned
                // path.
                outputFile = saveBitmap(viewSnapshot);
                viewSnapshot.recycle();
            }

        } else {
            // Nothing was edited, so the original photoPath is returned with status 0.
            editStatus = 0;
        }

        finishWithPath(outputFile, editStatus);
    }

    /**
     * Requires pageHeight to be set by waitForLayoutThenLoad before it runs.
     */
    private void loadPhotoContent() {
        try {
            // Decoding may exceed memory on large photos, so OutOfMemoryError is caught and
            // treated like a failed decode.
            cachedBitmap = photoLoader.decodeScaledBitmap(photoPath, pageHeight);
        } catch (OutOfMemoryError e) {
            common.util.log.Logger.error(e);
            cachedBitmap = null;
        }

        Logger.d("fillPhotoContent cacheBmp:" + cachedBitmap);
        // On decode failure the activity finishes at once, returning the untouched path with
        // status 0.
        if (cachedBitmap == null) {
            Toast.makeText(getContext(), R.string.picture_decode_fail, Toast.LENGTH_SHORT).show();
            finishWithPath(photoPath, 0);
            return;
        }

        canvasView = new EditCanvas(getContext(), cachedBitmap);
        // The canvas is sized exactly to the decoded bitmap, so its on-screen size matches the
        // scaled photo.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cachedBitmap.getWidth(), cachedBitmap.getHeight());
        canvasView.setLayoutParams(lp);
        canvasView.setParentScrollView(scrollView);

        stickerContainer.addView(canvasView);
        canvasView.setMultiAdd(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same "photo_path" key that finishWithPath uses for the result.
        photoPath = getActivity().getIntent().getStringExtra("photo_path");
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Logger.d("onCreate photoPath:" + photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ew, container, false);
        initViews(view);

        return view;
    }

    /**
     * The decoded photo backs canvasView, so it is recycled only when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Both color bars map the touch's y position to a color through pickColor, on down, move and
     * up alike. The method always returns false, leaving the event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.a8y) {// text color picker
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    int color = pickColor(event.getY());
                    // Inside mode colors the canvas text sticker. If the canvas is not loaded yet,
                    // mode 0 matches none of the branches below, so nothing changes.
                    if(editMode == 0 && canvasView != null){
                        canvasView.setTextColor(color);
                        return false;
                    }

                    // Mode 1 colors the top field and mode 3 colors both; modes 2, 4 and 5 color
                    // the bottom field.
                    if (editMode == 1) {
                        topEditText.setTextColor(color);
                    } else if(editMode == 3){
                        topEditText.setTextColor(color);
                        bottomEditText.setTextColor(color);
                    } else if (editMode >= 2) {
                        bottomEditText.setTextColor(color);
                    }
                    break;
            }
        } else if (v.getId() == R.id.a8x) {// background color picker
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    int color = pickColor(event.getY());
                    // Background color goes to the top field in mode 1, to the divider in mode 2,
                    // and to both in mode 3; other modes ignore it.
                    if (editMode == 1) {
                        topEditText.setBackgroundColor(color);
                    } else if (editMode == 2) {
                        divider.setBackgroundColor(color);
                    } else if(editMode == 3){
                        topEditText.setBackgroundColor(color);
                        divider.setBackgroundColor(color);
                    }
                    break;
            }
        }

        // Returns false for every view and action.
        return false;
    }

    /**
     * canvasView is null until the photo has loaded, and is skipped in that case.
     */
    private void enterEditMode(int mode) {
        // Modes 1 and 3 edit the top field, and modes 2, 4 and 5 edit the bottom field. The
        // current inputText is copied into the active one.
        editMode = mode;
        if (canvasView != null) {
            canvasView.prepareForTextEdit();
        }

        if (editMode == 1 || editMode == 3) {
            topEditText.setText(inputText);
        } else if (editMode >= 2) {
            bottomEditText.setText(inputText);
        }
        // Focus and keyboard follow after a 100 ms delay, see showKeyboardDelayed.
        showKeyboardDelayed();
        // Scrolls to the top for top-text modes (1, 3) and to the bottom for the others, so the
        // active field is in view.
        scrollView.fullScroll(editMode == 1 || editMode == 3 ? View.FOCUS_UP : View.FOCUS_DOWN);

        Logger.d("showPhotoBottomUI editText:" + inputText);
        // Color tools appear only once there is text to color.
        textTools.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
        // The background-color bar applies only to modes 1 to 3, and only with text.
        textBackgroundTool.setVisibility(
            editMode == 1 || editMode == 2 || editMode == 3 ? (TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE) : View.GONE);
        topEditText.setVisibility(editMode == 1 || editMode == 3 ? View.VISIBLE : View.GONE);
        // The divider shows in every mode except inside (0) and top-only (1).
        divider.setVisibility(editMode == 1 || editMode == 0 ? View.GONE : View.VISIBLE);
        // Modes 3, 4 and 5 reset the divider to white, discarding any background color picked
        // earlier.
        if (editMode > 2) {
            divider.setBackgroundColor(Color.WHITE);
        }

        // Template previews stay only in image-template mode (4). applyTemplet sets which side is
        // visible.
        if (editMode != 4) {
            stickerPreviewLeft.setVisibility(View.GONE);
            stickerPreviewRight.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Does nothing in inside mode (0) or with no mode (-1).
        if (editMode == 1) {
            inputMethodManager.hideSoftInputFromWindow(topEditText.getWindowToken(), 0);
        } else if (editMode >= 2) {
            inputMethodManager.hideSoftInputFromWindow(bottomEditText.getWindowToken(), 0);
        }
    }

    /**
     * editMode is read when the 100 ms timer fires, not when it is scheduled. Every mode other
     * than 1 and 3 focuses the bottom field.
     */
    private void showKeyboardDelayed() {
        rx.Observable.just("").delay(100L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                if (editMode == 1 || editMode == 3) {
                    topEditText.requestFocus();
                    // Puts the cursor at the end of the existing text.
                    topEditText.setSelection(topEditText.getText().length());
                    inputMethodManager.showSoftInput(topEditText, InputMethodManager.SHOW_FORCED);
                } else {
                    bottomEditText.requestFocus();
                    bottomEditText.setSelection(bottomEditText.getText().length());
                    inputMethodManager.showSoftInput(bottomEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    private void initViews(View view) {
        view.findViewById(R.id.e3).setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.e1);
        backButton.setOnClickListener(this);

        tabLayout = (TabLayout)view.findViewById(R.id.a83);
        viewPager = (ViewPager)view.findViewById(R.id.a97);
        // Template tabs get the photo path; they report choices back through onTempletClick and
        // onStickerSelected.
        pagerAdapter = new PhotoTempletTabAdapter(getChildFragmentManager(), photoPath);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Opens the pager on its second page (index 1).
        viewPager.setCurrentItem(1);

        mainContainer = view.findViewById(R.id.h0);
        captureContainer = (LinearLayout)view.findViewById(R.id.c_);
        stickerContainer = (LinearLayout)view.findViewById(R.id.yy);

        scrollView = (ScrollView) view.findViewById(R.id.a3i);

        topEditText = (EditText)view.findViewById(R.id.a_f);
        // Top-field edits always show both color bars when non-empty, in whatever mode is active.
        topEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText = s.toString();
                textTools.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
                textBackgroundTool.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
            }
        });

        bottomEditText = (EditText)view.findViewById(R.id.dk);
        bottomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields write into the same inputText, so the field edited last decides the
                // saved text.
                inputText = s.toString();
                textTools.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
                // The background bar is toggled from the bottom field only in mode 2; other modes
                // leave it as it is.
                if (editMode == 2) {
                    textBackgroundTool.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
                }
            }
        });

        divider = view.findViewById(R.id.dd);
        stickerPreviewLeft = (ImageView) view.findViewById(R.id.df);
        stickerPreviewRight = (ImageView) view.findViewById(R.id.di);

        textTools = view.findViewById(R.id.a8y);
        textTools.setOnTouchListener(this);
        textBackgroundTool = view.findViewById(R.id.a8x);
        textBackgroundTool.setOnTouchListener(this);

        // pickColor treats positions outside 0 to colorBarSize as the bar's ends.
        colorBarSize = CommonUtils.dpToPx(220.0F);
        photoLoader = new PhotoLoader(getActivity());

        // The photo loads from here only if storage permission is already held; otherwise a
        // request is made with code 103.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            waitForLayoutThenLoad();
        } else {
            String msg = getResources().getString(R.string.permisison_request_msg);
            EasyPermissions.requestPermissions(getActivity(), msg, 103, AppConstants.storagePermissions);
        }
    }

    /**
     * Polls every 10 ms on the main thread until mainContainer has a height, then loads the photo
     * sized to it. From retryCount 0 it schedules at most 100 checks (values 0 to 990), about one
     * second.
     */
    private void waitForLayoutThenLoad() {
        // wait for the layout finish
        if (mainContainer.getHeight() == 0) {
            if (retryCount < 1000) {
                rx.Observable.just("").delay(10L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                        waitForLayoutThenLoad();
                    }
                });
            }
            // The counter grows even when no new check is scheduled.
            retryCount += 10;
        } else {
            pageHeight = mainContainer.getHeight();
            loadPhotoContent();
        }
    }

    private void showInsideTextMode() {
        Logger.d("updateInsideModeText editMode:" + editMode + " text:" + inputText);
        // Already in inside mode with text, so another inside-template click changes nothing.
        if (editMode == 0 && !this.inputText.isEmpty()) {
            return;
        }
        // With no text, a dialog asks for it. Dialog.show returns at once, so the steps below run
        // before the user confirms.
        if (this.inputText.isEmpty()) {
            showTextDialog("");
        } else {
            hideKeyboard();
        }
        // addTextSticker runs with the current inputText, which may still be empty at this point.
        editMode = 0;
        addTextSticker(inputText);
        textTools.setVisibility(TextUtils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
        textBackgroundTool.setVisibility(View.GONE);
        topEditText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * An empty initialText means a new sticker is added on confirm; non-empty text means the
     * canvas text is replaced.
     */
    private void showTextDialog(final String initialText) {
        PhotoEditDialog dialog = new PhotoEditDialog(getContext());
        if (!initialText.isEmpty()) {
            dialog.setInputText(initialText);
        }

        dialog.setListener(new PhotoEditDialog.OnTextEditListener() {
            @Override
            public void onTextEdited(String inputText) {
            }

            @Override
            public void onConfirm(String inputText) {
                // Confirmation is ignored if the mode left inside mode (0) while the dialog was
                // open.
                if (editMode == 0) {
                    if (!initialText.isEmpty()) {
                        canvasView.setText(inputText);
                        PhotoEditFragment.this.inputText = inputText;
                    } else {
                        addTextSticker(inputText);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Called by PhotoTempletFragment when a template page is picked.
     */
    void onTempletClick(ImageEditTemplate templet) {
        Logger.d("onPhotoTempletClick type:" + templet.getType());
        applyTemplet(templet);
    }

    /**
     * Called by PhotoTempletFragment with a non-null bitmap; color bars are hidden since stickers
     * carry no text color.
     */
    void onStickerSelected(Bitmap bitmap) {
        Logger.d("onPhotoStickSelect bitmap:" + bitmap);
        textTools.setVisibility(View.GONE);
        textBackgroundTool.setVisibility(View.GONE);
        addStickerBitmap(bitmap);
    }

    private void addStickerBitmap(Bitmap bmp) {
        // Mode switches to sticker (5) even when createSticker returns null below.
        editMode = 5;	// sticker

        int[] xAndY = {100, 100};
        // New stickers start at (100, 100) on the canvas.
        PhotoSticker sticker = photoLoader.createSticker(bmp, canvasView, editMode, xAndY[0], xAndY[1]);
        if (sticker == null) {
            return;
        }

        canvasView.addSticker(sticker);
        // Installs a canvas listener whose callbacks do nothing, in place of the text-sticker
        // listener set by addTextSticker.
        canvasView.setOnListener(new EditCanvas.PhotoCanvasListener() {
            @Override
            public void onVisibilityChanged(boolean noTextSelected) {
            }

            @Override
            public void onStickerTapped(TextSticker sticker) {
            }

            @Override
            public void onStickerRemoved(TextSticker sticker) {
            }
        });

    }

    /**
     * Every finish path uses this. editStatus is 1 after a saved edit, and 0 on no change or
     * decode failure.
     */
    private void finishWithPath(String path, int editStatus) {
        Logger.d("setPathAndFinish path:" + path);

        Intent intent = new Intent();
        intent.putExtra("photo_path", path);
        intent.putExtra("photo_edit_status", editStatus);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Draws the view into a new bitmap of its current size. Errors such as a zero width or height
     * are logged and give null.
     */
    public Bitmap captureView(View v) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), AppConstants.imageConfig);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                v.draw(canvas);
            }

        } catch (Exception e) {
            common.util.log.Logger.error(e);
        }

        return bitmap;
    }

    // maps a position on the color bar to an opaque color
    private int pickColor(float y) {
        // Returns black above the bar's start and red past its end.
        if (y <= 0) {
            return Color.BLACK;
        }

        if (y >= colorBarSize) {
            return Color.RED;
        }

        // The bar is split into eight equal bands, each ramping one channel over 0 to 255. For
        // example, with colorBarSize 800, step is 100, and y = 150 falls in band two: rgb = 127,
        // so the color is 0xFFFF8080.
        int count = 8;
        int ret = 0xff000000;// alpha
        float step = colorBarSize / (float) count;

        final int light = 255;
        int rgb = 0;

        // black -> white
        if (y <= step) {
            // Equal values on all three channels give a gray ramp from black to white.
            rgb = (int) (y / step * light);
            ret |= rgb; // b
            ret |= ((rgb << 8)); // g
            ret |= ((rgb << 16)); // r
        }
        // white -> red
        else if (y <= (step * 2)) {
            // Red stays at 255 while green and blue fall, going from white to red.
            rgb = (int) ((y - step) / step * light);
            ret |= ((light - rgb)); // b
            ret |= ((light - rgb) << 8); // g
            ret |= ((light << 16)); // r
        }
        // red -> yellow
        else if (y <= (step * 3)) {
            rgb = (int) ((y - step * 2) / step * light);
            ret |= ((rgb << 8)); // g
            ret |= ((light << 16)); // r
        }
        // yellow -> green
        else if (y <= (step * 4)) {
            rgb = (int) ((y - step * 3) / step * light);
            ret |= ((light << 8)); // g
            ret |= ((light - rgb) << 16); // r
        }
        // r + b
        else if (y <= (step * 5)) {
            // Red stays at 255 while blue rises, going from red to magenta.
            rgb = (int) ((y - step * 4) / step * light);
            ret |= ((rgb)); // b
            ret |= ((light << 16)); // r
        }
        // cyan -> blue
        else if (y <= (step * 6)) {
            // Blue stays at 255 while green falls from 255.
            rgb = (int) ((y - step * 5) / step * light);
            ret |= ((light)); // b
            ret |= ((light - rgb) << 8); // g
        }
        // blue -> magenta
        else if (y <= (step * 7)) {
            rgb = (int) ((y - step * 6) / step * light);
            ret |= ((light)); // b
            ret |= ((rgb << 16)); // r
        } else {
            // magenta -> red
            rgb = (int) ((y - step * 7) / step * light);
            ret |= ((light - rgb)); // b
            ret |= ((light << 16)); // r
        }

        return ret;
    }

    /**
     * Text templates (type 2) use their text location as the edit mode: 0 goes to inside mode, any
     * other value to enterEditMode. Image templates (type 1) load their image into a side preview
     * and enter mode 4; other types are ignored.
     */
    void applyTemplet(ImageEditTemplate templet) {
        if (templet.getType() == 2) {// text
            int mode = templet.getTextLocation();
            Logger.d("onPhotoTempletClick mode:" + mode);

            if (mode == 0) {
                showInsideTextMode();
            } else {
                enterEditMode(mode);
            }
        } else if (templet.getType() == 1) {
            // Location 1 loads into the left preview and any other location into the right one.
            ImageView targetView = templet.getImageLocation() == 1 ? stickerPreviewLeft : stickerPreviewRight;
            MediaLoader.loadBitmap(getContext(), targetView, templet.getImageUrl(), null, 0);

            // Only locations 1 and 2 make a preview visible; other values hide both.
            stickerPreviewLeft.setVisibility(templet.getImageLocation() == 1 ? View.VISIBLE : View.GONE);
            stickerPreviewRight.setVisibility(templet.getImageLocation() == 2 ? View.VISIBLE : View.GONE);
            enterEditMode(4);
        }
    }

    private void addTextSticker(String text) {
        // Text labels are created at (150, 100).
        TextSticker textSticker = photoLoader.createLabel(text, canvasView, 5, 150, 100);
        if (textSticker != null) {
            textSticker.refresh();

            canvasView.addSticker(textSticker);
            // This listener keeps the color bar, dialog and inputText in step with selection, taps
            // and removal of the text sticker.
            canvasView.setOnListener(new EditCanvas.PhotoCanvasListener() {
                @Override
                public void onVisibilityChanged(boolean noTextSelected) {
                    textTools.setVisibility(noTextSelected ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onStickerTapped(TextSticker sticker) {
                    // A tap reopens the dialog with the current text, so confirming replaces the
                    // sticker text instead of adding another.
                    showTextDialog(inputText);
                }

                @Override
                public void onStickerRemoved(TextSticker sticker) {
                    inputText = "";
                    textTools.setVisibility(View.GONE);
                }
            });
        }
        // inputText is updated even when no sticker could be created.
        this.inputText = text;
        textTools.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes a JPEG at quality 90 into the app pictures folder and returns its absolute path, or
     * null on IOException.
     */
    public String saveBitmap(Bitmap bitmap) {
        File dir = new File(StoragePaths.fenravoPicturesDir);
        // mkdir creates only the last folder level.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Named by the current time in whole seconds, so saves within the same second share one
        // file name.
        File file = new File(StoragePaths.fenravoPicturesDir + "/" +
            String.valueOf((System.currentTimeMillis() / 1000)) + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
            }

            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
