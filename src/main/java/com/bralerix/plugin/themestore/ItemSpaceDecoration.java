/*
 * Spaces grid items by setting each child's layout margins from its adapter position. The column
 * is the position modulo the span count. Outer edges get the full space and inner edges get half,
 * so two neighbours together leave one full space between them, and every item gets a full top
 * margin.
 */
package com.bralerix.plugin.themestore;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration{

    private int mSpace;
    private int mSpanCount;

    public ItemSpaceDecoration(int spanCount, int space){
        mSpace = space;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(parent == null || view == null){
            return;
        }
        final int position = parent.getChildAdapterPosition(view);
        // With span count 2 and space 20, position 5 is column 1, the last one, so it gets left 10
        // and right 20.
        final int column = position % mSpanCount;
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        if(lp != null){
            if(column == 0){
                lp.leftMargin = mSpace;
                lp.rightMargin = mSpace / 2;
            }else if(column == mSpanCount - 1 ){
                lp.leftMargin = mSpace / 2;
                lp.rightMargin = mSpace;
            }else{
                lp.leftMargin = mSpace / 2;
                lp.rightMargin = mSpace / 2;
            }
            lp.topMargin = mSpace;
        }
    }
}
