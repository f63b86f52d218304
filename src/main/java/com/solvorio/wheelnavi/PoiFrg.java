/*
 * Fragment listing points of interest for the chosen tour region, with recommended routes placed
 * ahead of them. RequestHttpRecommendRoute posts a mesh_id and then stores or clears
 * App.gRecommendInfo. Whatever the outcome, it asks NaviAvt to load the POI list for gGoalTour's
 * region_code. RequestHttpPoiList's response goes to UpdatePoiList, which parses gPoiInfo,
 * prepends one item per recommended route and refreshes the adapter. Tapping a row hides every
 * fragment and has NaviAvt search a new route. The host activity must be NaviAvt and the
 * application must be App, or the casts throw.
 */
package com.solvorio.wheelnavi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvorio.wheelnavi.data.PoiAdapter;
import com.solvorio.wheelnavi.data.PoiInfo;
import com.solvorio.wheelnavi.data.RecommendInfo;
import com.solvorio.wheelnavi.util.HttpRetrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoiFrg extends Fragment {
    public String TAG = "PoiFrg";

    RecyclerView rv_poi;
    PoiAdapter mPoiAdapter;
    App mApp;

    ImageView iv_poifrg_title;
    TextView tv_poifrg_title;
    LinearLayout ll_poifrg_mapurl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.poifrg, container, false);
        mApp = (App) getActivity().getApplication();
        rv_poi = ret.findViewById(R.id.rv_poi);

        // Vertical and not reversed, so the first list item, a recommended route when there are
        // any, appears on top.
        rv_poi.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mPoiAdapter = new PoiAdapter(mPoiAdapterListener);
        rv_poi.setAdapter(mPoiAdapter);

        Button btPoiBack = ret.findViewById(R.id.bt_poi_back);
        // Back handling goes through the host activity, so this button acts like the system back
        // key.
        btPoiBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NaviAvt)getActivity()).onBackPressed();
            }
        });

        iv_poifrg_title = ret.findViewById(R.id.iv_poifrg_title);
        tv_poifrg_title = ret.findViewById(R.id.tv_poifrg_title);
        ll_poifrg_mapurl = ret.findViewById(R.id.ll_poifrg_mapurl);
        ll_poifrg_mapurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "추천코스");
                try {
                    // A null gGoalTour, an out-of-range region_code, or no app to open the page
                    // all throw. The catch below only logs, so the tap does nothing visible.
                    String url_rec = App.cRecommendCourceUrl[mApp.gGoalTour.region_code];
                    Intent UrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_rec));
                    startActivity(UrlIntent);
                } catch (Exception e) {
                    Log.e(TAG, "추천코스 web 연결 할수 없음");
                }
            }
        });

        return ret;
    }

    /**
     * Must run after onCreateView, since getView() is used. Visibility is applied before the tour
     * check, so the fragment can be hidden even when no tour is selected.
     */
    public void SetVisible(int visibility) {
        this.getView().setVisibility(visibility);

        if(mApp.gGoalTour == null) return;

        try {
            tv_poifrg_title.setText(mApp.gGoalTour.region_name);
            // region_code picks the header image. For example, code 5 shows tour_list_05.
            iv_poifrg_title.setImageResource(App.cTourImgs[mApp.gGoalTour.region_code]);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "예외발생:" + e.getMessage());
        }

    }

    /**
     * Choosing a POI hides every fragment first and then searches a new route.
     */
    PoiAdapter.PoiAdapterListener mPoiAdapterListener = new PoiAdapter.PoiAdapterListener() {
        @Override
        public void SelectPoi() {
            ((NaviAvt)getActivity()).ShowFrg(App.FrgKind.HIDE_ALL);
            ((NaviAvt)getActivity()).ShowRouteGuide(NaviAvt.SHOW_ROUTE_NEW);
        }
    };

    /**
     * Builds a new client each call. Retrofit on Android delivers enqueue callbacks on the main
     * thread, so the views and App fields below are touched there.
     */
    public void RequestHttpRecommendRoute(int mesh_id){


    HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);
    JsonObject rc =new JsonObject();

        // The request body is a one-field JSON object, such as {"mesh_id": 12}.
        rc.addProperty("mesh_id", mesh_id);

    httpRetrofit.getService().getRecommendRoute(rc).enqueue(new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            // A fragment detached before the answer has no screen to update.
            if (getActivity() == null) return;
            JsonObject result = response.body();

            // A null body, as Retrofit gives for a non-success response, drops the earlier tour's
            // routes; the POI list is requested either way.
            if (result != null) {
                Log.i("recommend route", "추천경로 리스트 " + result.toString());
                UpdateRecommendRouteList(result.toString());
            } else {
                mApp.gRecommendInfo = null;
            }
            ((NaviAvt)getActivity()).PoiFrg_RequestHttpPoiList(mApp.gGoalTour.region_code);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // On failure the old routes are cleared, so UpdatePoiList won't prepend routes left
            // over from an earlier tour.
            if (getActivity() == null) return;
            Log.e("추천경로", "추천경로 요청 응답결과 실패 또는 결과 없음");
            mApp.gRecommendInfo = null;
            ((NaviAvt)getActivity()).PoiFrg_RequestHttpPoiList(mApp.gGoalTour.region_code);
        }

    });
}

    /**
     * If parsing throws, the assignment never happens and the previous gRecommendInfo remains.
     */
    public void  UpdateRecommendRouteList(String resultString){
        try {
            Gson gson = new Gson();
            mApp.gRecommendInfo = gson.fromJson(resultString, RecommendInfo.class);
        } catch (Exception e) {
            Log.e("", "예외발생:" + e.getMessage());
        }
    }

    /**
     * The body is {"tourist": code}; NaviAvt calls this with gGoalTour's region_code. A null body
     * leaves the shown list unchanged.
     */
    public void RequestHttpPoiList(int tourist) {
        HttpRetrofit httpRetrofit = new HttpRetrofit(App.NAVI_SVR);
        JsonObject rc =new JsonObject();

        rc.addProperty("tourist", tourist);

        httpRetrofit.getService().getTouristPOI(rc).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject result = response.body();

                if (result != null) {
                    Log.i("poi", "리스트 " + result.toString());
                    UpdatePoiList(result.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // No toast once the fragment is detached, since there is no context to show it in.
                if (getContext() == null) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void UpdatePoiList(String resultString) {
        try {
            Gson gson = new Gson();
            // Each response replaces gPoiInfo wholesale. A parse failure jumps to the outer catch
            // and the adapter keeps its old data.
            mApp.gPoiInfo = gson.fromJson(resultString, PoiInfo.class);

            // A null gRecommendInfo throws inside this inner try and is only logged, so the plain
            // POI list is still shown.
            try {

                // A mesh_id of 0 adds no recommended entries.
                if (mApp.gRecommendInfo.mesh_id != 0) {

                    // 추천경로를 POI 목록 앞에 추가
                    for (int i = 0; i < mApp.gRecommendInfo.recommend_route.size(); i++) {
                        // PoiItem is an inner class, so a throwaway PoiInfo is made only to supply
                        // its enclosing instance.
                        PoiInfo poiInfo = new PoiInfo();
                        PoiInfo.PoiItem item = poiInfo.new PoiItem();
                        item.isRecommend = true;
                        item.name = mApp.gRecommendInfo.recommend_route.get(i).recommend_name;
                        item.mRecommend = mApp.gRecommendInfo.recommend_route.get(i);
                        mApp.gPoiInfo.poi.add(i, item);
                        Log.d("poi", "poi 아이템 : " + item.name);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", "예외발생:" + e.getMessage());
            }
            mPoiAdapter.SetData(mApp.gPoiInfo.poi);       // state에 따라 달라질 모델을 어댑터에 전달
            // Redraws the whole list, because items were both replaced and inserted.
            mPoiAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("", "예외발생:" + e.getMessage());
        }
    }

    /**
     * Empties gPoiInfo.poi in place and passes that list to the adapter. When gPoiInfo is null,
     * nothing happens.
     */
    public void ClearData() {
        try {
            if( mApp.gPoiInfo != null) {
                mApp.gPoiInfo.poi.clear();
                mPoiAdapter.SetData(mApp.gPoiInfo.poi);       // state에 따라 달라질 모델을 어댑터에 전달
                mPoiAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "예외발생:" + e.getMessage());
        }

    }
}
