/*
 * Supplies one question page per question plus a final result page, so the count is always the
 * list size plus one. With no questions the only page is the result page.
 */
package in.fenravo.ui.brainearn;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import common.util.log.Logger;

import in.fenravo.bean.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

public class BrainEarnPagerAdapter extends FragmentStatePagerAdapter {

    private List<QuizQuestion> questions = new ArrayList<>();

    BrainEarnPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setQuestions(List<QuizQuestion> questionList) {
        // Null or empty lists are ignored and the previous questions are kept.
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        this.questions.clear();
        this.questions.addAll(questionList);
        Logger.debug("setBrainEarnQuestion addAll " + questionList.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == getCount() - 1) {
            return BrainEarnResultFragment.newInstance();
        }
        // getCount() - 1 equals the number of questions and is passed as the total.
        return BrainEarnQuestionFragment.newInstance(
                questions.get(position), getCount() - 1, position);
    }
}
