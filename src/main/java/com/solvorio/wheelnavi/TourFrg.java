package com.solvorio.wheelnavi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvorio.wheelnavi.data.TourAdapter;
import com.solvorio.wheelnavi.data.TourInfo;
import com.solvorio.wheelnavi.util.HttpRetrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the tourist regions from the server; choosing one shows the POI screen.
 */
public class TourFrg extends Fragment {
    public String TAG = "TourFrg";

    RecyclerView rv_tour;
    TourAdapter mTourAdapter;
    App mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.tourfrg, container, false);
        mApp = (App) getActivity().getApplication();
        rv_tour = ret.findViewById(R.id.rv_tour);
        rv_tour.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mTourAdapter = new TourAdapter(mTourAdapterListener);
        rv_tour.setAdapter(mTourAdapter);
        return ret;
    }

    public void SetVisible(int visibility) {
        this.getView().setVisibility(visibility);
    }

    TourAdapter.TourAdapterListener mTourAdapterListener = new TourAdapter.TourAdapterListener() {
        @Override
        public void SelectTour() {
            NaviAvt avt = (NaviAvt) getActivity();
            avt.frg_poi.ClearData();
            avt.ShowFrg(App.FrgKind.POI);
            avt.PoiFrg_RequestHttpRecomRoute(App.gGoalTour.region_code);
        }
    };

    public void RequestHttpTourList() {
        HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);
        httpRetrofit.getService().getTouristRegion().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                if (result != null) {
                    Log.i(TAG, "관광지 리스트 " + result);
                    UpdateTourList(result.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void UpdateTourList(String resultString) {
        try {
            mApp.gTourInfo = new Gson().fromJson(resultString, TourInfo.class);
            mTourAdapter.SetData(mApp.gTourInfo.region);
            mTourAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "예외발생:" + e.getMessage());
        }
    }
}
