/*
 * Builds the pages of a quiz pager from one QuizDetail: an index page first, then one page per
 * question numbered from 1, then a result page. Each setQuizDetail replaces the whole fragment
 * list, which FragmentStatePagerAdapter reads through getCount and getItem.
 */
package in.fenravo.ui.quiz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.QuizDetail;

import java.util.ArrayList;
import java.util.List;

public class QuizPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    QuizPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    /**
     * A null detail keeps the current pages. A question whose newInstance returns null is skipped,
     * but numbers follow list index, so with three questions and the second dropped the pages are
     * index, 1, 3, result.
     */
    public void setQuizDetail(QuizDetail quizDetail){
        Logger.i("setQuizDetail " + quizDetail);
        if (quizDetail == null) {
            return;
        }

        fragments.clear();

        fragments.add(QuizIndexFragment.newInstance(quizDetail));

        for (int i = 0; i < quizDetail.getQuestions().size(); i++) {
            QuizDetail.QuizQuestion question = quizDetail.getQuestions().get(i);
            QuizQuestionFragment fragment = QuizQuestionFragment.newInstance(question, i + 1);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        fragments.add(QuizResultFragment.newInstance(quizDetail));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Logger.i("QuizPagerAdapter getItem " + position + " " + fragments.get(position));
        return fragments.get(position);
    }
}
