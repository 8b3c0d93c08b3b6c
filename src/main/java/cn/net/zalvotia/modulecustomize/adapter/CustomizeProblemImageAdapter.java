/*
 * Shows one cell per picture path, loaded with Glide and centre-cropped, then an add cell, with at
 * most four cells in all. A tap reports the cell's current position. A position below the path
 * count is a picture; otherwise it is the add cell.
 */
package cn.net.zalvotia.modulecustomize.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.net.zalvotia.modulecustomize.R;

/**
 * The feedback's pictures, then an "add" cell while there are fewer than 4; a tap gives the position.
 */
public class CustomizeProblemImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX = 4;
    private final List<String> mPaths;
    private final OnItemClickListener mListener;
    private final Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public CustomizeProblemImageAdapter(List<String> paths, OnItemClickListener listener, Context context) {
        mPaths = paths;
        mListener = listener;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // inflated item view itself is the ImageView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customize_problem_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        if (position < mPaths.size()) {
            Glide.with(mContext).load(mPaths.get(position)).centerCrop().into(image);
        } else {
            // The add drawable is set explicitly, so a recycled cell that showed a picture does
            // not keep it.
            image.setImageResource(R.drawable.bg_add_image);
        }
        // The position is read when the tap happens, so it stays right after items shift.
        image.setOnClickListener(v -> mListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Example: 2 paths give 3 cells, two pictures and one add cell; 4 or more paths give 4
        // picture cells and no add cell.
        return Math.min(mPaths.size() + 1, MAX);
    }
}
