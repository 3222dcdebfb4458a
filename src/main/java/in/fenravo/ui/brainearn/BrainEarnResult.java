/*
 * Answer totals for the result page; a reward of -1 means no server reward was set.
 */
package in.fenravo.ui.brainearn;

class BrainEarnResult {
    int rightCount;
    int wrongCount;
    int reward = -1;

    BrainEarnResult(int rightCount, int wrongCount) {
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }
}
