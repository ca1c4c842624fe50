/*
 * Footprint list for a sticky-header ListView with a section index for fast scrolling.
 * updateFootprintList appends footprints, and it and removeItem both rebuild the section start
 * positions and section names before notifying. A row shows the location name, a start–end date
 * range and the location image. Its divider is hidden on the last row before a new header group.
 * Taps on a row and on its delete button both reach one OnItemClickListener. The row's position
 * travels as the delete button's tag, and a delete tap first closes the open slide view.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peldebex.helper.Utils;
import com.peldebex.model.Footprint;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomButton;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.ListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FootprintAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer, View.OnClickListener {

    private LayoutInflater mInflater;
    private List<Footprint> mModels;
    /**
     * Start position of each section in mModels, built by getSectionIndices; null after the list
     * is emptied by removal.
     */
    private int[] mSectionIndices;
    /**
     * Header name of each section, index-aligned with mSectionIndices.
     */
    private String[] mSectionStrings;
    private Context mCtx;
    private ListViewTouchListener mTouchListener;
    private OnItemClickListener<Footprint> mOnItemClickListener;

    public FootprintAdapter(Context ctx, ListViewTouchListener touchListener,
                            OnItemClickListener onItemClickListener) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        mModels = new ArrayList<>();
        mTouchListener = touchListener;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    /**
     * Matching uses equals; the sections are rebuilt afterwards so the index stays aligned with
     * the shorter list.
     */
    public void removeItem(Footprint footprint) {
        if (mModels.contains(footprint)) {
            mModels.remove(footprint);
            mSectionIndices = getSectionIndices();
            mSectionStrings = getSectionHeaders();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return ((Footprint) getItem(position)).getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        Footprint model = mModels.get(position);
        // A new row gets its views looked up and its listeners attached once; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.layout_footprint_item, parent, false);
            holder.footprintImage = (NetworkImageView) convertView.findViewById(R.id.iv_footprint_image);
            holder.footprintName = (CustomTextView) convertView.findViewById(R.id.tv_footprint_name);
            holder.footprintTime = (CustomTextView) convertView.findViewById(R.id.tv_footprint_time);
            holder.footprintDivider = convertView.findViewById(R.id.view_divider);
            holder.footprintDelete = (CustomButton) convertView.findViewById(R.id.btn_footprint_delete);
            convertView.setTag(holder);
            convertView.setOnTouchListener(mTouchListener);
            convertView.setOnClickListener(this);

            holder.footprintDelete.setOnClickListener(this);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Reset on every call because a recycled row can now show a different position, and
        // onClick reads the position from this tag.
        holder.footprintDelete.setTag(Integer.valueOf(position));
        if (model == null) {
            holder.footprintName.setText("");
            holder.footprintTime.setText("");
        } else {
            holder.footprintDivider.setVisibility(View.VISIBLE);
            // The divider is hidden when the next footprint has a different header id: for header
            // ids [1, 1, 2], row 1 loses its divider, while row 2 keeps it because no row follows.
            int pos = position + 1;
            if (pos >= 0 && pos < mModels.size()) {
                Footprint nextModel = mModels.get(pos);
                if (nextModel.getHeaderId() != model.getHeaderId())
                    holder.footprintDivider.setVisibility(View.GONE);
            }
            holder.footprintName.setText(model.getLocation().getCityCountryNameWithComma());
            String startDate = Utils.convertEpochTimestampToDate(model.getStartDate());
            String endDate = Utils.convertEpochTimestampToDate(model.getEndDate());
            // An empty start date blanks the whole time text, even if an end date exists.
            if (!TextUtils.isEmpty(startDate)) {
                holder.footprintTime.setText(startDate + " - " + endDate);
            } else {
                holder.footprintTime.setText("");
            }
            holder.footprintImage.setImageUrl(model.getLocation().getImage(),
                    MyVolleySingleton.getInstance(mCtx).getImageLoader());
        }

        return convertView;
    }

    /**
     * Starts a section wherever the header name differs from the previous row's: names [A, A, B,
     * B, A] give [0, 2, 4], so a name that returns later starts a new section. An empty list gives
     * null.
     */
    private int[] getSectionIndices() {
        int[] indices;

        if (mModels.size() > 0) {
            ArrayList<Integer> sectionIndices = new ArrayList<>();
            String lastSectionStr = mModels.get(0).getHeaderName();
            sectionIndices.add(0);
            for (int i = 1; i < mModels.size(); i++) {
                if (mModels.get(i).getHeaderName().compareTo(lastSectionStr) != 0) {
                    lastSectionStr = mModels.get(i).getHeaderName();
                    sectionIndices.add(i);
                }
            }
            indices = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                indices[i] = sectionIndices.get(i);
            }
        } else {
            indices = null;
        }

        return indices;
    }

    /**
     * Reads mSectionIndices, so it must run after getSectionIndices, as in removeItem and
     * updateFootprintList; indices [0, 2, 4] over [A, A, B, B, A] give [A, B, A].
     */
    private String[] getSectionHeaders() {
        String[] headers;

        if (mSectionIndices != null) {
            headers = new String[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                headers[i] = mModels.get(mSectionIndices[i]).getHeaderName();
            }
        }
        else {
            headers = null;
        }

        return headers;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_trip_list_section, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_section_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as the model's header name
        String headerText = mModels.get(position).getHeaderName();
        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list groups rows by this id, while the section index splits them by header
        // name.
        return mModels.get(position).getHeaderId();
    }

    @Override
    public Object[] getSections() {
        return mSectionStrings;
    }

    /**
     * Clamps the section into range: with indices [0, 2, 4], section 7 gives position 4 and
     * section -1 gives position 0; an empty index gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        int position;

        if (mSectionIndices.length == 0) {
            position = 0;
        } else {
            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            position = mSectionIndices[section];
        }

        return position;
    }

    /**
     * Finds the first section start past the position and returns the section before it: with [0,
     * 2, 4], position 3 gives 1 and position 5 gives 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }

        return mSectionIndices.length - 1;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ItemViewHolder {
        NetworkImageView footprintImage;
        CustomTextView footprintName;
        CustomTextView footprintTime;
        View footprintDivider;
        CustomButton footprintDelete;
    }

    /**
     * Empty arrays rather than null, so getPositionForSection answers 0 instead of reading a null
     * index.
     */
    public void clear() {
        mModels = new ArrayList<>();
        mSectionIndices = new int[0];
        mSectionStrings = new String[0];
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public void updateFootprintList(List<Footprint> models) {
        mModels.addAll(models);
        mSectionIndices = getSectionIndices();
        mSectionStrings = getSectionHeaders();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_footprint_delete) {
            // The tag holds the Integer set in getView, unboxed here.
            int position = (int) v.getTag();
            mTouchListener.dismissLastSlideView();
            mOnItemClickListener.onItemClick(v, (Footprint) getItem(position), position);
        } else {
            // A row tap has only the holder as the row's tag, so the position is read from the
            // delete button inside it.
            View btnDelete = v.findViewById(R.id.btn_footprint_delete);
            int position = (int)btnDelete.getTag();
            mOnItemClickListener.onItemClick(v, (Footprint) getItem(position), position);
        }
    }
}
