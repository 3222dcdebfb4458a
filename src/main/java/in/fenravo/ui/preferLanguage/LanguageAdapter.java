/*
 * Fills a RecyclerView with one row per language, showing the language's text beside a round icon
 * from a parallel list of drawable ids at the same index. onCreateViewHolder inflates the row,
 * onBindViewHolder passes the label, icon, current click listener and the row's Language to the
 * holder, and a tap on the icon reports that icon view and Language through
 * OnLanguageClickListener.
 */
package in.fenravo.ui.preferLanguage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;

    private List<Language> languages = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    private OnLanguageClickListener clickListener;

    /**
     * Both lists are copied into the adapter's own lists, so later changes to the caller's lists
     * are not seen. icons must have at least as many entries as languages, because binding reads
     * icons.get(position) for every language position.
     */
    public LanguageAdapter(Context context,List<Language> languages,List<Integer> icons) {

        this.context = context;
        this.languages.addAll(languages);
        this.icons.addAll(icons);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void setOnLanguageClickListener(OnLanguageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bindLabel(languages.get(position).getText(), icons.get(position));
        // The listener is taken at bind time, so a listener set after rows are bound only reaches
        // a row once that row is bound again.
        holder.bindListener(clickListener,languages.get(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.hz, parent, false);
        return new LanguageViewHolder(view);
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CircleImageView avatar;
        private TextView label;
        private OnLanguageClickListener listener;
        private Language language;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.sf);
            label = (TextView) itemView.findViewById(R.id.sg);
            // Only the icon takes taps; taps on the label or elsewhere in the row are not
            // reported.
            avatar.setOnClickListener(this);
        }

        public void bindLabel(String title, int imageId) {
            label.setText(title);
            avatar.setImageResource(imageId);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onLanguageClick(avatar,language);
            }
        }

        public void bindListener(OnLanguageClickListener clickListener, Language language) {
            listener = clickListener;
            this.language = language;
        }
    }

    public interface OnLanguageClickListener {
        void onLanguageClick(CircleImageView avatar, Language language);
    }
}
