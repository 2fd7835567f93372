package com.galtania.drivealertnow.activation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtania.drivealertnow.BuildConfig;
import com.galtania.drivealertnow.R;
import com.galtania.drivealertnow.event.EventActivation;
import com.galtania.drivealertnow.network.NetworkClient;
import com.galtania.drivealertnow.utils.Logger;
import com.galtania.drivealertnow.utils.PhoneHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Finds the user's phone number and requests the server configuration for it.
 */
public class Activator {
    public static final String PHONE_NUMBER_PREF = "phone_number_pref";
    private static final String TAG = Activator.class.getSimpleName();

    /**
     * Tries three sources in order: the saved preference (at least 10 characters), then the number
     * the SIM reports (saved when usable), then a dialog. The dialog only stores the number, so
     * activation runs on the next call.
     */
    public static void onActivateBtn(AppCompatActivity context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedPhoneNumber = sp.getString(PHONE_NUMBER_PREF, "");
        if (savedPhoneNumber.length() >= 10){
            doActivation(context, savedPhoneNumber);
        }else{
            String phoneNumber = recognizePhoneNumber(context);
            if (phoneNumber.length() >= 10) {
                sp.edit().putString(PHONE_NUMBER_PREF, phoneNumber).apply();
                doActivation(context, phoneNumber);
            } else {
                makePhoneDialog(context);
            }
        }
    }

    /**
     * Builds the URL as server_address + base_url + api_version + config_api + phone +
     * "?appVersion=77" with the current VERSION_CODE. DO_ACTIVATION is posted as soon as
     * NetworkClient.get returns, whatever the response.
     */
    public static void doActivation(Context context, String phoneNumber) {

        String url = context.getResources().getString(R.string.server_address);
        url += context.getResources().getString(R.string.server_base_url);
        url += context.getResources().getString(R.string.server_api_version);
        url += context.getResources().getString(R.string.server_config_api);
        url += phoneNumber;
        url += "?appVersion=" + BuildConfig.VERSION_CODE;

        NetworkClient.get(context, url);
        EventBus.getDefault().post(new EventActivation(EventActivation.DO_ACTIVATION));
    }

    /**
     * A null or empty result becomes "". Longer numbers keep their last 10 characters, so
     * "+15551234567" (12 chars) gives "5551234567". Shorter ones come back unchanged and are
     * rejected by the caller.
     */
    private static String recognizePhoneNumber(AppCompatActivity context){
        TelephonyManager tMgr =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        Logger.debug(context, TAG, "Detected phone number: " + phoneNumber);
        if (null != phoneNumber && !phoneNumber.equals("")) {
            int numLength = phoneNumber.length();
            if (numLength > 10) {
                phoneNumber = phoneNumber.substring(numLength - 10, numLength);
            }
        }else{
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Numeric input dialog that formats the number as "(555)123-4567" while the user types.
     */
    private static void makePhoneDialog(AppCompatActivity context){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        input.setHint(context.getResources().getString(R.string.phone_hint));
        input.setCursorVisible(false);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new TextWatcher() {
            int beforeChangeLen;
            int beforeChangeCursor;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeChangeLen = input.getText().toString().length();
                beforeChangeCursor = start;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                StringBuilder output = new StringBuilder(s.toString());
                String phone = s.toString();
                phone = PhoneHelper.normalizeNumber(phone);

                // The length checks use the normalized number, but the filter is sized on the raw
                // text with its punctuation. At 10 normalized characters the field is capped at
                // its current length. Otherwise 13 is allowed, the length of "(555)123-4567".
                if(phone.length() >= 10){
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(output.length());
                    input.setFilters(FilterArray);
                }else{
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(13);
                    input.setFilters(FilterArray);
                }

                // Formatting runs only when the text grew, so deleting does not put punctuation
                // back.
                if((beforeChangeLen < output.length())){
                    int textLen = phone.length();
                    int outputLen = output.length();
                    if(textLen > 0){
                        // The cases are keyed by normalized length and raw length together. For
                        // example, "5" becomes "(5"; "(5551" (5 chars) becomes "(555)1";
                        // "(555)1234" (9 chars) becomes "(555)123-4". Each insert moves the cursor
                        // one further right.
                        switch (textLen){
                            case 1:
                                if((outputLen == 1) && (!output.toString().contains("("))){
                                    output.insert(0, "(");
                                    beforeChangeCursor++;
                                }
                                break;
                            case 4:
                                if((outputLen == 5) && (!output.toString().contains(")"))){
                                    output.insert(4, ")");
                                    beforeChangeCursor++;
                                }
                                break;
                            case 7:
                                if((outputLen == 9) && (!output.toString().contains("-"))){
                                    output.insert(8, "-");
                                    beforeChangeCursor++;
                                }
                                break;
                        }
                        // The listener is detached during setText; otherwise the change would
                        // re-enter afterTextChanged.
                        input.removeTextChangedListener(this);
                        input.setText(output.toString());
                        input.addTextChangedListener(this);
                        input.setSelection(beforeChangeCursor + 1);

                    }
                }

            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(params);
        dialogBuilder.setMessage(context.getResources().getString(R.string.phone_text));
        dialogBuilder.setView(input);
        // There is no listener here, because AlertDialog buttons dismiss on click. The real
        // listener is attached after show(), so a short number keeps the dialog open.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.phone_dialog_ok),
                null);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

            // getButton only returns the button once show() has run.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener
                    (v -> {

                        Boolean wantToCloseDialog = false;
                        String phone = PhoneHelper.normalizeNumber(input.getText().toString());
                        if (phone.length() >= 10) {
                            sp.edit().putString(PHONE_NUMBER_PREF, phone).apply();
                            wantToCloseDialog = true;
                        } else {
                            Toast.makeText(context, context.getResources()
                                    .getString(R.string.full_phone_text), Toast.LENGTH_SHORT).show();
                        }

                        if (wantToCloseDialog) {
                            dialog.dismiss();
                        }
                    });

        // Applied after show() so the dialog spans the full width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }


}
