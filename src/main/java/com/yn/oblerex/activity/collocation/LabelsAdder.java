/*
 * Fills a parent ViewGroup with label views, placed in centered horizontal rows of four, each
 * label inflated from a layout and given its text.
 */
package com.yn.oblerex.activity.collocation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yn.oblerex.R;

import java.util.List;

public class LabelsAdder {

    private Context mContext;
    private ViewGroup mParent;

    public LabelsAdder(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    /**
     * A first row is always created, so an empty list still adds one empty row; new rows start at
     * indices 4, 8 and so on, so nine labels give rows of 4, 4 and 1.
     */
    public void initLabels(List<String> labels){
        LinearLayout ll = addNewLine();
        // four labels per line
        for (int i = 0; i < labels.size(); i++) {
            if(i!=0&&i%4 == 0){
                ll = addNewLine();
            }
            addLabelToLine(ll,labels.get(i));
        }

    }
    private LinearLayout addNewLine(){
        LinearLayout ll = new LinearLayout(mContext);
        // These are LinearLayout.LayoutParams, so the centering gravity only takes effect when
        // mParent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        mParent.addView(ll);
        return ll;
    }
    private void addLabelToLine(LinearLayout ll,String label) {
        FrameLayout fl = (FrameLayout) View.inflate(mContext, R.layout.layout_label,
                null);
        TextView tv = (TextView) fl.findViewById(R.id.tv);
        tv.setText(label);
        ll.addView(fl);
    }
}
