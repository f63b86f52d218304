package com.solvorio.wheelnavi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Shows and saves the GNSS Bluetooth MAC, use-GNSS and off-path alarm settings.
 */
public class SettingDlg extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.settingdlg, container, false);
        App app = (App) getActivity().getApplication();

        EditText et_gnssBtMac = ret.findViewById(R.id.et_gnssBtMac);
        CheckBox cb_useGnss = ret.findViewById(R.id.cb_useGnss);
        CheckBox cb_offPathAlarm = ret.findViewById(R.id.cb_offPathAlarm);
        // NaviAvt shows this one instance each time: no saved view state may cover the stored values.
        for (View v : new View[]{et_gnssBtMac, cb_useGnss, cb_offPathAlarm}) v.setSaveEnabled(false);
        et_gnssBtMac.setText(app.GetGnssBtMac());
        cb_useGnss.setChecked(app.GetIsUseGnss());
        cb_offPathAlarm.setChecked(app.GetIsUseOffPathAlarm());

        ret.findViewById(R.id.bt_setting_save).setOnClickListener(v -> {
            app.SaveGnssBtMac(et_gnssBtMac.getText().toString().trim());
            app.SaveIsUseGnss(cb_useGnss.isChecked());
            app.SaveIsUseOffPathAlarm(cb_offPathAlarm.isChecked());
            dismiss();
        });
        ret.findViewById(R.id.bt_setting_cancel).setOnClickListener(v -> dismiss());
        return ret;
    }
}
