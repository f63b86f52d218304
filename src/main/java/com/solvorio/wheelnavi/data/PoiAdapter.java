package com.solvorio.wheelnavi.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.solvorio.wheelnavi.App;
import com.solvorio.wheelnavi.R;

import java.util.ArrayList;

/**
 * Tapping an item stores it in App.gGoalPoi, then calls SelectPoi().
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {
    PoiAdapterListener mListener;

    public interface PoiAdapterListener {
        void SelectPoi();
    }

    private ArrayList<PoiInfo.PoiItem> mItems = new ArrayList<>();

    public PoiAdapter(PoiAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiInfo.PoiItem item = mItems.get(position);
        holder.bt.setText(item.isRecommend ? "[추천] " + item.name : item.name);
        holder.bt.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void SetData(ArrayList<PoiInfo.PoiItem> aItems) {
        mItems = aItems;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public Button bt;

        public ViewHolder(View itemView) {
            super(itemView);
            bt = itemView.findViewById(R.id.bt_poi_item);
            bt.setOnClickListener(v -> {
                App.gGoalPoi = (PoiInfo.PoiItem) bt.getTag();
                mListener.SelectPoi();
            });
        }
    }
}
