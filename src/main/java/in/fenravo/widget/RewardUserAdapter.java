/*
 * RecyclerView adapter that shows one circular avatar per recommendation entry. Each avatar is
 * loaded from the entry's user image through MediaLoader. The entries are copied into the
 * adapter's own list at construction, and nothing replaces them afterwards.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.util.log.Logger;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class RewardUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<RecommendData> items = new ArrayList<>();
	private Context context;
	
	public RewardUserAdapter(Context context, List<RecommendData> data)
	{
		this.context = context;
		// The list is new, so clear has nothing to remove. data must be non-null, or addAll
		// throws.
		items.clear();
		items.addAll(data);
	}
	
	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		Logger.debug("RewardUserImageAdapter: :onBindViewHolder" + position);
		// The cast holds because onCreateViewHolder only returns AvatarViewHolder. viewType is
		// logged but otherwise unused.
		AvatarViewHolder vh = (AvatarViewHolder)holder;
		MediaLoader.loadBitmap(context, vh.avatarView, items.get(position).getUserImage(), null, 0);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		Logger.debug("RewardUserImageAdapter :"+ viewType);
		View view = LayoutInflater.from(context).inflate(R.layout.ih, parent, false);
		return new AvatarViewHolder(view);
	}
	
	private class AvatarViewHolder extends RecyclerView.ViewHolder
	{
		private CircleImageView avatarView;
		
		public AvatarViewHolder(View v)
		{
			super(v);
			avatarView = (CircleImageView) v.findViewById(R.id.aby);
		}
	}
}
