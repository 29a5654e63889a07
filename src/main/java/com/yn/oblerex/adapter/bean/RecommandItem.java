/*
 * Holds one entry of a recommendation list: a RecommandType tag, whichever payload fits it (a
 * Collocation or a QuestionCard) and a canDelete flag. getType and getRecommandTypeCount expose
 * the tag as an integer view type and give the number of such types.
 */
package com.yn.oblerex.adapter.bean;

import com.yn.oblerex.activity.recommand.QuestionCard;
import com.yn.oblerex.bean.Collocation;

public class RecommandItem {

    public enum RecommandType {
        Recommand,
        Question,
        Login,
        None
    }

    private RecommandType recommandType;
    private Collocation collocation;
    private QuestionCard questionCard;
    private boolean canDelete;

    public RecommandType getRecommandType() {
        return recommandType;
    }

    public void setRecommandType(RecommandType recommandType) {
        this.recommandType = recommandType;
    }

    public Collocation getCollocation() {
        return collocation;
    }

    public void setCollocation(Collocation collocation) {
        this.collocation = collocation;
    }

    public QuestionCard getQuestionCard() {
        return questionCard;
    }

    public void setQuestionCard(QuestionCard questionCard) {
        this.questionCard = questionCard;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    /**
     * Returns the enum ordinal: Recommand 0, Question 1, Login 2, None 3. It throws
     * NullPointerException if no type was set.
     */
    public int getType() {
        return getRecommandType().ordinal();
    }

    /**
     * Two items are equal when their types match and their collocations are equal or both null.
     * questionCard and canDelete are ignored, and hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommandItem that = (RecommandItem) o;

        if (recommandType != that.recommandType) return false;
        if (collocation != null) return collocation.equals(that.collocation);
        return that.collocation == null;

    }

    @Override
    public int hashCode() {
        int result = recommandType.hashCode();
        result = 31 * result + (collocation != null ? collocation.hashCode() : 0);
        return result;
    }

    /**
     * Matches the four RecommandType constants, so every getType result falls in 0 to 3.
     */
    public static int getRecommandTypeCount() {
        return 4;
    }
}
