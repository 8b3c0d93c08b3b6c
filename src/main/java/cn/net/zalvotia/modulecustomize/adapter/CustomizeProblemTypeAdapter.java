/*
 * Shows the problem types as radio-button rows and tracks the checked one by position in mChosen.
 * A tap stores the tapped row's position, rebinds all rows so only that row shows checked, then
 * passes the position to the listener, which maps it back to a type through its own list.
 */
package cn.net.zalvotia.modulecustomize.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.net.zalvotia.modulecustomize.R;

/**
 * The feedback's problem types, one chosen (the first at the start).
 */
public class CustomizeProblemTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ProblemTypeBean> mTypes;
    private final OnItemClickListener mListener;
    private final Context mContext;
    /**
     * It is only compared with row positions while binding, so a value outside the list checks no
     * row.
     */
    private int mChosen;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ProblemTypeBean {
        private final String name;
        private final int type;

        public ProblemTypeBean(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public CustomizeProblemTypeAdapter(List<ProblemTypeBean> types, OnItemClickListener listener, Context context) {
        mTypes = types;
        mListener = listener;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root has to be a RadioButton, because onBindViewHolder casts itemView to
        // one; the empty anonymous subclass exists because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customize_problem_type, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RadioButton row = (RadioButton) holder.itemView;
        row.setText(mTypes.get(position).name);
        // This is set on every bind because a recycled row keeps the checked state of the position
        // it showed before.
        row.setChecked(position == mChosen);
        row.setOnClickListener(v -> {
            // The position is read at click time because the captured position can be stale after
            // changes; it is -1 (NO_POSITION) while the row is being removed, and then no row is
            // checked.
            mChosen = holder.getAdapterPosition();
            notifyDataSetChanged();
            mListener.onItemClick(mChosen);
        });
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }
}
