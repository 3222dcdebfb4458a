/*
 * Shows a quiz question's answer choices in a RecyclerView and reports the tapped choice to a
 * listener. setItems copies the given choices into the adapter's own list and redraws. Each view
 * holder stores its bound choice as the row's view tag, and the click handler reads that tag back,
 * so a click reports the choice last bound to that row.
 */
package in.fenravo.ui.quiz;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.bean.QuizDetail;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class QuizChoiceAdapter extends RecyclerView.Adapter<QuizChoiceAdapter.ChoiceViewHolder> {

    private OnChoiceClickListener listener;
    private List<QuizDetail.QuizQuestion.QuizChoice> items = new ArrayList<>();


    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.i4, parent, false);
        return new ChoiceViewHolder(view);
    }

    /**
     * A null or empty list is ignored, so the choices already shown stay on screen rather than
     * being cleared.
     */
    public void setItems(List<QuizDetail.QuizQuestion.QuizChoice> items) {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnChoiceClickListener listener) {
        this.listener = listener;
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public ChoiceViewHolder(View convertView) {
            super(convertView);

            titleView = (TextView) convertView.findViewById(R.id.zv);

            // The listener field is read at click time, so a listener set after rows were created
            // still gets their clicks; a row whose tag is not a choice reports nothing.
            convertView.setOnClickListener(v -> {
                if (listener != null && convertView.getTag() instanceof QuizDetail.QuizQuestion.QuizChoice) {
                    listener.onItemClick(v, (QuizDetail.QuizQuestion.QuizChoice) convertView.getTag());
                }
            });
        }

        /**
         * The tag is set even for null, so a hidden row's click fails the instanceof check and is
         * dropped.
         */
        public void bind(QuizDetail.QuizQuestion.QuizChoice choice) {
            itemView.setTag(choice);
            if (choice != null) {
                titleView.setText(choice.getChoiceDetail());
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    interface OnChoiceClickListener {

        void onItemClick(View view, QuizDetail.QuizQuestion.QuizChoice choice);
    }
}
