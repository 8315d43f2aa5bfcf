/*
 * Runs one network session with a device, taking it through baud-rate discovery, identification
 * reads, install mode and waveform collection, then back out through a 485 protocol check. start()
 * connects on a background thread and then launches three workers that share the volatile
 * waveModeStatus and isConnected fields plus several plain counters and strings. The send thread
 * acts on the current state on each pass, writing AT text commands and RFC2217 baud changes from
 * USRCommand.makeRFC2217, while the receive thread parses replies and moves the state forward, or
 * hands raw characters to getCharsFormTUB during collection. The plot thread turns each finished
 * frame into two plotted channels, judges the install from the echo it finds, and posts the
 * result. All feedback leaves as handler messages whose what code is the prompt type given to
 * displayPrompt.
 */
package com.example.thinktec.mutipleactivities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.thinktec.mutipleactivities.Util.ByteUtil;
import com.example.thinktec.mutipleactivities.Util.FileHelper;
import com.example.thinktec.mutipleactivities.Util.HTTX485Command;
import com.example.thinktec.mutipleactivities.Util.RegCheck;
import com.example.thinktec.mutipleactivities.Util.USRCommand;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Instances can be reused: start() refuses only while isConnected is true, and each start opens a
 * new socket and three new worker threads.
 */
class WaveMode {

    //----------------------parameters from MainActivity---------------------------------
    private SettingHelper settingHelper;
    /**
     * Receives every prompt as a Message built in displayPrompt; nothing else is sent to it here.
     */
    private Handler handler;
    /**
     * Scratch holder for the resource text about to be posted; the send, receive and plot threads
     * all assign it just before calling displayPrompt.
     */
    private String strHandleMsg;

    //---------------------socket parameters--------------------------------------------
    private volatile boolean isConnected;
    /**
     * Replaced by ClientThread on each start; the workers and both stop threads all use this one
     * connection, and whichever stop path or failure handler runs first closes it.
     */
    private SocketClient socketClient;

    //----------------------parameters for thread special use---------------------------
    volatile WaveModeStatus waveModeStatus;

    /**
     * Attempt budget for the current state: the send thread decrements it in most states, and the
     * receive thread resets it to 5 on each accepted reply. When it reaches 0, the check after the
     * send switch either falls back to collection or closes the session. Discovery starts it at 3,
     * where each unit is a full round of five rates.
     */
    private int reTry;
    /**
     * Number of channel-1 samples above 220 among the 100 after the detected rise; it is
     * recomputed for each frame, and the install verdict compares it with 2 or 3.
     */
    private int num;
    /**
     * Set to 1 by the receive thread whenever a single character read returns more than 200
     * characters. When reTry runs out, a mark of 1 sends the link to IN_COLLECTION at 230400
     * instead of closing it.
     */
    private int mark;
    /**
     * Collection watchdog: the receive thread resets it to 10 on every character read, and the
     * send thread decrements it once per IN_COLLECTION pass. Each such pass sleeps 300 plus 100
     * ms, so ten passes, roughly four seconds without data, end collection.
     */
    private int count;
    /**
     * Rate last probed during discovery; when the device answers the 151 read, waveMsg stores this
     * value in the settings.
     */
    private int baudrate;
    /**
     * Null until a +READ: reply arrives during discovery; while it stays null, parseMsg shows the
     * request-identify text instead.
     */
    private String identify;
    private String softversion;
    private String protocolversions;
    private String protocoltype;
    /**
     * Two characters cut from each +READ: reply outside discovery; READ_485_COMMOND parses them
     * with Integer.valueOf as the query address.
     */
    private String address;
    /**
     * Rises by 300 for each reply chunk checked in READ_485_COMMOND, so it counts chunks, not
     * elapsed time.
     */
    private int protocolTimeOut;
    /**
     * Rises by 300 for each send pass in READ_485_COMMOND; OUTO_INSTALLMODE clears it before the
     * check begins.
     */
    private int repeat;
    private Context myContext;
    /**
     * Receives the plotted data as channel 2 (from outChars2) and channel 1 (from outChars).
     */
    private WaveformDataSource dataSource;
    /**
     * Buffer shared by two threads: the receive thread attaches characters during collection, and
     * the plot thread reads a finished frame when bHasData is true, then clears that flag.
     */
    private GetCharsFormTUB getCharsFormTUB;

    //----------------------initial the class wave----------------------------
    WaveMode(Context context,SettingHelper settingHelper,Handler handler,WaveformDataSource dataSource)
    {
        myContext=context;
        this.settingHelper = settingHelper;
        this.handler = handler;
        this.dataSource=dataSource;
        isConnected=false;
        // A new instance starts idle; ClientThread moves it to INTO_STOPCOLLECTION once the socket
        // exists.
        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
        reTry=5;
        num=0;
        mark=0;
        // Ten matches the value the receive thread restores on every read.
        count=10;
        baudrate=0;
        identify=null;
        softversion=null;
        protocolversions=null;
        protocoltype=null;
        address=null;
        protocolTimeOut =0;
        repeat=0;
        // Built once here and reused by every session this instance starts.
        getCharsFormTUB=new GetCharsFormTUB(handler);
    }

    //----------------------send the handle message to MainActivity--------------------
    private void displayPrompt(int type,String dispStr){

        // A fresh Message per call, with what holding the prompt type and obj the text, which can
        // be empty, as in ClientThread's 17. Types posted here: 1 status text, 6 connect or
        // communication error, 11 install rejected, 12 install accepted, 13 line or protocol
        // error, 15 protocol check failed, 16 protocol check passed, 17 progress.
        Message msg = new Message();
        msg.what = type;
        msg.obj = dispStr;
        handler.sendMessage(msg);
    }

    //---------------------start the socket connect with device----------------------------
    boolean start() {
        //如果正在连接，则返回假
        if(isConnected)
            return false;

        // true only means the connect thread was launched; the outcome arrives later as prompt 17
        // on success or prompt 6 on failure.
        boolean bSuccess = false;
        try{
            new Thread(new ClientThread()).start();
            bSuccess = true;
        }catch(Exception e){
            e.printStackTrace();
            waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
        }

        return bSuccess;
    }

    /**
     * Returns at once. The exit runs on its own thread, which steers the send thread out of
     * collection and through the protocol check before closing.
     */
    void stop(){
        //停止连接
        new Thread(new ClientStopThread()).start();
    }

    /**
     * Returns at once; unlike stop(), it closes as soon as the check would start, so no 485 reply
     * is awaited.
     */
    void stopWithoutProtocolCheck() {
        new Thread(new ClientStopWithoutCheckThread()).start();
    }

    //--------------socket stop thread to set the waveModeStatus and exit from socket connect----------
    private class ClientStopWithoutCheckThread implements Runnable{
        /**
         * Forces the exit sequence and posts prompt 17 every 100 ms. The loop ends when the send
         * thread reaches READ_485_COMMOND, by way of OUTO_COLLECTION and OUTO_INSTALLMODE, or
         * when the link is gone.
         */
        public void run(){
            // reTry is not reset here, so the number of 201,7 rounds before OUTO_INSTALLMODE
            // depends on what the previous state left in it.
            waveModeStatus = WaveModeStatus.OUTO_COLLECTION;
            while(waveModeStatus!=WaveModeStatus.READ_485_COMMOND && isConnected){
                displayPrompt(17,"");
                try{
                    Thread.sleep(100);
                }
                catch(InterruptedException e){
                    break;
                }
            }
            // Setting this state first leaves the send thread's switch in its default branch for
            // any pass it still runs.
            waveModeStatus = WaveModeStatus.WAIT_CONNECTION;

            try{
                // isConnected is cleared before the close, so the receive thread's catch sees
                // false and posts no error prompt.
                isConnected=false;
                socketClient.close();
            }
            catch (IOException e){
                e.printStackTrace();
                isConnected=false;
            }
        }
    }

    private class ClientStopThread implements Runnable{
        public void run(){
            // Counts 300 ms polls; the 100000 limit bounds the wait at roughly 30000 seconds.
            int timeout=0;
            // Starts the exit. The send thread writes 201,7 until OUTO_INSTALLMODE, then runs the
            // check in READ_485_COMMOND. A pass or fail of that check sets WAIT_CONNECTION, which
            // ends this wait.
            waveModeStatus = WaveModeStatus.OUTO_COLLECTION;
            while(waveModeStatus!=WaveModeStatus.WAIT_CONNECTION && waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE){
                timeout+=1;
                try{
                    Thread.sleep(300);
                    if(timeout>100000)
                        break;
                }
                catch(InterruptedException e){
                    // An interrupt clears isConnected, so the close below runs and the worker
                    // loops stop.
                    isConnected=false;
                    break;
                }
            }
            try{
                // The socket is left open only when the loop ended in INTO_ADAPTIVEBAUDERATE, a tap
                // that resumes collection. WAIT_CONNECTION, a timeout or an interrupt closes it.
                if(waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE){

                    isConnected=false;
                    socketClient.close();
                }
            }
            catch (IOException e){
                e.printStackTrace();
                isConnected=false;
            }
        }
    }

    //----------------send command thread to monitor the waveModeStatus and allocate job to device------------------
    private class ClientSendThread implements Runnable{

        public void run(){
            // Candidate rates for discovery. The array is local to this run, so the reordering in
            // INTO_ADAPTIVEBAUDERATE persists if that state is entered again in the same session.
            int nBaudrate[]={115200,9600,230400,57600,19200};

            int nBRIndex=0;
            // Must equal the length of nBaudrate, since it bounds both the swap search and the
            // probe index.
            int nBRMax=5;
            // Base pause for each pass; most states add their own sleeps, so a pass usually takes
            // longer than 300 ms.
            int ThreadSleepTime=300;
//默认波特率数据排在最前面

            try{
                // Ends only when isConnected goes false; WAIT_CONNECTION and other unlisted states
                // fall to default and the loop just idles.
                while(isConnected){
                    Thread.sleep(ThreadSleepTime);
                    switch(waveModeStatus){
                        case INTO_STOPCOLLECTION:
                            // Sends the same 201,7 write that OUTO_COLLECTION uses, at the
                            // collection rate of 230400, four times, then returns to the saved
                            // rate before discovery.
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(100);
                            waveModeStatus=WaveModeStatus.INTO_ADAPTIVEBAUDERATE;
                            break;

                        case INTO_ADAPTIVEBAUDERATE:
                            // Moves the saved rate to the front so it is probed first. Example: a
                            // saved 9600 gives {9600, 115200, 230400, 57600, 19200}, while a saved
                            // 115200 or an unlisted rate leaves the order unchanged.
                            baudrate=settingHelper.getBaudRate();
                            for(int ni=1;ni<nBRMax;ni++) {
                                if (baudrate == nBaudrate[ni]) {
                                    nBaudrate[ni]=nBaudrate[0];
                                    nBaudrate[0]=baudrate;
                                    break;
                                }
                            }
                            waveModeStatus=WaveModeStatus.INTO_ADAPTIVEBAUDERATE1;
                            // Three full rounds of five rates, 15 probes in all, before reTry
                            // reaches 0.
                            reTry=3;
                            nBRIndex=0;
                            break;

                        case INTO_ADAPTIVEBAUDERATE1:
                            // Probes one rate per pass with the 151,0 read; only a +READ: reply
                            // with command 151, handled in waveMsg's discovery branch, moves the
                            // state on. Example: with nBRIndex 4, the fifth rate is used, the
                            // index wraps to 0, and reTry drops from 3 to 2.
                            baudrate=nBaudrate[nBRIndex%nBRMax];
                            if((++nBRIndex)>=nBRMax){
                                nBRIndex=0;
                                reTry--;
                            }

                            socketClient.write(USRCommand.makeRFC2217(baudrate));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+READ=99,151,0\r\n");
                            // If the reply arrives during this wait, waveMsg handles it while
                            // baudrate still holds the rate that was just written, so that is the
                            // rate it saves.
                            Thread.sleep(500);
                            break;

                        case READ_SOFT_VERSION:
                            // Returns to the saved rate, which waveMsg has just set to the
                            // discovered one, then sends the 151,1 read; a reply containing BUILD:
                            // moves on to the protocol version.
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+READ=99,151,1\r\n");
                            // Each pass without an accepted reply costs one try; five in a row
                            // reach the reTry check below, which closes the link with prompt 13
                            // unless mark is 1.
                            reTry--;
                            break;

                        case READ_PROTOCOL_VERSION:
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+READ=99,160\r\n");
                            reTry--;
                            break;

                        case READ_PROTOCOL_TYPE:
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+READ=99,004\r\n");
                            reTry--;
                            break;

                        case INTO_INSTALLMODE:
                            // Writes the install-mode request twice per pass; waveMsg accepts a
                            // +WRITE: echo naming 201 and moves to INTO_COLLECTION.
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,1\r\n");
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,1\r\n");
                            reTry--;
                            break;

                        case INTO_COLLECTION:
                           // Writes 201,d twice, then switches the link to 230400 for the waveform
                           // stream; IN_COLLECTION follows without waiting for a reply.
                           socketClient.write("AT+WRITE=99,201,d\r\n");
                           Thread.sleep(ThreadSleepTime);
                           socketClient.write("AT+WRITE=99,201,d\r\n");
                           Thread.sleep(50);
                           socketClient.write(USRCommand.makeRFC2217(230400));
                           waveModeStatus=WaveModeStatus.IN_COLLECTION;
                            break;

                        case IN_COLLECTION:
                            // Only watchdog work here: count falls once per pass, and the receive
                            // thread refills it on every read.
                            Thread.sleep(100);
                            count--;
                            break;

                        case RESET_OUTO_COLLECTION:
                            // Writes 201,7 in rounds of four until reTry reaches 0, then returns
                            // to INTO_COLLECTION. reTry is reset to 5 at that point, so the reTry
                            // check below does not close the link.
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(50);
                            reTry--;
                             if(reTry==0){
                                 waveModeStatus=WaveModeStatus.INTO_COLLECTION;
                                 reTry=5;
                             }
                            break;

                        case OUTO_COLLECTION:
                            // Same rounds, but reaching 0 leads to OUTO_INSTALLMODE; waveMsg moves
                            // there sooner if a reply under 100 characters arrives.
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(100);
                            socketClient.write("AT+WRITE=99,201,7\r\n");
                            Thread.sleep(50);
                            reTry--;
                            if(reTry==0){
                                waveModeStatus=WaveModeStatus.OUTO_INSTALLMODE;
                                reTry=5;
                            }
                            break;

                        case OUTO_INSTALLMODE:
                            // Prepares the protocol check: it restores the saved rate, writes
                            // 201,0 twice, pauses for 1 s, then clears mark and the two counters
                            // that bound the check.
                            reTry=5;
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolChecking);
                            displayPrompt(17,strHandleMsg );
                            socketClient.write(USRCommand.makeRFC2217(settingHelper.getBaudRate()));
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,0\r\n");
                            Thread.sleep(ThreadSleepTime);
                            socketClient.write("AT+WRITE=99,201,0\r\n");
                            Thread.sleep(1000);
                            mark = 0;
                            repeat=0;
                            protocolTimeOut =0;
                            // From here the receive thread switches to byte reads and
                            // checkProtocolReply.
                            waveModeStatus = WaveModeStatus.READ_485_COMMOND;
                            break;
////////////////////////////////////////////////////////////////////////////////////////////////////
                        case READ_485_COMMOND:
                            // On pass n, repeat is 300n; the check after the switch fails at pass
                            // 167 (50100 > 50000), or at pass 834 for type 44 (250200 > 250000).
                            repeat+=300;
                            //按协议号发送对应的485查询命令
                            switch (Integer.valueOf(protocoltype)) {
                                // protocoltype and address must be numeric strings set from
                                // earlier replies. A parse failure throws to the catch at the end,
                                // which closes the socket, so the session ends with prompt 6.
                                case 3:
                                    //XR
                                    socketClient.write(HTTX485Command.XRProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                // Types 4, 5, 12, 14, 51 and 59 all use the XH builder, and 11,
                                // 21, 29, 30, 36, 47 and 49 all use the CQSY one.
                                case 4:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 5:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 11:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 12:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 14:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 16:
                                    //YRD
                                    socketClient.write(HTTX485Command.YRDProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 20:
                                    //HZLY
                                    socketClient.write(HTTX485Command.HZLYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 21:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 29:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 30:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 36:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 39:
                                    //shkh
                                    socketClient.write(HTTX485Command.SHKHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 42:
                                    //szyx
                                    socketClient.write(HTTX485Command.SZYXProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 45:
                                    //dayh
                                    socketClient.write(HTTX485Command.DAYHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 47:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 49:
                                    //CQSY
                                    socketClient.write(HTTX485Command.CQSYProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 51:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 52:
                                    //NC
                                    socketClient.write(HTTX485Command.NCProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 54:
                                    //kw
                                    socketClient.write(HTTX485Command.KWCSProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 55:
                                    //check
                                    socketClient.write(HTTX485Command.checkProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 56:
                                    //cn
                                    socketClient.write(HTTX485Command.CNProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 59:
                                    //XH
                                    socketClient.write(HTTX485Command.XHProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 60:
                                    //MODBUS
                                    socketClient.write(HTTX485Command.MODBUSProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 61:
                                    //F3
                                    socketClient.write(HTTX485Command.F3Protocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 63:
                                    //gzwb
                                    socketClient.write(HTTX485Command.GZWBProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                case 64:
                                    //ytzg
                                    socketClient.write(HTTX485Command.YTZGProtocol(Integer.valueOf(address)));
                                    Thread.sleep(ThreadSleepTime);
                                    break;
                                // A type with no case here, 44 among them, sends nothing; the loop
                                // then only waits for replies until repeat passes its limit.
                                default:
                                    //未知协议
                                    break;
                            }
                            break;
                        default:

                            break;
                    }
                    // count falls only in IN_COLLECTION, so this fires only after such a pass. The
                    // WAIT_CONNECTION set here is replaced by OUTO_COLLECTION when the stop thread
                    // started next takes its first step, so the full exit still runs.
                    if(count==0){
                        count=10;
                        waveModeStatus=WaveModeStatus.WAIT_CONNECTION;
                        stop();
                        //alert or message
                        strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommProtocolError);
                        displayPrompt(13,strHandleMsg );
                    }
                    // Reached when a state's budget is spent. With mark 1 the session goes to
                    // IN_COLLECTION at 230400; otherwise prompt 13 is posted and the socket is
                    // closed, with isConnected cleared first so the receive thread's error prompt
                    // is skipped.
                    if(reTry==0){
                        if(mark==1){
                            //固定的参数为230400
                            socketClient.write(USRCommand.makeRFC2217(230400));
                            Thread.sleep(ThreadSleepTime);
                            waveModeStatus=WaveModeStatus.IN_COLLECTION;
                            mark=0;
                        }else{
                            waveModeStatus=WaveModeStatus.WAIT_CONNECTION;
                            strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CheckLinePlease);
                            displayPrompt(13,strHandleMsg );
                            isConnected=false;
                            socketClient.close();
                        }
                        // A fresh budget in either branch, so this block does not fire again on
                        // the next pass.
                        reTry=5;
                    }
                    // Applies only while the check is still running; a reply that passed or failed
                    // in checkProtocolReply has already set WAIT_CONNECTION.
                    if(waveModeStatus==WaveModeStatus.READ_485_COMMOND){
                        // Comparing the Integer from valueOf with an int literal unboxes it, so
                        // the values are compared, not references.
                        if (Integer.valueOf(protocoltype) == 44) {
                            if (repeat > 250000) {
                                repeat = 0;
                                //alert or message
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                                displayPrompt(15, strHandleMsg);
                                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                            }
                        }else if (repeat > 50000) {
                                repeat = 0;
                                //alert or message
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                                displayPrompt(15, strHandleMsg);
                                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                            }
                        }
                    }
            }catch(Exception e){
                // A failure while still connected, such as a write to a lost link, closes the
                // socket. The receive thread's read then fails, and it ends the session.
                if (isConnected)
                    try{ socketClient.close(); }catch(IOException ignored){}
            }
        }
    }

    //-----------------send out the plot thread to set num,refresh plot and modify num ----------------------
    private class ClientRefreshPlotThread implements Runnable{

        @Override
        public void run() {
            // Polls for a finished frame every 500 ms; no work is done until the receive thread's
            // buffer raises bHasData.
            int ThreadSleepTime=500;
            // num starts at zero here and is reset again for each frame.
            num=0;
            // far holds the peak average and stage the progress of the rise search; both are
            // declared outside the frame loop.
            int far=0;
            int stage=0;
            // 256 means of four samples, covering the first 1024 samples of channel 2.
            byte[] averages = new byte[256];
            // Holds up to 2048 samples; it is filled from outChars2, cleared, then refilled from
            // outChars.
            ParseData parseData = new ParseData(2048);
            FileHelper fileHelper = new FileHelper();
            byte[] info;
            parseData.setData1Times(1);
            try {
                while (isConnected) {

                    Thread.sleep(ThreadSleepTime);
                    if (getCharsFormTUB.bHasData) {
                        num = 0;
                        parseData.attachData(getCharsFormTUB.outChars2,getCharsFormTUB.outChars2.length);
                        //展示区
                        dataSource.setData(parseData.data , parseData.dataLen , 2);
                        //识别数据
                        info = ByteUtil.parseAsciiToHex(getCharsFormTUB.msgChars);//开始解析数据数组
                        // Signed two-byte value at offset 42 of the decoded message. It sets both
                        // where the rise search starts in averages (db/4+1) and the earliest
                        // channel-1 position (db*4).
                        int db = ByteUtil.getIntegerFormIByteArray(info, 42, 2);
                        int mat = db*4;

                        // Example: samples 10, 20, 30 and 40 average to 100/4 = 25.
                        for (int ni = 0; ni < 256; ni++) {
                            //取四个数平均
                            averages[ni] = (byte) (((parseData.data[ni*4]&0xff) + (parseData.data[ni*4+1]&0xff) + (parseData.data[ni*4+2]&0xff) + (parseData.data[ni*4+3]&0xff))/4);
                            //记录波形峰值
                            if((averages[ni]&0xff)>far){
                                far=(averages[ni]&0xff);
                            }
                        }
                        //乘以255/波形实际值的峰值，增加实际数据的可读性
                        if(far!=0){
                            for (int ni = 0; ni < 256; ni++) {
                                averages[ni] =  (byte)((averages[ni]&0xff) * 255 / far) ;
                            }
                        }
                        //寻找起波的位置
                        int all=10;int water=10;
                        // Offset 6 is the value parseMsg labels as availability; when it is 2 both
                        // thresholds become 50, otherwise they are 10.
                        if(ByteUtil.getIntegerFormIByteArray(info, 6, 2)==2){
                            all=50;water=50;
                        }else{
                            all=10;water=10;
                        }
                        // The search first looks for an average under water (stage 0 to 1), then
                        // the first one over all. From db/4+2 through db/4+31, all is raised to 70
                        // while stage is below 2, and this loop never lowers it again. A rise at
                        // index ni maps to channel-1 position ni*16-10, kept only if it is later
                        // than db*4. Example: db 40 starts at ni 11 with mat 160, and a rise at ni
                        // 20 gives 310.
                        for (int ni = db / 4 + 1; ni < 256; ni++) {
                            if(ni>=db/4+2&&ni<=db/4+31&&stage<2)all=70;
                            if ((averages[ni]&0xff) > all) {
                                if (stage > 0&&stage<2) {
                                    if (ni * 16 - 10 > mat)
                                        mat = ni * 16 - 10;
                                    break;
                                }
                            }else if((averages[ni]&0xff)< water && stage==0){
                                stage++;
                            }
                        }
//////////////////////////////////////////////////////////////////////////////////////////////////////
                        //展示区
                        parseData.clear();
                        // Channel 1 now fills parseData, and mat indexes into this data.
                        parseData.attachData(getCharsFormTUB.outChars,getCharsFormTUB.outChars.length);
                        //展示区
                        dataSource.setData(parseData.data , parseData.dataLen , 1);
                        //统计起波后100个数据中大于220的个数
                        for(int ni=0;ni<100;ni++){
                            if((parseData.data[mat]&0xff)>220)num+=1;
                            if(++mat>=parseData.dataLen)break;
                        }
                        parseData.clear();
//////////////////////////////////////////////////////////////////////////////////////////////////////
                        fileHelper.save(getCharsFormTUB.sourceData);

                        // A value of 85, 86 or 87 at offset 28 lowers the strong-sample threshold
                        // from 3 to 2; apart from that, both branches test the same conditions.
                        if(ByteUtil.getIntegerFormIByteArray(info, 28, 2)==85||
                                ByteUtil.getIntegerFormIByteArray(info, 28, 2)==86||ByteUtil.getIntegerFormIByteArray(info, 28, 2)==87){
                            // Acceptance needs enough strong samples, a nonzero value at offset 30
                            // (the echo count in parseMsg) and offset 6 equal to 1 or 2. With the
                            // first two but not the third, it reports an invalid echo; anything
                            // else gets the other error.
                            if(num>=2&&ByteUtil.getIntegerFormUByteArray(info,30,2)!=0&&(ByteUtil.getIntegerFormUByteArray(info, 6, 2)==1||ByteUtil.getIntegerFormUByteArray(info, 6, 2)==2))
                            {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallOK);
                                displayPrompt(12, strHandleMsg);
                            }
                            else if(num>=2&&ByteUtil.getIntegerFormUByteArray(info, 30, 2)!=0){
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrInvalidEcho);
                                displayPrompt(11, strHandleMsg );
                            }
                            else{
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrInvalidOther);
                                displayPrompt(11, strHandleMsg );
                            }
                        }
                        else {
                            if(num>=3&&ByteUtil.getIntegerFormUByteArray(info,30,2)!=0&&(ByteUtil.getIntegerFormUByteArray(info, 6, 2)==1||ByteUtil.getIntegerFormUByteArray(info, 6, 2)==2))
                            {
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallOK);
                                displayPrompt(12, strHandleMsg);
                            }
                            else if(num>=3&&ByteUtil.getIntegerFormUByteArray(info, 30, 2)!=0){
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrInvalidEcho);
                                displayPrompt(11, strHandleMsg );
                            }
                            else{
                                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_InstallErrInvalidOther);
                                displayPrompt(11, strHandleMsg );
                            }
                        }
                        // The status text follows the verdict; clearing bHasData last marks the
                        // frame as consumed.
                        displayPrompt(1,parseMsg(info));
                        getCharsFormTUB.bHasData = false;
                    }
                }
            }catch( Exception e )
            {
                // Only these two message texts end the session; any other exception just ends this
                // thread, and the sender and receiver keep running.
                if (e.getMessage().indexOf("recvfrom failed") != -1
                        || e.getMessage().indexOf("connection abort") != -1)
                {
                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                    e.printStackTrace();
                    isConnected=false;
                    mark=0;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommError);
                    displayPrompt(6, strHandleMsg);
                }
            }
        }

        //---------------------parse the msg from device----------------------------------------
        private String parseMsg(byte[] info){

            // Builds the text in a fixed order. Values divided by 10.0 print with one decimal, for
            // example raw 1234 gives 123.4 mm. Offsets 14, 8, 10 and 12 are read as signed, the
            // rest as unsigned.
            String installMsg ="";

            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PreliminaryData);
            installMsg+=strHandleMsg+"："+Double.toString(((ByteUtil.getIntegerFormUByteArray(info,0,2)/10.0)))+"mm  ";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_EchoNum);
            installMsg+=strHandleMsg+"："+Integer.toString(ByteUtil.getIntegerFormUByteArray(info,30,2))+"  ";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Availability);
            installMsg+=strHandleMsg+"："+Integer.toString(ByteUtil.getIntegerFormUByteArray(info, 6, 2))+"\n";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_MeasureData);
            installMsg+=strHandleMsg+"："+Double.toString(((ByteUtil.getIntegerFormUByteArray(info,22,2)/10.0)))+"mm"+"  ";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Temperture);
            installMsg+=strHandleMsg+"："+Double.toString(((ByteUtil.getIntegerFormIByteArray(info,14,2)/10.0)))+"℃\n";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_Angle);
            installMsg+=strHandleMsg+"：X:"+Integer.toString(ByteUtil.getIntegerFormIByteArray(info,8,2))+"  "+"Y:"+Integer.toString(ByteUtil.getIntegerFormIByteArray(info,10,2))+"  "+"Z:"+Integer.toString(ByteUtil.getIntegerFormIByteArray(info,12,2))+"  ";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PTNumber);
            // protocoltype, softversion and protocolversions come from the discovery replies;
            // string concatenation prints null for any reply that never arrived.
            installMsg+=strHandleMsg+"："+protocoltype+"\n";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_SWVersion);
            installMsg+=strHandleMsg+"："+softversion+"  ";
            strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_PTVersion);
            installMsg+=strHandleMsg+"："+protocolversions+"\n";

            if (identify==null)
            {
                strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_MsgGetIdentify);
                installMsg+=strHandleMsg;
            }
            else {
                strHandleMsg = myContext.getResources().getString(R.string.tag_WaveMsg_DevIdentify);
                installMsg+= strHandleMsg+"："+identify;
            }

            return installMsg;
        }
    }

    //-----------------receive data thread to read data step by step,and parse them---------------------
    private class ClientReceiveThread implements Runnable{
        public void run(){
            final int BUFFER_SIZE=2048;
            // The char buffer serves the text path; the 485 path uses its own byte buffer below.
            char[] buffer = new char[BUFFER_SIZE];
            // Reads get the highest thread priority so that incoming data is drained promptly.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try{
                receiveLoop:
                while(isConnected){
                    int readSize=0;
                    // A new 1024-byte buffer on each outer pass; readData fills it for the 485
                    // check, whose replies are compared both as text and as hex.
                    byte[] buff = new byte[1024];
                    if(waveModeStatus==WaveModeStatus.READ_485_COMMOND){
                        while((readSize = socketClient.readData(buff)) != -1){
                            int ni;
                            // A state change, such as the check's own pass or fail, sends control
                            // back to the character reads; the chunk in hand is dropped.
                            if(waveModeStatus!=WaveModeStatus.READ_485_COMMOND)continue receiveLoop;
                            byte[] bytes=new byte[readSize];
                            for(ni=0;ni<readSize;ni++)bytes[ni]=buff[ni];
                            // Decoded with the default charset for RegCheck. Only CR LF pairs are
                            // removed, so a lone CR or LF stays.
                            String buffStr=new String(bytes);
                            String str=buffStr.replace("\r\n","");
                            //转换为十六进制字符
                            byte[] hexPairs=new byte[readSize*2];
                            ni=0;
                            while(ni<(readSize*2)){
                                // Each byte becomes two uppercase hex digits, high nibble first.
                                // For example, 0x3A becomes "3A" and 0xF0 becomes "F0".
                                // hexPairs is therefore exactly twice readSize.
                                int na=( (bytes[ni/2]&0xff)/16);
                                if(na<=9){hexPairs[ni++]=(byte)(na+48);}
                                else{hexPairs[ni++]=(byte)((na-10)+65);}
                                na=((bytes[(ni-1)/2]&0xff)%16);
                                if(na<=9){hexPairs[ni++]=(byte)(na+48);}
                                else{hexPairs[ni++]=(byte)((na-10)+65);}}
                            if(str != null)
                               checkProtocolReply(str,hexPairs);
                        }
                        // End of stream: the device or the network closed the link.
                        throw new EOFException();
                    }
                    while((readSize = socketClient.read(buffer)) != -1){
                        // A single read above 200 characters sets mark; this thread never clears
                        // it except in its failure handler.
                        if(readSize>200) mark=1;
                        // Every character read, of any state, refills the send thread's watchdog.
                        count=10;
                        // The chunk read just as the state became READ_485_COMMOND is dropped; the
                        // outer loop then switches to byte reads.
                        if(waveModeStatus==WaveModeStatus.READ_485_COMMOND) break;
                        if(waveModeStatus==WaveModeStatus.IN_COLLECTION)
                            //采集波形显示
                            getCharsFormTUB.attachChars(buffer,readSize);
                        else {
                            String strWaveMsg=String.valueOf(buffer, 0, readSize);
                            waveMsg(strWaveMsg, readSize);
                        }
                    }
                    // readSize is -1 only when the inner loop ended at end of stream, not at the
                    // break.
                    if(readSize==-1) throw new EOFException();
                }
            }catch( Exception e )
            {
                // Any failure while still connected, a lost link or a reply that does not parse,
                // ends the session. After a stop has cleared isConnected, the closed socket's
                // exception is expected.
                if (isConnected)
                {
                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                    e.printStackTrace();
                    isConnected=false;
                    mark=0;
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_CommError);
                    displayPrompt(6, strHandleMsg);
                    try{ socketClient.close(); }catch(IOException ignored){}
                }
            }
        }

        //----------------------用 RegCheck 解析命令回复报文是否为已有探头协议 ----------------
        private void checkProtocolReply(String str,byte[] hexPairs){
            // A match ends the check at once with prompt 16 and WAIT_CONNECTION, which also
            // releases a waiting ClientStopThread to close the socket.
            if((RegCheck.isProtocol(Integer.valueOf(protocoltype),str,hexPairs)))
            {
                repeat=0;
                protocolTimeOut =0;
                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckOK);
                displayPrompt(16, strHandleMsg);
                waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
            }
            else if (Integer.valueOf(protocoltype) == 44) {
                if (protocolTimeOut > 250000) {
                    protocolTimeOut = 0;
                    //alert or message
                    strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                    displayPrompt(15, strHandleMsg);
                    waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                }
            }else if (protocolTimeOut > 50000) {
                        protocolTimeOut = 0;
                        //alert or message
                         strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ProtocolCheckFail);
                        displayPrompt(15, strHandleMsg);
                        waveModeStatus = WaveModeStatus.WAIT_CONNECTION;
                    }
                // Runs after every branch, so the counter rises once per chunk; the 168th
                // unmatched chunk sees 50100 and fails, or the 835th for type 44.
                protocolTimeOut += 300;
            }

         //------------------insert port parameters by mark and modify wavemodestatus----------------------------
         void waveMsg(String str, int readSize) {
             // Replies are matched by fixed character offsets from the tag found in the chunk, so
             // one reply must arrive in a single read.
             int index;

             //安装模式下收到写201的回复后进入采集模式
              if(waveModeStatus==WaveModeStatus.INTO_INSTALLMODE){
                 // Expects +WRITE:, two characters, a comma, then the register number, so 201 sits
                 // at index+10 to index+13. This substring is outside any try, so a chunk that
                 // ends early throws into the receive thread's catch.
                 index=str.indexOf( "+WRITE:");
                 if(index!=-1)
                   if((str.substring(index+10, index+13)).compareTo("201")==0){
                      reTry=5;
                      waveModeStatus=WaveModeStatus.INTO_COLLECTION;
                    }
               }

            // Outside the four discovery states the reply fields are parsed; inside them, only the
            // command and the identify text are taken.
            if( waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE &&
                    waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE1&&
                    waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE2&&
                    waveModeStatus!=WaveModeStatus.INTO_ADAPTIVEBAUDERATE3){
                //只要获取联机情况
                index=str.indexOf("+READ:");

                if(index!=-1){
                    // Offsets after +READ: are two address characters, a comma, three command
                    // digits, a comma, then the payload. These three substrings come before the
                    // try, so a chunk shorter than index+13 throws into the receive thread's
                    // catch.
                    address=str.substring(index+6, index+8);
                    String cmd=str.substring(index+9, index+12);
                    String para=str.substring(index+13, str.length());
                    int data;
                    boolean passedFlag=true;
                    try {
                        switch(cmd){
                            case "151":
                                // softversion is the four characters after BUILD:; without BUILD:,
                                // the state stays put.
                                data=para.indexOf("BUILD:");
                                if(data!=-1) {
                                    softversion =para.substring(data+6, data+10);
                                    reTry=5;
                                    waveModeStatus=WaveModeStatus.READ_PROTOCOL_VERSION;
                                }
                                break;
                            case "160":
                                // Five characters from the payload start, taken from str at the
                                // same offset as para.
                                protocolversions=str.substring(index+13, index+18);
                                reTry=5;
                                waveModeStatus=WaveModeStatus.INTO_INSTALLMODE;
                                break;
                            case "004":
                                //协议号为一位或两位数字
                                protocoltype=str.substring(index+13, index+15);
                                if(protocoltype.contains("\r")) {protocoltype = str.substring(index + 13, index + 14);}
                                reTry=5;
                                waveModeStatus=WaveModeStatus.READ_SOFT_VERSION;
                                break;
                            default:
                                passedFlag=false;
                                break;
                        }
                        // passedFlag is still true for a 151 reply without BUILD:, so reTry is
                        // refreshed even though the state does not move.
                        if(passedFlag)reTry=5;
                    }catch(Exception e){
                    }
                }
            }
            else{
                //只要获取ID
                index=str.indexOf("+READ:");
                if(index!=-1){
                    // A chunk shorter than index+12 throws here into the receive thread's catch.
                    String cmd=str.substring(index+9, index+12);
                    // identify keeps everything after the command field of the chunk just read,
                    // line end included.
                    identify=str.substring(index+13,str.length());
                    // A 151 answer at the probed rate ends discovery. baudrate, the rate last
                    // written, goes into the settings, which INTO_ADAPTIVEBAUDERATE and the later
                    // rate writes read back.
                    if(cmd.compareTo("151")==0){
                        //下一步寻找协议号
                        waveModeStatus=WaveModeStatus.READ_PROTOCOL_TYPE;
                        settingHelper.setBaudRate(baudrate);
                        settingHelper.save();
                        reTry=5;
                    }
                }
            }
            //退出采集时收到少于100字节的回复即退出安装模式
            if(waveModeStatus==WaveModeStatus.OUTO_COLLECTION&&readSize<100){
                // A short reply during exit skips the remaining 201,7 rounds. Collection
                // characters go to getCharsFormTUB, so only states other than IN_COLLECTION reach
                // this test.
                waveModeStatus=WaveModeStatus.OUTO_INSTALLMODE;
            }
        }
    }

    //-----------------------thread use to connect to the device by socket connect -------------------------
    private class ClientThread implements Runnable {
        @Override
        public void run() {
            try {
                // Name lookup and connection run on this background thread; a failure, such as an
                // unknown host, lands in the catch with prompt 6.
                socketClient = new SocketClient(InetAddress.getByName(settingHelper.getIPAddress()), settingHelper.getPort());
                // Must be true before the workers start, since each worker loop runs only while it
                // is true.
                isConnected=true;
                displayPrompt(17,"");
                // Set before the send thread starts, so its first pass begins the stop-collection
                // and discovery sequence.
                waveModeStatus = WaveModeStatus.INTO_STOPCOLLECTION;
                new Thread(new ClientSendThread()).start();
                new Thread(new ClientReceiveThread()).start();
                new Thread(new ClientRefreshPlotThread()).start();
            } catch (Exception e){
                e.printStackTrace();
                isConnected=false;
                strHandleMsg = myContext.getResources().getString(R.string.tag_Wave_ConnectError);
                displayPrompt(6, strHandleMsg);
            }
        }
    }
}
