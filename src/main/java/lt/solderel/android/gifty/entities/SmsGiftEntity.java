/*
 * Holds one sent SMS gift as plain strings, with no parsing or checks. The constructor's parameter
 * names differ from the fields: messageid fills messagerequestid, messagerecepient fills
 * messagerecipientname, messagetime fills gifsentttime, messagerecipientphonenr fills
 * recipientphonenr, messageaccusitivename fills giftaccusname and messagegiftname fills giftname.
 * Only the request id, recipient name, text and gift name have setters.
 */
package lt.solderel.android.gifty.entities;

public class SmsGiftEntity {

    String messagerequestid;
    String messagerecipientname;
    String messagetext;
    String gifsentttime;
    String recipientphonenr;
    String giftaccusname;

    public String getGiftaccusname() {
        return giftaccusname;
    }

    public String getRecipientphonenr() {
        return recipientphonenr;
    }

    public String getGifsentttime() {
        return gifsentttime;
    }

    public SmsGiftEntity(String messageid, String messagerecepient, String messagetext, String messagetime, String messagerecipientphonenr, String messageaccusitivename, String messagegiftname){
        this.messagerequestid=messageid;
        this.messagerecipientname=messagerecepient;
        this.messagetext=messagetext;
        this.gifsentttime=messagetime;
        this.recipientphonenr=messagerecipientphonenr;
        this.giftaccusname=messageaccusitivename;
        this.giftname=messagegiftname;

    }

    /**
     * Declared after the constructor but still assigned by it, because field declaration order
     * does not matter for constructor assignment.
     */
    String giftname;

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getMessagerequestid() {
        return messagerequestid;
    }

    public void setMessagerequestid(String messagerequestid) {
        this.messagerequestid = messagerequestid;
    }

    public String getMessagerecipientname() {
        return messagerecipientname;
    }

    public void setMessagerecipientname(String messagerecipientname) {
        this.messagerecipientname = messagerecipientname;
    }

    public String getMessagetext() {
        return messagetext;
    }

    public void setMessagetext(String messagetext) {
        this.messagetext = messagetext;
    }

}
