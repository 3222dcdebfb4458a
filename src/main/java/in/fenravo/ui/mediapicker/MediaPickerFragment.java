/*
 * Shows local media in a four-column grid filled through a LoaderManager and turns a tap into a
 * result for the host activity. Leading positions start a camera capture, and the other items
 * return their file path as a file URI. A capture first checks the camera permission; if it is
 * missing, the request goes through the activity and the capture continues in
 * onRequestPermissionsResult once granted. photoPath holds the capture target and is saved with
 * the instance state, so the camera result can be returned as that file.
 */
package in.fenravo.ui.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MediaPickerFragment extends BaseFragment implements MediaPickerAdapter.OnItemClickListener {

    public RecyclerView recyclerView;
    public MediaPickerAdapter adapter;
    /**
     * Comes from the "fenravo_item_type" argument in onCreate, before onCreateView builds the
     * adapter and loader with it.
     */
    public int itemType;
    /**
     * Absolute path of the file the camera writes to, set by launchCamera and read back in
     * onActivityResult.
     */
    public String photoPath;

    private Uri photoUri;

    public static MediaPickerFragment newInstance() {
        return new MediaPickerFragment();
    }

    /**
     * Request codes 108 for a photo and 118 for a video tell onRequestPermissionsResult which
     * capture to resume.
     */
    private void checkCameraForPhoto() {
        if (EasyPermissions.hasPermissions(getContext(), new String[]{"android.permission.CAMERA"})) {
            launchCamera(0);
        } else {
            EasyPermissions.requestPermissions(getActivity(), "Need Camera Permission.", 108,
                    AppConstants.cameraPermissions);
        }
    }

    private void checkCameraForVideo() {
        if (EasyPermissions.hasPermissions(getContext(), new String[]{"android.permission.CAMERA"})) {
            launchCamera(1);
        } else {
            EasyPermissions.requestPermissions(getActivity(), "Need Camera Permission to take Photo", 118,
                    AppConstants.cameraPermissions);
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.a1m);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MediaPickerAdapter(getContext(), itemType);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));

        // Loader id 0 uses the callbacks from the factory, and requireNonNull throws if the
        // factory returns none for this type; loaded lists arrive in onMediaLoaded.
        LoaderManager.getInstance(this).initLoader(0, null,
                Objects.requireNonNull(MediaLoaderFactory.create(getContext(), itemType, this::onMediaLoaded)));
    }

    // 0 = image, 1 = video, 2 = gallery contribution (captured as image)
    private void launchCamera(int mediaType) {
        Intent intent = new Intent();
        String fileName = buildFileName("");
        if (mediaType == 0 || mediaType == 2) {
            fileName += ".jpg";
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (mediaType == 1) {
            fileName += ".mp4";
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            // Limits recording to 180 seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);
        }

        // The file goes in a Fenravo folder at the external storage root, named by buildFileName
        // with the extension chosen above.
        photoPath = Environment.getExternalStorageDirectory() + "/Fenravo/" + fileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider",
                    new File(photoPath));
        } else {
            photoUri = Uri.fromFile(new File(photoPath));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app read and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    public final String buildFileName(String suffix) {
        // Names have one-second resolution, so two captures in the same second get the same name,
        // such as "Fenravo_yyyyMMdd_HHmmss.jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "Fenravo_" + timeStamp + suffix;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setVisible(false);
            Intent intent = new Intent();
            intent.setData(Uri.parse("file://" + photoPath));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemType = getArguments().getInt("fenravo_item_type", 0);
        if (savedInstanceState != null) {
            // Restores the capture path, because the host can be recreated while the camera app is
            // in front.
            photoPath = savedInstanceState.getString("fenravo_photo_path", photoPath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fenravo_photo_path", photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ak, container, false);
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 108) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(0);
            }
        } else if (requestCode == 118) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(1);
            }
        }
    }

    /**
     * The loader calls this with the loaded items; an empty list leaves the grid without an
     * adapter.
     */
    public void onMediaLoaded(List<MediaItem> list) {
        Logger.d("onLoadFinished " + itemType + " " + list.size());
        if (!list.isEmpty()) {
            adapter.replaceItems(list);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        Logger.d(" onItemClick " + position + " " + view.getTag());
        // Position 0 starts a capture: a video when itemType is 1, otherwise a photo.
        if (position == 0) {
            if (itemType == 1) {
                checkCameraForVideo();
            } else {
                checkCameraForPhoto();
            }
        } else if (position == 1) {
            // For type 2, position 1 also starts a capture, as a video; for other types it is an
            // ordinary item.
            if (itemType == 2) {
                checkCameraForVideo();
            } else {
                // The MediaItem comes from the tapped view's tag, and its path is returned as a
                // file URI before the activity finishes.
                MediaItem mediaItem = (MediaItem) view.getTag();
                Intent intent = new Intent();
                intent.setData(Uri.parse("file://" + mediaItem.getUrl()));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            MediaItem mediaItem = (MediaItem) view.getTag();
            Intent intent = new Intent();
            intent.setData(Uri.parse("file://" + mediaItem.getUrl()));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}
