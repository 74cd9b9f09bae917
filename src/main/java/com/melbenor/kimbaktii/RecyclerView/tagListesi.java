/*
 * Shows the fixed R.array.tags strings as tappable rows and keeps a second, user-built selection
 * as chips in selectTagsList. A tap on a row adds that tag once, and a tap on its chip removes it.
 * selectList mirrors the chips in tap order, and showNoItem keeps the empty-state layout visible
 * exactly while selectList is empty. getSelectTags and cleanSelectTag let the owning screen read
 * and reset the selection.
 */
package com.melbenor.kimbaktii.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbenor.kimbaktii.R;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;

public class tagListesi extends RecyclerView.Adapter<tagListesi.tagHolder> {

    private LayoutInflater inflater;
    private String[] list;
    private FlowLayout selectTagsListNoItem;
    private FlowLayout selectTagsList;
    /**
     * The tags in the order they were chosen, with no duplicates. getSelectTags joins them in this
     * order.
     */
    private ArrayList<String> selectList = new ArrayList<>();

    public tagListesi(Context context, FlowLayout selectTagsListNoItem, FlowLayout selectTagsList) {
        this.list = context.getResources().getStringArray(R.array.tags);
        this.selectTagsListNoItem = selectTagsListNoItem;
        this.selectTagsList = selectTagsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public tagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new tagHolder(inflater.inflate(R.layout.card_tag_list, parent, false));
    }

    public class tagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tagText;

        public tagHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tagText);
            tagText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectTag(tagText.getText().toString());
        }
    }

    /** Adds the tag to the selected area; a tap on it there takes it out again. */
    private void selectTag(final String tag) {
        // A tag that is already selected is ignored, so a second tap on its row adds no second
        // chip.
        if (selectList.contains(tag)) return;
        selectList.add(tag);
        // The chip uses the same card layout as a list row, so that layout's root view must be a
        // TextView for this cast. It is inflated with selectTagsList as parent but not attached,
        // and addView attaches it below.
        final TextView selected = (TextView) inflater.inflate(R.layout.card_tag_list, selectTagsList, false);
        selected.setText(tag);
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each chip's listener captured its own tag and view, so a tap removes exactly
                // that text and that chip.
                selectList.remove(tag);
                selectTagsList.removeView(selected);
                showNoItem();
            }
        });
        selectTagsList.addView(selected);
        // Called after each add or remove, so the empty-state view hides as soon as the first tag
        // is chosen.
        showNoItem();
    }

    public void cleanSelectTag() {
        selectList.clear();
        selectTagsList.removeAllViews();
        showNoItem();
    }

    private void showNoItem() {
        selectTagsListNoItem.setVisibility(selectList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The selected tags as text, ready to paste. */
    public String getSelectTags() {
        // Example: choosing a, then b, gives "a b"; with nothing chosen the result is "".
        return TextUtils.join(" ", selectList);
    }

    @Override
    public void onBindViewHolder(tagHolder holder, int position) {
        holder.tagText.setText(list[position]);
    }

    @Override
    public int getItemCount() {
        return list.length;
    }
}
