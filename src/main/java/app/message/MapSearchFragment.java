/*
 * Runs a place search as the user types and shows the results in a list. A text watcher on the
 * search field sends each non-empty text to searchNearby, which asks a nearby-places endpoint for
 * matches around the static currentLocation. The reply's names, addresses and coordinates go into
 * three parallel lists, and the names and addresses are also copied into searchResults for the
 * adapter. Tapping a row passes the coordinate list and the row position to the host map activity.
 * The host activity must be a MapGoogleActivity and currentLocation must be set before a search
 * can run.
 */
package app.message;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.meltatec.android.R;
import com.meltatec.android.activity.MapGoogleActivity;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.GoogleSearchModel;
import com.meltatec.android.networks.HashMapNull;
import com.meltatec.android.utlis.JsonUtils;
import com.meltatec.android.utlis.KeyboardUtils;
import com.meltatec.android.utlis.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiConfig;
import network.RxSchedulers;
import ui.GoogleSearchAdapter;

public class MapSearchFragment extends Fragment{

    public View rootView;
    public RecyclerView recyclerView;
    /**
     * names, addresses and locations are parallel lists: index i in each describes the same place,
     * in the order of the reply's results array.
     */
    public ArrayList names = new ArrayList();;
    public ArrayList addresses = new ArrayList();
    public ArrayList locations = new ArrayList();
    public EditText searchEditText;
    public List<GoogleSearchModel> searchResults = new ArrayList<>();
    public GoogleSearchAdapter adapter;
    public MapGoogleActivity mapActivity;

    /**
     * Static, so one value is shared by every instance; while it is null, searchNearby only shows
     * a toast and sends no request.
     */
    public static LatLng currentLocation;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity, and the click
        // listener below needs this reference.
        mapActivity = (MapGoogleActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so initViews
        // and its listeners are attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_map_sarch, container, false);
            initViews();
        }

        return rootView;

    }

    public final void initViews(){
        searchEditText = rootView.findViewById(R.id.et_seach_fragment);
        recyclerView = rootView.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GoogleSearchAdapter(searchResults);
        recyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchEditText.addTextChangedListener(this);
                // An empty field sends no request, so clearing the text after a click does not
                // start a search.
                if(editable.length() > 0 ){

                   searchNearby(editable.toString());

                }
                searchEditText.removeTextChangedListener(this);
            }
        });

        adapter.setListener(new GoogleSearchAdapter.OnSearchResultListener() {
            @Override
            public void onResultClicked(int position, String address, String name) {
                // setText("") fires the watcher with an empty Editable, which the length check
                // skips.
                searchEditText.setText("");
                names.clear();
                addresses.clear();
                // locations is not cleared here because the activity reads the clicked place's
                // coordinate from it by position. This works because searchResults was built in
                // the same order as locations.
                mapActivity.moveToSearchResult(locations,position,address,name);
                KeyboardUtils.hideKeyboard(searchEditText);
            }
        });
    }

    public final void searchNearby(String inputText){
        //先清除上一次的搜索结果
        if (recyclerView.getChildCount() > 0){
            recyclerView.removeAllViews();
            adapter.setResults(null);
            // The lists are only cleared when names holds entries; on this path locations is left
            // as it is until a reply arrives.
            if(names.size() >0){
                searchResults.clear();
                names.clear();
                addresses.clear();

            }
        }

        if(currentLocation != null){
            // For input "coffee shop" at 31.2, 121.5 the query ends with
            // "&keyword=coffee%20shop&location=31.2,121.5&radius=20000", since Uri.encode escapes
            // the space and the radius is in metres.
            String url = ApiConfig.placesNearbyUrl + "?region=cn&language=zh-CN&key=YOUR_GOOGLE_MAPS_API_KEY"
                    + "&keyword=" + Uri.encode(inputText)+"&location="+currentLocation.latitude+","+currentLocation.longitude+"&radius=20000";
            // Each search gets its own CompositeDisposable, so disposing it below ends only this
            // request.
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            // The HashMapNull emitted by just is not used; concatMap only serves to start the
            // request for the prebuilt url.
            Observable.just(new HashMapNull()).concatMap(map -> ApiConfig.getInstance().apiService.requestUrl(url))
                    .compose(RxSchedulers.schedulerTransformer(getContext()))
                    .subscribe(new BaseObserver<String>(compositeDisposable) {
                        @Override
                        public void onBaseNext(String model) {
                            try {
                                // Each reply is the whole list for its text: a reply for older text is dropped.
                                if (!inputText.equals(searchEditText.getText().toString())) return;
                                // All four lists are emptied before parsing, so the list shows
                                // only this reply's places.
                                names.clear(); addresses.clear(); locations.clear(); searchResults.clear();
                                // Any status other than "OK" shows that status text in a debug
                                // toast and leaves the lists empty.
                                if(JsonUtils.parseJsonObject(model).getString("status").equals("OK")){
                                    String results = JsonUtils.parseJsonObject(model).getString("results");
                                    JSONArray resultsdata = new JSONArray(results);
                                    if (resultsdata.length() > 0){
                                        for (int i = 0; i < resultsdata.length(); i++) {
                                            // If a place has no "name", "vicinity" or "geometry",
                                            // getString throws a JSONException. The loop stops
                                            // there, and the catch below skips building
                                            // searchResults, so the adapter is not updated.
                                            JSONObject place = resultsdata.getJSONObject(i);
                                            String name = place.getString("name");
                                            String vicinity = place.getString("vicinity");
                                            Log.i("谷歌name",name);
                                            Log.i("谷歌vicinity",vicinity);
                                            names.add(name);
                                            addresses.add(vicinity);
                                            String geometry = place.getString("geometry");
                                            String location = JsonUtils.parseJsonObject(geometry).getString("location");
                                            LatLng mapPoint = new LatLng(Double.parseDouble(JsonUtils.parseJsonObject(location).getString("lat")),Double.parseDouble(JsonUtils.parseJsonObject(location).getString("lng")));
                                            locations.add(mapPoint);
                                            Log.i("谷歌location",mapPoint.toString());
                                        }
                                    }

                                    // names and addresses were appended together in the loop
                                    // above, so they have the same length and index i pairs
                                    // correctly.
                                    for (int i = 0; i < names.size(); i++) {
                                        String name = names.get(i).toString();
                                        String vicinity = addresses.get(i).toString();
                                        searchResults.add(new GoogleSearchModel(name,vicinity));
                                    }
                                    adapter.setResults(searchResults);

                                }else
                                    ToastUtils.showDebugFormatted(JsonUtils.parseJsonObject(model).getString("status"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This is reached after success, a non-OK status or a JSON error,
                            // because the catch block is inside this method.
                            compositeDisposable.dispose();
                        }
                        @Override
                        public void onBaseError(String error) {
                            compositeDisposable.dispose();
                        }
                    });

        }else {
            ToastUtils.showShortText(getResources().getString(R.string.search_init));

        }

    }


}
