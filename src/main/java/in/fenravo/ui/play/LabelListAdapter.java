/*
 * Shows labels in a RecyclerView, optionally topped by an auto-scrolling recommend banner and
 * ended by a footer row. Labels are held in two lists, joined then unjoined. getItemCount,
 * getItemViewType and onBindViewHolder all step past the banner slot before indexing into those
 * lists, so the three must agree on the row layout. A label's view type comes from its status, or
 * from the home tab when the status is neither 0 nor 1, and onCreateViewHolder picks a layout from
 * that type. Row and action-button clicks go through onClick to a LabelActionListener, while
 * banner pages open their item's link through openRecommendItem.
 */
package in.fenravo.ui.play;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import common.util.log.Logger;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class LabelListAdapter extends RecyclerView.Adapter<LabelListAdapter.LabelViewHolder>
    implements View.OnClickListener {

  /**
   * Label rows use status 0 or 1 or the home tab id as their view type, so these constants share
   * one int space with them; a tab id of 2 or 3 would get the banner or footer layout.
   */
  private static final int VIEW_TYPE_RECOMMEND = 2;
  private static final int VIEW_TYPE_FOOTER = 3;
  /**
   * Display order is all joined labels, then all unjoined ones; a label position indexes joined
   * first and spills into unjoined.
   */
  private List<Label> joinedLabels = new ArrayList<>();
  private List<Label> unjoinedLabels = new ArrayList<>();
  private LabelActionListener listener = null;
  /**
   * Read by each holder when it is created, so a change only reaches holders created afterwards.
   */
  private boolean showDelete = true;
  /**
   * A null or empty footer text means there is no footer row.
   */
  private String footerText;
  private Context context;
  private RecommendList recommend;
  /**
   * Cached so the banner pages are built once per recommend list; setRecommend clears it to force
   * a rebuild.
   */
  private RecommendPagerAdapter recommendPagerAdapter;
  private FenravoHomeTab homeTab;
  /**
   * Captured from the holder on the banner's first build; startAutoScroll and stopAutoScroll do
   * nothing until then.
   */
  private AutoScrollViewPager bannerPager;

  public LabelListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Counts labels only, without the banner and footer rows that getItemCount adds.
   */
  public int getLabelCount() {
    return joinedLabels.size() + unjoinedLabels.size();
  }

  public void startAutoScroll() {
    if (bannerPager != null) {
      bannerPager.startAutoScroll();
    }
  }

  public void stopAutoScroll() {
    if (bannerPager != null) {
      bannerPager.stopAutoScroll();
    }
  }

  @Override
  public int getItemCount() {
    // Example: a recommend list, 3 joined labels, 2 unjoined labels and footer text give 3 + 2 + 1
    // + 1 = 7 rows, with row 0 as the banner and row 6 as the footer.
    return joinedLabels.size() + unjoinedLabels.size() + (recommend != null ? 1 : 0) +
        (!TextUtils.isEmpty(footerText) ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0 && recommend != null) return VIEW_TYPE_RECOMMEND;
    if (position == getItemCount() - 1 && !TextUtils.isEmpty(footerText)) return VIEW_TYPE_FOOTER;
    // Shifts past the banner row so label indexes start at 0. With the example counts, position 4
    // becomes 3, which is not below the 3 joined labels, so it maps to unjoined index 0.
    if (recommend != null && position > 0) position--;
    Label label =
        joinedLabels.size() > position ? joinedLabels.get(position) : unjoinedLabels.get(
            position - joinedLabels.size());
    // Statuses 0 and 1 map straight to view types. Any other status takes the home tab's id, or -1
    // without a tab, which onCreateViewHolder sends to its default layout.
    if (label.getStatus() == 0) return 0;
    if (label.getStatus() == 1) return 1;
    if (homeTab != null) return homeTab.tabId;
    return -1;
  }

  @Override
  public void onClick(View view) {

    // Rows and action buttons share this listener and are told apart by view id; the button
    // carries its Label as tag.
    switch (view.getId()) {
      case R.id.s0:  // Action button
        if (listener != null) {
          listener.onLabelButtonClick(view, (Label) view.getTag());
        }
        break;
      // Other clicks, such as on a row, reach the listener only when the view's tag is a Label.
      default:
        // Just regular click
        if (listener != null && view.getTag() != null && view.getTag() instanceof Label)
          listener.onLabelClick(view, (Label) view.getTag());
        break;
    }
  }

  @Override
  public void onBindViewHolder(LabelViewHolder holder, int position) {
    if (position == 0 && recommend != null) {
      // The pager is built on the first bind and again after setRecommend. Other binds keep the
      // pages made from the current recommend list.
      if (recommendPagerAdapter == null) {
        List<View> views = new ArrayList<>();
        // One page per recommend item; each page keeps its item as tag and opens it when tapped.
        for (final RecommendData recommendItem : recommend.getDataList()) {
          View view = LayoutInflater.from(context).inflate(R.layout.ic, null);
          ImageView imageView = (ImageView) view.findViewById(R.id.a15);
          MediaLoader.loadBitmap(context, imageView, recommendItem.getMediaUrl(), null, 0);
          ((TextView) view.findViewById(R.id.a1h)).setText(recommendItem.getSummary());
          view.setTag(recommendItem);
          view.setOnClickListener(v -> openRecommendItem(recommendItem));
          views.add(view);
        }
        recommendPagerAdapter = new RecommendPagerAdapter(views);
        holder.bannerView.setAdapter(recommendPagerAdapter);
        holder.bannerView.setInterval(2000);
        holder.bannerView.startAutoScroll();
        // Kept so the host can pause and resume the banner through stopAutoScroll and
        // startAutoScroll.
        bannerPager = holder.bannerView;
        // The indicator is attached only after the pager has its adapter, and it starts on page 0.
        holder.indicatorView.setViewPager(holder.bannerView);
        holder.indicatorView.setCurrentItem(0);
      }
      // Tagged on every bind, including rebinds that skip the page build.
      holder.bannerContainer.setTag(recommend);
      return;
    } else if (position == getItemCount() - 1 && !TextUtils.isEmpty(footerText)) {
      if (holder.itemView instanceof TextView) {
        ((TextView) holder.itemView).setText(footerText);
      }
      // Replaces the adapter-wide listener set in onCreateViewHolder, so a footer tap goes to
      // onFooterClick and never reaches onClick.
      holder.itemView.setOnClickListener(v -> {
        if (listener != null) {
          listener.onFooterClick();
        }
      });
      return;
    } else if (recommend != null && position > 0) {
      position--;
    }

    // Uses the same banner shift and joined-then-unjoined mapping as getItemViewType, so the two
    // must change together.
    Label label =
        joinedLabels.size() > position ? joinedLabels.get(position) : unjoinedLabels.get(
            position - joinedLabels.size());

    // Check valid
    if (holder == null || label == null || holder.titleView == null) return;

    holder.titleView.setText(label.getLabelName());

    MediaLoader.loadBitmap(context, holder.iconView, label.getLabelImage(), null,
        R.drawable.i4);

    // Rows without content hide the subtitle. VISIBLE is set again in the other branch because
    // holders are reused across labels.
    if (TextUtils.isEmpty(label.getLabelContent())) {
      holder.subtitleView.setVisibility(View.GONE);
    } else {
      holder.subtitleView.setVisibility(View.VISIBLE);
      holder.subtitleView.setText(label.getLabelContent());
    }

    int keyColor = ContextCompat.getColor(context, R.color.ay);
    String jokesPost = String.format(context.getResources().getString(R.string.label_joks_post),
        label.getDetailCount());

    SpannableString ssPost = new SpannableString(jokesPost);
    ForegroundColorSpan keySpan = new ForegroundColorSpan(keyColor);
    // The key color covers the text from its first space to the end; for formatted text "ab 12"
    // the span covers " 12".
    ssPost.setSpan(keySpan, jokesPost.indexOf(" "), jokesPost.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    holder.postCountView.setText(ssPost);

    String joinCount = String.format(context.getResources().getString(R.string.label_joke_join),
        label.getSubscriptionCount());
    SpannableString ssJoin = new SpannableString(joinCount);
    ssJoin.setSpan(keySpan, joinCount.indexOf(" "), joinCount.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    holder.joinCountView.setText(ssJoin);

    // Only some row layouts have a new-count view, so the holder's lookup may leave this null.
    if (holder.newCountView != null) {
      String jokesNew = context.getResources().getString(R.string.label_joks_new);
      String newCount = String.format(jokesNew, label.getDetailCountNew());
      SpannableString ssNew = new SpannableString(newCount);
      ssNew.setSpan(new ForegroundColorSpan(keyColor), jokesNew.indexOf(" "), ssNew.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      holder.newCountView.setText(ssNew);
    }

    // The button carries its Label so onClick can pass it to onLabelButtonClick, and its text
    // follows the label's status.
    if (holder.actionButton != null) {
      holder.actionButton.setOnClickListener(this);
      holder.actionButton.setTag(label);
      FenravoLabelListFragment.updateFollowText(context, holder.actionButton, label.getStatus());
    }
    // Holds the bound label; the banner row tags its container with the RecommendList instead.
    holder.bannerContainer.setTag(label);
    // Background and title color are picked from the current skin on every bind, so a switch
    // between night and day shows on the next rebind.
    boolean isNightMode = SkinManager.getInstance().needChangeSkin();
    holder.bannerContainer.setBackground(ContextCompat.getDrawable(context, isNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
    holder.titleView.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.base_text_night : R.color.base_text_day));
  }

  @Override
  public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = null;
    Logger.debug("onCreateViewHolder viewType:" + viewType);
    // Types 0 and 1 come from label status and 2 and 3 are banner and footer. A tab id of 103 has
    // its own layout, and every other type, -1 included, gets the default layout.
    switch (viewType) {
      case 0:
        view = inflater.inflate(R.layout.gq, parent, false);
        break;
      case 1:
        view = inflater.inflate(R.layout.gr, parent, false);
        break;
      case VIEW_TYPE_RECOMMEND:
        view = inflater.inflate(R.layout.gu, parent, false);
        break;
      case VIEW_TYPE_FOOTER:
        view = inflater.inflate(R.layout.gt, parent, false);
        break;
      case 103:
        view = inflater.inflate(R.layout.gs, parent, false);
        break;
      default:
        view = inflater.inflate(R.layout.hb, parent, false);
        break;
    }
    // Applies the current skin to the new view before its first bind.
    SkinManager.getInstance().injectSkin(view);
    // Every row, including the banner and footer, starts with the adapter as its click listener;
    // footer binds replace it.
    view.setOnClickListener(this);
    return new LabelViewHolder(view, viewType);
  }

  public void setShowDelete(boolean showDelete) {
    this.showDelete = showDelete;
  }

  public void setFooterText(String footerText) {
    this.footerText = footerText;
  }

  public void setLabelList(List<Label> labels) {

    // Splits at the first label with status 0: everything before it counts as joined and
    // everything from it on as unjoined, whatever the later statuses are. Statuses [1,1,0,1] give
    // 2 joined and 2 unjoined; with no status 0, every label is joined.
    int unjoinIndex = labels.size();
    for (int i = 0; i < labels.size(); i++) {
      if (labels.get(i).getStatus() == 0) {
        unjoinIndex = i;
        break;
      }
    }
    this.joinedLabels.clear();
    this.unjoinedLabels.clear();
    Logger.debug("setLabelList unjoinIndex:" + unjoinIndex);
    // An index of 0 means either the first label has status 0 or the list is empty, and in both
    // cases every label goes to unjoined.
    if (unjoinIndex > 0) {
      this.joinedLabels.addAll(labels.subList(0, unjoinIndex));
      if (unjoinIndex < labels.size()) {
        this.unjoinedLabels.addAll(labels.subList(unjoinIndex, labels.size()));
      }
    } else {
      this.unjoinedLabels.addAll(labels);
    }

    notifyDataSetChanged();
  }

  /**
   * Returns a new list in display order, so edits to it leave the adapter's lists unchanged.
   */
  public List<Label> getAllLabels() {
    List<Label> labels = new ArrayList<>();
    labels.addAll(joinedLabels);
    labels.addAll(unjoinedLabels);
    return labels;
  }

  public void setLabelsByType(int tabType, List<Label> labels) {
    // Type 1 replaces only the joined list, and any other type replaces only the unjoined list.
    if (tabType == 1) {
      joinedLabels.clear();
      if (labels.size() > 0) joinedLabels.addAll(labels);
    } else {
      unjoinedLabels.clear();
      if (labels.size() > 0) unjoinedLabels.addAll(labels);
    }
    notifyDataSetChanged();
  }

  /**
   * A joined label is removed outright. An unjoined one stays in place with its status flipped,
   * which changes its row view type on the next bind.
   */
  public void toggleLabelJoin(int labelId) {
    for (Label label : joinedLabels) {
      if (label.getLabelId() == labelId) {
        // Remove from list
        joinedLabels.remove(label);
        // Removing the last joined label also drops the footer row.
        if (joinedLabels.isEmpty()) {
          setFooterText(null);
        }
        notifyDataSetChanged();
        // Returning right after remove keeps the for-each from advancing over the changed list,
        // which could throw ConcurrentModificationException.
        return;
      }
    }

    for (Label label : unjoinedLabels) {
      // Status 1 becomes 0, and 0 or any other value becomes 1.
      if (label.getLabelId() == labelId) {
        // Toggle the joined status
        label.setStatus(label.getStatus() == 1 ? 0 : 1);

        notifyDataSetChanged();
        break;
      }
    }
  }

  public void setListener(LabelActionListener listener) {
    this.listener = listener;
  }

  public void setHomeTab(FenravoHomeTab tab) {
    this.homeTab = tab;
  }

  public void setRecommend(RecommendList recommend) {
    this.recommend = recommend;
    // Clearing the cached pager adapter makes the next bind of row 0 rebuild the banner pages from
    // the new list.
    this.recommendPagerAdapter = null;
    notifyDataSetChanged();
  }

  public class LabelViewHolder extends RecyclerView.ViewHolder {

    private TextView actionButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView postCountView;
    private TextView newCountView;
    private TextView joinCountView;
    private ImageView iconView;
    private AutoScrollViewPager bannerView;
    private CirclePageIndicator indicatorView;
    private View bannerContainer;

    public LabelViewHolder(View itemView, int viewType) {
      super(itemView);

      if (viewType == VIEW_TYPE_RECOMMEND) {
        bannerView = (AutoScrollViewPager) itemView.findViewById(R.id.a1e);
        indicatorView = (CirclePageIndicator) itemView.findViewById(R.id.nk);
        bannerContainer = itemView.findViewById(R.id.a17);
        ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
        layoutParams.width = CommonUtils.getScreenWidth();
        // Gives the banner a 2.39:1 ratio on the screen width less 12dp, then adds 10dp. On a
        // 1080px screen at 3px per dp: (1080 − 36) / 2.39 ≈ 436.8, cast to 436, plus 30 gives
        // 466px.
        layoutParams.height = (int) ((CommonUtils.getScreenWidth() - CommonUtils.dpToPx(12.0f)) * 1.0f / 2.39) + CommonUtils.dpToPx(10.0f);
        bannerContainer.setLayoutParams(layoutParams);
        bannerContainer.setVisibility(View.VISIBLE);
      } else {
        // Label layouts differ, so some of these lookups may return null; the bind code checks
        // newCountView and actionButton before using them.
        iconView = (ImageView) itemView.findViewById(R.id.s1);
        titleView = (TextView) itemView.findViewById(R.id.sb);
        subtitleView = (TextView) itemView.findViewById(R.id.ry);
        newCountView = (TextView) itemView.findViewById(R.id.rx);
        postCountView = (TextView) itemView.findViewById(R.id.s8);
        joinCountView = (TextView) itemView.findViewById(R.id.s3);
        actionButton = (TextView) itemView.findViewById(R.id.s0);
        if (actionButton != null) {
          // Reads the adapter's showDelete once, at creation time.
          if (showDelete) {
            actionButton.setVisibility(View.VISIBLE);
          } else {
            actionButton.setVisibility(View.GONE);
          }
        }
        bannerContainer = itemView.findViewById(R.id.s2);
      }
    }
  }

  /**
   * Callbacks for row taps, action button taps and footer taps; the adapter checks for a null
   * listener before each call.
   */
  public interface LabelActionListener {
    void onLabelClick(View view, Label label);

    void onLabelButtonClick(View view, Label label);

    void onFooterClick();
  }

  public void openRecommendItem(RecommendData recommendItem) {
    Logger.debug("onRecommendItemClick adUrl:" + recommendItem.getAdUrl());
    // Only links starting with "http" or "#Intent" are opened; a null link or any other value does
    // nothing.
    if (recommendItem.getAdUrl() != null) {
      if (recommendItem.getAdUrl().startsWith("http")) {
        // web url, open in the in-app web view
        FenravoWebViewActivity.start(context, recommendItem.getAdUrl(), "");
      } else if (recommendItem.getAdUrl().startsWith("#Intent")) {
        try {
          // The parsed Intent is then narrowed before launch. Adding the browsable category and
          // clearing component and selector leave only implicit matching against browsable
          // activities, and the URI permission grant flags are stripped.
          Intent intent = Intent.parseUri(recommendItem.getAdUrl(), 0);
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
              | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
          context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
          // malformed intent uri, or one no app can open, is ignored
        }
      }
    }
  }
}
