/*
 * Turns a JSON array of wallet transactions into RecyclerView rows, one row per array element. The
 * type string chosen at construction selects both the sign and the keys: "paid", in any case,
 * shows the amount with a minus and reads "refid" and "time". Any other type shows a plus and
 * reads "ref" and "date".
 */
package com.briratix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.MyViewHolder> {

    Context mContext;
    JSONArray jAvailability;
    String type;
    public WalletHistoryAdapter(Context mContext, JSONArray jAvailability, String type) {

        this.mContext=mContext;
        this.jAvailability = jAvailability;
        this.type=type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_wallet_history, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {

        try {

            // If a key is missing, the JSONException is logged. Fields set before the failing key
            // keep their new text, and later fields keep whatever the recycled holder showed.
            JSONObject jsonObject = jAvailability.getJSONObject(position);
            // type must be non-null here; the comparison ignores case, so "Paid" and "PAID" also
            // count as paid.
            if(type.equalsIgnoreCase("paid")){
                holder.tvPaidAmount.setText("- "+jsonObject.getString("amt"));
                holder.tvRefId.setText("Trans Id : "+jsonObject.getString("refid"));
                holder.tvDateTime.setText("Date : "+jsonObject.getString("time"));
            }else {
                holder.tvPaidAmount.setText("+ "+jsonObject.getString("amt"));
                holder.tvRefId.setText("Trans Id : "+jsonObject.getString("ref"));
                holder.tvDateTime.setText("Date : "+jsonObject.getString("date"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count equals the array length, so every position passed to onBindViewHolder
        // indexes an existing element.
        return  jAvailability.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRefId,tvPaidAmount,tvDateTime;

        public MyViewHolder(final View view) {
            super(view);
            tvRefId = view.findViewById(R.id.tvRefId);
            tvPaidAmount = view.findViewById(R.id.tvPaidAmount);
            tvDateTime = view.findViewById(R.id.tvDateTime);
        }
    }
}
