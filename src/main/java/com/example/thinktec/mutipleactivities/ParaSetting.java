/*
 * Runs a parameter-setting session with a device over a socket. start() spawns ClientThread, which
 * connects and then launches a send loop and a receive loop. The loops share runStatus, reTry,
 * settingVal, baudrate, operationFlag and the parameter fields. The send loop switches on
 * runStatus each pass, writing AT commands and sleeping, while the receive loop parses "+READ:",
 * "+WRITE:" and "+ERROR:" replies, stores values and moves runStatus on. Progress goes to the UI
 * as Handler messages whose what code picks the kind of prompt, and clearing isConnected ends both
 * loops.
 */
package com.example.thinktec.mutipleactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.thinktec.mutipleactivities.Util.USRCommand;
import com.example.thinktec.mutipleactivities.model.InstallMessage;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Callers fill the parameter fields through the setters, call start with the state to begin in,
 * and read values back with getParameter.
 */
class ParaSetting {
    private Context myContext;
    private SettingHelper settingHelper;
    private SocketClient socketClient;
    private Handler handler;
    private InstallMessage installMessage;
    /**
     * The current step of the state machine, written by start, by both loops and by the receive
     * loop's reply parsing, and read by the send loop on every pass.
     */
    ParaSettingStatus runStatus;

    /**
     * Volatile so that a false written by stop(), by SAVE_SUCCESS or by a connect failure is seen
     * by both loops at their next loop check.
     */
    private volatile boolean isConnected;
    /**
     * Value carried by the last AT+WRITE; a non-201/0 write reply is accepted only when its echoed
     * value parses to this number.
     */
    private int settingVal;
    private String strHandleMsg;
    private int xyzLean, adcLean;
    private int xOffset, yOffset, zOffset;
    /**
     * Countdown of send passes without a recognised reply; reset to 5 by start, by accepted
     * replies and by CALIBRATE_DELAY.
     */
    private int reTry;
    /**
     * Counts passes spent in CALIBRATE_DELAY; cleared on entering CALIBRATE and on leaving the
     * delay.
     */
    private int calibrateDelayCnt;
    /**
     * finishedFlag is set to 1 by the receive loop after the last read of a sequence; baudrate
     * holds the rate under test while probing and is saved once a probe succeeds.
     */
    private int finishedFlag, baudrate;
    private int operationFlag;

    /**
     * Starts idle and unconnected with a full retry budget; no thread runs until start is called.
     */
    ParaSetting(Context context, SettingHelper settingHelper, Handler handler, InstallMessage installMessage) {
        this.myContext = context;
        this.settingHelper = settingHelper;
        this.handler = handler;
        this.installMessage = installMessage;

        runStatus = ParaSettingStatus.WAIT_CONNECT;
        isConnected = false;

        reTry = 5;
        calibrateDelayCnt = 0;
        finishedFlag = 0;
        baudrate = 0;
        operationFlag = 0;
    }

    /**
     * Wraps the text in a Message with what set to type; this class sends codes 7, 8 and 10
     * through it.
     */
    private void displayPrompt(int type, String dispStr) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = dispStr;
        handler.sendMessage(msg);
    }

    /**
     * Sent with what 9 after every parsed +READ reply, carrying the parameter id, whether or not
     * the id was recognised.
     */
    private void RefreshPara(String paraId) {
        Message msg = new Message();
        msg.what  = 9;
        msg.obj = paraId;
        handler.sendMessage(msg);
    }

    /**
     * Shows a modal alert that cannot be cancelled; the confirm button has a null listener, so
     * pressing it only dismisses the dialog.
     */
    public void MaintenanceAlert() {
        String strAlertTitle = myContext.getResources().getString(R.string.tag_Para_AlertTitle);
        String strAlertContent = myContext.getResources().getString(R.string.tag_Para_AlertContent);
        String strAlertConfirm = myContext.getResources().getString(R.string.tag_Para_AlertConfirm);
        new AlertDialog.Builder(myContext)
                .setTitle("                     " + strAlertTitle)
                .setMessage(strAlertContent)
                .setPositiveButton(strAlertConfirm, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Returns true only when no session is connected and the thread starts without an exception. A
     * true result does not mean the connect worked: a failed connect is reported later through
     * handler code 7.
     */
    boolean start(ParaSettingStatus startStatus) {
        boolean retVal = false;

        if(!isConnected) {
            try {
                strHandleMsg = myContext.getResources().getString(R.string.tag_Para_StartTask);
                displayPrompt(10, strHandleMsg);

                runStatus = startStatus;
                reTry = 5;
                operationFlag = 0;
                new Thread(new ClientThread()).start();
                // ClientThread starts the send and receive loops once it has connected, however
                // long that takes. These 500 ms give a quick connect time to finish first.
                Thread.sleep(500);

                retVal = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Clearing isConnected first lets both loops leave at their next check; closing the socket
     * also ends a readLine that is waiting on it.
     */
    void stop() {
        isConnected = false;

        try {
            socketClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a parameter id to the matching field as a decimal string; any other id, null aside,
     * yields an empty string.
     */
    public String getParameter(String paraId) {
        String paraStr = "";

        switch (paraId) {
            case "016":
                paraStr = String.format("%d", xyzLean);
                break;
            case "012":
                paraStr = String.format("%d", xOffset);
                break;
            case "013":
                paraStr = String.format("%d", yOffset);
                break;
            case "014":
                paraStr = String.format("%d", zOffset);
                break;
            case "033":
                paraStr = String.format("%d", adcLean);
                break;
        }

        return paraStr;
    }

    public void setXyzLean(int lean) {
        xyzLean = lean;
    }

    public void setADCLean(int lean) {
        adcLean = lean;
    }

    /**
     * Accepts only "X", "Y" or "Z"; any other string leaves all offsets unchanged.
     */
    public void setOffset(String obj, int offset){
        switch (obj){
            case "X":
                xOffset = offset;
                break;
            case "Y":
                yOffset = offset;
                break;
            case "Z":
                zOffset = offset;
                break;
            default:
                break;
        }
    }

    /**
     * Send side of the state machine: each pass acts on runStatus, may queue one command through
     * writeFlag and writeCmdStr, and then spends one retry.
     */
    private class ClientSendThread implements Runnable {
        @Override
        public void run() {
            boolean writeFlag;
            int ThreadSleepTime = 300;
            String writeCmdStr = "";
            // Candidate rates for probing, local to this thread; INTO_ADAPTIVEBAUDERATE may
            // reorder them so the saved rate comes first.
            int[] nBaudrate = {115200, 9600, 230400, 57600, 19200};
            int nBRMax = 5;
            int nBRIndex = 0;

            try {
            	String carriage_return="\r\n";
                // Before the first pass the port is set to the saved baud rate through
                // USRCommand.makeRFC2217.
                if (isConnected) {
                    Thread.sleep(ThreadSleepTime);
                    socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                    reTry = 5;
                }

                while (isConnected) {
                    writeFlag = false;
                    switch (runStatus) {
                        case WAIT_CONNECT:
                            break;

                        // Writes adcLean as parameter 033; the receive loop accepts the "033" echo
                        // only if it matches settingVal, and then moves to SAVE_PARA.
                        case INTO_INSTALLMODE:
                            strHandleMsg = myContext.getResources().getString(R.string.setPara);
                            displayPrompt(10, strHandleMsg);

                            writeCmdStr = String.format("AT+WRITE=99,033,%d"+carriage_return, adcLean);
                            settingVal = adcLean;
                            writeFlag = true;
                            break;

                        // Writes 201 with 9; a 201/0 reply moves on to CALIBRATE_DELAY.
                        case CALIBRATE:

                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_StartCalibration);
                            displayPrompt(10, strHandleMsg);


                            writeCmdStr = String.format("AT+WRITE=99,201,9"+carriage_return);
                            settingVal = 9;
                            writeFlag = true;

                            calibrateDelayCnt = 0;
                            break;

                        // Waits four passes of about 300 ms each without writing. Resetting reTry
                        // here keeps the wait from failing: it is 5, then 4 after the pass's
                        // decrement. With calibrateDelayCnt counting 1, 2, 3, 4, the fourth pass
                        // switches to SAVE_PARA.
                        case CALIBRATE_DELAY:
                            Thread.sleep(ThreadSleepTime);
                            calibrateDelayCnt++;

                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_InCalibration);
                            displayPrompt(10, strHandleMsg);

                            reTry = 5;

                            if (calibrateDelayCnt >= 4) {
                                runStatus = ParaSettingStatus.SAVE_PARA;
                                calibrateDelayCnt = 0;
                            }
                            break;

                        // Read states resend their read on every pass until the reply moves
                        // runStatus on, and each unanswered pass costs a retry. The chain runs
                        // 016, 012, 013, then 014.
                        case READ_XYZLEAN:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_AngleReadLean);
                            displayPrompt(10, strHandleMsg);

                            socketClient.write("AT+READ=99,016"+carriage_return);
                            Thread.sleep(ThreadSleepTime);
                            break;

                        case READ_XOFFSET:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_AngleReadX);
                            displayPrompt(10, strHandleMsg);

                            socketClient.write("AT+READ=99,012"+carriage_return);
                            Thread.sleep(ThreadSleepTime);
                            break;

                        case READ_YOFFSET:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_AngleReadY);
                            displayPrompt(10, strHandleMsg);

                            socketClient.write("AT+READ=99,013"+carriage_return);
                            Thread.sleep(ThreadSleepTime);
                            break;

                        case READ_ZOFFSET:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_AngleReadZ);
                            displayPrompt(10, strHandleMsg);

                            socketClient.write("AT+READ=99,014"+carriage_return);
                            Thread.sleep(ThreadSleepTime);
                            break;

                        // Writes directly instead of through writeFlag and waits two sleeps, about
                        // 600 ms; a 201/0 reply moves on to OUT_INSTALLMODE.
                        case SAVE_PARA:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_SavePara);
                            displayPrompt(10, strHandleMsg);

                            writeCmdStr = String.format("AT+WRITE=99,201,4"+carriage_return);
                            settingVal = 4;

                            socketClient.write(writeCmdStr);
                            Thread.sleep(ThreadSleepTime);
                            Thread.sleep(ThreadSleepTime);

                            break;

                        // The next state is chosen in this same pass, without waiting for a reply;
                        // the command queued here is still written after the switch.
                        case OUT_INSTALLMODE:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_OutInstallMode);
                            displayPrompt(10, strHandleMsg);

                            writeCmdStr = String.format("AT+WRITE=99,201,0"+carriage_return);
                            settingVal = 0;
                            writeFlag = true;

                            // operationFlag records which path started the baud probing: 1 from
                            // INTO_ADAPTIVEBAUDERATE_READ, 2 from INTO_ADAPTIVEBAUDERATE_SET. It
                            // is cleared once used, and any other value continues with the angle
                            // read sequence.
                            if (operationFlag == 1) {
                                runStatus = ParaSettingStatus.SAVE_SUCCESS;
                                operationFlag = 0;
                            }
                            else if (operationFlag == 2){
                                runStatus = ParaSettingStatus.READ_ADCLEAN;
                                operationFlag = 0;
                            }
                            else
                                runStatus = ParaSettingStatus.READ_XYZLEAN;
                            break;

                        // Last pass of a successful session: clearing isConnected ends both loops,
                        // but the command queued here is still written below before the loop
                        // check.
                        case SAVE_SUCCESS:
                            writeCmdStr = String.format("AT+WRITE=99,201,3"+carriage_return);
                            settingVal = 3;
                            writeFlag = true;

                            runStatus = ParaSettingStatus.WAIT_CONNECT;
                            isConnected = false;

                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ADCSetSuccess);
                            displayPrompt(8, strHandleMsg);
                            displayPrompt(10, strHandleMsg);
                            displayPrompt(10, "");
                            break;

                        // Writes 201 with 1; a 201/0 reply moves on to CALIBRATE.
                        case ON_SHORTCUT:
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_Angle2InstallMode);
                            displayPrompt(10, strHandleMsg);

                            writeCmdStr = String.format("AT+WRITE=99,201,1"+carriage_return);
                            settingVal = 1;
                            writeFlag = true;
                            break;

                        case INTO_ADAPTIVEBAUDERATE:
                            // try the saved baud rate first
                            baudrate = settingHelper.getBaudRate();
                            // Swaps the saved rate into slot 0. For example, a saved 9600 turns
                            // the list into {9600, 115200, 230400, 57600, 19200}. If the saved
                            // rate is 115200 or is not in the list, the order stays as it is.
                            for (int ni = 1; ni < nBRMax; ni++) {
                                if (baudrate == nBaudrate[ni]) {
                                    nBaudrate[ni] = nBaudrate[0];
                                    nBaudrate[0] = baudrate;
                                    break;
                                }
                            }

                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE1;
                            // With the decrement at the end of this pass, probing starts with
                            // reTry 2. Tracing the offset in the comment below, reTry stays 2
                            // until the first wrap, drops to 1, and reaches 0 at the second wrap,
                            // so ten probes are made before SAVE_FAIL.
                            reTry = 3;
                            nBRIndex = 0;
                            break;

                        case INTO_ADAPTIVEBAUDERATE1:
                            // The post-increment with % keeps the index within 0..4. A probe pass
                            // costs no retry: reTry++ here offsets the per-pass decrement, and
                            // only a full round of five rates costs one, when the index wraps to 0.
                            reTry++;
                            baudrate = nBaudrate[(nBRIndex++) % nBRMax];
                            if (nBRIndex >= nBRMax) {
                                nBRIndex = 0;
                                reTry--;
                            }

                            // Each probe switches the port to the candidate rate and sends 201
                            // with 1. The receive loop takes a 201/0 reply during probing as proof
                            // that this rate works.
                            socketClient.write(USRCommand.makeRFC2217(baudrate));

                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,1"+carriage_return);
                            Thread.sleep(500);

                            break;

                        // Both entry states only record the caller's path in operationFlag and
                        // then go through INTO_STOPCOLLECTION.
                        case INTO_ADAPTIVEBAUDERATE_READ:
                            operationFlag = 1;
                            runStatus = ParaSettingStatus.INTO_STOPCOLLECTION;
                            break;
                        case INTO_ADAPTIVEBAUDERATE_SET:
                            operationFlag = 2;
                            runStatus = ParaSettingStatus.INTO_STOPCOLLECTION;
                            break;

                        // Sends one read of 033 per pass; the reply's "033" case ends the session
                        // by moving to WAIT_CONNECT.
                        case READ_ADCLEAN:
                            strHandleMsg = myContext.getResources().getString(R.string.readPara);
                            displayPrompt(10, strHandleMsg);

                            socketClient.write("AT+READ=99,033"+carriage_return);
                            Thread.sleep(ThreadSleepTime);
                            break;
                        // Switches the port to 230400, sends 201 with 7 four times at 100 ms
                        // spacing, restores the saved rate and then begins probing.
                        case INTO_STOPCOLLECTION:
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,7"+carriage_return);
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7"+carriage_return);
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7"+carriage_return);
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7"+carriage_return);
                            Thread.sleep(100);
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(100);

                            runStatus = ParaSettingStatus.INTO_ADAPTIVEBAUDERATE;
                            break;

                        default:
                            break;
                    }

                    // The write comes after the switch, so a state change made above takes effect
                    // from the next pass.
                    if (writeFlag) {
                        socketClient.write(writeCmdStr);
                        Thread.sleep(ThreadSleepTime);
                    }

                    // Every pass costs one retry, except while rates are probed. Only recognised
                    // device replies put reTry back to 5, so a step whose reply never arrives fails
                    // after five passes. The failure branch fires only when reTry reaches exactly
                    // zero.
                    reTry--;
                    if (reTry == 0) {
                        runStatus = ParaSettingStatus.SAVE_FAIL;
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Para_OperatorFail);
                        displayPrompt(8, strHandleMsg);
                        displayPrompt(10, "");
                    }

                    // SAVE_FAIL is never kept, whether set here or elsewhere: the loop drops back
                    // to idle while still connected.
                    if (runStatus == ParaSettingStatus.SAVE_FAIL)
                        runStatus = ParaSettingStatus.WAIT_CONNECT;
                }
            } catch (Exception e) {
                // A failure while still connected, such as a write to a lost link, fails the
                // operation. Handler code 8 then closes the link and enables the buttons.
                if (isConnected) {
                    runStatus = ParaSettingStatus.WAIT_CONNECT;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Para_OperatorFail);
                    displayPrompt(8, strHandleMsg);
                    displayPrompt(10, "");
                }
            }
        }
    }

    /**
     * Reads lines until isConnected is false; any exception, including one thrown when the socket
     * is closed, ends the loop silently.
     */
    private class ClientReceiveThread implements Runnable {
        @Override
        public void run() {
            try {
                while (isConnected) {
                    String str = socketClient.readLine();

                    // A null line is skipped and the loop goes on as long as isConnected holds.
                    if (str == null) {
                        continue;
                    }
                    parseMsg(str);
                }
            } catch (Exception ignored) {

            }
        }

        /**
         * A line is checked against each of the three markers in turn, so one line can match more
         * than one.
         */
        private void parseMsg(String str) {
            int index;
            String address,cmd,para;

            index= str.indexOf("+READ:");
            if (index!=-1) {
                // Offsets assume a fixed layout after the 6-character "+READ:". For
                // "+READ:99,016,12", the two characters after the marker are passed on as the
                // address, cmd is "016" and para is "12".
                address = str.substring(index+6, index+8);
                installMessage.setAddress(address);

                cmd = str.substring(index+9, index+12);
                para = str.substring(index+13, str.length());

                // Only recognised ids reset reTry; an unknown id leaves runStatus and reTry as
                // they were.
                boolean passedFlag = true;
                try {
                    switch (cmd) {
                        case "016":
                            xyzLean = Integer.valueOf(para);
                            runStatus = ParaSettingStatus.READ_XOFFSET;

                            break;

                        case "033":
                            adcLean = Integer.valueOf(para);
                            runStatus = ParaSettingStatus.WAIT_CONNECT;

                            // Only 64 or 128 are reported as a successful read; any other value
                            // gets the value-error prompt. Either way the session goes idle.
                            if(adcLean == 64 || adcLean == 128) {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ADCReadSuccess);
                                displayPrompt(10, strHandleMsg);
                                displayPrompt(8, strHandleMsg);
                            }
                            else {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ADCValueError);
                                displayPrompt(10, strHandleMsg);
                                displayPrompt(8, strHandleMsg);
                            }
                            finishedFlag = 1;
                            break;

                        case "012":
                            xOffset = Integer.valueOf(para);
                            runStatus = ParaSettingStatus.READ_YOFFSET;

                            break;

                        case "013":
                            yOffset = Integer.valueOf(para);
                            runStatus = ParaSettingStatus.READ_ZOFFSET;
                            break;

                        case "014":
                            zOffset = Integer.valueOf(para);
                            runStatus = ParaSettingStatus.WAIT_CONNECT;

                            strHandleMsg = myContext.getResources().getString(R.string.tag_Para_CalibrationSuccess);
                            displayPrompt(10, strHandleMsg);
                            displayPrompt(8, strHandleMsg);
                            finishedFlag = 1;
                            break;

                        default:
                            passedFlag = false;
                    }

                    if (passedFlag)
                        reTry = 5;
                    RefreshPara(cmd);
                    // The 3 s sleep runs on the receive thread, so no lines are read meanwhile;
                    // the prompt is then cleared.
                    if (finishedFlag == 1) {
                        Thread.sleep(3000);
                        displayPrompt(10, "");
                        finishedFlag = 0;
                    }
                } catch (Exception e) {
                    // A para that Integer.valueOf cannot parse lands here and is reported with
                    // code 7, leaving runStatus unchanged.
                    displayPrompt(7, e.toString());
                }
            }

            index= str.indexOf("+WRITE:");
            if (index!=-1) {
                // "+WRITE:" is 7 characters, so cmd sits at offsets 10 to 12. For
                // "+WRITE:99,201,0", cmd is "201" and para is "0".
                cmd = str.substring(index+10, index+13);
                para = str.substring(index+14, str.length());

                // While baud rates are being probed, only a 201/0 reply counts. It means the
                // current baudrate got through, so that rate is stored as the new saved rate and
                // operationFlag picks the next step.
                if( (runStatus == ParaSettingStatus.INTO_ADAPTIVEBAUDERATE) ||
                        (runStatus == ParaSettingStatus.INTO_ADAPTIVEBAUDERATE1) ||
                        (runStatus == ParaSettingStatus.INTO_ADAPTIVEBAUDERATE2) ||
                        (runStatus == ParaSettingStatus.INTO_ADAPTIVEBAUDERATE3)) {
                    if(cmd.compareTo("201") == 0 && para.compareTo("0") == 0) {
                        if (operationFlag == 1)
                            runStatus = ParaSettingStatus.INTO_INSTALLMODE;
                        else if(operationFlag == 2)
                            runStatus = ParaSettingStatus.OUT_INSTALLMODE;
                        else
                            runStatus = ParaSettingStatus.ON_SHORTCUT;

                        // Saving the probed rate makes it the rate used by the next session and by
                        // INTO_STOPCOLLECTION's restore step.
                        settingHelper.setBaudRate(baudrate);
                        settingHelper.save();
                        reTry = 5;
                    }
                }
                else if (cmd.compareTo("201") == 0 && para.compareTo("0") == 0) {
                    reTry = 5;

                    switch (runStatus) {
                        case ON_SHORTCUT:
                            runStatus = ParaSettingStatus.CALIBRATE;
                            break;

                        case CALIBRATE:
                            runStatus = ParaSettingStatus.CALIBRATE_DELAY;
                            break;

                        case OUT_INSTALLMODE:
                            displayPrompt(10, "");
                            break;

                        case SAVE_PARA:
                            runStatus = ParaSettingStatus.OUT_INSTALLMODE;
                            break;
                    }
                } else if ((settingVal == Integer.valueOf(para))) {
                    boolean passFlag = true;
                    switch (cmd) {
                        case "033":
                            runStatus = ParaSettingStatus.SAVE_PARA;
                            break;

                        case "016":
                            runStatus = ParaSettingStatus.SET_XOFFSET;
                            break;

                        case "012":
                            runStatus = ParaSettingStatus.SET_YOFFSET;
                            break;

                        case "013":
                            runStatus = ParaSettingStatus.SET_ZOFFSET;
                            break;

                        case "014":
                            runStatus = ParaSettingStatus.SAVE_PARA;
                            break;

                        default:
                            passFlag = false;

                    }

                    if (passFlag)
                        reTry = 5;
                }
            }

            // "+ERROR:" is also 7 characters, so cmd is read at the same offsets as for "+WRITE:".
            // Only an error on 033 is acted on: it ends the session and reports a version error
            // with code 8.
            index= str.indexOf("+ERROR:");
            if (index!=-1) {
                cmd = str.substring(index+10,  index+13);

                if (cmd.compareTo("033") == 0) {
                    runStatus = ParaSettingStatus.WAIT_CONNECT;
                    displayPrompt(10,"");
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Para_ADCVersionError);
                    displayPrompt(8, strHandleMsg);
                }
            }
        }
    }

    /**
     * Connects on its own thread because start runs on the caller's thread; the host and port come
     * from settingHelper.
     */
    private class ClientThread implements Runnable {
        @Override
        public void run() {
            try {
                socketClient = new SocketClient(InetAddress
                        .getByName(settingHelper.getIPAddress()), settingHelper.getPort());
                // isConnected must be set before the loops start, since each one exits at once
                // while it is false. If isConnected() reports false, both threads start and return
                // immediately.
                isConnected = socketClient.isConnected();
                new Thread(new ClientSendThread()).start();
                new Thread(new ClientReceiveThread()).start();
            }  catch (Exception e) {
                // On failure isConnected stays false and the loops are not started.
                runStatus = ParaSettingStatus.WAIT_CONNECT;
                isConnected = false;

                strHandleMsg = myContext.getResources().getString(R.string.tag_Handle_ConnectFail);
                displayPrompt(7, strHandleMsg);
                displayPrompt(10, "");
            }
        }
    }
}
