/*
 * Holds one log event as a JSON object, plus the session id and serial number that identify it in
 * storage and in equality. A process-wide session key, an md5 of the upload device id and the
 * current time, is made when the class loads and copied into each new event. resetSession only
 * clears the flag, so the next initSessionKey call creates a new key.
 */
package com.belvalin.log.event;

import android.text.TextUtils;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.utils.async.HashUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Json presentation of an event to be used in log/upload logic.
 */
public class Event {

    public int rowId;
    public String type = "";
    public int hostType = 1;
    /**
     * Set before the constructor body runs, so each event takes the session key current at the
     * moment it is built.
     */
    public String sessionId = sessionKey;
    public JSONObject data = new JSONObject();
    public String serialNum;
    public static  String sessionKey ="";
    static {
        initSessionKey();
    }

    private static boolean initialized;


    private static final AtomicInteger serialCounter = new AtomicInteger(0);

    public Event(String type) {
        this(type, 1);
    }

    public Event(String type, int hostType) {
        this.type = type;
        putString("type",this.type);
        this.hostType = hostType;
        if(TextUtils.isEmpty(sessionKey)){
            initialized =false;
            initSessionKey();
            sessionId = sessionKey;
        }
        // Current milliseconds plus a process-wide counter: at 1000 ms with the counter reaching
        // 3, the serial is '1003'.
        serialNum = String.valueOf(System.currentTimeMillis() + serialCounter.incrementAndGet());
    }

    /**
     * Leaves type empty and serialNum null, and uses the given data object directly.
     */
    public Event(JSONObject data,int hostType) {
       this.data = data;
        this.hostType = hostType;
    }

    public static void initSessionKey(){
        if(initialized) {
            return;
        }
        sessionKey = HashUtils.md5(DeviceUserStore.getInstance().getDeviceIdForUpload() + String.valueOf(System.currentTimeMillis()));
        initialized = true;
    }

    public static void resetSession(){
        initialized = false;
    }

    public void putData(String key,Object value){
        try{
            data.put(key,value);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Unlike putData, an empty key is skipped; JSON errors are logged, not thrown.
     */
    public void putString(String key,String value){
        try{
            if(!TextUtils.isEmpty(key)){
                data.put(key,value);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    public JSONObject getData(){
        return data;
    }

    /**
     * Identity is the session id and serial number pair, the same pair LogTable uses to delete a
     * row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (sessionId != null ? !sessionId.equals(event.sessionId) : event.sessionId != null)
            return false;
        return serialNum != null ? serialNum.equals(event.serialNum) : event.serialNum == null;

    }

    @Override
    public int hashCode() {
        int result = sessionId != null ? sessionId.hashCode() : 0;
        result = 31 * result + (serialNum != null ? serialNum.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "serialNum='" + serialNum + '\'' +
                ", mData=" + data +
                ", id=" + rowId +
                ", type='" + type + '\'' +
                '}';
    }
}
