/*
 * Hosts two screens, waveform capture and password-protected parameter setting, and a bottom
 * navigation bar switches between them. onCreate wires the views and connects one
 * WaveformDataSource to both plots through observers. It also builds a Handler that turns numbered
 * messages into text, colours, toasts and button resets. WaveMode and ParaSetting receive that
 * handler, and the button clicks drive them by reading and changing their status fields. Starting
 * either mode first stops the other. The data source thread is started in onResume and stopped in
 * onPause.
 */
package com.example.thinktec.mutipleactivities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.example.thinktec.mutipleactivities.Util.FileUtil;
import com.example.thinktec.mutipleactivities.model.InstallMessage;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The Main function
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the storage permission request in onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Starts at 0, which is not a menu id, so the first navigation selection is always handled.
     */
    private int lastSelectedId = 0;
    private int tag = 0;
    private int read = 0;

    private LinearLayout[] mFragments;
    private LinearLayout paraSettingLayout;
    private LinearLayout inputPwdLayout;
    private RadioGroup radioMaterial;
    private RadioButton irRadioButton;
    private RadioButton alRadioButton;
    private TextView stateMessage;
    private TextView waveMessage;
    private TextView protocolMessage;
    private Button waveModeBtn;
    private Button saveWaveformBtn;
    private Context context;
    private SettingHelper settingHelper;

    private InstallMessage installMessage;
    private ParaSetting paraSetting;
    private EditText inputPassword;
    private EditText xyzLean;
    private EditText xOffset;
    private EditText yOffset;
    private EditText zOffset;
    private Spinner ADCSelect = null;
    public Handler handler;
    private WaveMode waveMode;

    private Button paraShortcutBtn;
    private Button paraReadBtn;
    private Button paraSetBtn;
    private TextView paraSetDisp;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Index i must match mFragments[i], so the two arrays must keep the same order. The
            // loop bound of 2 is their shared length.
            int[] navigationInx = {R.id.navigation_wavemode, R.id.navigation_paraSetting};
            int selectedId = item.getItemId();
            // Choosing the item that is already selected changes nothing.
            if (lastSelectedId != selectedId) {
                lastSelectedId = selectedId;

                for (int i = 0; i < 2; i++) {
                    if (navigationInx[i] == selectedId) {
                        mFragments[i].setVisibility(View.VISIBLE);
                        if (selectedId == R.id.navigation_paraSetting) {
                            // mFragments[1] is the password panel, so choosing this item shows the
                            // password prompt rather than the settings.
                            paraSetting.MaintenanceAlert();
                        } else {
                            // paraSettingLayout stays hidden until the password is accepted again,
                            // so each return to settings asks for the password.
                            paraSettingLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mFragments[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
            return true;
        }
    };

    WaveformDataSource data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang =  Locale.getDefault().toString();
        // For example, "zh_CN" or "zh_TW" selects the Chinese layout. Every other locale uses
        // activity_enmain.
        if(lang.contains("zh")){
            setContentView(R.layout.activity_main);
        }else {
            setContentView(R.layout.activity_enmain);
        }

        // The request is asynchronous, and onCreate continues whether or not permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
        context = this;

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mFragments = new LinearLayout[2];
        mFragments[0] = (LinearLayout) findViewById(R.id.waveform);
        mFragments[1] = (LinearLayout) findViewById(R.id.ctrlIdInputPwd);
        paraSettingLayout = ((LinearLayout) findViewById(R.id.paraSetting));
        // Same view as mFragments[1], kept under a second name for the password check.
        inputPwdLayout = ((LinearLayout) findViewById(R.id.ctrlIdInputPwd));

        installMessage = new InstallMessage();
        waveMessage = (TextView) findViewById(R.id.waveMessage);
        stateMessage = (TextView) findViewById(R.id.stateMessage);
        protocolMessage = (TextView) findViewById(R.id.protocolMessage);
        waveModeBtn = (Button) findViewById(R.id.waveMode);
        saveWaveformBtn =(Button) findViewById(R.id.saveWaveform);


        XYPlot dynamicPlot1 = (XYPlot) findViewById(R.id.plot1);
        XYPlot dynamicPlot2 = (XYPlot) findViewById(R.id.plot2);

        MyPlotUpdater plotUpdater1 = new MyPlotUpdater(dynamicPlot1);
        MyPlotUpdater plotUpdater2 = new MyPlotUpdater(dynamicPlot2);

        dynamicPlot1.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));
        dynamicPlot2.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));

        // One source feeds both series. The index 1 or 2 chooses which waveform each series reads.
        data = new WaveformDataSource();
        WaveformDynamicSeries waveform1Series = new WaveformDynamicSeries(data, "original signal", 1);
        WaveformDynamicSeries waveform2Series = new WaveformDynamicSeries(data, "parsed signal", 2);

        LineAndPointFormatter formatter1 = new LineAndPointFormatter(Color.rgb(0, 0, 200),null,null,null);
        dynamicPlot1.addSeries(waveform1Series, formatter1);
        // Both plots share one formatter, so they draw in the same colour and style.
        dynamicPlot2.addSeries(waveform2Series, formatter1);
        // Both updaters observe the same source, so each notification redraws both plots.
        data.addObserver(plotUpdater1);
        data.addObserver(plotUpdater2);
        // Fixed 0-300 y range, so the vertical scale does not change between frames.
        dynamicPlot1.setRangeBoundaries(0, 300, BoundaryMode.FIXED);// FIXED  GROW
        dynamicPlot2.setRangeBoundaries(0, 300, BoundaryMode.FIXED);// FIXED  GROW

        paraShortcutBtn = (Button) findViewById(R.id.ctrlIdShortCutSet);
        paraReadBtn = (Button) findViewById(R.id.ctrlIdReadPara);
        paraSetBtn = (Button) findViewById(R.id.ctrlIdSetPara);
        paraSetDisp = (TextView) findViewById(R.id.paraSetStatusBar);
        inputPassword = (EditText) findViewById(R.id.editTxIDInputPassowrd);
        xyzLean = (EditText) findViewById(R.id.xyzlean);
        xOffset = (EditText) findViewById(R.id.xoffset);
        yOffset = (EditText) findViewById(R.id.yoffset);
        zOffset = (EditText) findViewById(R.id.zoffset);
        ADCSelect = (Spinner) findViewById(R.id.spinnerADC);
        ADCSelect.setSelection(0);

        settingHelper = new SettingHelper(this);

        //Receive message and displays results return from handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Case 6 and the default are the only branches that do not call
                // msg.obj.toString(). Every other code needs a non-null obj.
                switch (msg.what) {
                    case 1:   //Display wave message
                        waveMessage.setText(msg.obj.toString());
                        break;
                    case 6://Unable to connect
                    {
                        // Codes 6 and 13 both put the wave button back to its start label and
                        // colour. Code 6 shows a fixed string, and code 13 shows the text it was
                        // sent.
                        String strShowMsg = getResources().getString(R.string.tag_Handle_ConnectFail);
                        Toast.makeText(context, strShowMsg, Toast.LENGTH_SHORT).show();
                        waveModeBtn.setText(R.string.tag_WaveMode_Start);
                        waveModeBtn.setBackgroundColor(Color.rgb(0,223,255));

                        break;
                    }
                    case 7: {//Configuring the parameter modes of running results
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        // Re-enables the buttons that commonParaSetting disabled when the run
                        // started.
                        ParaOperatorEnable(true);
                        paraSetDisp.setText("");
                        break;
                    }
                    case 8:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        // Stops the parameter run before re-enabling its buttons.
                        paraSetting.stop();
                        ParaOperatorEnable(true);
                        break;
                    case 9: //Refresh parameters
                        RefreshParameters(msg.obj.toString());
                        break;
                    case 10: //Dispstatus
                        paraSetDisp.setText(msg.obj.toString());
                        break;
                    case 11: //State message in red
                        stateMessage.setText(msg.obj.toString());
                        stateMessage.setTextColor(Color.RED);
                        break;
                    case 12: //State message in blue
                        stateMessage.setText(msg.obj.toString());
                        stateMessage.setTextColor(Color.BLUE);
                        break;
                    case 13:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        waveModeBtn.setText(R.string.tag_WaveMode_Start);
                        waveModeBtn.setBackgroundColor(Color.rgb(0,223,255));

                        break;
                    case 14: //Show the message as a toast
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    case 15:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.RED);
                        break;
                    case 16:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.GREEN);
                        break;
                    case 17:
                        protocolMessage.setText(msg.obj.toString());
                        protocolMessage.setTextColor(Color.BLUE);
                        break;
                    case 51:
                        waveMessage.setText(msg.obj.toString());
                        break;
                    case 52:
                        paraSetDisp.setText(msg.obj.toString());
                        break;

                    default:
                        // An unknown code is shown by its number, which helps spot a sender using
                        // the wrong code.
                        Toast.makeText(context, "HandleMessage ERR[" + msg.what +"]", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        };

        // These are built after the handler because both receive the handler field. Built earlier,
        // they would get null.
        waveMode = new WaveMode(context, settingHelper, handler, data);
        paraSetting = new ParaSetting(context, settingHelper, handler, installMessage);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Each resume starts a new thread on the data source, and onPause ends it with stopThread.
        // The pair must stay matched, or a second thread could run on the same source.
        Thread myThread = new Thread(data);
        myThread.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        data.stopThread();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wavemode's button click function
     *
     * @param view
     */
    public void onWaveModeClick(View view) {

        // The click acts as a toggle. Idle starts a capture, collecting stops it, and any other
        // status does nothing.
        if (waveMode.waveModeStatus == WaveModeStatus.WAIT_CONNECTION) { //Wavemode stopped
            //Stop parameter setting running
            paraSettingModeStopOper();

            // The parameter run is stopped first, so the two modes do not drive the connection at
            // the same time.
            waveMode.start();
            waveModeBtn.setText(R.string.tag_WaveMode_Stop);
            waveModeBtn.setBackgroundColor(Color.rgb(255, 0, 0));
            // Save is hidden while a capture runs. The stop helpers show it again.
            saveWaveformBtn.setVisibility(View.GONE);
        } else if (waveMode.waveModeStatus == WaveModeStatus.READ_485_COMMOND) {
            //protocol operating
            waveMode.waveModeStatus = WaveModeStatus.INTO_ADAPTIVEBAUDERATE;
            // In READ_485_COMMOND the status is switched directly instead of calling start(). The
            // protocol text is also cleared.
            protocolMessage.setText("");
            waveModeBtn.setText(R.string.tag_WaveMode_Stop);
            waveModeBtn.setBackgroundColor(Color.rgb(255, 0, 0));
            saveWaveformBtn.setVisibility(View.GONE);
        } else if (waveMode.waveModeStatus == WaveModeStatus.IN_COLLECTION  ) {
            WaveModeStopOper();
        }
    }

    public void onSaveWaveform(View view) {
        String strSaveConfirm =getResources().getString(R.string.tag_Main_SaveConfirm);
        String strSaveCancel =getResources().getString(R.string.tag_Main_SaveCancel);

        // A running protocol read is stopped before the save dialog opens.
        if (waveMode.waveModeStatus == WaveModeStatus.READ_485_COMMOND) { //Stop protocol operating
            protocolMessage.setText("");
            WaveModeStop();
        }

        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputServer);
        builder.setNegativeButton(strSaveCancel, null);
        builder.setPositiveButton(strSaveConfirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, and an empty string is not rejected here.
                        OnInputCarNumber(inputServer.getText().toString());
                    }
                });
        // Not cancelable, so only its two buttons close the dialog. The negative one has no
        // listener and only dismisses it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Saves the waveform under the given number and reports the result
     */
    public void OnInputCarNumber(String number) {
        // A null path means the save failed, which selects the short failure toast. Otherwise the
        // label and path are shown joined by a colon.
        String path = FileUtil.rename(number);
        String toastMsg = "";

        String strSavePath =getResources().getString(R.string.tag_Main_SavePath);
        String strSaveFail =getResources().getString(R.string.tag_Main_SaveFail);

        if (path != null) {
            toastMsg=strSavePath+":"+path;

            Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
            toast.show();
        }else
        {
            toastMsg=strSaveFail;
            Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Stops the running wave mode
     */
    private void WaveModeStop() {
        // This does the same UI reset as WaveModeStopOper but calls stopWithoutProtocolCheck()
        // instead of stop(). The save button becomes visible in both.
        if (waveMode.waveModeStatus != WaveModeStatus.WAIT_CONNECTION) {
            waveMode.stopWithoutProtocolCheck();
            waveModeBtn.setText(R.string.tag_WaveMode_Start);
            waveModeBtn.setBackgroundColor(Color.rgb(0,223,255));
            saveWaveformBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the running wave mode
     */
    private void WaveModeStopOper() {
        // A mode that is already waiting is left alone, so a second call does nothing.
        if (waveMode.waveModeStatus != WaveModeStatus.WAIT_CONNECTION) {
            waveMode.stop();
            waveModeBtn.setText(R.string.tag_WaveMode_Start);
            waveModeBtn.setBackgroundColor(Color.rgb(0,223,255));
            saveWaveformBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Password input function
     *
     * @param view
     */
    public void onInputPassowrdOKClicked(View view) {
        // Exact, case-sensitive comparison. On a match, the password panel is swapped for the
        // settings panel and no error toast is shown.
        if (inputPassword.getText().toString().equals("think")) {
            inputPwdLayout.setVisibility(View.INVISIBLE);
            paraSettingLayout.setVisibility(View.VISIBLE);
            return;
        }
        Toast.makeText(this, R.string.inputPw_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parameter shortcut button's click function
     *
     * @param view
     */
    public void onShortCutSetClicked(View view) {

        // Each of the three button handlers passes a key that the switch in commonParaSetting
        // matches.
        commonParaSetting("onShortcut");
    }

    public void onReadParaClicked(View view) {

        commonParaSetting("read");
    }

    public void onSetParaClicked(View view) {
        commonParaSetting("set");
    }

    /**
     * Common entry of the parameter setting operations
     *
     * @param operContext
     */
    private void commonParaSetting(String operContext) {
        // Acts as a toggle. When idle it starts the chosen operation, and otherwise it stops the
        // running one.
        if (paraSetting.runStatus == ParaSettingStatus.WAIT_CONNECT) {
            ParaSettingStatus operStat = ParaSettingStatus.WAIT_CONNECT;   //Parameter mode

            //stop wavemode
            WaveModeStop();

            // The wave capture has already been stopped at this point, so the parameter run does
            // not overlap it.
            switch (operContext) {
                case "onShortcut":
                    // Clears the offset fields, which RefreshParameters fills again as values
                    // arrive.
                    xOffset.setText("");
                    yOffset.setText("");
                    zOffset.setText("");
                    operStat = ParaSettingStatus.INTO_STOPCOLLECTION;
                    break;
                case "read":
                    operStat = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE_SET;
                    break;
                case "set": {
                    // Item id 0 sets 128 and id 1 sets 64. Any other id leaves the stored value
                    // unchanged.
                    int ADCId = (int) ADCSelect.getSelectedItemId();
                    if (ADCId == 0) {
                        paraSetting.setADCLean(128);
                    } else if (ADCId == 1) {
                        paraSetting.setADCLean(64);
                    }
                    operStat = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE_READ;
                    break;
                }
                // An unknown key starts paraSetting with WAIT_CONNECT.
                default:
                    break;
            }
            paraSetting.start(operStat);
            // The buttons stay disabled until handler code 7 or 8 or paraSettingModeStopOper
            // enables them again.
            ParaOperatorEnable(false);
        } else {
            paraSettingModeStopOper();
        }
    }

    /**
     * Maps a parameter key to its input field. "ALL" (marker 99) fills all four fields, each with
     * its own parameter, and an unknown key leaves refreshInx at -1 so that nothing is written.
     */
    private void RefreshParameters(String refreshObj) {
        int[] refreshArr = {R.id.xoffset, R.id.yoffset, R.id.zoffset, R.id.xyzlean};
        String[] paraIds = {"012", "013", "014", "016"};
        int refreshInx = -1;
        int paraCnt = refreshArr.length;

        switch (refreshObj) {
            case "012":
                refreshInx = 0;
                break;
            case "013":
                refreshInx = 1;
                break;
            case "014":
                refreshInx = 2;
                break;
            case "016":
                refreshInx = 3;
                break;
            case "ALL":
                refreshInx = 99;
                break;
            case "033":
                // "033" sets the ADC spinner instead of a text field, with 128 selecting item 0
                // and 64 selecting item 1. refreshInx stays -1, so the loop writes nothing.
                // Integer.valueOf throws NumberFormatException if the stored value is not a
                // number.
                if (Integer.valueOf(paraSetting.getParameter(refreshObj)) == 128) {
                    ADCSelect.setSelection(0);
                } else if (Integer.valueOf(paraSetting.getParameter(refreshObj)) == 64) {
                    ADCSelect.setSelection(1);
                }
                break;
            default:
                break;
        }

        // Example: "013" sets refreshInx to 1, so only yOffset receives the value of parameter
        // "013".
        for (int i = 0; i < paraCnt; i++) {
            if (i == refreshInx || refreshInx == 99) {
                EditText refreshCtrl = (EditText) findViewById(refreshArr[i]);
                refreshCtrl.setText(paraSetting.getParameter(paraIds[i]));
                // Moves the cursor to the end of the new text.
                refreshCtrl.setSelection(refreshCtrl.getText().length());
            }
        }
    }

    private void ParaOperatorEnable(boolean onOff) {
        paraShortcutBtn.setEnabled(onOff);
        paraReadBtn.setEnabled(onOff);
        paraSetBtn.setEnabled(onOff);
    }

    /**
     * Stop pararun
     */
    private void paraSettingModeStopOper() {
        if (paraSetting.runStatus != ParaSettingStatus.WAIT_CONNECT) {
            paraSetting.stop();
            ParaOperatorEnable(true);
            // Status is reset explicitly after stop(), so the next commonParaSetting call sees
            // WAIT_CONNECT and starts a new run.
            paraSetting.runStatus = ParaSettingStatus.WAIT_CONNECT;
        }
    }

    private class MyPlotUpdater implements Observer {
        Plot plot;

        MyPlotUpdater(Plot plot) {
            this.plot = plot;
        }

        @Override
        public void update(Observable o, Object arg) {
            // Redraws on every notification from the data source, whatever argument it carries.
            plot.redraw();
        }
    }

}
