/*
 * Shows the user's own questions followed by their favourite questions as one list. Each setter
 * stores its list, tags every question with its data type, and rebuilds the combined list, so the
 * other list is kept if it was already set. The combined list goes through setModelsAndNotify.
 * Results that arrive through notifyDataSetChanged(List) also run the callback given to the
 * constructor.
 */
package com.peldebex.adapter;

import com.peldebex.helper.Utils;
import com.peldebex.model.Question;

import java.util.ArrayList;
import java.util.List;

public class AskArchiveAdapter extends AskQuestionsAdapter {
    private List<Question> myQuestions;
    private List<Question> myFavQuestions;
    private Runnable onNotifyDataChanged;

    public AskArchiveAdapter(OnItemClickListener onItemClickListener, Runnable onNotifyDataChanged) {
        // true turns on archive mode in the parent, which shows the answered badge.
        super(onItemClickListener, true);
        this.onNotifyDataChanged = onNotifyDataChanged;
    }

    public void setMyQuestionsAndNotify(List<Question> models) {
        myQuestions = models;
        // models must be non-null, since it is iterated straight away.
        for (Question question : myQuestions) {
            question.setDataType(Question.DATA_QUESTION);
        }
        notifyDataChanged();
    }

    public void setMyFavQuestionsAndNotify(List<Question> models) {
        myFavQuestions = models;
        for (Question question : myFavQuestions) {
            question.setDataType(Question.DATA_FAV_QUESTION);
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // Own questions come first; the parent's divider logic hides the divider where the data
        // type changes, e.g. at the last own question.
        List<Question> models = new ArrayList<>();
        if (!Utils.isEmpty(myQuestions)) {
            models.addAll(myQuestions);
        }
        if (!Utils.isEmpty(myFavQuestions)) {
            models.addAll(myFavQuestions);
        }
        setModelsAndNotify(models);
    }

    @Override
    public void notifyDataSetChanged(List<Question> models) {
        super.notifyDataSetChanged(models);
        // The callback is kept in this class's own field, not the parent's, so it runs only on
        // this path and not from setModelsAndNotify.
        onNotifyDataChanged.run();
    }
}
