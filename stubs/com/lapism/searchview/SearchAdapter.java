// Stand-in for the com.lapism.searchview library's SearchAdapter.
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.lapism.searchview library's SearchAdapter: one row per SearchItem, built in
 * code. Each row is a TextView with the id R.id.textView_item_text; a tap hands the row and its
 * position to every listener added.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<OnItemClickListener> onItemClickListeners = new ArrayList<>();

    private List<SearchItem> items;

    public SearchAdapter(Context context, List<SearchItem> items) {
        this.items = items;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        onItemClickListeners.add(listener);
    }

    public void setData(List<SearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row here is a bare TextView built in code, whereas the library inflates its own
        // item layout, which also shows an icon beside the text.
        TextView row = new TextView(parent.getContext());
        row.setId(R.id.textView_item_text);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setSingleLine(true);
        final ResultViewHolder holder = new ResultViewHolder(row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    for (OnItemClickListener listener : onItemClickListeners) {
                        listener.onItemClick(view, position);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ResultViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
