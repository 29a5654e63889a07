package com.yn.oblerex.adapter;

import static org.junit.Assert.assertEquals;

import com.yn.oblerex.activity.recommend.QuestionCard;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The grid rules of the recommend list: full-row cards start a row, components go in by index. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAdapterTest {

    private static List<Collocation> collocations(int n) {
        List<Collocation> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            Collocation c = new Collocation();
            c.collocationId = String.valueOf(i);
            c.collocationSurface = "collocation/" + i + ".jpg";
            list.add(c);
        }
        return list;
    }

    @Test
    public void fullRowCardsStartARowAndAHalfRowIsNotShown() {
        RecommendAdapter adapter = new RecommendAdapter(RuntimeEnvironment.getApplication());
        adapter.addCollocations(collocations(5));
        adapter.addCollocations(collocations(5));   // the same again: skipped
        adapter.addQuestion(new QuestionCard());
        // five single cells: the card moves in front of the fifth, which is left alone on its row
        assertEquals(1, adapter.getItemViewType(4));
        assertEquals(5, adapter.getContentCount());
        assertEquals(2, adapter.spanOf(4));
        assertEquals(1, adapter.spanOf(3));
    }

    @Test
    public void componentGoesAfterIndexTimesTwoCells() {
        RecommendAdapter adapter = new RecommendAdapter(RuntimeEnvironment.getApplication());
        adapter.addCollocations(collocations(6));
        Component c = new Component();
        c.setComponentType(Component.ComponentType.Promote11);
        c.setIndex(2);
        adapter.insertComponent(c);
        assertEquals(5, adapter.getItemViewType(4));
        Component far = new Component();
        far.setComponentType(Component.ComponentType.FullScreen);
        far.setIndex(9);   // the list never reaches 18 cells: left out
        adapter.insertComponent(far);
        assertEquals(7, adapter.getContentCount());
    }
}
