/*
 * Binds ShareBean rows to the share card's RecyclerView, one row per list entry. Each row gets the
 * bean's icon and a name line; the grade's text and colour depend on whether the bean is valid.
 * The list is kept by reference, so changes to it show only once the adapter is notified.
 */
package cn.net.zalvotia.modulebodyfatscale.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.net.zalvotia.modulebodyfatscale.Bean.ShareBean;
import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * The share card's rows: icon, name and value, and the grade in its colour ("--" where the scale gave no value).
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Holder> {
    private final Context mContext;
    private final List<ShareBean> mList;

    public ShareAdapter(Context context, List<ShareBean> list) {
        mContext = context;
        mList = list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name, standard;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.share_item_icon);
            name = view.findViewById(R.id.share_item_name);
            standard = view.findViewById(R.id.share_item_standard);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_bodyfat_share, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ShareBean bean = mList.get(position);
        holder.icon.setImageResource(bean.getIcon());
        // Example: name "BMI" and value "22.1" give "BMI22.1", with no separator; an invalid row
        // shows the name alone.
        holder.name.setText(bean.isValid() ? bean.getName() + bean.getValue() : bean.getName());
        holder.standard.setText(bean.isValid() ? bean.getStandard() : "--");
        // Invalid rows set font_2 explicitly, so a recycled holder never keeps the previous row's
        // grade colour.
        holder.standard.setTextColor(bean.isValid() ? bean.getColor() : mContext.getResources().getColor(R.color.font_2));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
