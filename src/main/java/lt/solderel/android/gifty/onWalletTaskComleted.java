/*
 * Callback through which WalletActivity receives a downloaded wallet entity.
 */
package lt.solderel.android.gifty;

import lt.solderel.android.gifty.entities.WalletEntity;

public interface onWalletTaskComleted {

    void onDataDownloadComleted(WalletEntity sd);

}
