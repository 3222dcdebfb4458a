/*
 * Binds search results of one kind into a RecyclerView. The adapter owns an in-memory list of T,
 * picks a holder for the tab's view type and hands each position's item to that holder's bind.
 * Holders register the adapter as click listener and tag views under R.id.adq: follow and join
 * buttons carry the row position, and containers carry the bound item. onClick reads those tags
 * back. A button tap becomes onFollowClick with items.get(position), and any other tap becomes
 * onItemClick; both go to the ItemActionListener.
 */
package in.fenravo.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.Visitor;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.ui.play.FenravoLabelListFragment;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row shares one view type, tab.tabId, so T must match that tab's holder: -103 Label,
 * -104/-112 UserInfo2, -114 RecommendData, -115 Visitor, -108 FenravoItem.
 */
public class SearchResultAdapter<T> extends RecyclerView.Adapter<SearchResultAdapter.BaseViewHolder> implements View.OnClickListener {
	/**
	 * getItems returns this list itself, so a caller that changes rows through it must notify the
	 * adapter, as the fragment does.
	 */
	private List<T> items = new ArrayList<>();
	private Context context;
	private final FenravoHomeTab tab;
	/**
	 * Null until setActionListener; clicks are ignored while it is null.
	 */
	private ItemActionListener actionListener = null;
	/**
	 * Read only when a -108 holder is created, so it must be set before those rows are built;
	 * cards created earlier keep the old value.
	 */
	private HomeItemListener cardListener;

	public SearchResultAdapter(Context context, FenravoHomeTab tab) {
		this.tab = tab;
		this.context = context;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		Logger.d("onCreateViewHolder viewType:" + viewType);
		BaseViewHolder viewHolder = null;
		// Any tabId outside these cases leaves viewHolder null.
		switch (viewType) {
			case -103:
				View view = inflater.inflate(R.layout.gq, parent, false);
				viewHolder = new LabelViewHolder(view);
				// The row root takes the adapter as click listener, so a tap elsewhere on the row
				// reaches onClick's default branch.
				view.setOnClickListener(this);
				break;
			case -112:
			case -104:
				view = inflater.inflate(R.layout.iv, parent, false);
				viewHolder = new UserViewHolder(view);
				view.setOnClickListener(this);
				break;
			case -114:
				view = inflater.inflate(R.layout.iv, parent, false);
				viewHolder = new SimpleUserViewHolder(view);
				view.setOnClickListener(this);
				break;
			case -115:
				view = inflater.inflate(R.layout.j1, parent, false);
				viewHolder = new VisitorViewHolder(view);
				view.setOnClickListener(this);
				break;

			// -108 cards get no click listener from the adapter; cardListener is handed over only
			// if the inflated view implements ItemCallback.
			case -108:
				view = inflater.inflate(R.layout.h3, parent, false);
				viewHolder = new FenravoItemViewHolder(view);
				if (view instanceof ItemCallback) {
					ItemCallback card = (ItemCallback) view;
					card.setItemListener(cardListener);
				}
				break;
		}

		return viewHolder;
	}


	/**
	 * Appends a page and redraws every row; the fragment calls it once per page from showResults.
	 */
	public void addItems(List<T> newItems) {
		Logger.i("addFooterFenravoItems, size:" + newItems.size() + ", tab:" + tab);
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows with the contents of the given list.
	 */
	public void setItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}


	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setActionListener(ItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Logger.i("onClick, id:" + id);
		switch (id) {
			// Follow (lj) and join (s0) buttons carry the row position as an Integer tag, which is
			// turned back into the item here.
			case R.id.lj:
			case R.id.s0:
				if (actionListener != null) {
					actionListener.onFollowClick(view, items.get((Integer) view.getTag(R.id.adq)));
				}
				break;
			default:
				if (actionListener != null) {
					// Other views pass their tagged item as it is; a view without that tag gives
					// null, which the fragment's onItemClick ignores.
					actionListener.onItemClick(view, view.getTag(R.id.adq));
				}
				break;
		}
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// A position past the end of the list is skipped, leaving the holder's previous content.
		if (items.size() > position) {
			holder.bind(context, position, items.get(position), this);
		}
	}

	public void setCardListener(HomeItemListener cardListener) {
		this.cardListener = cardListener;
	}

	@Override
	public int getItemViewType(int position) {
		return tab.tabId;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Implemented by FenravoUserSearchFragment for UserInfo2 rows; the item comes either from a
	 * view tag or from the list by position.
	 */
	public interface ItemActionListener<T> {
		void onItemClick(View view, T item);

		void onFollowClick(View view, T item);
	}

	public static class UserViewHolder extends BaseViewHolder<UserInfo2> {
		private ImageView avatarView;
		private TextView nameView;
		private TextView followButton;
		private View container;
		/**
		 * Set once, when the holder is created, to the cached user's account id, or 0 with no
		 * cached user; bind does not re-read it.
		 */
		private Integer accountId;

		public UserViewHolder(View itemView) {
			super(itemView);

			avatarView = (ImageView) itemView.findViewById(R.id.ll);
			nameView = (TextView) itemView.findViewById(R.id.lp);
			followButton = (TextView) itemView.findViewById(R.id.lj);
			container = itemView.findViewById(R.id.lm);
			UserInfo currentUser = SocialManager.getInstance().getCachedUserInfo();
			accountId = currentUser == null ? 0 : currentUser.getAccountId();

		}
		@Override
		void bind(Context context, int position, UserInfo2 user, View.OnClickListener listener) {
			nameView.setText(user.getNickName());
			MediaLoader.loadBitmap(context, avatarView, user.getUserImage(), null, R.drawable.i4);
			//登录用户的follow 按钮 不需要显示

			if (user.getAccountId().equals(accountId)) {
				followButton.setVisibility(View.GONE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				// Only a flag of exactly 1 shows the following text; any other value shows follow.
				if (user.getIsFollow() == 1) {
					followButton.setText(R.string.following);
				} else {
					followButton.setText(R.string.follow);
				}
			}


			// The position tag is rewritten on every bind because a recycled holder moves between
			// positions; onClick uses it to fetch the row.
			followButton.setOnClickListener(listener);
			followButton.setTag(R.id.adq, position);

			// Background and name color are chosen from the current skin on each bind, so a skin
			// change shows on rows as they rebind.
			boolean night = SkinManager.getInstance().needChangeSkin();
			container.setBackground(ContextCompat.getDrawable(context
					, night ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
			nameView.setTextColor(ContextCompat.getColor(context, night ? R.color.base_text_night : R.color.base_text_day));
			container.setTag(R.id.adq, user);
		}
	}

	/**
	 * Same layout and rules as UserViewHolder but for RecommendData; no follow state is read, so
	 * the button always reads follow.
	 */
	public static class SimpleUserViewHolder extends BaseViewHolder<RecommendData> {
		private ImageView avatarView;
		private TextView nameView;
		private TextView followButton;
		private View container;
		private Integer accountId;

		public SimpleUserViewHolder(View itemView) {
			super(itemView);

			avatarView = (ImageView) itemView.findViewById(R.id.ll);
			nameView = (TextView) itemView.findViewById(R.id.lp);
			followButton = (TextView) itemView.findViewById(R.id.lj);
			container = itemView.findViewById(R.id.lm);
			UserInfo currentUser = SocialManager.getInstance().getCachedUserInfo();
			accountId = currentUser == null ? 0 : currentUser.getAccountId();

		}
		@Override
		void bind(Context context, int position, RecommendData user, View.OnClickListener listener) {
			nameView.setText(user.getNickName());
			MediaLoader.loadBitmap(context, avatarView, user.getUserImage(), null, R.drawable.i4);
			//登录用户的follow 按钮 不需要显示

			if (user.getAccountId().equals(accountId)) {
				followButton.setVisibility(View.GONE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				followButton.setText(R.string.follow);
			}


			followButton.setOnClickListener(listener);
			followButton.setTag(R.id.adq, position);

			boolean night = SkinManager.getInstance().needChangeSkin();
			container.setBackground(ContextCompat.getDrawable(context
					, night ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
			nameView.setTextColor(ContextCompat.getColor(context, night ? R.color.base_text_night : R.color.base_text_day));
			container.setTag(R.id.adq, user);
		}
	}

	public static class LabelViewHolder extends BaseViewHolder<Label> {
		private ImageView iconView;
		private TextView titleView;
		private TextView descView;
		private TextView postCountView;
		private TextView joinCountView;
		private TextView joinButton;

		private View container;

		public LabelViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.s1);
			titleView = (TextView) itemView.findViewById(R.id.sb);
			descView = (TextView) itemView.findViewById(R.id.ry);
			postCountView = (TextView) itemView.findViewById(R.id.s8);
			joinCountView = (TextView) itemView.findViewById(R.id.s3);
			joinButton = (TextView) itemView.findViewById(R.id.s0);
			container = itemView.findViewById(R.id.s2);
		}

		@Override
		void bind(Context context, int position, Label item, View.OnClickListener listener) {
			titleView.setText(item.getLabelName());
			MediaLoader.loadBitmap(context, iconView, item.getLabelImage(), null, R.drawable.i4);
			if (TextUtils.isEmpty(item.getLabelContent())) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(item.getLabelContent());
			}

			// The color is read on each bind and one span object colors both counts.
			int goldColor = ContextCompat.getColor(context, R.color.ay);
			String postText = String.format(context.getResources().getString(R.string.label_joks_post), item.getDetailCount());
			SpannableString sb = new SpannableString(postText);
			ForegroundColorSpan color = new ForegroundColorSpan(goldColor);
			// The formatted text must contain a space: the color runs from the first space to the
			// end, so in a 10-character text with its first space at index 5, characters 5 to 9
			// are colored.
			sb.setSpan(color, postText.indexOf(" "), postText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			postCountView.setText(sb);

			String joinText = String.format(context.getResources().getString(R.string.label_joke_join), item.getSubscriptionCount());
			SpannableString sbJoin = new SpannableString(joinText);
			sbJoin.setSpan(color, joinText.indexOf(" "), joinText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			joinCountView.setText(sbJoin);

			// Join taps reach onClick through id s0 and are passed on as onFollowClick with this
			// label.
			joinButton.setOnClickListener(listener);
			joinButton.setTag(R.id.adq, position);
			FenravoLabelListFragment.updateFollowText(context, joinButton, item.getStatus());

			boolean night = SkinManager.getInstance().needChangeSkin();
			container.setBackground(ContextCompat.getDrawable(context
					, night ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
			titleView.setTextColor(ContextCompat.getColor(context, night ? R.color.base_text_night : R.color.base_text_day));
			container.setTag(R.id.adq, item);
		}
	}

	/**
	 * Visitor rows have no button, so bind ignores the listener; taps reach the adapter through
	 * the row root set in onCreateViewHolder.
	 */
	public static class VisitorViewHolder extends BaseViewHolder<Visitor> {
		private ImageView avatarView;
		private TextView nameView;
		private TextView signatureView;
		private ImageView verifiedIcon;

		private View container;

		public VisitorViewHolder(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.ae0);
			nameView = (TextView) itemView.findViewById(R.id.ae6);
			signatureView = (TextView) itemView.findViewById(R.id.ae9);
			container = itemView.findViewById(R.id.ae5);
			verifiedIcon = (ImageView) itemView.findViewById(R.id.aea);
		}

		@Override
		void bind(Context context, int position, Visitor item, View.OnClickListener listener) {
			nameView.setText(item.getNickName());
			Drawable genderIcon = null;
			// Gender 1, 0 and 2 each pick an icon; any other value leaves none.
			if (item.getGender() == 1) {
				genderIcon = ContextCompat.getDrawable(context, R.drawable.l8);
			} else if (item.getGender() == 0) {
				genderIcon = ContextCompat.getDrawable(context, R.drawable.jg);
			} else if (item.getGender() == 2) {
				genderIcon = ContextCompat.getDrawable(context, R.drawable.jj);
			}

			Logger.d("bindVisitor :" + item);
			// Any positive level shows the badge: 1 and 2 have their own images, and 3 and above
			// share a third.
			if (item.getIsVerified() > 0) {
				verifiedIcon.setVisibility(View.VISIBLE);
				if (item.getIsVerified() == 1) {
					verifiedIcon.setImageResource(R.drawable.ni);
				} else if (item.getIsVerified() == 2) {
					verifiedIcon.setImageResource(R.drawable.nj);
				} else {
					verifiedIcon.setImageResource(R.drawable.nk);
				}
			} else {
				verifiedIcon.setVisibility(View.GONE);
			}

			if (genderIcon != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so a 17dp square is
				// set first.
				genderIcon.setBounds(0, 0, CommonUtils.dpToPx(17), CommonUtils.dpToPx(17));
			}
			// Passing null clears an icon left by an earlier bind of this recycled holder.
			nameView.setCompoundDrawables(genderIcon, null, null, null);
			nameView.setCompoundDrawablePadding(CommonUtils.dpToPx(5));

			if (!TextUtils.isEmpty(item.getSignature())) {
				signatureView.setVisibility(View.VISIBLE);
				signatureView.setText(item.getSignature());
			} else {
				signatureView.setVisibility(View.GONE);
			}

			// Unlike the user rows, the avatar comes from getOriginalUserImage.
			MediaLoader.loadBitmap(context, avatarView, item.getOriginalUserImage(), null, R.drawable.i4);

			boolean night = SkinManager.getInstance().needChangeSkin();
			container.setBackground(ContextCompat.getDrawable(context
					, night ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
			nameView.setTextColor(ContextCompat.getColor(context, night ? R.color.card_summary_text_night : R.color.card_summary_text_day));
			container.setTag(R.id.adq, item);
		}
	}

	public static class FenravoItemViewHolder extends BaseViewHolder<FenravoItem> {

		private ItemCallback card;

		public FenravoItemViewHolder(View itemView) {
			super(itemView);
			// A card that does not implement ItemCallback leaves card null, and bind then does
			// nothing.
			if (itemView instanceof ItemCallback) {
				card = (ItemCallback) itemView;
			}

		}

		@Override
		void bind(Context context, int position, FenravoItem item, View.OnClickListener listener) {
			if (card != null) {
				Logger.d("bindFenravoItem fenravoItem:" + item);
				card.bind(position, item, true, false, -108);
			}
		}
	}

	/**
	 * Base for every holder; bind receives the adapter as listener so buttons can route taps back
	 * to onClick.
	 */
	public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		abstract void bind(Context context, int position, T item, View.OnClickListener listener);
	}

}
