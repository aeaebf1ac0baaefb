/*
 * Hosts one cart fragment on its own screen, added to frame_main as ShopcartFragment.get(true);
 * the activity registers itself with MyActivityManager on create.
 */
package cdv.liangping.mobilestation.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.ui.fragment.ShopcartFragment;

public class ShopCartUI extends FragmentActivity {
	public ShopcartFragment mShopCartFragment;
	FragmentManager mFM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart);
		MyActivityManager mam=MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		mFM=getSupportFragmentManager();
		mShopCartFragment=ShopcartFragment.get(true);
		mFM.beginTransaction().add(R.id.frame_main, mShopCartFragment).commit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager=MyActivityManager.getInstance();
		// Pairs with pushOneActivity in onCreate, so the manager stops holding this activity once
		// it is destroyed.
		manager.popOneActivity(this);
	}
}
