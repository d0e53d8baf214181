/*
 * Dialog for editing three clock reminders, each row holding a time, a text and an on/off switch.
 * setClockConfig must be called before the dialog is first shown, since onCreate copies that list
 * into the rows. Tapping a time opens a 24-hour picker whose choice is written back as HH:mm.
 * Closing only dismisses, so edits are read back with getClockConfig, which builds fresh Clock
 * objects from the rows.
 */
package com.bravirex.aideguard.customview;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定掛鍾提醒功能
 */
public class ClockDialog extends Dialog {

    private String LOG_TAG = "ClockDialog";
    /**
     * Set by setClockConfig and read only in onCreate; entries beyond the third are ignored.
     */
    private List<Clock> clocks;

    private LinearLayout c1, c2, c3;
    private Button closebtn;

    Context context;

    public ClockDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ClockDialog(Context context, int theme) {
        super(context, theme);
        this.context= context;
    }

    /**
     * 初始化，在本類別被使用id要先setClockConfig，因為onCreate會去load
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_clock);

        c1 = (LinearLayout) findViewById(R.id.clock1);
        c2 = (LinearLayout) findViewById(R.id.clock2);
        c3 = (LinearLayout) findViewById(R.id.clock3);
        closebtn = (Button) findViewById(R.id.closebtn);

        Log.v(LOG_TAG, " load clocks = " + clocks);
        // With a null or shorter list, the rows keep their layout defaults.
        if (clocks != null && clocks.size() >= 3) { // 理論上是不會有錯，要有錯就是我寫錯了
            setClockValue(clocks.get(0), c1);
            setClockValue(clocks.get(1), c2);
            setClockValue(clocks.get(2), c3);
        }

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockDialog.this.dismiss();
            }
        });

    }

    /**
     * 支援各種元件值的設定
     */
    private void setClockValue(Clock clock, LinearLayout cell) {
        final TextView time = (TextView) cell.findViewById(R.id.time);
        EditText text = (EditText) cell.findViewById(R.id.text);
        Switch isOn = (Switch) cell.findViewById(R.id.isOn);
        
        time.setText(clock.getTime());
        text.setText(clock.getText());
        // Only the exact string "on" turns the switch on; any other value leaves it off.
        if (clock.getOn().equals("on")) isOn.setChecked(true);
        else isOn.setChecked(false);

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(LOG_TAG, "time.getText() = " + time.getText() + "  " );
                int hour = 0, minute = 0;
                // Expects text such as "07:30"; whatever part cannot be parsed stays 0, so empty
                // text opens the picker at 00:00.
                try {
                    hour = Integer.parseInt(time.getText().toString().split(":")[0]);
                    minute = Integer.parseInt(time.getText().toString().split(":")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final TimePickerDialog timePickerDialog;
                timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-pads to the same form the parser expects, e.g. 7 and 5 become
                        // "07:05".
                        time.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });
    }

    /**
     * 取得clock config
     */
    public List<Clock> getClockConfig() {
        // Only valid after onCreate, because c1, c2 and c3 are found there; each row is read in
        // order into a new Clock, with the switch stored as "on" or "off".
        Clock clock;
        TextView time;
        EditText text;
        Switch isOn;

        clock = new Clock();
        time = (TextView) c1.findViewById(R.id.time);
        text = (EditText) c1.findViewById(R.id.text);
        isOn = (Switch) c1.findViewById(R.id.isOn);
        clock.setTime("" + time.getText());
        clock.setText("" + text.getText());
        clock.setOn(isOn.isChecked() ? "on" : "off");

        Clock clock2;
        TextView time2;
        EditText text2;
        Switch isOn2;
        clock2 = new Clock();
        time2 = (TextView) c2.findViewById(R.id.time);
        text2 = (EditText) c2.findViewById(R.id.text);
        isOn2 = (Switch) c2.findViewById(R.id.isOn);
        clock2.setTime("" + time2.getText());
        clock2.setText("" + text2.getText());
        clock2.setOn(isOn2.isChecked() ? "on" : "off");

        Clock clock3;
        TextView time3;
        EditText text3;
        Switch isOn3;
        clock3 = new Clock();
        time3 = (TextView) c3.findViewById(R.id.time);
        text3 = (EditText) c3.findViewById(R.id.text);
        isOn3 = (Switch) c3.findViewById(R.id.isOn);
        clock3.setTime("" + time3.getText());
        clock3.setText("" + text3.getText());
        clock3.setOn(isOn3.isChecked() ? "on" : "off");

        // The order c1, c2, c3 matches the order onCreate fills, so the returned list can be
        // passed back to setClockConfig.
        List<Clock> clocks = new ArrayList<>();
        clocks.add(clock);
        clocks.add(clock2);
        clocks.add(clock3);
        Log.v(LOG_TAG, " save clocks = " + clocks.toString());

        return clocks;
    }

    /**
     * 設定clocks值
     */
    public void setClockConfig(List<Clock> clocks) {
        // Stores the reference as given; it has no effect on rows already filled by onCreate.
        this.clocks = clocks;
    }

}
