/*
 * Shows tour items in a RecyclerView, each with a region image and a name button. Items come in
 * through SetData, and each bind stores the item on its button as a tag. Tapping the image or the
 * button writes that item to App.gGoalTour and then calls the listener's SelectTour, so the
 * listener reads the selection from that shared field.
 */
package com.solvorio.wheelnavi.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvorio.wheelnavi.App;
import com.solvorio.wheelnavi.R;

import java.util.ArrayList;

public class TourAdapter extends RecyclerView.Adapter<TourAdapter.ViewHolder> {
    String TAG="TourAdapter";
    Context mContext;
    TourAdapterListener mListener;

    public interface TourAdapterListener{
        void SelectTour();
    }

    private ArrayList<TourInfo.TourItem> mItems = new ArrayList<>();

    public TourAdapter(TourAdapterListener listener){
        mListener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        mContext=parent.getContext();
        LayoutInflater inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView=inflater.inflate(R.layout.tour_item, parent, false);
        //onCreateViewHolder()에서 만들어진 View 와 View Holder를 리턴하면, 이후에 View Holder 객체 재사용(Recycle)을 위해 ViewHolder를 재사용하고 View는 화면에 표시해야할 때마다 Bind 해서 표현한다.
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int Position){
        try {
            // The image is picked by using region_code as an index into App.cTourImgs. A code
            // outside that array, such as 7 when it holds 5 images, throws, and the catch shows
            // the default image instead.
            holder.iv.setImageResource(App.cTourImgs[mItems.get(Position).region_code]);
        }catch (Exception e){
            Log.e("excp",e.getMessage());
            holder.iv.setImageResource(R.drawable.tour_list_default);
        }

        holder.bt.setText(mItems.get(Position).region_name);
        // The tag holds the bound item, and both click handlers read it, so a recycled holder
        // selects the item it currently shows.
        holder.bt.setTag(mItems.get(Position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void SetData( ArrayList<TourInfo.TourItem> aItems)
    {
        // The given list is kept itself, not copied, so later changes to it show up in counts and
        // binds.
        mItems=aItems;
    }
    class ViewHolder extends  RecyclerView.ViewHolder {

        public ImageView iv;
        public Button bt;

        public ViewHolder(View itemView){
            super(itemView);
            iv=itemView.findViewById(R.id.iv_tour_item);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The image reads the button's tag, so both views select the same item.
                    App.gGoalTour =(TourInfo.TourItem) bt.getTag();
                    mListener.SelectTour();
                }
            });

            bt=itemView.findViewById(R.id.bt_tour_item);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d(TAG,"선택한 관광지 : "+((TourInfo.TourItem)bt.getTag()).region_code+" , "+((TourInfo.TourItem)bt.getTag()).region_name);
                    App.gGoalTour =(TourInfo.TourItem) bt.getTag();
                    mListener.SelectTour();
                }
            });
        }

    }
}
