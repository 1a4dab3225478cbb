/*
 * Holds one news item as strings, optionally with an SMS gift record. The constructor taking a
 * SmsGiftEntity sets metadata to the marker "emptymeta". The one taking metadata leaves
 * smsgiftdata null, so getSmsgiftdata returns null for such items unless setSmsgiftdata is called.
 */
package lt.solderel.android.gifty.entities;

public class NewsEntity {

    String key;
    String time;
    String value;
    String metadata;
    SmsGiftEntity smsgiftdata;

    public NewsEntity(String key, String time, String value, SmsGiftEntity smsgiftdata){
        this.metadata="emptymeta";
        this.key=key;
        this.time=time;
        this.value=value;
        this.smsgiftdata = smsgiftdata;
    }

    public NewsEntity(String key, String time, String value, String metadata){
        this.key=key;
        this.time=time;
        this.value=value;
        this.metadata=metadata;
    }

    public SmsGiftEntity getSmsgiftdata() {
        return smsgiftdata;
    }

    public void setSmsgiftdata(SmsGiftEntity smsgiftdata) {
        this.smsgiftdata = smsgiftdata;
    }

    public String getKey() {
        return key;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public String getMetadata() {
        return metadata;
    }
}
