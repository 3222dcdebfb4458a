/*
 * Shows the comment detail screen by hosting one CommentDetailFragment in container R.id.lx, after
 * setting up the layout, system-bar styling and toolbar. Two static launchers open it: one by
 * comment id with an enter mode, and one for a result with a full comment and item in the intent.
 * The fragment reads those extras from this activity's intent. On back, the fragment's current
 * comment goes back as the activity result, with its like count and reply count, and is also
 * posted on the EventBus.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.utils.KeyboardResizer;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论详情页
 */
public class CommentDetailActivity extends BaseActivity {
    private CommentDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        // The keyboard resizer is attached only above KITKAT, that is API 20 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }
        initViews();
        // The fragment manager is checked first so that a recreated activity reuses the restored
        // fragment instead of adding a second one to R.id.lx.
        fragment = (CommentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.lx);
        if (fragment == null) {
            fragment = CommentDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.lx, fragment).commit();
        }
    }

    /**
     * Opens the comment detail page by comment id.
     *
     * @param context
     * @param commentId
     */
    public static void startById(Context context, int commentId, int enterMode) {
        // Only enter mode 2 makes the fragment fetch the comment by this id. Any other value makes
        // it read comment_info, which this launcher does not set, so the comment stays null.
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("enter_mode", enterMode);
        intent.putExtra("comment_id", commentId);
        context.startActivity(intent);
    }

    private void initViews() {
        CoordinatorLayout rootView = (CoordinatorLayout) findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootView);
        setViewPadding(rootView, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        toolbar.setTitle(R.string.comment_detail);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * No enter_mode is put here, so the fragment falls back to 3 and uses the parcelled comment
     * and item. The result comes back to the calling fragment with requestCode.
     */
    public static void startForResult(Fragment fragment, FenravoComment comment, FenravoItem item, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CommentDetailActivity.class);
        intent.putExtra("comment_info", comment);
        intent.putExtra("fenravo_item", item);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // The fragment is always assigned in onCreate. When no comment was loaded, no result is
        // set and the back press simply finishes.
        FenravoComment comment = fragment.getComment();
        if (comment != null) {
            Intent data = new Intent();
            data.putExtra("comment_id", comment.commentId);
            data.putExtra("comment_like_count", comment.likeCount);
            data.putExtra("reply_count", fragment.getReplyCount());
            setResult(Activity.RESULT_OK, data);
            // Subscribers that filter on message id 10 receive the updated comment object itself
            // in obj.
            MessageEvent event = new MessageEvent("");
            event.obj = comment;
            event.setMessageId(10);
            EventBus.getDefault().post(event);
        }
        // The result is set before super handles the back press, so it is in place when the
        // activity finishes.
        super.onBackPressed();
    }
}
