/*
 * Holds one device's install readings, parsed from strings, and derives two codes from them:
 * installStatus and installPermission. Each of setHeight, setEcho and setValid recomputes
 * installStatus and then installPermission. The protocol status, angles and material also feed the
 * permission, but their setters do not recompute it, so it catches up only on the next height,
 * echo or valid update. getInstallInfo turns a reading into display text by operation id, and
 * resetInstallMessage restores the defaults.
 */
package com.example.thinktec.mutipleactivities.model;

import com.example.thinktec.mutipleactivities.Util.RegCheck;

//This class is used to show Install Info
public class InstallMessage {

    //value membrance of this class
    private int height;
    private int echo;
    private int valid;
    private boolean gSensorStatus;       //true : this device have gSensor
                                        //false: no angle sensor
    private int xAngle;                 //angle values of three axis
    private int yAngle;
    private int zAngle;
    private int installStatus;        //0: valid value is neither 1 nor 2
                                        //1: valid value is 2, or 1 with echo <= 1 and height <= 6000
                                        //2: valid value is 1 with echo > 1 or height > 6000
    private int protocolStatus;       //-1: device protocol value is not acquired
                                        //0 : this protocol value is not matched
                                        //1 : this protocol value is matched
    private  int installPermission; //0 : protocol status not acquired
                                    //1 : default
                                    //2 : all install conditions are met
    private int  address;               //tank id
    private int  protocolNum;           //device protool index
    private String softWareVersion;      //software version of the device
    private int  protocolWareVersion;   //protocol version of the device
    private int  tankMaterial;          //tank material value

    //constructor of this class
    public InstallMessage(){
        // Type 0 also resets tankMaterial to 1.
        resetInstallMessage(0);
    }

    //function to set the read height value
    public void setHeight(String heightStr){
        height = Integer.valueOf(heightStr);
        // Status must be computed first, because the permission calculation reads the new
        // installStatus value.
        installStatus = calculateInstallStatus(height,valid,echo);
        installPermission = calculateInstallPermission(installStatus,protocolStatus,tankMaterial);
    }

    //function to get the value by different display situations
    public int getHeight(){
        return height;
    }
    public double getDHeight(){
        // Scales the stored integer down by ten; for example, 6123 gives 612.3.
        return (double) height/10;
    }


    public void setEcho(String echoStr){
        echo = Integer.valueOf(echoStr);
        installStatus = calculateInstallStatus(height,valid,echo);
        installPermission = calculateInstallPermission(installStatus,protocolStatus,tankMaterial);
    }
    public int getEcho(){
        return echo;
    }

    //function to get the value by differet ids
    public String getInstallInfo(String operId){
        // Any id not matched below returns this empty string.
        String showStr = "";
        switch (operId){
            case "155": //height value
                showStr = String.format("%d",height);
                break;
            case "157": //echo value
                showStr = String.format("%d",echo);
                break;
            case "151,3": //3-axis angle value
                showStr = String.format("X:%d  Y:%d  Z:%d", xAngle, yAngle, zAngle);
                break;
            case "105": //device install status
                showStr = String.format("%d", installStatus);
                break;
            case "151,1": //software verison
                showStr = String.format("%s",softWareVersion);
                break;
            case "160": //protocol verison
                // The int is formatted with %s, which still prints plain decimal text, so a
                // cleared version shows as -1.
                showStr = String.format("%s", protocolWareVersion);
                break;
            case "004": //protocol number
                showStr = String.format("%d", protocolNum);
                break;
            case "PER": //install permission
                showStr = String.format("%d", installPermission);
                break;
            default:
                break;
        };
        return showStr;
    }

    public void setAngles(String angleStr){
        // Splitting "2#-1#0" gives xAngle 2, yAngle -1 and zAngle 0. If a string contains NULL but
        // still has three or more parts, the later check wins and the sensor is marked present.
        // With fewer than three parts, the old angles are kept. A non-numeric part throws
        // NumberFormatException after gSensorStatus and any earlier axes are already set.
        String[] anglebuf = angleStr.split("#");
        if(angleStr.contains("NULL")){
            gSensorStatus = false;
        }
        if(anglebuf.length >= 3){
            gSensorStatus = true;
            xAngle = Integer.valueOf(anglebuf[0]);
            yAngle = Integer.valueOf(anglebuf[1]);
            zAngle = Integer.valueOf(anglebuf[2]);
        }
    }

    public boolean isGSensorExist(){
        return gSensorStatus;
    }

    public int getXAngle(){
        return xAngle;
    }

    public int getYAngle(){return yAngle;}

    public int getZAngle(){return zAngle;}

    public void setValid(String validStr){
        valid = Integer.valueOf(validStr);
        installStatus = calculateInstallStatus(height,valid,echo);
        installPermission = calculateInstallPermission(installStatus,protocolStatus,tankMaterial);
    }

    public int getInstallStatus(){
        return installStatus;
    }

    public void setProtocolStatus(int status){
        protocolStatus = status;
    }

    public void setProtocolStatus(int Protocolnum, String protocol, byte[] data){
        // Only 1 or 0 is stored here; -1 comes only from a reset or the int overload.
        // installPermission is not recomputed.
        if(RegCheck.isProtocol(Protocolnum,protocol,data)){
            protocolStatus = 1;
        }
        else{
            protocolStatus = 0;
        }
    }

    public int getProtocolStatus(){
        return protocolStatus;
    }

    public void setSoftWareVersion(String sv){
        int startIndex = sv.indexOf("BUILD");
        // Takes the nine characters after "BUILD" and one separator, and keeps the text up to the
        // first space. For example, "BUILD 2.10 rest" gives the window "2.10 rest", so the version
        // is "2.10". The input needs "BUILD", at least fifteen characters from that point, and a
        // space in the window, or indexOf/substring throws.
        String buildStr = sv.substring(startIndex+6, startIndex + 15);
        int endIndex = buildStr.indexOf(" ");
        softWareVersion = buildStr.substring(0, endIndex);
    }

    public String getSoftWareVersion(){
        return softWareVersion;
    }

    public void clearSoftWareVersion(){
        softWareVersion = "";
    }

    public void setprotocolWareVersion(String pv){
        protocolWareVersion = Integer.valueOf(pv);
    }

    public int getprotocolWareVersion(){
        return protocolWareVersion;
    }

    public void clearprotocolWareVersion(){
        protocolWareVersion = -1;
    }

    public void setAddress(String ad){
        address = Integer.valueOf(ad);
    }

    public int getAddress(){
        return address;
    }

    public void setProtocolNum(String pn){
        protocolNum = Integer.valueOf(pn);
    }

    public int getProtocolNum() {
        return protocolNum;
    }

    public void resetProtocolNum() {
        protocolNum = -1;
    }

    public int getInstallPermission(){
        return installPermission;
    }

    public void setMaterial(int mat){
        // Values other than 0 or 1 are ignored and the previous material stays.
        if(mat == 0 || mat == 1){
            tankMaterial = mat;
        }
    }

    public int getMaterial(){
        return tankMaterial;
    }

    /**
     * Type 1 keeps the current tankMaterial; any other type sets it to 1.
     */
    public void resetInstallMessage(int type){
        height = 0;
        echo = 0;
        gSensorStatus = false;
        // 255 lies outside the -3..3 window that calculateInstallPermission checks, so the angles
        // cannot qualify until setAngles supplies real values.
        xAngle = 255;
        yAngle = 255;
        zAngle = 255;
        installStatus = 0;
        protocolStatus = -1;
        softWareVersion = "";
        protocolWareVersion = -1;
        address = -1;
        protocolNum = -1;
        if(type != 1){
            tankMaterial = 1;
        }
        installPermission = 0;
    }

    /**
     * Traced examples: valid 1, echo 0 and height 6500 give 2; valid 1, echo 1 and height 5000
     * give 1; valid 2 gives 1 whatever the echo; any other valid gives 0.
     */
    private int calculateInstallStatus(int height, int valid, int echo){
        int status = 1;

        if(valid == 2){
            status = 1;
        }
        else if(valid == 1){
            if(echo > 1){
                status = 2;
            }
            else if(height > 6000){
                status = 2;
            }
        }
        else{
            status = 0;
        }

        return status;
    }

    /**
     * The angles and gSensorStatus come from the fields, not the parameters. The result is 0 only
     * while proStat is -1. It is 2 only with the sensor present, every axis in -3..3, proStat 1,
     * and either installStat 2 or installStat 1 with material 0. Every other case gives 1; for
     * example, angles 1, -2 and 3 with proStat 1, installStat 1 and material 1 give 1.
     */
    private int calculateInstallPermission(int installStat,int proStat,int material){
        int permission = 1;

        if(proStat != -1){
            if(gSensorStatus){
                if((xAngle < 4)&&(xAngle > -4)&&(yAngle < 4)&&(yAngle >-4)&&(zAngle < 4)&&(zAngle > -4)){
                    if(proStat == 1){
                        if(installStat == 2){
                            permission = 2;
                        }
                        else if(installStat == 1){
                            if(material == 0){
                                permission = 2;
                            }
                        }
                    }
                }
            }
        }
        else{
            permission = 0;
        }

        return permission;
    }
}
