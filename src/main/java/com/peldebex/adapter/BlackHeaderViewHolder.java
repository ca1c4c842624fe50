/*
 * Shows a header's name in a section title, or an empty string when bound to null; it passes no
 * click listener to its base holder.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.peldebex.tripple.R;

public class BlackHeaderViewHolder extends BaseRecyclerViewHolder<IBlackHeader> {
    public static final int LAYOUT_ID = R.layout.layout_black_header_section;

    @InjectView(R.id.tv_section_title)
    protected TextView title;

    public BlackHeaderViewHolder(View itemView) {
        super(itemView, null);
    }

    @Override
    public void onBind(IBlackHeader model) {
        super.onBind(model);
        title.setText((model == null) ? "" : model.getHeaderName());
    }
}
