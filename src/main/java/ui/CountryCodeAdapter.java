/*
 * Shows a list of countries with their names and codes, and marks the chosen one with a check icon
 * to the right of the code. The mark is driven by two things together: the index saved under
 * AppKeys.countryCodeKey through SpHelper, and the checked list that holds one flag per row.
 * Tapping a row, if a listener is set, clears every flag, checks that row, saves its index and
 * passes the row's name and code to the listener. The click listener set in onCreateViewHolder
 * sits on the same view as the one set in onBindViewHolder, so the bind-time one replaces it.
 */
package ui;

import com.meltatec.android.utlis.SpHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.android.MyApplication;
import com.meltatec.android.R;
import com.meltatec.android.model.CountryCodeSelectModel;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {
    public List<CountryCodeSelectModel> countries;
    public List<Boolean> checked;
    public Drawable checkIcon;
    public OnCountrySelectListener selectListener;

    public CountryCodeAdapter(List<CountryCodeSelectModel> data) {
        // Reads the icon through the application context; requireNonNull throws at once if that
        // context is not available.
        Context context = Objects.requireNonNull(MyApplication.Companion.getContext());
        checkIcon = context.getResources().getDrawable(R.drawable.ic_selected);
        this.countries = data;
        checked = new ArrayList<>();
        // One false flag per country; checked is sized only here, so it must stay as long as
        // countries for the get and set calls by position to stay in range.
        for (int i = 0; i < countries.size(); i++) {
            checked.add(false);
        }
    }

    @Override
    public CountryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_code_list, parent, false);
        final CountryViewHolder holder = new CountryViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("", "");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // setCompoundDrawables draws with the drawable's current bounds, so they are set here to
        // its minimum size or the icon would not be sized.
        checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());

        if (countries.size() != 0) {
            CountryCodeSelectModel country = countries.get(position);
            holder.countryName.setText(country.getCountryName());
            holder.countryCode.setText(country.getCountryCode());
            // The saved index can only turn a flag on; flags are cleared only by a tap, which also
            // saves the new index.
            if (position == SpHelper.getInt(AppKeys.countryCodeKey)) {
                checked.set(position, true);
            }

            // Both branches set the drawables, so a recycled holder cannot keep a check mark left
            // over from another row.
            if (checked.get(position)) {
                holder.countryCode.setCompoundDrawables(null, null, checkIcon, null);
            } else {
                holder.countryCode.setCompoundDrawables(null, null, null, null);
            }
        }

        //item点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and the check mark does not move
                // either.
                if (selectListener != null) {
                    for (int i = 0; i < checked.size(); i++) {
                        checked.set(i, false);
                    }
                    // position is the index captured when the row was bound; tapping the third
                    // row, for example, checks flag 2, saves 2 and calls back with pos 2.
                    checked.set(position, true);
                    // A full rebind so the previously checked row loses its icon as well.
                    CountryCodeAdapter.this.notifyDataSetChanged();
                    SpHelper.putInt(AppKeys.countryCodeKey, position);
                    selectListener.onCountrySelected(position,countries.get(position).countryName,countries.get(position).countryCode);
                }
            }
        });
    }

    public void setSelectListener(OnCountrySelectListener listener) {
        selectListener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty here, although the constructor already needs a non-null list
        // for its size() call.
        return countries == null ? 0 : countries.size();
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView countryName;
        public TextView countryCode;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            countryName = itemView.findViewById(R.id.country_name);
            countryCode = itemView.findViewById(R.id.country_code);
        }
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(int pos, String countryName, String countryCode);
    }
}
