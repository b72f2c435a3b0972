/*
 * A generic RecyclerView adapter in which subclasses supply each item's two lines through texts.
 * Selection is kept by adapter position in a SparseBooleanArray that holds only selected keys, so
 * its size is the number selected. A selection change rebinds only the touched row. removeItem
 * edits the caller's list directly.
 */
package com.brirarix.hdplayer.hdvideoplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirarix.hdplayer.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with multi-select. Rows show two lines (row_name, row_info); a selected row gets
 * a grey background. The list is the caller's own object, so removals show in both.
 */
public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.RowHolder> {

    protected final Context context;
    private final List<T> items;
    private final int rowLayout;
    /**
     * Holds true entries only; unselecting deletes the key, which keeps size() equal to the count.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    SelectableAdapter(Context context, List<T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    /**
     * The row's two lines for this item.
     */
    protected abstract String[] texts(T item);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        String[] texts = texts(items.get(position));
        holder.name.setText(texts[0]);
        holder.info.setText(texts[1]);
        // Selection is looked up by position, so the grey background follows the position, not the
        // item object.
        holder.itemView.setBackgroundColor(selected.get(position) ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        // Rebinds only this row, which redraws its background.
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Ascending, as SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            // Example: toggling 2 and then 0 still yields [0, 2].
            positions.add(selected.keyAt(i));
        }
        return positions;
    }

    public void clearSelection() {
        selected.clear();
        // Rebinds every row, since any of them may have been grey.
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes the item from the caller's own list object.
        items.remove(position);
        selected.delete(position);
        notifyItemRemoved(position);
    }

    /**
     * Keeps the two TextViews so binding does not search the row each time.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;

        RowHolder(View row) {
            super(row);
            name = row.findViewById(R.id.row_name);
            info = row.findViewById(R.id.row_info);
        }
    }
}
