package in.fenravo.ui.brainearn;

class BrainEarnResult {
    int rightCount;
    int wrongCount;
    int choiceReward = -1;

    BrainEarnResult(int rightCount, int wrongCount) {
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
    }

    public void setChoiceReward(int choiceReward) {
        this.choiceReward = choiceReward;
    }
}
