/*
 * Checks that tapping a question row on a Robolectric-built screen opens only that row's answer
 * and turns its arrow up, and that a second tap closes the answer and turns the arrow back down.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void aQuestionRowTogglesItsOwnAnswerAndArrow() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        View answer = activity.findViewById(R.id.layout_answer14);
        View arrow = activity.findViewById(R.id.iv_question14);
        // Row 14 is used on its own; row 13's answer is only checked to confirm that opening one
        // row leaves the others closed.
        activity.findViewById(R.id.layout_question14).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_answer13).getVisibility());
        // Drawables are compared by their constant state rather than as objects, because each
        // getDrawable call builds a new Drawable, while views made from the same resource share a
        // constant state.
        assertEquals(activity.getResources().getDrawable(R.mipmap.iconfont_up).getConstantState(), arrow.getBackground().getConstantState());
        activity.findViewById(R.id.layout_question14).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(activity.getResources().getDrawable(R.mipmap.iconfont_down).getConstantState(), arrow.getBackground().getConstantState());
    }
}
