/*
 * Shows the user's wallet balance and starts a top-up from it. onCreateView wires the controls.
 * The three preset labels write 50, 100 or 200 into the amount field. The add button opens the
 * payment activity with the entered amount when the field is non-empty and the device is online.
 * The history link opens the wallet history screen. It then calls getWalletAmount, which fetches
 * the balance for the stored user id, saves it as PREF_WALLET_AMOUNT and shows it.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.R;
import com.briratix.WalletHistoryActivity;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {

    Context mContext;
    private TextView tvWalletAmount;
    private TextView tvViewHistory;

    TextView tv_50, tv_100, tv_200;

    EditText enter_Amount_et;
    Button add_money1;
    String amount;


    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.activity_paytm_, container, false);
        mContext = getActivity();

        tvWalletAmount = (TextView) convertView.findViewById(R.id.tvWalletAmount);
        tvViewHistory = (TextView) convertView.findViewById(R.id.tvViewHistory);
        enter_Amount_et=(EditText)convertView.findViewById(R.id.enter_Amount_et);

        add_money1 =(Button) convertView.findViewById(R.id.add_money1);


        // OR-ing the flag adds an underline while keeping the text's existing paint flags.
        tvViewHistory.setPaintFlags(tvViewHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_50 = (TextView)convertView.findViewById(R.id.tv_50);
        tv_100 = (TextView)convertView.findViewById(R.id.tv_100);
        tv_200 = (TextView)convertView.findViewById(R.id.tv_200);

        tvViewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WalletHistoryActivity.class));
            }
        });

        tv_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets replace the field's text rather than adding to it, so tapping 50 then
                // 100 leaves "100".
                enter_Amount_et.setText("50");
            }
        });
        tv_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_Amount_et.setText("100");
            }
        });
        tv_200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_Amount_et.setText("200");
            }
        });
        add_money1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enter_Amount_et.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter some amount", mContext);
                } else if (OnGoConstants.isNetworkAvailable(mContext)) {
                    Intent intent=new Intent(mContext,PaytmPaymentActivity.class);
                    // The amount travels as text under "Amount"; it is not parsed into a number
                    // here.
                    intent.putExtra("Amount",enter_Amount_et.getText().toString().trim());
                    startActivity(intent);
                } else {
                    OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
                }

            }
        });

        getWalletAmount();
        return convertView;
    }

    private void getWalletAmount() {
        // The user id comes from shared preferences, with "" when none is stored.
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/showamt.php?cid=" + SharedPref.read("PREF_USER_ID", "");
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        // A reply without "amt" leaves both the stored balance and the label
                        // unchanged.
                        if (jObj.has("amt")) {
                            SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
                            // The label is rebuilt from the value just stored, prefixed with "Rs
                            // ".
                            tvWalletAmount.setText("Rs " + SharedPref.read("PREF_WALLET_AMOUNT", "0"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Sends the typed amount for the stored user id and, when the server accepts it, updates the
     * stored and shown balance.
     */
    private void submitAmout() {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/wallet.php?cid=" + SharedPref.read("PREF_USER_ID", "") + "&amt=" + enter_Amount_et.getText().toString();
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("success")) {
                            // Only a "success" value of "1" (any case) changes the balance; any
                            // other reply is dropped without a message.
                            if (jObj.getString("success").equalsIgnoreCase("1")) {
                                int amountFinal = Integer.parseInt(amount) + Integer.parseInt(enter_Amount_et.getText().toString());
                                SharedPref.write("PREF_WALLET_AMOUNT", String.valueOf(amountFinal));
                                tvWalletAmount.setText("Rs " + amountFinal);
                                OnGoConstants.toast(jObj.getString("message"), mContext);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }
}
