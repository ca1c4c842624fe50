/*
 * Provides sticky section headers for a list. It reads each row's header id and name from a
 * parallel list of IBlackHeader items indexed by the same position. Rows without a header entry
 * get id -1 and an empty title.
 */
package com.peldebex.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.peldebex.tripple.R;

import java.util.List;

public class BlackHeaderAdapter implements StickyHeadersAdapter<BlackHeaderViewHolder> {
    private List<? extends IBlackHeader> mHeaders;

    public BlackHeaderAdapter() {}

    public BlackHeaderAdapter(List<? extends IBlackHeader> data) {
        setHeaders(data);
    }

    public void setHeaders(List<? extends IBlackHeader> data) {
        mHeaders = data;
    }

    @Override
    public long getHeaderId(int position) {
        // Returns -1 when there are no headers or the position is out of range, e.g. position 5
        // with 3 headers.
        return (mHeaders != null && position >= 0 && position < mHeaders.size()) ? mHeaders.get(position).getHeaderId() : -1;
    }

    @Override
    public void onBindViewHolder(BlackHeaderViewHolder viewHolder, int position) {
        // Out-of-range positions bind null, which the holder shows as an empty title.
        viewHolder.onBind((mHeaders != null && position >= 0 && position < mHeaders.size()) ? mHeaders.get(position) : null);
    }

    @Override
    public BlackHeaderViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new BlackHeaderViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_black_header_section, viewGroup, false));
    }
}
