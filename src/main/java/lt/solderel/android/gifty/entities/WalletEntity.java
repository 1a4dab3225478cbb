/*
 * Holds one wallet gift, with a getter and setter for each field. Validity, expired and used state
 * are kept as raw strings and never parsed here, so callers must interpret them.
 */
package lt.solderel.android.gifty.entities;

public class WalletEntity {
    private String giftname;

    private String giftcode;
    private String giftvalidtill;
    private String expired;
    private String used;
    /**
     * Package-private, unlike the other fields, so code in the same package can change it without
     * setImageId.
     */
    int imageId;
    private String gifturl;
    private String giftrooturl;

    /**
     * Argument order differs from field order: productimageid goes to imageId, and rooturl comes
     * before url, filling giftrooturl and then gifturl. Both are strings, so the compiler will not
     * catch the last two being swapped at a call site.
     */
    public WalletEntity(String name, String code, String giftvalidtill, String expired, String used, int productimageid, String rooturl, String url){
        this.giftname=name;
        this.giftcode=code;
        this.giftvalidtill=giftvalidtill;
        this.expired=expired;
        this.used=used;
        this.imageId=productimageid;
        this.gifturl=url;
        this.giftrooturl=rooturl;
    }

    public String getGiftrooturl() {
        return giftrooturl;
    }

    public void setGiftrooturl(String giftrooturl) {
        this.giftrooturl = giftrooturl;
    }

    public String getGifturl() {
        return gifturl;
    }

    public void setGifturl(String gifturl) {
        this.gifturl = gifturl;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftcode() {
        return giftcode;
    }

    public void setGiftcode(String giftcode) {
        this.giftcode = giftcode;
    }

    public String getGiftvalidtill() {
        return giftvalidtill;
    }

    public void setGiftvalidtill(String giftvalidtill) {
        this.giftvalidtill = giftvalidtill;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
