/*
 * Holds the fields of one SMS gift message as strings set once in the constructor. There are no
 * setters, but the fields are package-private, so other classes in this package can still write
 * them.
 */
package lt.solderel.android.gifty.entities;

public class SmsEntity {
    String giftid;
    String recipientname;
    String recipientphone;
    String messagetext;
    String accusname;

    public SmsEntity(String giftid, String recipientname, String recipientphone, String messagetext, String accusname){
        this.giftid=giftid;
        this.recipientname=recipientname;
        this.recipientphone=recipientphone;
        this.messagetext=messagetext;
        this.accusname=accusname;
    }

    public String getAccusname() {
        return accusname;
    }

    public String getGiftid() {
        return giftid;
    }

    public String getRecipientname() {
        return recipientname;
    }

    public String getRecipientphone() {
        return recipientphone;
    }

    public String getMessagetext() {
        return messagetext;
    }
}
