/*
 * Lists the choices of one question and allows a single pick. setQuestion marks the choice whose
 * id equals the answer id as selected, so selected means correct throughout the quiz. The first
 * tap locks the adapter, styles the tapped row as right or wrong, and calls the listener. Later
 * taps are ignored, and rebinding under the lock highlights the correct choice.
 */
package in.fenravo.ui.brainearn;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.bean.QuizQuestion;
import in.fenravo.gp.R;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {

    private QuizQuestion question;
    private OnChoiceClickListener listener;
    /**
     * Set by the first tap. Each question page has its own adapter, so the lock covers one
     * question.
     */
    private boolean locked;

    @Override
    public int getItemCount() {
        // Choices are read from the question on every call rather than copied.
        return question == null ? 0 : question.getChoices().size();
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        holder.bind(question.getChoices().get(position));
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fx, parent, false);
        return new ChoiceViewHolder(view);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyDataSetChanged();
    }

    public void setQuestion(QuizQuestion question) {
        // A null question, or the same instance again, is ignored, so the selected flags are not
        // recomputed.
        if (question != null && question != this.question) {
            this.question = question;
            for (QuizQuestion.QuizChoice choice : question.getChoices()) {
                if (choice.getId() == question.getAnswerId()) {
                    choice.setSelected(true);
                } else {
                    choice.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnChoiceClickListener(OnChoiceClickListener listener) {
        this.listener = listener;
    }

    interface OnChoiceClickListener {
        void onChoiceClick(View view, QuizQuestion.QuizChoice choice);
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private ImageView icon;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.g0);
            icon = itemView.findViewById(R.id.dt);
            itemView.setOnClickListener(v -> {
                // Taps after the first answer do nothing.
                if (locked) {
                    return;
                }
                // The tag holds the choice bound to this row. If there is no listener or no
                // choice, the tap is ignored without locking.
                if (listener != null && v.getTag() instanceof QuizQuestion.QuizChoice) {
                    // Locking rebinds every row, so the correct choice is highlighted even when
                    // the tapped row was wrong.
                    setLocked(true);
                    if (((QuizQuestion.QuizChoice) v.getTag()).isSelected()) {
                        label.setBackgroundResource(R.drawable.ds);
                        icon.setImageResource(R.drawable.ib);
                    } else {
                        label.setBackgroundResource(R.drawable.dt);
                        icon.setImageResource(R.drawable.ic);
                    }
                    listener.onChoiceClick(v, (QuizQuestion.QuizChoice) v.getTag());
                }
            });
        }

        public void bind(QuizQuestion.QuizChoice choice) {
            itemView.setTag(choice);
            if (choice != null) {
                label.setText(choice.getChoice());
                // Under the lock only the correct row is restyled; other rows are left as they
                // are.
                if (locked) {
                    if (choice.isSelected()) {
                        label.setBackgroundResource(R.drawable.ds);
                        icon.setImageResource(R.drawable.ib);
                    }
                } else {
                    label.setBackgroundResource(R.drawable.shape_bg_round_32_grey_day);
                    icon.setImageResource(0);
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
