/*
 * Lists quizzes in a RecyclerView, mixing ordinary quiz rows with ad cards. A QuizWrapper entry
 * gets view type 2 and the ad-card layout; every other Quiz gets type 1 and the quiz-row layout.
 * AdCardViewHolder extends QuizViewHolder, whose constructor calls the overridable findViews, so
 * the ad holder swaps in its own view lookup and binding. Tapping a quiz row passes the Quiz
 * stored as its tag to the listener.
 */
package in.fenravo.ui.quiz;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.Quiz;
import in.fenravo.bean.QuizWrapper;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.FenravoAdCardLayout;

import java.util.ArrayList;
import java.util.List;

public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.QuizViewHolder> {

    private OnQuizClickListener listener;
    private List<Quiz> items = new ArrayList<>();

    /**
     * Example: items [quiz, QuizWrapper, quiz] give types 1, 2, 1, and onCreateViewHolder turns
     * those codes into the matching layouts.
     */
    @Override
    public int getItemViewType(int position) {
        Quiz quiz = items.get(position);
        if (quiz instanceof QuizWrapper) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(QuizViewHolder holder, int position) {
        Logger.i("onBindViewHolder " + position + " " + items.get(position));
        holder.bind(items.get(position));
    }

    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.i3, parent, false);
            return new AdCardViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.i5, parent, false);
            return new QuizViewHolder(view);
        }
    }

    public void setOnItemClickListener(OnQuizClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input is ignored, leaving the current rows in place.
     */
    public void setItems(List<Quiz> items) {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    class QuizViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private TextView countView;
        private TextView titleView;
        private ImageView iconView;

        public QuizViewHolder(View convertView) {
            super(convertView);
            findViews(convertView);
        }

        /**
         * Runs from the QuizViewHolder constructor, before any subclass field initialisers;
         * AdCardViewHolder overrides it, so ad rows get neither these views nor the click handler.
         */
        public void findViews(View convertView) {
            thumbnailView = (ImageView) convertView.findViewById(R.id.a01);
            countView = (TextView) convertView.findViewById(R.id.a06);
            titleView = (TextView) convertView.findViewById(R.id.a05);
            iconView = (ImageView) convertView.findViewById(R.id.a0f);
            convertView.setOnClickListener(v -> {
                if (listener != null && convertView.getTag() instanceof Quiz) {
                    listener.onItemClick((Quiz) convertView.getTag());
                }
            });
        }

        /**
         * A null quiz hides the row instead of binding. Otherwise the tag is set first so a click
         * reports this quiz, and MediaLoader loads the thumbnail with a colour taken from
         * CommonUtils.nextCommentColor.
         */
        public void bind(Quiz quiz) {
            if (quiz != null) {
                itemView.setTag(quiz);
                MediaLoader.loadBitmap(itemView.getContext(),
                    thumbnailView, quiz.getQuizImage(),
                    null, CommonUtils.nextCommentColor());
                titleView.setText(quiz.getName());
                countView.setText(CommonUtils.formatNumber(quiz.getQuizNum()));
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for QuizWrapper rows: it only finds the ad card and passes the wrapper's label to it
     * as the ad id, with no tag or click handling.
     */
    class AdCardViewHolder extends QuizViewHolder {

        private FenravoAdCardLayout adCardLayout;

        public AdCardViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void findViews(View convertView) {
            adCardLayout = (FenravoAdCardLayout) convertView.findViewById(R.id.zu);
        }

        @Override
        public void bind(Quiz quiz) {
            if (quiz instanceof QuizWrapper) {
                adCardLayout.setFineAdId(((QuizWrapper) quiz).getLabel());
            }
        }
    }

    interface OnQuizClickListener {

        void onItemClick(Quiz quiz);
    }
}
