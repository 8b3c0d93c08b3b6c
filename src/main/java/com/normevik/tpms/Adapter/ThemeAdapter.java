/*
 * Holds the theme list and the id of the chosen theme. Binding a row shows the theme's image file
 * when it has a path, otherwise its drawable. The row's mark shows when its id equals the chosen
 * id. A tap makes the tapped theme the chosen one, rebinds every row and then passes the theme to
 * the listener.
 */
package com.normevik.tpms.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.TpmsThemeData;
import com.normevik.tpms.R;

import java.util.List;

/**
 * The themes' grid: each theme's picture (its file, else its drawable), the one chosen marked; a theme tapped is
 * chosen and handed to the listener.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    private final Context mContext;
    private final List<TpmsThemeData> mList;
    private final OnItemClickListener mListener;
    /**
     * This changes on each tap, so the mark follows the last theme tapped rather than the starting
     * selectedId.
     */
    private int mSelectedId;

    public interface OnItemClickListener {
        void onIthem(TpmsThemeData theme);
    }

    public ThemeAdapter(Context context, List<TpmsThemeData> list, int selectedId, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mSelectedId = selectedId;
        mListener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final View selected;

        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.theme_iv);
            selected = view.findViewById(R.id.theme_selected);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.tpms_item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TpmsThemeData theme = mList.get(position);
        if (theme.getImgUrl() != null) {
            // decodeFile returns null for a file it cannot read, which leaves the picture empty.
            holder.picture.setImageBitmap(BitmapFactory.decodeFile(theme.getImgUrl()));
        } else {
            holder.picture.setImageResource(theme.getImgId());
        }
        // The id is a Long compared numerically with the int. A theme with a null id is never
        // marked.
        holder.selected.setVisibility(theme.getId() != null && theme.getId() == mSelectedId ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, capturing the theme now bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (theme.getId() != null) {
                // The Long id is narrowed to int to match mSelectedId.
                mSelectedId = theme.getId().intValue();
                // Every row is rebound so that the previously marked row loses its mark.
                notifyDataSetChanged();
            }
            // The listener is called even for a theme with a null id, which leaves the mark
            // unchanged.
            mListener.onIthem(theme);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
